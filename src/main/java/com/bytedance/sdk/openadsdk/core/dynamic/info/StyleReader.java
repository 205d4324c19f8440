/*
 * Turns a DynamicTemplate's style values into Android rendering values: packed ARGB colors,
 * Typeface constants, alignment codes, paddings and spacing. The constructor takes the type code,
 * value and TemplateStyle once, and every getter reads those fields. The text, icon and primary
 * getters return the value only for type codes 1, 2 and 0 respectively, and otherwise return an
 * empty string.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

public class StyleReader {

    public int type;
    public String value;

    /**
     * Every style getter dereferences this, so it must be non-null for them to work.
     */
    private TemplateStyle metrics;

    /**
     * An empty string gives black, and a decoded keyword gives transparent. A 7-character string
     * starting with '#' goes to Color.parseColor, and a prefixed four-part form is decoded by
     * hand. Anything else gives black.
     */
    private int parseColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return Color.BLACK;
        }
        if (colorStr.equals(decode("").intern())) {
            return Color.TRANSPARENT;
        }
        if ((colorStr.charAt(0) == '#') && (colorStr.length() == 7)) {
            return Color.parseColor(colorStr);
        }
        if (colorStr.startsWith(decode("").intern())) {
            int y0 = colorStr.indexOf(decode("").intern());
            int y1 = colorStr.indexOf(decode("").intern());
            // Takes the text strictly between the two located markers, then splits it into
            // components.
            String rgb = colorStr.substring(y0 + 1, y1);
            String[] arr = rgb.split(decode("").intern());
            // Four components: red, green, blue and an alpha fraction
            if ((arr != null) && (arr.length == 4)) {
                float[] arr1 = new float[3];
                arr1[0] = Float.parseFloat(arr[0]);
                arr1[1] = Float.parseFloat(arr[1]);
                arr1[2] = Float.parseFloat(arr[2]);

                // Alpha is a 0 to 1 fraction that is scaled to 0 to 255 and rounded, while red,
                // green and blue are truncated. For example, parts 255, 128, 0 and 0.5 give alpha
                // (int)(127.5 + 0.5) = 128, so the result is 0x80FF8000.
                return (int) (Float.parseFloat(arr[3]) * 255 + 0.5f) << 24
                        | (int) arr1[0] << 16
                        | (int) arr1[1] << 8
                        | (int) arr1[2] << 0;
            }
        }
        return Color.BLACK;
    }

    /**
     * Truncates the getAlpha float toward zero, so 14.9 becomes 14.
     */
    public int getFontSize() {
        return (int) metrics.getAlpha();
    }

    public StyleReader(DynamicTemplate template) {
        type = template.getTypeCode();
        value = template.getTypeValue();
        metrics = template.getStyle();
    }

    /**
     * Tests the getLandingUrl value against decoded keywords in order, and the fourth keyword
     * returns 4. A non-empty value that matches none of them falls back to getPackageName, where
     * one keyword selects italic.
     */
    public int getFontStyle() {
        String sl = metrics.getLandingUrl();
        if (TextUtils.isEmpty(sl) || sl.equals(decode("").intern())) {
            return Typeface.NORMAL;
        } else if (sl.equals(decode("").intern())) {
            return Typeface.BOLD;
        } else if (sl.equals(decode("").intern())) {
            return Typeface.ITALIC;
        } else if (sl.equals(decode("").intern())) {
            return 4;
        } else {
            String fontFamily = metrics.getPackageName();
            if (decode("").intern().equals(fontFamily)) {
                return Typeface.ITALIC;
            }
            return Typeface.NORMAL;
        }
    }

    public int getMaxLines() {
        return metrics.getOrientation();
    }

    /**
     * Maps getButtonText to 2, 4 or 3. A null or unmatched value also gives 2.
     */
    public int getAlignment() {
        String ss = metrics.getButtonText();
        if (decode("").intern().equals(ss)) {
            return 2;
        } else if (decode("").intern().equals(ss)) {
            return 4;
        } else if (decode("").intern().equals(ss)) {
            return 3;
        }
        return 2;
    }

    public int getBackgroundColor() {
        return parseColor(metrics.getIconUrl());
    }

    public float getLetterSpacing() {
        return metrics.getScaleY();
    }

    /**
     * Width truncated to int; the top and right paddings likewise truncate translateY and
     * translateX.
     */
    public int getPaddingLeft() {
        return (int) metrics.getWidth();
    }

    public String getTextValue() {
        if (type == 1) {
            return value;
        }
        return "";
    }

    public int getTextColor() {
        return parseColor(metrics.getDescription());
    }

    public String getIconUrl() {
        if (type == 2) {
            return value;
        }
        return "";
    }

    public boolean isBold() {
        return metrics.isClickable();
    }

    public int getBorderColor() {
        return parseColor(metrics.getBrandName());
    }

    public String getPrimaryValue() {
        if (type == 0) {
            return value;
        }
        return "";
    }

    public float getLineSpacing() {
        return metrics.getScaleX();
    }

    public float getMarginTop() {
        return metrics.getHeight();
    }

    public int getPaddingTop() {
        return (int) metrics.getTranslateY();
    }

    public int getPaddingRight() {
        return (int) metrics.getTranslateX();
    }

    // Decodes an obfuscated string constant, character by character
    private static String decode(String string) {
        StringBuilder sb = new StringBuilder();
        char[] cs = string.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x38157));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x582da406));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0x52ce9e8c));
                    break;
                default:
                    sb.append((char) ~cs[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
