/*
 * Immutable set of display settings built through the nested Builder: callers chain setters, then
 * build() copies every builder field into the public final fields once. The copy does not follow
 * the names one to one. Two builder sizes land in the display dimensions and the two builder times
 * land in the size limits, so read the constructor before choosing a setter. Any setter that is
 * not called leaves its field at 0.
 */
package com.bytedance.sdk.openadsdk.core.data;

public class DisplayConfig2 {

    public final int format;
    public final int quality;
    public final int displayWidth;
    public final int displayHeight;
    public final long maxSize;
    public final long minSize;

    public final int autoPlay;
    public final int loopCount;
    public final int bufferSize;
    public final int timeout;

    /**
     * Mapping as coded: setMinSize goes to displayWidth, setMaxSize to displayHeight,
     * setExpireTime to minSize and setCreationTime to maxSize; format, quality, autoPlay,
     * loopCount, bufferSize and timeout pass straight through. For example,
     * setMinSize(320).setMaxSize(480).setExpireTime(1000L) gives displayWidth 320, displayHeight
     * 480, minSize 1000 and maxSize 0.
     */
    private DisplayConfig2(Builder builder) {
        this.displayWidth = builder.minSize;
        this.displayHeight = builder.maxSize;
        this.format = builder.format;
        this.quality = builder.quality;

        this.minSize = builder.expireTime;
        this.maxSize = builder.creationTime;

        this.autoPlay = builder.autoPlay;
        this.loopCount = builder.loopCount;
        this.bufferSize = builder.bufferSize;
        this.timeout = builder.timeout;
    }

    /**
     * Mutable, chainable collector: each setter overwrites its field and returns this, so a
     * repeated call keeps the last value. build() reads the current values, so the builder can be
     * changed and built again to get a second, independent instance.
     */
    public static class Builder {
        private int minSize;
        private int maxSize;
        private int format;
        private int quality;
        /**
         * Both times are longs, so a wide value reaches minSize or maxSize with no narrowing.
         */
        private long expireTime;
        private long creationTime;
        private int autoPlay;
        private int loopCount;
        private int bufferSize;
        private int timeout;

        public Builder setMinSize(int size) {
            this.minSize = size;
            return this;
        }
        
        public Builder setMaxSize(int size) {
            this.maxSize = size;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setExpireTime(long time) {
            this.expireTime = time;
            return this;
        }

        public Builder setCreationTime(long time) {
            this.creationTime = time;
            return this;
        }

        public Builder setAutoPlay(int autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder setLoopCount(int count) {
            this.loopCount = count;
            return this;
        }

        public Builder setBufferSize(int size) {
            this.bufferSize = size;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public DisplayConfig2 build() {
            return new DisplayConfig2(this);
        }
        
        private static String decodeString(String str) {
			StringBuilder sb = new StringBuilder();
			char[] chars = str.toCharArray();
			for(int i= 0; i < chars.length; i++){
				switch(i % 4) {
				case 0: {
					char encryptChar = chars[i];
					encryptChar = (char) (encryptChar ^ 0x29747);
					sb.append(encryptChar);
					break;
				}
				case 1: {
					char encryptChar = chars[i];
					encryptChar = (char) (encryptChar ^ 0x56b12a63);
					sb.append(encryptChar);
					break;
				}
				case 2: {
					char encryptChar = chars[i];
					encryptChar = (char) (encryptChar ^ 0x7c156d84);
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
    
    private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x485e9);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x588ee048);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0xedc0f25e);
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
