package com.bytedance.sdk.openadsdk.webrule;

import java.util.concurrent.Executor;

/** Where the URL rules of the bridge are kept, how many matches are cached, and where rule work runs. */
public interface RuleConfig {

    int getCacheSize();

    Storage getStorage();

    Executor getExecutor();

    /** Keeps the rules of a namespace as JSON text. */
    interface Storage {

        void load(String key, LoadCallback callback);

        void save(String key, String json);

        /** Hears the rules that load found. */
        interface LoadCallback {

            default void onLoaded(String json) {
            }
        }
    }
}
