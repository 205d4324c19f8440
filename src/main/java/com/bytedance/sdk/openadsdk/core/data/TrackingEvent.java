/*
 * Mutable event record of seven optional fields (extra, label, adId, tag, pkg, source and
 * duration), filled by chained setters. Each setter stores its argument and returns this, so an
 * event can be built in one expression, e.g. new
 * TrackingEvent().setTag(t).setLabel(l).setDuration(1500L). Getters return the stored values
 * unchanged. Nothing is validated and no field depends on another.
 */
package com.bytedance.sdk.openadsdk.core.data;

public class TrackingEvent {

    /**
     * Plain String; any structure inside it is left entirely to the caller.
     */
    private String extra;

    private String label;

    private String adId;

    private String tag;

    private String pkg;

    private String source;

    /**
     * Boxed Long, so null can mean unset, and getDuration callers must handle null before
     * unboxing. Zero is a distinct, set value.
     */
    private Long duration;

    public TrackingEvent setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public TrackingEvent setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public String getLabel() {
        return label;
    }

    public TrackingEvent setSource(String source) {
        this.source = source;
        return this;
    }

    public TrackingEvent setDuration(Long duration) {
        this.duration = duration;
        return this;
    }

    public Long getDuration() {
        return duration;
    }

    public String getPkg() {
        return pkg;
    }

    public TrackingEvent setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public TrackingEvent setLabel(String label) {
        this.label = label;
        return this;
    }

    public TrackingEvent setPkg(String pkg) {
        this.pkg = pkg;
        return this;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public String getAdId() {
        return adId;
    }
    
    private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x4b81b);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x59c63b94);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x6db0f6f6);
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
