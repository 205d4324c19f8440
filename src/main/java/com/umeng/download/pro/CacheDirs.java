package com.umeng.download.pro;

import android.content.Context;
import android.location.Address;

import java.io.File;

/**
 * The request stack's shared parts: new request queues, the cache directory, the provider of the values that
 * the remote config request carries, the URL transformer and the request listener that the queues use.
 */
public final class CacheDirs {

    private static volatile Context appContext;
    private static volatile TransformHandler.TextTransformer urlTransformer;
    private static volatile RequestListener requestListener;
    private static final Provider provider = new Provider();

    private CacheDirs() {
    }

    public static TaskQueue getRequestQueue(Context context) {
        appContext = context.getApplicationContext();
        return new TaskQueue(appContext);
    }

    public static File getDir(Context context) {
        appContext = context.getApplicationContext();
        return context.getCacheDir();
    }

    public static Provider getProvider() {
        return provider;
    }

    public static void setUrlTransformer(TransformHandler.TextTransformer transformer) {
        urlTransformer = transformer;
    }

    static TransformHandler.TextTransformer getUrlTransformer() {
        return urlTransformer;
    }

    public static void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    static RequestListener getRequestListener() {
        return requestListener;
    }

    /**
     * The app's values for the remote config request. The config hosts come from the setting
     * {@code adhost.host.config} (comma-separated base URLs), the app id and channel from {@code adhost.app.id}
     * and {@code adhost.channel}; the location is not known.
     */
    public static final class Provider {

        public Address getLocation(Context context) {
            return null;
        }

        public String getAppId() {
            return System.getProperty("adhost.app.id", "");
        }

        public String getPlatform() {
            return "android";
        }

        public String getChannel() {
            return System.getProperty("adhost.channel", "");
        }

        public long getVersionCode() {
            Context context = appContext;
            try {
                return context == null ? 0 : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            } catch (Exception e) {
                return 0;
            }
        }

        public String getExtraInfo() {
            return "";
        }

        public String[] getConfigHosts() {
            String hosts = System.getProperty("adhost.host.config", "");
            return hosts.isEmpty() ? new String[0] : hosts.split(",");
        }
    }
}
