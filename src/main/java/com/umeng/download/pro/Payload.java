/*
 * Describes an event to report: ids, name, type, timing, source, tags, priority, label and JSON
 * data, built through the nested Builder. Builder.build() first reshapes the data. It merges extra
 * params without overwriting keys. For persistent events it also makes a flat copy in extraData,
 * adding type, id, timestamp and duration. Last, it wraps data in a new object, as a JSON string
 * when sync and as a nested object otherwise. The Payload constructor then copies the builder's
 * fields, and every JSON key and toString label comes from the decode helpers.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Payload {
    private final String eventId;
    private final String eventName;
    private final boolean sync;
    private final long timestamp;
    private final String source;
    private final long duration;
    private final JSONObject data;
    private final List<String> tags;
    private final int priority;
    private final Object extra;
    private final String label;
    private final boolean persistent;
    /**
     * group has no builder setter and is filled only for persistent events, where it takes the
     * event name, so otherwise it is null.
     */
    private final String group;
    /**
     * Holds a flattened copy of the data plus metadata for persistent events, and stays null for
     * all others.
     */
    private final JSONObject extraData;
    private String eventType;

    public boolean isSync() {
        return sync;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Builder.build() calls this after reshaping data, group and extraData. The constructor stores
     * references rather than copies, so later changes to the same JSONObjects or tags list are
     * visible through this Payload.
     */
    Payload(Builder builder) {
        this.eventType = builder.eventType;
        this.eventId = builder.eventId;
        this.eventName = builder.eventName;
        this.sync = builder.sync;
        this.timestamp = builder.timestamp;
        this.source = builder.source;
        this.duration = builder.duration;
        this.data = builder.data;
        this.tags = builder.tags;
        this.priority = builder.priority;
        this.extra = builder.extra;
        this.persistent = builder.persistent;
        this.group = builder.group;
        this.extraData = builder.extraData;
        this.label = builder.label;
    }

    @Override
    public String toString() {
        // Writes a decoded label before each field. Null tags, extra and extraData print as
        // nothing, while other null fields print as "null" through string concatenation.
        return decode("").intern() +
                eventType +
                decode("").intern() +
                eventId +
                decode("").intern() +
                eventName +
                decode("").intern() +
                sync +
                decode("").intern() +
                timestamp +
                decode("").intern() +
                source +
                decode("").intern() +
                duration +
                decode("").intern() +
                data +
                decode("").intern() +
                (tags != null ? tags.toString() : "") +
                decode("").intern() +
                priority +
                decode("").intern() +
                (extra != null ? extra.toString() : "") +
                decode("").intern() +
                persistent +
                decode("").intern() +
                group +
                decode("").intern() +
                (extraData != null ? extraData.toString() : "");
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the wrapper that build() produced, not the JSONObject passed to setData, unless the
     * reshaping in build() failed before the wrapper was assigned.
     */
    public JSONObject getData() {
        return data;
    }

    public String getEventId() {
        return eventId;
    }

    public boolean isPersistent() {
        return persistent;
    }

    // Undoes the position-dependent character masking of stored strings
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3bcaf));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x584794a7));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe5f6787));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    public static class Builder {
        private long timestamp;
        private String eventName;
        private String eventId;
        private String eventType;
        private String source;
        private long duration;
        private JSONObject data;
        /**
         * sync and persistent start as false, while timestamp, duration and priority start at 0.
         */
        private boolean sync = false;
        private List<String> tags;
        private int priority;
        private Object extra;
        private boolean persistent = false;
        private String group;
        private JSONObject extraData;
        private String label;
        /**
         * params is never stored on the Payload, because build() uses it only to fill keys that
         * data lacks.
         */
        private Map<String,Object> params;

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setExtra(Object extra) {
            this.extra = extra;
            return this;
        }

        public Builder setData(JSONObject data) {
            this.data = data;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setTags(List<String> tags) {
            this.tags = tags;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setEventId(String id) {
            this.eventId = id;
            return this;
        }

        public Builder setEventName(String name) {
            eventName = name;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * During build(), an entry is skipped if data already has its key, and putOpt ignores
         * entries with a null key or value.
         */
        public Builder setExtraParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        /** The ad model's type, kept as the event type. */
        public Builder setModelType(long modelType) {
            // The number is kept as its decimal text, so 7 becomes "7".
            this.eventType = String.valueOf(modelType);
            return this;
        }

        public Builder setSync(boolean sync) {
            this.sync = sync;
            return this;
        }

        /**
         * build() changes the builder's own data, so calling it twice wraps the previous wrapper
         * again. Params are merged into the caller's JSONObject in place.
         */
        public Payload build() {
            // An empty or null type is replaced with a decoded default before it is written
            // anywhere.
            if (TextUtils.isEmpty(eventType)) {
                eventType = decode("").intern();
            }
            JSONObject lastData = new JSONObject();
            // A missing data object becomes an empty one, so the merge and the key iteration below
            // always have an object to work on.
            if (data == null) {
                data = new JSONObject();
            }
            try {
                if (params != null && !params.isEmpty()) {
                    for (Map.Entry<String,Object> entry : params.entrySet()) {
                        if (!data.has(entry.getKey())) {
                            data.putOpt(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // extraData copies every data key, including merged params, and then adds type,
                // id, timestamp and duration under decoded keys, which replace any data key with
                // the same name.
                if (persistent) {
                    group = eventName;
                    extraData = new JSONObject();
                    Iterator<String> dataKeyIter = data.keys();
                    String k;
                    while (dataKeyIter.hasNext()) {
                        k = dataKeyIter.next();
                        extraData.put(k, data.get(k));
                    }
                    extraData.put(decode("").intern(), eventType);
                    extraData.put(decode("").intern(), eventId);
                    extraData.put(decode("").intern(), timestamp);
                    extraData.put(decode("").intern(), duration);
                    // The label is added only when it is non-empty.
                    if (!TextUtils.isEmpty(label)) {
                        extraData.put(decode("").intern(), label);
                    }
                    if (sync) {
                        // source is added only when it is non-empty and the key is not already
                        // present, so a value carried over from data wins.
                        if(!extraData.has(decode("").intern()) && !TextUtils.isEmpty(source)) {
                            extraData.put(decode("").intern(), source);
                        }
                        extraData.put(decode("").intern(), decode("").intern());
                    }
                }
                // In sync mode data is stored as its JSON text, so later edits to data do not
                // reach the payload. Otherwise the object itself is nested and stays live.
                if (sync) {
                    lastData.put(decode("").intern(), data.toString());
                    if (!lastData.has(decode("").intern()) && !TextUtils.isEmpty(source)) {
                        lastData.put(decode("").intern(), source);
                    }
                    lastData.put(decode("").intern(), decode("").intern());
                } else {
                    lastData.put(decode("").intern(), data);
                }
                // The label goes into the wrapper as well, and putOpt skips a null key or value.
                if (!TextUtils.isEmpty(label)) {
                    lastData.putOpt(decode("").intern(), label);
                }
                // From here the builder's data is the wrapper, and the Payload exposes it through
                // getData().
                data = lastData;
            } catch (Exception e) {

            }

            return new Payload(this);
        }

        // Undoes the position-dependent character masking of stored strings
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x47680));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x588d0f81));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xebf05f57));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }

    }
}
