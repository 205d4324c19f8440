/*
 * Rewrites request URLs to substitute hosts taken from a remote configuration, and watches request
 * outcomes to decide when to fetch that configuration again. The two listener callbacks count
 * errors and failing status codes, along with the distinct paths and IPs involved. When every
 * count reaches its configured threshold, they post a message to a main-thread handler, which runs
 * triggerSync; triggerSync enforces a minimum interval between fetches unless the sync is forced.
 * A version header on responses can persist a newer server version and force a sync. Counts of
 * failures on substituted hosts stop rewriting once a host fails three times. init supplies the
 * context and config store that the other methods read; until then getConfig returns null.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The callbacks and init synchronize on this single instance, so their counter updates do not
 * interleave with each other.
 */
public class HttpDnsManager implements RequestListener {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static HttpDnsManager instance;
    /**
     * Set once by init; used for network checks and the SharedPreferences that hold the server
     * version.
     */
    private Context context;


    /**
     * 远程配置存储
     */
    private RemoteConfigStore configManager;

    /**
     * 上次同步时间(开机时间,单位毫秒)
     */
    private long lastSyncTime = 0L;

    /**
     * 标记是否已经初始化过
     */
    private boolean initialized = false;

    /**
     * 接口返回的服务端版本
     */
    private int serverVersion = 0;

    /**
     * 接口返回的服务端更新时间
     */
    private long serverTimestamp = 19700101000L;

    /**
     * 请求异常次数
     */
    private int pendingCount = 0;

    /**
     * 请求异常的路径去重集合
     */
    private HashMap<String, Integer> seenPaths = new HashMap<String, Integer>();

    /**
     * 请求异常的IP去重集合
     */
    private HashMap<String, Integer> seenIps = new HashMap<String, Integer>();

    /**
     * 错误状态码的请求次数
     */
    private int failCount = 0;

    /**
     * 错误状态码的请求路径去重集合
     */
    private HashMap<String, Integer> failPaths = new HashMap<String, Integer>();

    /**
     * 错误状态码的请求IP去重集合
     */
    private HashMap<String, Integer> failIps = new HashMap<String, Integer>();

    /**
     * 开关
     */
    private boolean enabled = true;


    /**
     * 替换后域名的失败次数
     */
    private Map<String, Integer> hostHits = new HashMap<String, Integer>();

    /**
     * Runs sync requests on the main looper. Message code 10000 is the sync request, and arg1
     * carries the force flag.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                // Decodes the 1/0 encoding that triggerSyncDelayed writes into arg1.
                boolean force = msg.arg1 != 0;
                triggerSync(force);
            }
        }

        private String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (cs[i] ^ 0x2aa37));
                        break;
                    case 1:
                        builder.append((char) (cs[i] ^ 0x56bcf7ab));
                        break;
                    case 2:
                        builder.append((char) (cs[i] ^ 0xad692049));
                        break;
                    default:
                        builder.append((char) ~cs[i]);
                        break;
                }
            }
            return builder.toString();
        }
    };


    /**
     * 通知请求错误
     *
     * @param request
     * @param exception
     */
    @Override
    public synchronized void onRequestError(RequestInfo request, Exception exception) {
        if (request == null || exception == null) {
            return;
        }
        if (!enabled) {
            return;
        }

        // Failures seen while offline are not counted, so losing connectivity alone never triggers
        // a resync.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        URL url = null;
        try {
            url = new URL(request.getUrl());
        } catch (Exception e) {
        }
        // A URL that fails to parse leaves url null, and the request is ignored.
        if (url == null) {
            return;
        }

        String protocol = url.getProtocol();
        String host = url.getHost();
        String path = url.getPath();
        String ipAddrStr = request.getIpAddrStr();


        // Only requests whose protocol matches one of two fixed protocol names are counted.
        if (decode("").intern().equals(protocol) || decode("").intern().equals(protocol)) {
            DnsConfig config = getConfig();
            if (config == null) {
                return;
            }
            DownloadLogger.debug(decode("").intern(), decode("").intern() + protocol + decode("").intern() + host + decode("").intern() + ipAddrStr
                    + decode("").intern() + pendingCount + decode("").intern() + seenPaths.size() + decode("").intern() + seenIps.size() + decode("").intern() + failCount + decode("").intern() + failPaths.size() + decode("").intern() + failIps.size());

            // The maps are used as sets: keys matter and values are always 0. Their sizes are
            // therefore counts of distinct paths and IPs, and a null IP is one valid key.
            pendingCount++;
            seenPaths.put(path, 0);
            seenIps.put(ipAddrStr, 0);

            // All three thresholds must be met. With thresholds 3/2/2, three errors on one path
            // and one IP never trigger a sync, but three errors over two paths and two IPs do.
            // Both the error group and the status-failure group are then reset.
            if (pendingCount >= config.errorCountThreshold && seenPaths.size() >= config.errorPathThreshold && seenIps.size() >= config.errorIpThreshold) {
                DownloadLogger.debug(decode("").intern(), decode("").intern() + protocol + decode("").intern() + host + decode("").intern() + ipAddrStr);
                triggerSyncDelayed(false, 0);
                resetCounters();
            }
            // Counted on every error, whether or not a threshold was reached; countHostHit records
            // only hosts that are mapping targets.
            countHostHit(host);
        }
    }

