/*
 * Fetches the SDK configuration from a remote endpoint at most once per ten-minute window and
 * hands the result to a ReportCallback. requestSettings checks the Android ID and the shared
 * last-request time, records the new time, tells other processes of the app by broadcast and
 * schedules run. run builds device and app parameters, optionally encrypts them and sends them.
 * The reply is decrypted when flagged, checked against signed headers to set SdkStatus, passed to
 * the callback and announced to sibling processes. In multi-process mode a receiver adopts fetch
 * times and completion notices from those processes.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.PayloadCrypto;
import com.bytedance.sdk.openadsdk.core.CryptoKeyProvider;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.utils.DeviceInfoProvider;
import com.bytedance.sdk.openadsdk.downloadnew.DownloadUtils;
import com.bytedance.sdk.openadsdk.event.EventReporter;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.netutil.DigestUtils;
import com.umeng.download.pro.DeviceInfo2;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.JsonRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 拉取 SDK 配置，并在多进程间同步拉取时间
 */

public class SettingsFetcher implements Runnable {

    /**
     * Minimum gap between fetches in milliseconds: 1000 * 60 * 10 = 600,000, which is ten minutes.
     */
    private static long FETCH_INTERVAL = 1000 * 60 * 10;

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SettingsFetcher instance;

    /**
     * Time of the last started fetch in ms; requestSettings writes it locally, and the receiver
     * writes it when another process reports a fetch.
     */
    private static final AtomicLong lastRequestTime = new AtomicLong(0);

    /**
     * When true, request bodies pass through SdkUtils.encryptJson; nothing in this class changes
     * it.
     */
    private static boolean encrypt = true;

    private final ReportCallback callback;

    final private Context context;

    /**
     * Becomes true once the first response with a body reaches the callback, and stays true;
     * isSettingsReady returns it.
     */
    private static volatile boolean loadFinish = false;

