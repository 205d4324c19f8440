package com.umeng.download.pro;

import org.json.JSONObject;

/** Gets the statistics of a task, for the URL it names. */
public interface FileCheckListener {

    String getUrl();

    void onResult(JSONObject result);
}
