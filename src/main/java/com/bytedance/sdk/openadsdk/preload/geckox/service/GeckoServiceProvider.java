/*
 * One eagerly made instance, reached through inst(), owns a single JSON converter and a single
 * formatter. Every caller therefore shares the same Gson object, which Gson allows across threads.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.service;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The updater's shared services: JSON through gson, and the formatter of log items.
 */
public final class GeckoServiceProvider {

    /**
     * Built when the class initializes, so inst() needs no locking.
     */
    private static final GeckoServiceProvider INSTANCE = new GeckoServiceProvider();

    private final JsonConverter jsonConverter = new JsonConverter();
    private final Formatter formatter = new Formatter();

    private GeckoServiceProvider() {
    }

    public static GeckoServiceProvider inst() {
        return INSTANCE;
    }

    public JsonConverter getJsonConverter() {
        return jsonConverter;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public static final class JsonConverter {
        private final Gson gson = new Gson();

        public String toJson(Object value) {
            return gson.toJson(value);
        }

        /**
         * Taking a Type lets generic targets, such as a Response of a model class, keep their type
         * argument; a class literal alone would lose it.
         */
        public <T> T fromJson(String json, Type type) {
            return gson.fromJson(json, type);
        }
    }

    public static final class Formatter {
        /**
         * Joins the items with single spaces; a null item appears as "null". For example, a, 3 and
         * null give "a 3 null", and no items give an empty string.
         */
        public String format(Object... items) {
            StringBuilder text = new StringBuilder();
            for (Object item : items) {
                // The space goes before each item but the first, so no trailing space is left.
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(item);
            }
            return text.toString();
        }
    }
}
