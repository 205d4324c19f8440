/*
 * Holds a header's name and value, both set once in the constructor and read back through getters.
 */
package com.umeng.download.pro;

/** One header of an HTTP answer. */
public final class HeaderPair {

    private final String name;
    private final String value;

    public HeaderPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
