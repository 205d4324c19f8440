/*
 * Holds one ad download's fields behind the DownloadError getters. The nested Builder fills them,
 * and three setters can change some of them later. The Builder writes straight into the private
 * fields of a single instance it creates up front, and build returns that same instance, so
 * setters called on the Builder after build still change the returned model. Fields never set keep
 * Java's defaults: null for objects, 0 for numbers and false for flags.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

/** The ad download model that the layer builds and may complete later. */
public class MutableDownloadError implements DownloadError {

    private long id;
    private String downloadUrl;
    private String packageName;
    private int versionCode;
    private String versionName;
    private long extValue;
    private String logExtra;
    private JSONObject extraJson;
    private Session session;
    private boolean enabled;
    private int pageNum;
    private String sessionName;
    private String sdkTag;
    private boolean debug;
    private boolean useGlobalSettings;
    /**
     * Of the protected fields below, the Builder sets only title, silent and autoRetry, and
     * setAppId sets appId; the rest change only from code in this package or subclasses, and
     * otherwise read as their defaults.
     */
    protected boolean canRetry;
    protected String appId;
    protected String channel;
    protected int connectionMode;
    protected String description;
    protected int downloadType;
    protected String extra;
    /**
     * getHeaders returns this same map, so a caller that changes it changes the model.
     */
    protected java.util.Map<String, String> headers;
    protected String mimeType;
    protected long modelType;
    protected String savePath;
    protected String sourceId;
    protected int statusValue;
    protected String title;
    protected int type;
    protected String userAgent;
    protected boolean autoRetry;
    protected boolean cancelable;
    protected boolean forced;
    protected boolean interactive;
    protected boolean showDialog;
    protected boolean silent;
    private String iconUrl;
    private boolean independentProcess;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public long getExtValue() {
        return extValue;
    }

    @Override
    public String getLogExtra() {
        return logExtra;
    }

    @Override
    public JSONObject getExtraJson() {
        // Returns the stored object itself, so changes a caller makes to it show in the model.
        return extraJson;
    }

    @Override
    public Session getSession() {
        // Null until the Builder's setSession or setDeepLinkUrl supplies one.
        return session;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getPageNum() {
        return pageNum;
    }

    @Override
    public String getSessionName() {
        return sessionName;
    }

    @Override
    public String getSdkTag() {
        return sdkTag;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public boolean useGlobalSettings() {
        return useGlobalSettings;
    }

    @Override
    public boolean canRetry() {
        return canRetry;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public int getConnectionMode() {
        return connectionMode;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getDownloadType() {
        return downloadType;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public java.util.Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getModelType() {
        return modelType;
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public int getStatusValue() {
        return statusValue;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public boolean isAutoRetry() {
        return autoRetry;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public boolean isForced() {
        return forced;
    }

    @Override
    public boolean isInteractive() {
        return interactive;
    }

    @Override
    public boolean isShowDialog() {
        return showDialog;
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    /** Records the deep link that opens the ad's app, as its session's open URL. */
    public void setDeepLinkUrl(String url) {
        // Creates a Session lazily, so the first call also works on a model built without one.
        if (session == null) {
            session = new Session();
        }
        // The url is stored through the session's setUserId; a Session given to the Builder is
        // changed in place, so any other holder of that object sees the change.
        session.setUserId(url);
    }

    /**
     * Lets the app id be filled in after build, since the Builder has no setter for it.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Records the package that the download URL turned out to hold. */
    public void setPackageName(String packageName) {
        // Overwrites whatever the Builder set, so getPackageName reports the latest value.
        this.packageName = packageName;
    }

    public static class Builder {
        /**
         * Created once per Builder; every setter fills this instance and build hands it out, so
         * one Builder yields one model.
         */
        private final MutableDownloadError model = new MutableDownloadError();

        public Builder setId(long id) {
            model.id = id;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            model.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setPackageName(String packageName) {
            model.packageName = packageName;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            model.versionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            model.versionName = versionName;
            return this;
        }

        public Builder setExtValue(long extValue) {
            model.extValue = extValue;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            model.logExtra = logExtra;
            return this;
        }

        public Builder setExtraJson(JSONObject extraJson) {
            model.extraJson = extraJson;
            return this;
        }

        /**
         * Replaces the model's Session; a later setDeepLinkUrl then writes into this object
         * instead of creating a new one.
         */
        public Builder setSession(Session session) {
            model.session = session;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            model.enabled = enabled;
            return this;
        }

        public Builder setPageNum(int pageNum) {
            model.pageNum = pageNum;
            return this;
        }

        public Builder setSessionName(String sessionName) {
            model.sessionName = sessionName;
            return this;
        }

        public Builder setSdkTag(String sdkTag) {
            model.sdkTag = sdkTag;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            model.iconUrl = iconUrl;
            return this;
        }

        public Builder setSilent(boolean silent) {
            model.silent = silent;
            return this;
        }

        public Builder setAutoRetry(boolean autoRetry) {
            model.autoRetry = autoRetry;
            return this;
        }

        /** Marks the model of an app whose ads run in several processes. */
        public Builder setIndependentProcess(boolean independentProcess) {
            model.independentProcess = independentProcess;
            return this;
        }

        public Builder setTitle(String title) {
            model.title = title;
            return this;
        }

        /**
         * Returns the same object on every call rather than a copy, and runs no checks, so the id,
         * URL or package may still be unset.
         */
        public MutableDownloadError build() {
            return model;
        }
    }
}
