/*
 * Parses a style JSON object into a plain holder of text, URL, color, geometry and flag values,
 * all set in one pass by fromJson. Each of the 28 fields is assigned there from its own key
 * produced by decodeString, so absent keys give the fallbacks of the opt methods rather than Java
 * field defaults. Every field has a setter, and setRotation stores into degrees; callers read
 * results through the getters.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import org.json.JSONObject;

public class TemplateStyle {

    private String title;
    /**
     * Pivot, scale, translate and size values are read as doubles and narrowed to float.
     */
    private float pivotX;
    private float pivotY;
    private float scaleX;
    private float scaleY;
    private float translateX;
    private float translateY;
    private float width, height;
    /**
     * Set only through setRotation, which receives the value under the rotation key.
     */
    private float degrees;
    private String landingUrl;
    private String packageName;
    private String subtitle;
    private String buttonText;
    private String description;
    /**
     * Read with optInt; no range is enforced, so any integer the JSON holds is kept.
     */
    private int orientation;
    private String iconUrl;
    private String brandName;
    private String backgroundColor;
    private String fontColor;
    private String coverUrl;
    private int displayType;
    private String videoUrl;
    private String appName;
    private String actionUrl;
    private String deepLink;
    /**
     * alpha and both scales default to 0, not 1, when their keys are absent.
     */
    private float alpha;
    /**
     * True only when the value is boolean true or a string equal to true ignoring case; anything
     * else, including absence, gives false.
     */
    private boolean clickable;

    public static TemplateStyle fromJson(JSONObject jsonObject) {
        // A null object gives null, not an empty style, so callers such as DynamicTemplate.parse
        // must handle a null result.
        if (jsonObject == null) return null;
        TemplateStyle target = new TemplateStyle();
        // Each string uses optString with a fallback from decodeString, returned only when the key
        // is absent; a present non-string value is coerced to its text, e.g. the number 12 becomes
        // 12.
        target.setTitle(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setLandingUrl(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setPackageName(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setSubtitle(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setButtonText(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setDescription(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setIconUrl(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setBrandName(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setCoverUrl(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setFontColor(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setBackgroundColor(jsonObject.optString(decodeString("").intern(),
                decodeString("").intern()));
        // actionUrl and deepLink fall back to a literal empty string instead of a decodeString
        // result.
        target.setActionUrl(jsonObject.optString(decodeString("").intern(), ""));
        target.setDeepLink(jsonObject.optString(decodeString("").intern(), ""));
        target.setAppName(jsonObject.optString(decodeString("").intern(), decodeString("").intern()));
        target.setVideoUrl(jsonObject.optString(decodeString("").intern(), decodeString("").intern()));
        // The one-argument optInt falls back to 0 for a missing or non-numeric value, and a double
        // such as 2.9 is truncated to 2.
        target.setOrientation(jsonObject.optInt(decodeString("").intern()));
        target.setDisplayType(jsonObject.optInt(decodeString("").intern()));
        // Floats use fallback 0 and a cast from double, e.g. 0.1 becomes the nearest float and
        // 1e40 overflows to Infinity.
        target.setPivotY((float) jsonObject.optDouble(decodeString("").intern(), 0));
        target.setPivotX((float) jsonObject.optDouble(decodeString("").intern(), 0));
        target.setScaleX((float) jsonObject.optDouble(decodeString("").intern(), 0));
        target.setScaleY((float) jsonObject.optDouble(decodeString("").intern(), 0));
        // The rotation value goes to setRotation, which stores it in degrees.
        target.setRotation((float) jsonObject.optDouble(decodeString("").intern(), 0));
        target.setHeight((float) jsonObject.optDouble(decodeString("").intern(), 0));
        target.setAlpha((float) jsonObject.optDouble(decodeString("").intern(), 0));
        target.setTranslateX((float) jsonObject.optDouble(decodeString("").intern(), 0));
        target.setTranslateY((float) jsonObject.optDouble(decodeString("").intern(), 0));
        target.setWidth((float) jsonObject.optDouble(decodeString("").intern(), 0));
        // Keys are read in a fixed order, but no read depends on another, so reordering these
        // calls changes nothing.
        target.setClickable(jsonObject.optBoolean(decodeString("").intern(), false));
        // The result is a new object; later edits to jsonObject don't change it.
        return target;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setRotation(float rotation) {
        // Rotation has no field of its own; it is kept in degrees.
        this.degrees = rotation;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    /**
     * Getters return stored values directly; floats are primitives and strings immutable, so
     * callers can't change the style through them.
     */
    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Reflects the optBoolean result from fromJson, false when the key is absent.
     */
    public boolean isClickable() {
        return clickable;
    }

    // Reverses the per-position character obfuscation of string constants.
    private static String decodeString(String input) {
        final StringBuilder target = new StringBuilder();
        final char[] chars = input.toCharArray();
        for (int current = 0; current < chars.length; current++) {
            switch (current % 4) {
                case 0:
                    // Same scheme as the other decodeString copies, with this class's constants:
                    // XOR at indexes 0 to 2 of each group of four.
                    target.append((char) (((int) chars[current]) ^ 0x3cbb0));
                    break;
                case 1:
                    target.append((char) (((int) chars[current]) ^ 0x58495f1e));
                    break;
                case 2:
                    target.append((char) (((int) chars[current]) ^ 0x11570bb9));
                    break;
                default:
                    // Index 3 is complemented, e.g. 0x0041 becomes 0xFFBE after the char cast.
                    target.append((char) (~((int) chars[current])));
                    break;
            }
        }
        return target.toString();
    }


}
