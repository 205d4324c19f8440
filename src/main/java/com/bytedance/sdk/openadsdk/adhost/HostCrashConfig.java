/*
 * Gives the crash monitor the parameters for its config request, all read from one
 * CacheDirs.Provider. Only the three basic values are filled in; the other maps and the list are
 * empty.
 */
package com.bytedance.sdk.openadsdk.adhost;

import com.umeng.download.pro.CacheDirs;
import com.umeng.download.pro.ConfigProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host app's parameters for the crash monitor: the app id, version and channel of its config request. */
public class HostCrashConfig implements ConfigProvider {

    private final CacheDirs.Provider app = new CacheDirs.Provider();

    @Override
    public String getAppId() {
        return app.getAppId();
    }

    @Override
    public String getAppVersion() {
        // The version code is sent as its decimal string; for example, 120 becomes "120".
        return String.valueOf(app.getVersionCode());
    }

    @Override
    public String getChannel() {
        return app.getChannel();
    }

    @Override
    public Map<String, Object> getParams() {
        // A new map is built on each call, so callers may change it; its three values come from
        // the getters above.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppId());
        params.put("app_version", getAppVersion());
        params.put("channel", getChannel());
        return params;
    }

    @Override
    public Map<String, Object> getExtras() {
        // Collections.emptyMap is immutable, so a caller that adds to it gets an
        // UnsupportedOperationException.
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Integer> getIntegerParams() {
        return Collections.emptyMap();
    }

    @Override
    public List<String> getFilterKeys() {
        return Collections.emptyList();
    }
}
