package com.umeng.download.pro;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps the remote config that RemoteConfigLoader fetched, in memory and in the app's preferences.
 */
public class RemoteConfigStore {

    private static final String PREFS = "adhost_remote_config";
    private static final String KEY = "config";

    private final Context context;
    private final boolean enabled;
    private volatile DnsConfig config;

    public RemoteConfigStore(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    public DnsConfig getConfig() {
        return config;
    }

    /** Takes a fetched config and keeps it. */
    public void updateConfig(JSONObject data) {
        if (!enabled || data == null) {
            return;
        }
        config = DnsConfig.fromJson(data);
        prefs().edit().putString(KEY, data.toString()).apply();
    }

    /** Reads the config kept by the last fetch. */
    public void loadCachedConfig() {
        String text = prefs().getString(KEY, null);
        if (!enabled || text == null) {
            return;
        }
        try {
            config = DnsConfig.fromJson(new JSONObject(text));
        } catch (Exception e) {
            ErrorReporter.report(e, "RemoteConfigStore");
        }
    }

    /** Reads the kept config again, as another process may have fetched a newer one. */
    public void refreshConfig() {
        loadCachedConfig();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }
}