    private SettingsFetcher(ReportCallback callback) {
        // A null callback falls back to the ad config manager from AppContext2.
        this.callback = callback != null ? callback : AppContext2.getAdConfigManager();
        context = AppContext2.getContext();
        // Only in multi-process mode does the instance listen for fetch broadcasts; on API 33+ the
        // receiver is registered as not exported, and any registration error is ignored.
        if (MultiProcessUtils.isMultiProcess()) {
            try {
                IntentFilter intentFilter = new IntentFilter(decodeString("").intern());
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(new SettingsReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(new SettingsReceiver(), intentFilter);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Only the first call's callback is kept; later calls get the same instance whatever callback
     * they pass.
     */
    public static SettingsFetcher getInstance(ReportCallback callback) {
        if (instance == null) {
            synchronized (SettingsFetcher.class) {
                if (instance == null) {
                    instance = new SettingsFetcher(callback);
                }
            }
        }
        return instance;
    }

    // 解码混淆字符串
    private static String decodeString(String data) {
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char d = chars[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (d ^ 0x2bbb6));
                    break;
                case 1:
                    sb.append((char) (d ^ 0x56bf2a82));
                    break;
                case 2:
                    sb.append((char) (d ^ 0xaf582c07));
                    break;
                default:
                    sb.append((char) (~d));
            }
        }
        return sb.toString();
    }


    public void requestSettings() {
        try {
            if (isIdMissing()) return;
            final long now = System.currentTimeMillis();
            // Example: a last fetch at 1,000,000 ms and now at 1,300,000 ms gives a gap of
            // 300,000, under 600,000, so the call returns without fetching.
            if (now - lastRequestTime.get() < FETCH_INTERVAL) {
                return;
            }
            // The time is stored before the request runs, so calls within the next window are
            // skipped even if this fetch fails.
            lastRequestTime.set(now);
            if (MultiProcessUtils.isMultiProcess()) {
                // Other processes adopt this time, so they share the same window.
                broadcastFetchTime(now);
            }
            TaskScheduler.execute(this, 0x0a);
        } catch (Throwable e) {
            LogUtils.error(decodeString("").intern(), decodeString("").intern(), e);
        }
    }

    /**
     * An empty or null Android ID blocks both scheduling and the request itself.
     */
    private boolean isIdMissing() {
        return TextUtils.isEmpty(DeviceUtils.getAndroidId());
    }

    @Override
    public void run() {

        // With no network the callback still gets onComplete, so the caller learns the attempt
        // ended, and no request is made.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            try {
                callback.onComplete();
            } catch (Throwable ignore) {
            }
            return;
        }
        if (isIdMissing()) return;
        final JSONObject data = buildRequestParams();
        new JsonRequest(1, SdkUtils.getApiUrl(
                decodeString("").intern()),
                encryptIfEnabled(data), new HttpResponse.ResponseListener<JSONObject>() {
            @Override
            @SuppressWarnings("StringOperationCanBeSimplified")
            public void onSuccess(final HttpResponse<JSONObject> response) {
                // 有数据返回
                if (response != null && response.result != null) {
                    // The flag picks the body format: 1 uses PayloadCrypto with the key from
                    // CryptoKeyProvider, 2 uses SdkUtils.decryptPayload, and -1 (absent) or any
                    // other value keeps the raw JSON.
                    int isEncrypt = response.result.optInt(decodeString("").intern(), -1);

                    JSONObject resultData;

                    String decrypt = null;
                    if (isEncrypt == 1) {
                        String result = response.result.optString(decodeString("").intern());

                        decrypt = PayloadCrypto.decrypt(result,
                                CryptoKeyProvider.getKey());

                        // If decryption yields empty text or the text fails to parse as JSON, the
                        // raw response object is used instead.
                        if (!TextUtils.isEmpty(decrypt)) {
                            try {
                                LogUtils.debug(decodeString("").intern(),
                                        decodeString("").intern() + decrypt.toString());
                                resultData = new JSONObject(decrypt);
                            } catch (Throwable e) {
                                LogUtils.error(decodeString("").intern(),
                                        decodeString("").intern(), e);
                                resultData = response.result;
                            }
                        } else {
                            resultData = response.result;
                        }
                    } else if (isEncrypt == 2) {
                        final String nval = decodeString("").intern();
                        String result = response.result.optString(nval);

                        decrypt = SdkUtils.decryptPayload(result);
                        if (!TextUtils.isEmpty(decrypt)) {
                            try {
                                LogUtils.debug(decodeString("").intern(),
                                        decodeString("").intern() + decrypt.toString());
                                resultData = new JSONObject(decrypt);
                            } catch (Throwable e) {
                                LogUtils.error(decodeString("").intern(),
                                        decodeString("").intern(), e);
                                resultData = response.result;
                            }
                        } else {
                            resultData = response.result;
                        }
                    } else {
                        resultData = response.result;
                    }
                    // decrypt stays null for unencrypted bodies, so checkSignature then sees no
                    // data and applies state 1.
                    Map<String, String> headers = null;
                    try {
                        // Headers come from the response's cache entry; without one,
                        // checkSignature gets null and also applies state 1.
                        headers = response.cacheEntry != null ? response.cacheEntry.headers : null;

                        checkSignature(decrypt, headers);
                    } catch (Throwable ignored) {
                    }
                    try {
                        // loadFinish is set before the callback runs, so isSettingsReady reports
                        // true even if onData throws.
                        if (!loadFinish)
                            loadFinish = true;
                        callback.onData(resultData);
                    } catch (Throwable ignored) {
                    }

                    // EventReporter is refreshed after every response with a body, whatever the
                    // callback did.
                    EventReporter.getInstance().refresh();

                    if (MultiProcessUtils.isMultiProcess()) {
                        // Sibling processes get action 2, which makes their receiver call
                        // onComplete on their own callback.
                        broadcastRequestNow();
                    }
                    return;
                }
                // A response without a result ends here with onComplete, the same as a failure.
                try {
                    callback.onComplete();
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onFailure(HttpResponse<JSONObject> response) {
                try {
                    callback.onComplete();
                } catch (Throwable ignored) {
                }
            }

            // 解码混淆字符串
            private String decodeString(String data) {
                // Same per-position transform as the outer helper, with its own masks.
                StringBuilder sb = new StringBuilder();
                char[] chars = data.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    char d = chars[i];
                    switch (i % 4) {
                        case 0:
                            sb.append((char) (d ^ 0x500c0));
                            break;
                        case 1:
                            sb.append((char) (d ^ 0x59e1985b));
                            break;
                        case 2:
                            sb.append((char) (d ^ 0xb031448e));
                            break;
                        default:
                            sb.append((char) (~d));
                    }
                }
                return sb.toString();
            }
        })
                .setShouldCache(false)
                .build(ConfigManager.getInstance(context).getRequestQueue());
    }


    /**
     * Collects device, app and network details into a flat JSON object. An exception in the second
     * block stops the remaining puts but keeps fields already set, and the object is returned even
     * if it is empty.
     */
    private JSONObject buildRequestParams() {

        final JSONObject params = new JSONObject();

        try {
            final DeviceInfo deviceInfo = DeviceInfoProvider.get(context);
            // Device info is optional: a null result or an exception only skips its two fields.
            if (deviceInfo != null) {
                params.put(decodeString("").intern(), deviceInfo.first);
                params.put(decodeString("").intern(), deviceInfo.second);
            }
        } catch (Exception e) {
        }

        try {
            params.put(decodeString("").intern(),
                    AppContext.getDeviceInfo(context));
            params.put(decodeString("").intern(),
                    AppContext.getAppInfo(context)
            );
            params.put(decodeString("").intern(),
                    DeviceUtils.getDeviceType()
            );
            params.put(decodeString("").intern(),
                    Build.MODEL);
            params.put(decodeString("").intern(),
                    NetworkUtils.getNetworkType(context));
            params.put(decodeString("").intern(), 1);

            params.put(decodeString("").intern(),
                    0);
            params.put(decodeString("").intern(),
                    String.valueOf(Build.VERSION.RELEASE));
            params.put(decodeString("").intern(),
                    decodeString("").intern()
            );
            params.put(decodeString("").intern(),
                    DownloadUtils.getVersion()
            );
            params.put(decodeString("").intern(),
                    SdkUtils.getSystemInfo()
            );
            // Network usability is sent as 1 when usable and 2 when not.
            final boolean canUseNetwork = SdkUtils.canUseNetwork();
            params.put(decodeString("").intern(),
                    canUseNetwork ? 1 : 2
            );
            params.put(decodeString("").intern(), DeviceInfo2.getRomInfo());
            params.put(decodeString("").intern(), Build.MANUFACTURER);
            final String deviceId = DeviceUtils.getAndroidId();
            params.put(decodeString("").intern(), deviceId);
            // Converts to whole seconds; for example 1,234,567 ms becomes 1,234.
            final long timeStamp = System.currentTimeMillis() / 1000;
            params.put(decodeString("").intern(), timeStamp);
            // The hashed input is the Android ID, the timestamp and a string constant, joined in
            // that order; with no Android ID the MD5 is taken over an empty string.
            String str = DeviceUtils.getAndroidId() != null ? DeviceUtils.getAndroidId()
                    .concat(String.valueOf(timeStamp))
                    .concat(decodeString("").intern()) : "";
            params.put(decodeString("").intern(),
                    HashUtils.md5(str));
            LogUtils.info(decodeString("").intern(),
                    decodeString("").intern() + DeviceInfo2.getRomInfo() +
                            decodeString("").intern() + Build.MANUFACTURER);
        } catch (Exception e) {
        }
        return params;
    }

    private JSONObject encryptIfEnabled(JSONObject params) {
        if (encrypt) {
            return SdkUtils.encryptJson(params);
        }
        return params;
    }

    /**
     * Sends action 2 as a broadcast limited to this app's package, telling sibling processes that
     * a fetch just finished.
     */
    public static void broadcastRequestNow() {
        if (AppContext2.getContext() != null) {
            try {
                final Intent intent = new Intent();
                intent.setAction(decodeString("").intern());
                intent.putExtra(decodeString("").intern(), 2);
                intent.setPackage(AppContext2.getContext().getPackageName());
                AppContext2.getContext().sendBroadcast(intent);
            } catch (Throwable ignore) {
            }
        }
    }

    public static void broadcastFetchTime(long fetchTime) {
        // Non-positive times are not sent; the receiver also ignores values at or below zero.
        if (fetchTime <= 0) return;
        if (AppContext2.getContext() != null) {
            try {
                final Intent intent = new Intent();
                intent.setAction(decodeString("").intern());
                intent.putExtra(decodeString("").intern(), 1);
                intent.putExtra(decodeString("").intern(), fetchTime);
                intent.setPackage(AppContext2.getContext().getPackageName());
                AppContext2.getContext().sendBroadcast(intent);
            } catch (Throwable ignore) {
            }
        }
    }

    // 校验响应签名，通过后应用下发的 SDK 状态
    private void checkSignature(String data, Map<String, String> headers) {
        // Starts at 1, so any missing input, parse error or signature mismatch sets the switch
        // back to enabled.
        int state = 1;
        try {
            final boolean nval = !TextUtils.isEmpty(data) && headers != null;
            if (nval) {
                // The signed version header is used as the new state, and applyState ignores
                // anything but 1 or 2.
                int version = Integer.valueOf(headers.get(decodeString("").intern()));
                long timestamp = Long.valueOf(headers.get(decodeString("").intern()));
                String sign = headers.get(decodeString("").intern());
                // The digest input is the decrypted body followed by the version and timestamp as
                // decimal text, for example body + "2" + "1234"; the sign header must equal that
                // digest, ignoring case.
                String vsa = data + version + timestamp;
                String mysha = DigestUtils.digestString(vsa);
                if (mysha != null && mysha.equalsIgnoreCase(sign)) {
                    state = version;
                }
            }
        } catch (Throwable ignore) {
        }

        SdkStatus.applyState(state);
    }

    public static boolean isSettingsReady() {
        return loadFinish;
    }

    /**
     * Non-static inner class, so it can reach this instance's callback.
     */
    private class SettingsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // Action 1 carries a fetch time from another process and action 2 is a completion
            // notice; -1 or any other value does nothing.
            final int action = intent.getIntExtra(decodeString("").intern(), -1);
            if (action == 1) {
                long lastRequestTime = intent.getLongExtra(decodeString("").intern(), -1);
                if (lastRequestTime > 0) {
                    // The received time replaces the local one as is, so the next requestSettings
                    // measures its window from it.
                    SettingsFetcher.lastRequestTime.set(lastRequestTime);
                }
            } else {
                try {
                    if (action == 2) {
                        if (callback != null)
                            callback.onComplete();
                    }
                } catch (Throwable ignore) {
                }
            }
        }