    /**
     * 内部调此接口完成域名替换
     *
     * @param url
     * @return
     */
    public String resolveUrl(String url) {
        // Empty URLs, and URLs containing any of three marker strings, pass through unchanged.
        if (TextUtils.isEmpty(url) || url.contains(decode("").intern()) || url.contains(decode("").intern()) || url.contains(decode("").intern())) {
            return url;
        }

        String protocol = null;
        String host = null;
        // A parse failure leaves protocol null, so the final return gives back the URL untouched.
        try {
            URL u = new URL(url);
            protocol = u.getProtocol();
            host = u.getHost();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(protocol) && (decode("").intern().equals(protocol) || decode("").intern().equals(protocol)) && !TextUtils.isEmpty(host)) {
            // Once the substituted host has failed three or more times, the original host is kept.
            if (isHostDisabled(host)) {
                // 缓存命中触发熔断机制,返回原始URL
                DownloadLogger.debug(decode("").intern(), decode("").intern() + host);
                return url;
            }

            Map<String, String> hostMapping = getHostMapping();
            if (hostMapping != null && hostMapping.containsKey(host)) {
                String newHost = hostMapping.get(host);
                // A mapping entry with an empty target is treated as no substitution.
                if (TextUtils.isEmpty(newHost)) {
                    return url;
                }
                DownloadLogger.debug(decode("").intern(), decode("").intern() + url);
                String oldHostUrlStr = protocol + decode("").intern() + host;
                String newHostUrlStr = protocol + decode("").intern() + newHost;
                // Only the leading protocol-and-host prefix is swapped, so the path and query are
                // kept. A URL that does not start with that exact prefix is returned unchanged.
                if (url.startsWith(oldHostUrlStr)) {
                    url = url.replaceFirst(oldHostUrlStr, newHostUrlStr);
                }
                DownloadLogger.debug(decode("").intern(), decode("").intern() + url);
                return url;
            } else {
                // 原始域名没有匹配
                DownloadLogger.debug(decode("").intern(), decode("").intern() + host);
                return url;
            }
        }
        return url;
    }

