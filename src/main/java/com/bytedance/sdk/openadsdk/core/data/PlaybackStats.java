/*
 * Plain mutable holder for one playback record: an error code, a completion flag, a URL, a width
 * and height, a type, and two coordinate pairs, one for up and one for down. Each field is written
 * only by its own setter, with no checks or derived values, so nothing ties one field to another.
 * Fields start at 0, false or null until set.
 */
package com.bytedance.sdk.openadsdk.core.data;

public class PlaybackStats {

    private int errorCode;

    /**
     * Width and height are doubles, unlike the int sizes in ImageInfo and ViewInfo, so fractional
     * values survive.
     */
    private double height;

    private double width;

    private boolean completed;

    private String url;

    /**
     * upX/upY and downX/downY are independent pairs, and setting one never changes the other.
     */
    private double upX;

    private double upY;

    private double downX;

    private double downY;

    /**
     * Unconstrained int: any value, including a negative one, is stored as given.
     */
    private int type;

    public double getWidth() {
        return width;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownX(double downX) {
        this.downX = downX;
    }

    public double getUpX() {
        return upX;
    }

    public double getDownX() {
        return downX;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getType() {
        return type;
    }

    public double getUpY() {
        return upY;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getDownY() {
        return downY;
    }

    public void setUpY(double upY) {
        this.upY = upY;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setDownY(double downY) {
        this.downY = downY;
    }

    public double getHeight() {
        return height;
    }

    public void setUpX(double upX) {
        this.upX = upX;
    }

    public void setHeight(double height) {
        this.height = height;
    }
    
    private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x2e901);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x56d758ae);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0xee6b1229);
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
