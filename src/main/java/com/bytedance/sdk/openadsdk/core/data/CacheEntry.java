/*
 * Bundles an AdCollection, one AdInfo and a raw byte array into a single cache record. Content set
 * through setContent is marked loaded on the way in. Content passed to the constructor is stored
 * as is, without that flag being touched.
 */
package com.bytedance.sdk.openadsdk.core.data;

public class CacheEntry {

    private AdCollection meta;

    private AdInfo content;

    /**
     * Held by reference: the array given to the constructor or setData is the same one getData
     * returns, so later writes to it show through.
     */
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setContent(AdInfo content) {
        this.content = content;
        // The guard lets a null be stored, which clears the content, without calling setAdLoaded.
        if (this.content != null) {
            this.content.setAdLoaded(true);
        }
    }

    public AdInfo getContent() {
        return content;
    }

    public CacheEntry(AdCollection meta, AdInfo content, byte[] data) {
        this.meta = meta;
        this.content = content;
        this.data = data;
    }

    public AdCollection getMeta() {
        return meta;
    }

    public byte[] getData() {
        return data;
    }
    
    private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x3361c);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x581b6a7d);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x1a8a9a8f);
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
