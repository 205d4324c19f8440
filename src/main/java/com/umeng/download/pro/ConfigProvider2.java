package com.umeng.download.pro;

import org.json.JSONObject;

/**
 * Supplies the downloader's global settings as JSON (DownloadConfig's event handler).
 */
public interface ConfigProvider2 {
    JSONObject getConfig();
}
