/*
 * Sends commands and data between processes through Android's ContentResolver.getType. Each static
 * notify method encodes its payload with DataCodec into a URI under getUriPrefix() and calls
 * getType on the app's resolver. The getType override is the receiving side: it splits the URI
 * path, reads a command key and sends the decoded payload to one of several lazily created
 * singletons. Those are three CacheWorker queues in LoaderHolder, a Tracker in ManagerHolder and
 * an EventUploader in ConfigHolder. The sending methods swallow every failure, and the row-based
 * provider methods do nothing.
 */
package com.bytedance.sdk.openadsdk.multipro.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.cache2.CacheRecord;
import com.bytedance.sdk.openadsdk.cache2.CacheWorker;
import com.bytedance.sdk.openadsdk.cache2.EventCache;
import com.bytedance.sdk.openadsdk.cache2.EventCacheStore;
import com.bytedance.sdk.openadsdk.cache2.PreloadThread;
import com.bytedance.sdk.openadsdk.cache2.ReportRequest;
import com.bytedance.sdk.openadsdk.cache2.ReportStore;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.event.report.JsonSerializable;
import com.bytedance.sdk.openadsdk.event.upload.EventUploader;
import com.bytedance.sdk.openadsdk.event.upload.model.AdEvent;
import com.bytedance.sdk.openadsdk.multipro.AuthorityConfig;
import com.bytedance.sdk.openadsdk.multipro.DataCodec;
import com.bytedance.sdk.openadsdk.multipro.ProviderContract;
import com.bytedance.sdk.openadsdk.tracking.AdCacheStore;
import com.bytedance.sdk.openadsdk.tracking.Tracker;
import com.bytedance.sdk.openadsdk.tracking.TrackingManager;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Works only through getType. Commands travel in the URI path and query, and every call returns
 * null, so no result ever flows back to the caller.
 */
public class MultiProcessProvider implements ProviderContract {

    /**
     * Set by attachContext. The static senders do not read it; they take their context from
     * AppContext2.
     */
    private Context context;

