package com.umeng.download.pro;

import java.util.List;
import java.util.Map;

/** An HTTP answer as it came off the network: its status, body and headers. */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final List<HeaderPair> allHeaders;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, List<HeaderPair> allHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.allHeaders = allHeaders;
    }
}
