/*
 * A mutable description of one video (cover URL, video URL, duration and a numeric type), set and
 * read through plain accessors. No value is checked or converted.
 */
package com.bytedance.sdk.openadsdk.core.data;

public class VideoInfo {
    private String coverUrl;
    private String videoUrl;
    /**
     * Stored exactly as passed to setDuration; this class defines no unit or range for it.
     */
    private int duration;
    /**
     * Defaults to 0 until setType is called.
     */
    private int type;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getDuration() {
        return duration;
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeKey(String src) {
        // Transforms by index modulo 4 with this class's three XOR constants, each cut to 16 bits
        // by the char cast, and a bitwise complement at index 3.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x49a0d));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59c2a3fa));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x463b56b9));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }

    /** @return the video's type; 2 marks one whose failed click goes unreported */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
