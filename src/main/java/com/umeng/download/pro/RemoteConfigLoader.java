/*
 * Fetches a remote configuration over HTTP from a list of hosts and passes it to the DNS config
 * manager, which also rewrites URLs for the rest of the code. getInstance creates a process-wide
 * singleton and registers it as the URL transformer. The refresh paths compare elapsed time with
 * fixed thresholds to decide whether to start a fetch. startFetch guards with an atomic flag and
 * runs fetchInBackground on a worker, which walks the hosts through fetchFromHost. Each outcome is
 * posted as message 101 or 102 to a main-thread handler, and handleMessage clears the busy flags;
 * the last fetch time is persisted in shared preferences.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RemoteConfigLoader implements MessageHandler, TransformHandler.TextTransformer {
    private static RemoteConfigLoader sInstance;
    private final Context context;
    /**
     * Chooses the refresh strategy: true routes refresh and transformText through the timed fetch
     * path, false through the hourly config-manager refresh; getInstance sets it once from network
     * availability.
     */
    private final boolean preferCache;
    private volatile boolean testMode = false;

    /**
     * True until the first refreshIfStale call; handleMessage calls refreshNow after a fetch only
     * while it is still true.
     */
    private boolean initialFetch = true;
    /**
     * Set on the worker thread when a fetch begins and cleared in handleMessage; refreshIfStale
     * returns early while it is set.
     */
    private boolean isFetching = false;

    /**
     * Wall-clock millis of the last fetch, read from preferences and clamped to now; maybeRefresh
     * also advances it.
     */
    private long lastFetchTime = 0;
    /**
     * Updated only when startFetch gets true; refreshIfStale needs 120000 ms (two minutes) to pass
     * since this time.
     */
    private long lastAttemptTime = 0;
    /**
     * Lets only one fetch run at a time; set by startFetch, cleared when a 101/102 message is
     * handled or when tryFirstHost throws.
     */
    private AtomicBoolean inProgress = new AtomicBoolean(false);

    /**
     * Makes the body of loadLastFetchTime run once per instance.
     */
    private volatile boolean isLoaded = false;

    /**
     * Runs handleMessage on the main looper, so the fetch-state fields are reset on the main
     * thread.
     */
    final TransformHandler handler;

    private RemoteConfigLoader(Context context, boolean preferCache) {
        this.handler = new TransformHandler(Looper.getMainLooper(), this);
        this.context = context;
        this.preferCache = preferCache;
    }

    /**
     * Synchronized so concurrent callers can't both pass the isLoaded check; besides reading the
     * stored time, it asks the config manager to load its cached config.
     */
    public synchronized void loadLastFetchTime() {
        if (isLoaded) {
            return;
        }

        isLoaded = true;
        String tagName = "".intern();
        long lastFetch = this.context.getSharedPreferences(tagName, 0).getLong("".intern(), 0);
        long now = System.currentTimeMillis();
        // A stored time in the future is clamped to now
        if (lastFetch > now) {
            // Without the clamp, a future timestamp would make now - lastFetchTime negative and
            // block the staleness checks until the clock caught up.
            lastFetch = now;
        }
        this.lastFetchTime = lastFetch;
        if (HttpDnsManager.getInstance().getConfigManager() != null) {
            HttpDnsManager.getInstance().getConfigManager().loadCachedConfig();
        }
    }

    // Tries the configured hosts one after another until one returns a valid config
    private void fetchFromHost(final int index) {
        final String[] hosts = getHosts();
        // Running past the last host ends the chain with 102; e.g. with two hosts, failures at 0
        // and 1 call fetchFromHost(2), which posts failure.
        if (hosts == null || hosts.length <= index) {
            sendStatus(102);
            return;
        }
        String path = hosts[index];
        if (TextUtils.isEmpty(path)) {
            sendStatus(102);
            return;
        }
        final String url;
        String tag = "".intern();
        try {
            url = buildRequestParams(path);
            if (TextUtils.isEmpty(url)) {
                sendStatus(102);
                return;
            }
            JSONObject params = new JSONObject();
            int method = 0;
            // Every rejection path in the callback moves on to the next index from inside the
            // response handler, so only one request to these hosts is outstanding at a time.
            JsonRequest jsonRequest = new JsonRequest(method, url, params, new HttpResponse.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(HttpResponse<JSONObject> response) {
                    JSONObject result = response.result;
                    if (result == null) {
                        fetchFromHost(index + 1);
                        return;
                    }

                    String rawData = null;
                    try {
                        rawData = result.getString("".intern());
                    } catch (Exception ignored) {
                    }
                    // A missing status field, or one that differs from the expected value, counts
                    // as a failure for this host.
                    if (!"".intern().equals(rawData)) {
                        fetchFromHost(index + 1);
                        return;
                    }

                    try {
                        // parseResponse persists the time and hands the data to the config
                        // manager; success is posted only after that.
                        if (parseResponse(result)) {
                            sendStatus(101);
                        } else {
                            fetchFromHost(index + 1);
                        }
                    } catch (Exception ignored) {
                        fetchFromHost(index + 1);
                    }
                }

                @Override
                public void onFailure(HttpResponse<JSONObject> response) {
                    fetchFromHost(index + 1);
                }
            });
            // Ten-second timeout; the method value, 0, is passed as the retry count, and the
            // request is then built against the shared request queue.
            jsonRequest.setRetryPolicy(
                    new RetryPolicy()
                            .setTimeout(10000)
                            .setMaxRetries(method))
                    .build(CacheDirs.getRequestQueue(context));
        } catch (Throwable e) {
            DownloadLogger.debug(tag, "".intern() + e);
        }
    }

    // 101: fetch succeeded, 102: fetch failed
    @Override
    public void handleMessage(Message msg) {
        String tagName = "".intern();
        boolean isFirstFetch;
        switch (msg.what) {
            case 101:
                isFetching = false;
                // Only the success path updates lastFetchTime in memory; parseResponse has already
                // persisted it.
                lastFetchTime = System.currentTimeMillis();
                DownloadLogger.debug(tagName, "".intern());
                isFirstFetch = initialFetch;
                if (isFirstFetch) {
                    refreshNow();
                }
                // inProgress is cleared last, so the refreshNow above runs while it is still set,
                // and any fetch it asks for is refused by startFetch.
                inProgress.set(false);
                break;
            case 102:
                isFetching = false;
                isFirstFetch = initialFetch;
                if (isFirstFetch) {
                    refreshNow();
                }
                DownloadLogger.debug(tagName, "".intern());
                inProgress.set(false);
                break;
        }
    }

    /**
     * Returns false and does nothing when a fetch is already in progress; otherwise it schedules
     * fetchInBackground and returns true. Only a true argument records the attempt time and lets
     * the worker contact hosts; with false the worker just posts 102.
     */
    public boolean startFetch(final boolean isAdThread) {
        String tagName = "".intern();
        DownloadLogger.debug(tagName, "".intern() + inProgress.get());
        if (!inProgress.compareAndSet(false, true)) {
            DownloadLogger.debug(tagName, "".intern());
            return false;
        }
        if (isAdThread) {
            lastAttemptTime = System.currentTimeMillis();
        }
        com.bytedance.sdk.openadsdk.task.TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchInBackground(isAdThread);
            }
        });
        return true;
    }

    @Override
    public String transformText(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        // On the main thread it only resolves the URL and skips the preference read and refresh
        // checks; elsewhere it first loads or refreshes depending on preferCache. Any exception
        // leaves the path as it was.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                path = HttpDnsManager.getInstance().resolveUrl(path);
            } catch (Throwable ignored) {
            }
            return path;
        }

        try {
            if (preferCache) {
                loadLastFetchTime();
            } else {
                maybeRefresh();
            }
            path = HttpDnsManager.getInstance().resolveUrl(path);
        } catch (Throwable ignored) {
        }
        return path;
    }

    /**
     * The result is always false; the actual outcome of the host chain arrives later as a 101 or
     * 102 message.
     */
    private boolean tryFirstHost() {
        String[] hosts = getHosts();
        if (hosts == null || hosts.length == 0) {
            return false;
        }

        fetchFromHost(0);
        return false;
    }

    /**
     * The interval since the last success is 3 h (10800000 ms) when isForce is true and 12 h
     * otherwise. Example: a forced call with the last success 4 h ago and the last attempt 5 min
     * ago passes both tests.
     */
    private void refreshIfStale(boolean isForce) {
        if (isFetching) {
            return;
        }
        // Zeroing both timestamps makes the first check pass both staleness tests.
        if (initialFetch) {
            initialFetch = false;
            lastFetchTime = 0;
            lastAttemptTime = 0;
        }
        long reloadDuration = isForce ? 10800000L : 43200000L;
        long now = System.currentTimeMillis();
        boolean hasIncrementalReload = now - lastFetchTime > reloadDuration;
        boolean isPassedThreshold = now - lastAttemptTime > 120000L;
        if (hasIncrementalReload && isPassedThreshold) {
            // isForce now holds network availability: a fetch starts when the device is online, or
            // offline while the stored time isn't loaded yet, in which case the worker posts 102.
            isForce = NetworkUtils.isNetworkAvailable(context);
            if (!isLoaded || isForce) {
                startFetch(isForce);
            }
        }
    }

    void fetchInBackground(boolean isAdThread) {
        String tagName = "".intern();
        DownloadLogger.debug(tagName, "".intern());
        loadLastFetchTime();
        isFetching = true;
        // Without isAdThread no host is contacted; the 102 message still clears the busy flags.
        if (!isAdThread) {
            handler.sendEmptyMessage(102);
            return;
        }

        try {
            tryFirstHost();
        } catch (Exception e) {
            // An exception here means no message will arrive, so the in-progress flag is released
            // directly.
            inProgress.set(false);
        }
    }

    /**
     * Accepts a JSON string, whose status field must match the expected value, or an already
     * parsed object; other types return false. A missing key makes getString or getJSONObject
     * throw, which fetchFromHost treats as a failure.
     */
    private boolean parseResponse(Object result) throws Exception {
        JSONObject json = null;
        if (result instanceof String) {
            String text = (String) result;
            if (TextUtils.isEmpty(text)) {
                return false;
            }

            json = new JSONObject(text);
            String errCode = json.getString("".intern());
            if (!"".intern().equals(errCode)) {
                return false;
            }
        } else if (result instanceof JSONObject) {
            json = (JSONObject) result;
        }

        if (json == null) {
            return false;
        }

        JSONObject data = json.getJSONObject("".intern());
        // Locks the same monitor as loadLastFetchTime, so this write doesn't interleave with that
        // read.
        synchronized (this) {
            SharedPreferences sp = this.context.getSharedPreferences("".intern(), 0);
            SharedPreferences.Editor editor = sp.edit();
            long now = System.currentTimeMillis();
            editor.putLong("".intern(), now);
            editor.apply();
        }
        if (HttpDnsManager.getInstance().getConfigManager() != null) {
            HttpDnsManager.getInstance().getConfigManager().updateConfig(data);
        }
        return true;
    }

    /**
     * Joins a fixed scheme, the host and a fixed path, then appends latitude, longitude and
     * URL-encoded locality, a test flag, the primary CPU ABI and provider identity fields. Returns
     * null for an empty host, which fetchFromHost reports as failure.
     */
    private String buildRequestParams(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String protocol = "".intern();
        String dir = "".intern();
        Address loc = CacheDirs.getProvider().getLocation(context);
        QueryParams params = new QueryParams(protocol + path + dir);
        if (loc != null && loc.hasLatitude() && loc.hasLongitude()) {
            params.add("".intern(), loc.getLatitude());
            params.add("".intern(), loc.getLongitude());
            String city = loc.getLocality();
            if (!TextUtils.isEmpty(city)) {
                city = Uri.encode(city);
                params.add("".intern(), city);
            }
        }

        if (testMode) {
            params.add("".intern(), 1);
        }

        try {
            String abi;
            // SUPPORTED_ABIS exists only from API 21 and lists ABIs in order of preference, so
            // index 0 is the preferred one; older releases have only CPU_ABI.
            if (Build.VERSION.SDK_INT < 21) {
                abi = Build.CPU_ABI;
            } else {
                abi = Build.SUPPORTED_ABIS[0];
            }
            params.add("".intern(), abi);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        params.add("".intern(), CacheDirs.getProvider().getAppId());
        params.add("".intern(), CacheDirs.getProvider().getPlatform());
        params.add("".intern(), CacheDirs.getProvider().getChannel());
        params.add("".intern(), CacheDirs.getProvider().getVersionCode());
        params.add("".intern(), CacheDirs.getProvider().getExtraInfo());
        return params.toString();
    }

    public String[] getHosts() {
        // The result is never null: a null or empty provider list becomes an empty array.
        String[] result = CacheDirs.getProvider().getConfigHosts();
        if (result == null || result.length <= 0) {
            return new String[0];
        }
        return result;
    }

    synchronized void maybeRefresh() {
        long duration = System.currentTimeMillis() - lastFetchTime;
        // Allows one config-manager refresh per hour (3600000 ms); the timestamp moves forward
        // before the call, so a failing refresh is not retried within the hour.
        if (duration > 3600000L) {
            lastFetchTime = System.currentTimeMillis();
            try {
                if (HttpDnsManager.getInstance().getConfigManager() != null) {
                    HttpDnsManager.getInstance().getConfigManager().refreshConfig();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void triggerRefresh(Context context) {
        RemoteConfigLoader instance = sInstance;
        // Does nothing before getInstance has created the singleton. When online it calls
        // refresh(true), whose 3-hour interval is shorter than the 12 hours used through
        // refreshNow.
        if (instance != null) {
            boolean isForce = NetworkUtils.isNetworkAvailable(context);
            if (isForce) {
                instance.refresh(true);
            } else {
                instance.refreshNow();
            }
        }
    }

    public synchronized void refresh(boolean isForce) {
        if (preferCache) {
            refreshIfStale(isForce);
        } else if (lastFetchTime <= 0) {
            try {
                com.bytedance.sdk.openadsdk.task.TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        maybeRefresh();
                    }
                });
            } catch (Throwable ignored) {
            }
        }
    }

    public void refreshNow() {
        refresh(false);
    }

    public static RemoteConfigLoader getInstance(Context context) {
        // Locking the class makes concurrent first calls create a single instance. preferCache is
        // fixed from network availability at that moment, and only the application context is
        // kept, so the caller's context is not held.
        synchronized (RemoteConfigLoader.class) {
            if (sInstance == null) {
                boolean isForce = NetworkUtils.isNetworkAvailable(context);
                sInstance = new RemoteConfigLoader(context.getApplicationContext(), isForce);
                CacheDirs.setUrlTransformer(sInstance);
            }
            return sInstance;
        }
    }

    private void sendStatus(int status) {
        if (handler != null) {
            handler.sendEmptyMessage(status);
        }
    }
}