    /**
     * 根据请求结果的状态码统计失败次数
     *
     * @param request
     * @param response
     */
    @Override
    public synchronized void onRequestSuccess(RequestInfo request, HttpResponse response) {
        if (request == null || response == null) {
            return;
        }
        if (!enabled) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        URL url = null;
        try {
            url = new URL(request.getUrl());
        } catch (Exception e) {
        }
        if (url == null) {
            return;
        }

        String protocol = url.getProtocol();
        String host = url.getHost();
        String path = url.getPath();
        String ipAddrStr = request.getIpAddrStr();
        // The status code is narrowed to int before the range checks below.
        int statusCode = (int) response.statusCode;

        if (decode("").intern().equals(protocol) || decode("").intern().equals(protocol)) {
            // Responses with no IP are skipped entirely, including the remote version check.
            if (TextUtils.isEmpty(ipAddrStr)) {
                return;
            }
            DownloadLogger.debug(decode("").intern(), decode("").intern() + protocol + decode("").intern() + host + decode("").intern() + ipAddrStr + decode("").intern() + statusCode);

            //按配置读取响应中的远程配置版本
            DnsConfig config = getConfig();
            // The version header is checked on every matching response, whatever its status,
            // before any counting.
            if (config != null) {
                if (config.remoteConfigEnabled) {
                    applyRemoteConfig(response, host);
                }
            }


            if (config == null) {
                return;
            }

            DownloadLogger.debug(decode("").intern(), decode("").intern() + protocol + decode("").intern() + host + decode("").intern() + ipAddrStr + decode("").intern() + statusCode
                    + decode("").intern() + pendingCount + decode("").intern() + seenPaths.size() + decode("").intern() + seenIps.size() + decode("").intern() + failCount + decode("").intern() + failPaths.size() + decode("").intern() + failIps.size());


            // A non-positive status code is neither a success nor a failure; nothing is counted.
            if (statusCode > 0) {
                // Any 2xx or 3xx clears both counter groups, and also zeroes this host's
                // substitution failure count. One success on a substituted host therefore lifts
                // its disabling.
                if (isSuccessStatus(statusCode)) {
                    if (pendingCount > 0 || failCount > 0) {
                        resetCounters();
                    }
                    clearHostHit(host);
                } else {
                    // Ignored statuses return before counting and before countHostHit.
                    if (isIgnoredStatus(statusCode)) {
                        return;
                    }
                    failCount++;
                    failPaths.put(path, 0);
                    failIps.put(ipAddrStr, 0);
                    // Works like the error path but uses the status-failure thresholds. Crossing
                    // them resets both groups.
                    if (failCount >= config.failCountThreshold && failPaths.size() >= config.failPathThreshold && failIps.size() >= config.failIpThreshold) {
                        DownloadLogger.debug(decode("").intern(), decode("").intern() + protocol + decode("").intern() + host + decode("").intern() + ipAddrStr + decode("").intern() + statusCode);
                        triggerSyncDelayed(false, 0);
                        resetCounters();
                    }
                    countHostHit(host);
                }
            }
        }
    }