    /**
     * 通过 provider 通知事件
     * @param eventName 事件名称
     */
    public static void notifyEvent(String eventName) {
        // A null or empty name returns before any logging or resolver work.
        if (TextUtils.isEmpty(eventName)) return;

        LogUtils.info(xorDecode("").intern(),
                xorDecode("").intern());

        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // The name is DataCodec-encoded and appended as the last path part after two
                // constant parts; notifyStatus builds the same URI shape with its own constants.
                String encoded = DataCodec.encode(eventName);
                Uri uri = Uri.parse(getUriPrefix() + xorDecode("").intern() + xorDecode("").intern() + encoded);
                resolver.getType(uri); // 触发provider
            }
        } catch (Throwable e) {
            // notifyEvent logs the exception text; the other notify methods drop their failures
            // silently.
            LogUtils.error(xorDecode("").intern(),
                    xorDecode("").intern() + e.toString());
        }
    }

    /**
     * 处理通过 Uri 传来的指令和数据
     * @param uri 通过Uri传递指令和数据
     * @return 始终为 null
     */
    @Override
    public String getType(Uri uri) {
        // The path must split into at least three parts, or reading paths[2] throws before any
        // branch runs.
        String[] paths = uri.getPath().split(xorDecode("").intern());
        String key = paths[2];
        if (xorDecode("").intern().equals(key)) {
            LogUtils.info(xorDecode("").intern(),
                    xorDecode("").intern());

            // Starts the worker whose queue the branch below fills with CacheRecord items.
            LoaderHolder.getLocalLoader().start();
        } else if (xorDecode("").intern().equals(key)) {
            LogUtils.info(xorDecode("").intern(),
                    xorDecode("").intern());

            // Boolean.valueOf is true only for a case-insensitive "true", so a missing or
            // malformed flag starts the secondary loader.
            boolean primary = Boolean.valueOf(uri.getQueryParameter(xorDecode("")
                    .intern()));
            if (primary) {
                LoaderHolder.getPrimaryLoader().start();
            } else {
                LoaderHolder.getSecondaryLoader().start();
            }
        } else if (xorDecode("").intern().equals(key)) {
            LogUtils.info(xorDecode("").intern(),
                    xorDecode("").intern());

            // The record arrives as DataCodec-encoded JSON in one query parameter; if fromJson
            // returns null, nothing is queued.
            CacheRecord localItem = CacheRecord.fromJson(
                    DataCodec.decode(uri.getQueryParameter(xorDecode("").intern())));
            if (localItem != null) {
                LoaderHolder.getLocalLoader().enqueue(localItem);
            }
        } else if (xorDecode("").intern().equals(key)) {
            // Same flag rule as above: anything other than "true" routes the event to the
            // secondary loader.
            Boolean primary = Boolean.valueOf(uri.getQueryParameter(xorDecode("").intern()));
            AdEvent item = AdEvent.fromJson(
                    DataCodec.decode(uri.getQueryParameter(xorDecode("").intern())));
            if (item == null) return null;

            if (primary) {
                LoaderHolder.getPrimaryLoader().enqueue(item);
            } else {
                LoaderHolder.getSecondaryLoader().enqueue(item);
            }
        } else if (xorDecode("").intern().equals(key)) {
            // Failures in this branch are caught and ignored, including a split on a null decoded
            // value.
            try {
                String type = uri.getQueryParameter(xorDecode("").intern());
                boolean start = Boolean.valueOf(uri.getQueryParameter(xorDecode("").intern()));
                String value = DataCodec.decode(uri.getQueryParameter(xorDecode("").intern()));

                // The list was encoded twice by notifyBatch: once per URL, then once after
                // joining. The outer layer is decoded above and each element is decoded here, so
                // both layers are undone.
                String[] v2 = value.split(xorDecode("").intern());
                if (v2.length > 0) {
                    List<String> urlList = new ArrayList<>();
                    // Elements that decode to null or empty are dropped. A trailing separator left
                    // by notifyBatch therefore adds no entry.
                    for (String url : v2) {
                        String decode = DataCodec.decode(url);
                        if (!TextUtils.isEmpty(decode)) {
                            urlList.add(decode);
                        }
                    }
                    // The type string, the URL list and the start flag go to the shared Tracker,
                    // which ManagerHolder creates on first use.
                    ManagerHolder.getInstance().sendUrls(type, urlList, start);
                }
            } catch (Throwable ignored) {

            }
        } else if (xorDecode("").intern().equals(key)) {
            String type = uri.getQueryParameter(xorDecode("").intern());
            // Hands the type to the Tracker's sendStored and then logs the type.
            ManagerHolder.getInstance().sendStored(type);
            LogUtils.info(xorDecode("").intern(),
                    xorDecode("").intern() + type);
        } else if (xorDecode("").intern().equals(key)) {
            // Carries no payload and only calls flush on the shared EventUploader.
            ConfigHolder.getInstance().flush();
        } else if (xorDecode("").intern().equals(key)) {
            String ret = DataCodec.decode(uri.getQueryParameter(xorDecode("").intern()));
            if (!TextUtils.isEmpty(ret)) {
                // If the decoded text is not valid JSON, the JsonResult is still recorded, but its
                // toJson returns null.
                JsonResult result = JsonResult.fromString(ret);
                ConfigHolder.getInstance().record(result);
            }
        }
        // Unknown keys fall through all branches to this null, like every handled key.
        return null;
    }

    /**
     * 通知状态
     * @param status 状态
     */
    public static void notifyStatus(String status) {
        if (TextUtils.isEmpty(status)) return;
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // The status is encoded the same way as an event name, with different constant
                // path parts.
                String encoded = DataCodec.encode(status);
                Uri uri = Uri.parse(getUriPrefix() + xorDecode("").intern() + xorDecode("").intern() + encoded);
                resolver.getType(uri); // 触发provider
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 通知state数据
     * @param state 状态值
     */
    public static void notifyState(boolean state) {
        // Returns early without a context; getResolver checks the context again.
        if (AppContext2.getContext() == null) return;
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // The boolean is appended as "true" or "false" without DataCodec encoding, because
                // that text needs no escaping.
                String encoded = xorDecode("").intern() + String.valueOf(state);
                Uri uri = Uri.parse(getUriPrefix() + xorDecode("").intern() + encoded);
                resolver.getType(uri); // 触发provider
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends a fixed URI with no payload, so calling it repeatedly sends the same request each
     * time.
     */
    public static void notifyReady() {
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getUriPrefix() + xorDecode("").intern());
                resolver.getType(uri); // 触发provider
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The action text is appended raw, not DataCodec-encoded like the other payloads.
     */
    public static void notifyAction(String action) {
        if (TextUtils.isEmpty(action)) return;
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getUriPrefix() + xorDecode("").intern() + xorDecode("").intern() + action);
                resolver.getType(uri); // 触发provider
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Wraps a JSON string so it can be passed where a JsonSerializable is expected.
     */
    private static class JsonResult implements JsonSerializable {
        JSONObject json;

        /**
         * A parse failure is ignored and leaves json null.
         */
        private JsonResult(String value) {
            try {
                json = new JSONObject(value);
            } catch (Throwable ignored) {

            }
        }

        @Override
        public JSONObject toJson() {
            return json;
        }

        private static JsonResult fromString(String value) {
            return new JsonResult(value);
        }
    }

    /**
     * 批量上报请求数据
     * @param uri url地址
     * @param urls 事件链接
     * @param ensure 布尔标记
     */
    public static void notifyBatch(String uri, List<String> urls, boolean ensure) {
        // Returns without sending if the type is empty or the URL list is null or empty.
        if (TextUtils.isEmpty(uri) || urls == null || urls.isEmpty()) return;

        try {
            // Each URL is encoded separately before the separator is added, then the joined string
            // is encoded again in the next step. Two URLs [a, b] become
            // encode(encode(a)+sep+encode(b)+sep).
            StringBuilder builder = new StringBuilder();
            for (String url : urls) {
                builder.append(DataCodec.encode(url));
                builder.append(xorDecode("").intern());
            }
            String encoded = DataCodec.encode(builder.toString());
            // Puts the type, the encoded list and the flag between constant separators, then
            // appends them after the prefix and one more constant.
            String data = xorDecode("").intern() + uri +
                    xorDecode("").intern() + encoded +
                    xorDecode("").intern() + String.valueOf(ensure);

            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri auth = Uri.parse(getUriPrefix() + xorDecode("").intern() + data);
                resolver.getType(auth); // 触发provider
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null when no context is available or when obtaining the resolver throws, so callers
     * skip sending.
     */
    private static ContentResolver getResolver() {
        try {
            if (AppContext2.getContext() != null) {
                return AppContext2.getContext().getContentResolver();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The shared start of every sent URI: the configured AuthorityConfig.uriPrefix plus three
     * constant parts.
     */
    private static String getUriPrefix() {
        return AuthorityConfig.uriPrefix + xorDecode("").intern() + xorDecode("").intern() + xorDecode("").intern();
    }

    @Override
    public String getAuthority() {
        // Returns a fixed constant; it does not depend on the attached context.
        return xorDecode("").intern();
    }

    /**
     * 通知布尔状态值
     * @param feature 唯一标记
     * @param state 状态值
     */
    public static void notifyFlag(String feature, boolean state) {
        if (TextUtils.isEmpty(feature)) return;
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                String encoded = DataCodec.encode(feature);
                // The encoded feature and the literal boolean text are joined between constants
                // into one payload string.
                String query = xorDecode("").intern() + encoded + xorDecode("").intern() + String.valueOf(state);
                Uri uri = Uri.parse(getUriPrefix() + xorDecode("").intern() + query);
                resolver.getType(uri); // 触发provider
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Works like notifyReady but first requires a context, and uses its own constant path.
     */
    public static void notifyStart() {
        if (AppContext2.getContext() == null) return;
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getUriPrefix() + xorDecode("").intern());
                resolver.getType(uri); // 触发provider
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void attachContext(Context context) {
        // Only stores the reference; no other method here depends on it.
        this.context = context;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The insert, delete, query and update methods are inert: they return 0 or null and change
        // nothing.
        return 0;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Holds the three queue workers. Each getter uses double-checked locking on volatile fields,
     * so a worker is built at most once per process.
     */
    private static class LoaderHolder {

        private static volatile CacheWorker<CacheRecord> localLoader;

        private static volatile CacheWorker<AdEvent> primaryLoader;

        private static volatile CacheWorker<AdEvent> secondaryLoader;

        public static CacheWorker<AdEvent> getPrimaryLoader() {
            if (primaryLoader == null) {
                // All three getters lock on AppContext2.class, so building one worker waits for
                // any other worker being built.
                synchronized (AppContext2.class) {
                    if (primaryLoader == null) {
                        primaryLoader = createLoader(loaderDecode("").intern(), loaderDecode("").intern(), true);
                    }
                }
            }
            return primaryLoader;
        }

        public static CacheWorker<AdEvent> getSecondaryLoader() {
            if (secondaryLoader == null) {
                synchronized (AppContext2.class) {
                    if (secondaryLoader == null) {
                        secondaryLoader = createLoader(loaderDecode("").intern(), loaderDecode("").intern(), false);
                    }
                }
            }
            return secondaryLoader;
        }

        public static CacheWorker<CacheRecord> getLocalLoader() {
            if (localLoader == null) {
                synchronized (AppContext2.class) {
                    if (localLoader == null) {
                        // Unlike the event loaders, this worker gets the request manager from
                        // AppContext2 and no ReportRequest.
                        localLoader = new CacheWorker<>(
                                new EventCacheStore(AppContext2.getContext()),
                                AppContext2.getRequestManager(),
                                PreloadThread.LoadConfig.createDefault(), createNetworkCheck());
                    }
                }
            }
            return localLoader;
        }

        /**
         * Each call makes a new checker that tests the network at call time, so availability is
         * never cached.
         */
        private static PreloadThread.ReadyChecker createNetworkCheck() {
            return new PreloadThread.ReadyChecker() { // 当前网络是否可用

                @Override
                public boolean isAvailable() {
                    return NetworkUtils.isNetworkAvailable(AppContext2.getContext());
                }
            };
        }

        /**
         * Builds an event worker and its ReportRequest.
         */
        public static CacheWorker<AdEvent> createLoader(String topic, String logTag, boolean isDefault) {
            EventCache store;
            PreloadThread.LoadConfig config;
            // The default path pairs EventCache with the default load config. The other path pairs
            // ReportStore, which is therefore an EventCache subtype, with the alternate config.
            if (isDefault) {
                store = new EventCache(AppContext2.getContext());
                config = PreloadThread.LoadConfig.createDefault();
            } else {
                config = PreloadThread.LoadConfig.createAlternate();
                store = new ReportStore(AppContext2.getContext());
            }
            PreloadThread.ReadyChecker checker = createNetworkCheck();
            // The same store, config and checker are passed to both the worker and its
            // ReportRequest, so both use one store. The worker gets null in place of a request
            // manager.
            return new CacheWorker<>(store, null, config, checker, new ReportRequest(topic, logTag, store, null, config, checker));
        }

        /**
         * Maps each char by its index modulo 4, so output length equals input length. Indices 0–2
         * are XORed with a constant; the char cast keeps only its low 16 bits. Index 3 is
         * complemented bitwise; for example, index 7 gives 7 % 4 = 3, so that char is
         * complemented.
         */
        private static String loaderDecode(String str) {
            StringBuilder builder = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch(i % 4){
                    case 0:builder.append((char)(chars[i] ^0x00044383));break;
                    case 1:builder.append((char)(chars[i] ^0x58740E65));break;
                    case 2:builder.append((char)(chars[i] ^0xAC9EBDEA));break;
                    default:builder.append((char)~chars[i]);break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Lazily creates one Tracker backed by an AdCacheStore, with double-checked locking on
     * Tracker.class.
     */
    private static class ManagerHolder {
        private static volatile Tracker instance;

        public static Tracker getInstance() {
            if (instance == null) {
                synchronized (Tracker.class) {
                    if (instance == null) {
                        instance = new TrackingManager(AppContext2.getContext(), new AdCacheStore(AppContext2.getContext()));
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Lazily creates the one EventUploader used by the flush and record commands, with
     * double-checked locking on EventUploader.class.
     */
    private static class ConfigHolder {

        private static volatile EventUploader instance;

        public static EventUploader getInstance() {
            if (instance == null) {
                synchronized (EventUploader.class) {
                    if (instance == null) {
                        instance = new EventUploader();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Same per-index transform as loaderDecode, but with a different constant for each of the
     * three XOR positions.
     */
    private static String xorDecode(String str) {
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch(i % 4){
                case 0:builder.append((char)(chars[i] ^0x000510B1));break;
                case 1:builder.append((char)(chars[i] ^0x59ECF926));break;
                case 2:builder.append((char)(chars[i] ^0xE1657C0A));break;
                default:builder.append((char)~chars[i]);break;
            }
        }
        return builder.toString();
    }
}
