package com.bytedance.sdk.openadsdk.webrule;

/** How far a page is trusted with the bridge's methods; a later level grants more. */
enum AccessLevel {
    DEFAULT,
    TRUSTED;

    /** @return the level that a rule names, DEFAULT for any other name */
    static AccessLevel parse(String name) {
        for (AccessLevel level : values()) {
            if (level.name().equalsIgnoreCase(name)) {
                return level;
            }
        }
        return DEFAULT;
    }
}