    /**
     * 开关关闭时禁止写配置
     *
     * @param response
     * @param host
     */
    private void applyRemoteConfig(HttpResponse response, String host) {

        if (response == null) {
            return;
        }
        if (!enabled) {
            return;
        }

        // The header is expected to hold a version and a timestamp, separated so that the split
        // yields exactly two parts.
        String value = response.getHeader(decode("").intern(), (String) null);
        if (TextUtils.isEmpty(value)) {
            DownloadLogger.debug(decode("").intern(), decode("").intern() + host);
            return;
        }
        String[] values = value.split(decode("").intern());

        if (values == null || values.length != 2) {
            DownloadLogger.debug(decode("").intern(), decode("").intern() + host);
            return;
        }

        int currentVersion = 0;
        long currentTimestamp = 0;
        // If parsing fails, the values stay at 0. A zero timestamp is then rejected by the check
        // below whenever the stored timestamp is non-negative, as its default 19700101000 is.
        try {
            currentVersion = Integer.parseInt(values[0]);
            currentTimestamp = Long.parseLong(values[1]);
        } catch (Throwable e) {
            e.printStackTrace();
            DownloadLogger.debug(decode("").intern(), decode("").intern() + host);
        }

        DownloadLogger.debug(decode("").intern(), decode("").intern() + serverVersion + decode("").intern() + serverTimestamp + decode("").intern() + currentVersion + decode("").intern() + currentTimestamp + decode("").intern() + host);

        // Only a strictly newer timestamp is accepted. If the stored timestamp is 100, version 5
        // with timestamp 100 is ignored, while timestamp 101 is stored. This keeps a repeated
        // header from triggering a sync again.
        if (currentTimestamp <= serverTimestamp) {
            return;
        }

        serverVersion = currentVersion;
        serverTimestamp = currentTimestamp;
        //存入本地。回写服务端版本号timestamp到shared-preference存储时机：请求成功的回调。
        SharedPreferences sp = context.getSharedPreferences(decode("").intern(), Context.MODE_PRIVATE);
        sp.edit().putInt(decode("").intern(), currentVersion).putLong(decode("").intern(), currentTimestamp).apply();

        // Version 10000 forces a sync, which bypasses the minimum interval. The delay is a whole
        // number of seconds below the maximum: with maxRandomDelaySeconds 30, nextInt gives 0 to
        // 29, so 0 to 29000 ms. A delay of 0 sends the message at once.
        if (serverVersion == 10000) {
            DnsConfig config = getConfig();
            if (config == null) {
                return;
            }
            long delay = 0;
            Random random = new Random(System.currentTimeMillis());
            if (config.maxRandomDelaySeconds > 0) {
                delay = random.nextInt(config.maxRandomDelaySeconds) * 1000L;//秒转毫秒
            }
            DownloadLogger.debug(decode("").intern(), decode("").intern() + delay + decode("").intern() + host);
            triggerSyncDelayed(true, delay);
        } else {
            int version = serverVersion;
        }

    }

    /**
     * 替换后的域名请求失败时计数一次
     */
    private void countHostHit(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }

