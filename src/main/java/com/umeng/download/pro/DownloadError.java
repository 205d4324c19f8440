package com.umeng.download.pro;

import org.json.JSONObject;

/**
 * An ad's download model: the ad and its app (id, download URL, package and version), the ad's log data and the
 * deep link session. MutableDownloadError is the one that the layer builds.
 */
public interface DownloadError {

    long getId();

    String getDownloadUrl();

    String getPackageName();

    int getVersionCode();

    String getVersionName();

    long getExtValue();

    String getLogExtra();

    JSONObject getExtraJson();

    Session getSession();

    boolean isEnabled();

    int getPageNum();

    String getSessionName();

    String getSdkTag();

    boolean isDebug();

    /** @return true when the ad's download follows the global settings rather than its own (getExtraJson) */
    boolean useGlobalSettings();

    boolean canRetry();

    String getAppId();

    String getChannel();

    int getConnectionMode();

    String getDescription();

    int getDownloadType();

    String getExtra();

    java.util.Map<String, String> getHeaders();

    String getMimeType();

    long getModelType();

    String getSavePath();

    String getSourceId();

    int getStatusValue();

    String getTitle();

    int getType();

    String getUserAgent();

    boolean isAutoRetry();

    boolean isCancelable();

    boolean isForced();

    boolean isInteractive();

    boolean isShowDialog();

    boolean isSilent();
}
