/*
 * Holds the shared reporting configuration: one callback object, a map of extra string parameters,
 * and several listener lists. CrashReporter reads flushListeners when a report goes out. The
 * listener lists are CopyOnWriteArrayLists, so they can be iterated while others register; the two
 * HashMaps have no synchronization of their own.
 */
package com.umeng.download.pro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventHub {

    private Map<EventType, List<HeaderSource>> listenersByType = new HashMap<EventType, List<HeaderSource>>();
    /**
     * The extra params
     */
    private Map<String, String> params = new HashMap<String, String>();

    private final List<CrashListener> preListeners = new CopyOnWriteArrayList<CrashListener>();
    private final List<CrashListener> listeners = new CopyOnWriteArrayList<CrashListener>();
    private final List<CrashListener> postListeners = new CopyOnWriteArrayList<CrashListener>();
    private final List<CrashListener> flushListeners = new CopyOnWriteArrayList<>();

    /**
     * Backs both getConfig and getCrashFilter, so the one object set through setConfig answers
     * both; it is null until set.
     */
    private CrashCallback2 config = null;

    void setConfig(CrashCallback2 config) {
        this.config = config;
    }

    public CrashCallback2 getConfig() {
        return config;
    }

    public CrashFilter getCrashFilter() {
        return config;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers show up in every later
     * read.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Merges into the existing map; new values overwrite keys that are already present.
     */
    void putParams(Map<? extends String, ? extends String> params) {
        this.params.putAll(params);
    }

    public List<CrashListener> getListeners() {
        return listeners;
    }

    public List<CrashListener> getFlushListeners() {
        return flushListeners;
    }


    /**
     * Yields null for a type with no entry, not an empty list.
     */
    public List<HeaderSource> getListenersFor(EventType type) {
        return listenersByType.get(type);
    }

    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] arr = str.toCharArray();

        for (int iIndex = 0; iIndex < arr.length; iIndex++) {
            switch (iIndex % 4) {
                case 0:
                    sb.append(((char) (arr[iIndex] ^ 0x133ed)));
                    break;
                case 1:
                    sb.append(((char) (arr[iIndex] ^ 0x32159fe)));
                    break;
                case 2:
                    sb.append(((char) (arr[iIndex] ^ 0x33d2fc32)));
                    break;
                default:
                    sb.append(((char) ~arr[iIndex]));
            }
        }
        return sb.toString();
    }
}
