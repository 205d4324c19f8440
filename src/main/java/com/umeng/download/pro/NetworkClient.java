package com.umeng.download.pro;

import java.util.Map;

/** The host's HTTP client, which the layer's reports are sent through. */
public interface NetworkClient {

    void sendRequest(String method, String url, Map<String, Object> params, ResultListener listener);
}
