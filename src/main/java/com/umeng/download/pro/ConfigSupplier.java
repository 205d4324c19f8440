package com.umeng.download.pro;

import org.json.JSONObject;

/** The host's settings for the download layer. */
public interface ConfigSupplier {

    JSONObject getConfig();
}