        Map<String, String> hostMapping = getHostMapping();
        if (hostMapping != null) {
            // Only hosts that appear as mapping targets are counted. The first failure stores 1,
            // and each later one adds 1.
            if (hostMapping.containsValue(host)) {
                if (hostHits.get(host) == null) {
                    hostHits.put(host, 1);
                } else {
                    int count = 0;
                    count = hostHits.get(host);
                    hostHits.put(host, count + 1);
                }
            }
        }
    }

    /**
     * 映射后的域名失败次数达到3次时不再替换该域名
     *
     * @param host
     * @return
     */
    private boolean isHostDisabled(String host) {
        Map<String, String> hostMapping = getHostMapping();
        if (hostMapping == null) {
            return false;
        }

        // The original host is looked up to find its target. Rewriting is disabled only if that
        // target has a recorded count of 3 or more. While disabled, requests use the original
        // host, so the count stays until clearHostHits runs or a success is reported for the
        // target host.
        String resolveHost = hostMapping.get(host);
        if (!TextUtils.isEmpty(resolveHost) && hostHits.get(resolveHost) != null) {
            if (hostHits.get(resolveHost) >= 3) {
                DownloadLogger.debug(decode("").intern(), decode("").intern() + host);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Lazily creates the singleton; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized HttpDnsManager getInstance() {
        if (instance == null) {
            instance = new HttpDnsManager();
        }
        return instance;
    }

    private HttpDnsManager() {
    }

    /**
     * 触发远程配置拉取，非强制时受最小间隔限制
     *
     * @param force
     */
    private void triggerSync(boolean force) {
        DnsConfig config = getConfig();
        if (config == null) {
            return;
        }
        DownloadLogger.debug(decode("").intern(), decode("").intern() + force);
        // elapsedRealtime counts from boot and ignores wall-clock changes. Because lastSyncTime
        // starts at 0, the first unforced sync passes once uptime exceeds the interval.
        long currentTimeMillis = SystemClock.elapsedRealtime();
        // With a 60 s interval, a last sync at 100000 ms and now at 130000 ms, 160000 > 130000, so
        // the sync is skipped. A forced sync skips this check.
        if (!force && (lastSyncTime + config.syncIntervalSeconds * 1000L > currentTimeMillis)) {
            DownloadLogger.debug(decode("").intern(), decode("").intern());
            return;
        }
        // The time is recorded before the fetch starts, so a fetch that fails still counts toward
        // the interval.
        lastSyncTime = currentTimeMillis;
        RemoteConfigLoader.getInstance(context).startFetch(NetworkUtils.isNetworkAvailable(context));
    }

    /**
     * 重置失败计数和去重集合
     */
    private void resetCounters() {
        // Both counter groups are always cleared together, whichever one crossed its threshold.
        DownloadLogger.debug(decode("").intern(), decode("").intern());
        pendingCount = 0;
        seenPaths.clear();
        seenIps.clear();
        failCount = 0;
        failPaths.clear();
        failIps.clear();
    }

    private boolean isIgnoredStatus(int status) {
        // Codes outside 100 to 999 are ignored outright.
        if ((status < 100 || status >= 1000)) {
            return true;
        }

        DnsConfig config = getConfig();
        if (config != null) {
            // Checked as a substring of the configured text: 404 is ignored when that text
            // contains "404".
            if (!TextUtils.isEmpty(config.ignoredStatusCodes) && config.ignoredStatusCodes.contains("" + status)) {
                return true;
            }
        }
        return false;
    }


    private boolean isSuccessStatus(int status) {
        // Any code from 200 to 399, redirects included, counts as success.
        if (status >= 200 && status < 400) {
            return true;
        }

        return false;
    }

    public void clearHostHits() {
        hostHits.clear();
    }

    private void clearHostHit(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // Existing entries are zeroed rather than removed, and hosts without an entry are left
        // alone. A success therefore never creates an entry.
        if (!hostHits.containsKey(host)) {
            return;
        }
        hostHits.put(host, 0);
    }

    public synchronized void init(Context context, boolean enabled) {
        // Only the first call takes effect; later calls, even with a different enabled flag, are
        // ignored.
        if (initialized) {
            return;
        }
        this.context = context;
        this.enabled = enabled;
        configManager = new RemoteConfigStore(context, enabled);
        // When disabled, the stored version is not loaded and the field defaults remain.
        if (enabled) {
            loadLocalState();
        }

        DownloadLogger.debug(decode("").intern(), decode("").intern() + enabled + decode("").intern() + serverVersion + decode("").intern() + serverTimestamp);
        initialized = true;
    }

    private void loadLocalState() {
        SharedPreferences sp = context.getSharedPreferences(decode("").intern(), Context.MODE_PRIVATE);
        serverVersion = sp.getInt(decode("").intern(), 0);
        // This default matches the field's initial value, so a device with nothing stored behaves
        // as a fresh instance.
        serverTimestamp = sp.getLong(decode("").intern(), 19700101000L);
    }

    /**
     * Returns the config's own map, or null when there is no config.
     */
    public Map<String, String> getHostMapping() {
        DnsConfig config = getConfig();
        if (config != null) {
            return config.hostMapping;
        }
        return null;
    }

    private void triggerSyncDelayed(boolean force, long atleastIntervalMillis) {
        // If any sync message is already queued, this request is dropped, even when it is forced.
        // At most one sync is pending at a time.
        if (!handler.hasMessages(10000)) {
            Message msg = handler.obtainMessage();
            msg.what = 10000;
            msg.arg1 = force ? 1 : 0;
            if (atleastIntervalMillis > 0) {
                handler.sendMessageDelayed(msg, atleastIntervalMillis);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    public RemoteConfigStore getConfigManager() {
        return configManager;
    }

    public DnsConfig getConfig() {
        // Null before init, which makes every config-dependent path return early.
        if (configManager != null) {
            return configManager.getConfig();
        } else {
            return null;
        }
    }

    /**
     * Maps each char by its index modulo 4: the first three positions are XORed with fixed
     * constants, and the fourth is bitwise complemented. The output has the same length as the
     * input.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x2abcc));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56bd559e));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xad872163));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