        // 解码混淆字符串
        private String decodeString(String data) {
            StringBuilder sb = new StringBuilder();
            char[] chars = data.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char d = chars[i];
                switch (i % 4) {
                    case 0:
                        sb.append((char) (d ^ 0x33044));
                        break;
                    case 1:
                        sb.append((char) (d ^ 0x581108bd));
                        break;
                    case 2:
                        sb.append((char) (d ^ 0xec06f6e3));
                        break;
                    default:
                        sb.append((char) (~d));
                }
            }
            return sb.toString();
        }
    }

    /**
     * Locates a preferences file under the app data directory, which before API 24 is found from
     * the database path's grandparent. If it is a regular file, the preferences named after it,
     * with a suffix stripped, are deleted; before API 24 they are cleared and the file is removed
     * directly. All errors are ignored.
     */
    public static void clearLegacyCache() {
        try {
            Context context = AppContext2.getContext();
            File appRoot;
            if (Build.VERSION.SDK_INT >= 24) {
                appRoot = new File(context.getDataDir(), decodeString("").intern());
            } else {
                File dbFile = context.getDatabasePath(decodeString("").intern());
                appRoot = new File(dbFile.getParentFile().getParentFile(), decodeString("").intern());
            }
            File cacheFile = new File(appRoot, decodeString("").intern());
            if (cacheFile.exists() && cacheFile.isFile()) {
                String name = cacheFile.getName();
                String prefName = name.replace(decodeString("").intern(), "");
                if (Build.VERSION.SDK_INT >= 24) {
                    context.deleteSharedPreferences(prefName);
                } else {
                    context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear().apply();
                    FileUtils.delete(cacheFile);
                }
            }
        } catch (Throwable ignored) {
        }
    }

}
