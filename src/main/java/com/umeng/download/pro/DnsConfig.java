/*
 * Parses the HTTP-DNS block of the remote config into public fields. fromJson starts from a new
 * instance that holds the field defaults and replaces only the values whose key is present and
 * readable. A partial JSON object therefore still gives a complete config.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The HTTP-DNS part of the remote config: which hosts to swap for which, when failures trigger a new fetch,
 * and how often it may be fetched.
 */
public class DnsConfig {

    /**
     * Maps a host name to the host that is swapped in for it; fromJson fills it from host_mapping.
     */
    public Map<String, String> hostMapping = new HashMap<>();
    public int errorCountThreshold = 2;
    public int errorPathThreshold = 2;
    public int errorIpThreshold = 1;
    public int failCountThreshold = 2;
    public int failPathThreshold = 2;
    public int failIpThreshold = 1;
    public boolean remoteConfigEnabled = true;
    public int maxRandomDelaySeconds = 10;
    public int syncIntervalSeconds = 600;
    public String ignoredStatusCodes = "";

    static DnsConfig fromJson(JSONObject json) {
        DnsConfig config = new DnsConfig();
        JSONObject mapping = json.optJSONObject("host_mapping");
        // A missing or non-object host_mapping leaves the map empty. Each value is read with
        // optString, so non-string values are stored as text.
        if (mapping != null) {
            for (Iterator<String> keys = mapping.keys(); keys.hasNext(); ) {
                String host = keys.next();
                config.hostMapping.put(host, mapping.optString(host));
            }
        }
        // optInt falls back to the default when the key is absent or can't be read as a number.
        // For example, {"error_count":5} sets this to 5 and leaves the other thresholds at their
        // defaults.
        config.errorCountThreshold = json.optInt("error_count", config.errorCountThreshold);
        config.errorPathThreshold = json.optInt("error_path_count", config.errorPathThreshold);
        config.errorIpThreshold = json.optInt("error_ip_count", config.errorIpThreshold);
        config.failCountThreshold = json.optInt("fail_count", config.failCountThreshold);
        config.failPathThreshold = json.optInt("fail_path_count", config.failPathThreshold);
        config.failIpThreshold = json.optInt("fail_ip_count", config.failIpThreshold);
        config.remoteConfigEnabled = json.optBoolean("remote_config", config.remoteConfigEnabled);
        config.maxRandomDelaySeconds = json.optInt("max_random_delay", config.maxRandomDelaySeconds);
        config.syncIntervalSeconds = json.optInt("sync_interval", config.syncIntervalSeconds);
        config.ignoredStatusCodes = json.optString("ignored_status", config.ignoredStatusCodes);
        return config;
    }
}
