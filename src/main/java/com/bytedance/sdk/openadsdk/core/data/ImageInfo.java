/*
 * Describes one image by URL and pixel size and turns it into the public TTImage type. isValid is
 * the gate: toTTImage builds a TTImage only when the URL is non-empty and both dimensions are
 * above zero, and returns null otherwise, so callers must null-check the result.
 */
package com.bytedance.sdk.openadsdk.core.data;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTImage;

public class ImageInfo {

    private String url;

    private int height;

    private int width;

    public String getUrl() {
        return url;
    }

    public void setWidth(int value) {
        width = value;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url) && (height > 0) && (width > 0);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Example: a set url with width 640 and height 0 fails isValid and yields null, while height
     * 360 yields TTImage(640, 360, url). A null info also yields null.
     */
    public static TTImage toTTImage(ImageInfo info) {
        if (info != null && info.isValid()) {
            return new TTImage(info.getWidth(), info.getHeight(), info.getUrl());
        }
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
    
    private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x42d2e);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x58715f48);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x857d4bdf);
				sb.append(encryptChar);
				break;
			}
			default: {
				char encryptChar = chars[i];
				encryptChar = (char)(~encryptChar);
				sb.append(encryptChar);
				break;
			}
			}}
    return sb.toString();}
}
