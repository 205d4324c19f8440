/*
 * Holds the updater's settings, which Builder collects and checks. The constructor fills in
 * defaults: it uses the application context when there is one, and the shared executor from
 * ExecutorHolder when none was given. Every other value is kept as given, nulls included. network
 * alone can change after construction: when the host gave none, getNetWork creates an
 * HttpDownloader on its first call and keeps it.
 */
package com.bytedance.sdk.openadsdk.preload.geckox;

import android.content.Context;

import com.bytedance.sdk.openadsdk.preload.geckox.http.DownloadService2;
import com.bytedance.sdk.openadsdk.preload.geckox.http.HttpDownloader;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ExecutorHolder;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * What the host app gives the updater: its context and identity, the access keys to update, the root
 * directory of the installed packages, the update server's host and the network that reaches it.
 */
public final class GeckoContext {

    /**
     * This is the application context when getApplicationContext returns one, and otherwise the
     * context the builder was given.
     */
    private final Context context;
    /**
     * The builder's list is stored by reference, so later changes the caller makes to that list
     * show through getAccessKeys.
     */
    private final List<String> accessKeys;
    private final File resRootDir;
    private final String host;
    private final String appId;
    private final String appVersion;
    private final String appName;
    private final String region;
    private final String uid;
    private final String sdkVersion;
    /**
     * This flag is true unless the host turns it off, because Builder starts it at true.
     */
    private final boolean verifyConfig;
    private final StatisticReporter statisticReporter;
    /**
     * Builder sets this flag only together with the reporter, so it can be true while the reporter
     * is null.
     */
    private final boolean statisticEnabled;
    private final Executor executor;
    /**
     * This field is not final because getNetWork fills it in lazily, under the object's lock.
     */
    private DownloadService2 network;

    private GeckoContext(Builder builder) {
        // build has already refused a null context, so this dereference cannot fail on one.
        context = builder.context.getApplicationContext() == null ? builder.context : builder.context.getApplicationContext();
        accessKeys = builder.accessKeys;
        resRootDir = builder.resRootDir;
        host = builder.host;
        appId = builder.appId;
        appVersion = builder.appVersion;
        appName = builder.appName;
        region = builder.region;
        uid = builder.uid;
        sdkVersion = builder.sdkVersion;
        verifyConfig = builder.verifyConfig;
        statisticReporter = builder.statisticReporter;
        statisticEnabled = builder.statisticEnabled;
        // A null executor from the builder falls back to the executor from ExecutorHolder.
        executor = builder.executor == null ? ExecutorHolder.getExecutor() : builder.executor;
        network = builder.network;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getAccessKeys() {
        return accessKeys;
    }

    public File getResRootDir() {
        return resRootDir;
    }

    /** The update and statistics server, with its scheme, as the host app gives it. */
    public String getHost() {
        return host;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getRegion() {
        return region;
    }

    public String getUid() {
        return uid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /** Whether VerifyStep passes on only the packages that name what they download. */
    public boolean getVerifyConfig() {
        return verifyConfig;
    }

    public StatisticReporter getStatisticReporter() {
        return statisticReporter;
    }

    public boolean isStatisticEnabled() {
        return statisticEnabled;
    }

    public Executor getExecutor() {
        return executor;
    }

    /** The network the host gave, or the updater's own HttpDownloader. */
    public synchronized DownloadService2 getNetWork() {
        // Because the method is synchronized, two threads calling it at once get the same
        // downloader, never two different ones.
        if (network == null) {
            network = new HttpDownloader();
        }
        return network;
    }

    public static final class Builder {
        private final Context context;
        private List<String> accessKeys;
        private File resRootDir;
        private String host;
        private String appId;
        private String appVersion;
        private String appName;
        private String region;
        private String uid;
        private String sdkVersion;
        /**
         * This flag starts at true, so verification stays on unless verifyConfig(false) is called.
         */
        private boolean verifyConfig = true;
        private StatisticReporter statisticReporter;
        private boolean statisticEnabled;
        private Executor executor;
        private DownloadService2 network;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder accessKeys(List<String> accessKeys) {
            this.accessKeys = accessKeys;
            return this;
        }

        public Builder resRootDir(File resRootDir) {
            this.resRootDir = resRootDir;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder verifyConfig(boolean verifyConfig) {
            this.verifyConfig = verifyConfig;
            return this;
        }

        /**
         * The reporter and its switch are set in one call, so a later call replaces both of them.
         */
        public Builder statisticReporter(StatisticReporter statisticReporter, boolean statisticEnabled) {
            this.statisticReporter = statisticReporter;
            this.statisticEnabled = statisticEnabled;
            return this;
        }

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder network(DownloadService2 network) {
            this.network = network;
            return this;
        }

        public GeckoContext build() {
            // Only context, a non-empty access-key list, the root directory and the host are
            // required. appId, appVersion, appName, region, uid, sdkVersion and the reporter may
            // stay null. The null check on context must stay ahead of the constructor, which
            // dereferences it.
            if (context == null || accessKeys == null || accessKeys.isEmpty() || resRootDir == null || host == null) {
                throw new IllegalArgumentException("context, access keys, root directory and host are needed");
            }
            return new GeckoContext(this);
        }
    }
}
