package com.umeng.umzid.pro;

import org.json.JSONObject;

/** The host's log for the download layer, which LogUtils writes to when the host gives one. */
public interface DownloadLogger {

    void log(int level, String tag, String message, JSONObject extra);
}
