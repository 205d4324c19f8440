/*
 * Gathers layout and timing values through a chained Builder into a snapshot that cannot be
 * reassigned, then turns that snapshot and a set of recorded touch points into a JSONObject. The
 * order of use is to chain Builder setters, call build, then call toJson. The int arrays and the
 * SparseArray are stored by reference, so a caller's later changes to them appear in the JSON
 * output.
 */
package com.bytedance.sdk.openadsdk.core.data;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.core.click.TouchClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayConfig {
    private final int[] marginPair;
    private final int[] paddingPair;
    private final int[] offsetPair;
    private final int[] sizePair;
    private final int orientation;
    private final int layoutType;
    private final int width;
    private final int height;
    private final long startTime;
    private final long endTime;
    private final int gravity;
    private final int maxLines;
    private final int clickMode;
    private final int sceneType;
    /**
     * The only non-final field; it holds the touch records that toJson writes one by one into the
     * key-point array.
     */
    private SparseArray<TouchClickListener.TouchRecord> itemMap;

    /**
     * Values do not map by matching names. marginPair takes the builder's paddingPair, paddingPair
     * its offsetPair, and offsetPair its marginPair. orientation takes gravity, layoutType takes
     * height and height takes layoutType. startTime and endTime swap. gravity takes maxLines,
     * maxLines takes clickMode, clickMode takes sceneType, and sceneType takes position. Only
     * sizePair, width and itemMap line up, and any change here changes what toJson writes under
     * each key.
     */
    private DisplayConfig(Builder builder){
        this.marginPair = builder.paddingPair;
        this.paddingPair = builder.offsetPair;
        this.sizePair = builder.sizePair;
        this.offsetPair = builder.marginPair;
        this.orientation = builder.gravity;
        this.layoutType = builder.height;
        this.width = builder.width;
        this.height = builder.layoutType;
        this.startTime = builder.endTime;
        this.endTime = builder.startTime;
        this.gravity = builder.maxLines;
        this.maxLines = builder.clickMode;
        this.clickMode = builder.sceneType;
        this.sceneType = builder.position;
        this.itemMap = builder.itemMap;
    }

    /**
     * Writes each two-element array as two top-level entries and skips an array that is null or
     * not exactly length 2. It then builds a nested object with sceneType and an array of touch
     * points, and finally adds the scalar fields and that nested object. An exception is swallowed
     * and the partly filled object is returned, so the result is never null but may lack later
     * keys. Example: marginPair {4, 8} adds entries 4 and 8, while a three-element array adds
     * nothing.
     */
    public JSONObject toJson() {
        JSONObject settings = new JSONObject();
        try {
            if (marginPair!=null&&marginPair.length==2){
                settings.putOpt(decodeKey("").intern(), marginPair[0]).putOpt(decodeKey("").intern(), marginPair[1]);
            }
            if (paddingPair!=null&&paddingPair.length==2){
                settings.putOpt(decodeKey("").intern(), paddingPair[0]).putOpt(decodeKey("").intern(), paddingPair[1]);
            }
            if (offsetPair!=null&&offsetPair.length==2){
                settings.putOpt(decodeKey("").intern(), offsetPair[0]).putOpt(decodeKey("").intern(), offsetPair[1]);
            }
            if (sizePair!=null&&sizePair.length==2){
                settings.putOpt(decodeKey("").intern(), sizePair[0]).putOpt(decodeKey("").intern(), sizePair[1]);
            }

            JSONObject config = new JSONObject();
            JSONArray keyPoints = new JSONArray();
            // Reads by position through valueAt, so points come out in ascending SparseArray key
            // order. Null records are skipped rather than written as empty objects.
            if(itemMap!=null){
                for(int i=0;i<itemMap.size();i++){
                    TouchClickListener.TouchRecord tc = itemMap.valueAt(i);
                    if(tc!=null){
                        JSONObject jo = new JSONObject();
                        jo.putOpt(decodeKey("").intern(), tc.action).putOpt(decodeKey("").intern(), tc.size)
                                .putOpt(decodeKey("").intern(), tc.pressure).putOpt(decodeKey("").intern(), tc.time);
                        keyPoints.put(jo);
                    }
                }
            }
            // The sceneType written here is the value the constructor took from the builder's
            // position.
            config.putOpt(decodeKey("").intern(), sceneType).putOpt(decodeKey("").intern(), keyPoints);

            // These scalars are written after the arrays and touch points, so if an earlier put
            // throws, none of these keys appear in the returned object.
            settings.putOpt(decodeKey("").intern(), orientation).putOpt(decodeKey("").intern(), layoutType).putOpt(decodeKey("").intern(), width)
                    .putOpt(decodeKey("").intern(), height).putOpt(decodeKey("").intern(), startTime).putOpt(decodeKey("").intern(), endTime)
                    .putOpt(decodeKey("").intern(), gravity).putOpt(decodeKey("").intern(), maxLines).putOpt(decodeKey("").intern(), clickMode)
                    .putOpt(decodeKey("").intern(), config);
            return settings;
        } catch (Exception e) {

        }
        return settings;
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeKey(String src) {
        // Cycles through the indexes modulo 4: XOR with one of three constants at indexes 0 to 2,
        // each cut to 16 bits by the char cast, and a complement at index 3.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x39744));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5839db3e));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xdb2e1880));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Each field starts at the Java default (0, 0L or null) until its setter runs, and every
     * setter returns this same builder so calls can be chained. build can be called more than
     * once, and each call copies the current values into a new DisplayConfig that shares the same
     * array and SparseArray references.
     */
    public static class Builder {
        private int[] marginPair;
        private int[] paddingPair;
        private int[] offsetPair;
        private int[] sizePair;
        private int gravity;
        private int layoutType;
        private int width;
        private int height;
        private long startTime;
        private long endTime;
        private int maxLines;
        private int clickMode;
        private int sceneType;
        /**
         * Read only by the DisplayConfig constructor, where it becomes the sceneType that toJson
         * puts into the nested object.
         */
        private int position;
        private SparseArray<TouchClickListener.TouchRecord> itemMap;

        public Builder setMarginPair(int[] marginPair) {
            this.marginPair = marginPair;
            return this;
        }

        public Builder setPaddingPair(int[] paddingPair) {
            this.paddingPair = paddingPair;
            return this;
        }

        public Builder setGravity(int gravity){
            this.gravity = gravity;
            return this;
        }

        public Builder setLayoutType(int layoutType){
            this.layoutType = layoutType;
            return this;
        }

        public Builder setWidth(int width){
            this.width = width;
            return this;
        }

        public Builder setHeight(int height){
            this.height = height;
            return this;
        }

        public Builder setStartTime(long startTime){
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime){
            this.endTime = endTime;
            return this;
        }

        public Builder setMaxLines(int maxLines){
            this.maxLines = maxLines;
            return this;
        }

        public Builder setClickMode(int clickMode) {
            this.clickMode = clickMode;
            return this;
        }

        public Builder setOffsetPair(int[] offsetPair) {
            this.offsetPair = offsetPair;
            return this;
        }

        public Builder setItemMap(SparseArray<TouchClickListener.TouchRecord> itemMap){
            this.itemMap = itemMap;
            return this;
        }

        public Builder setSceneType(int sceneType){
            this.sceneType = sceneType;
            return this;
        }

        public Builder setPosition(int position){
            this.position = position;
            return this;
        }

        public Builder setSizePair(int[] sizePair) {
            this.sizePair = sizePair;
            return this;
        }

        /**
         * Does not check for unset values, so any field never set reaches the snapshot as 0, 0L or
         * null.
         */
        public DisplayConfig build() {
            return new DisplayConfig(this);
        }

        // Reverses the per-position XOR masking applied to obfuscated strings.
        private static String decodeKey(String src) {
            // Same per-index cycle as the outer class's helper, but with its own three XOR
            // constants at indexes 0 to 2 and a complement at index 3.
            StringBuilder builder = new StringBuilder();
            char[] chars = src.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x4e4f6));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x59de65c9));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xacb9da3f));
                        break;
                    default:
                        builder.append((char) (~ chars[i]));
                        break;
                }
            }
            return builder.toString();
        }
    }
}
