/*
 * Lists two crash-monitor report kinds, each carrying the short string its getName returns.
 */
package com.umeng.download.pro;

/** What the crash monitor reports. */
public enum EventType {
    CRASH("java"), ANR("anr");

    private final String name;

    EventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
