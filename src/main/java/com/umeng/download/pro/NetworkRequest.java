package com.umeng.download.pro;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** An HTTP answer whose body is still to be read, as a file download streams it. */
public class NetworkRequest {

    private final long contentLength;
    private final InputStream stream;
    private final List<HeaderPair> headerList;

    public NetworkRequest(long contentLength, InputStream stream, List<HeaderPair> headerList) {
        this.contentLength = contentLength;
        this.stream = stream;
        this.headerList = headerList;
    }

    public long getContentLength() {
        return contentLength;
    }

    public InputStream getStream() throws IOException {
        return stream;
    }

    public List<HeaderPair> getHeaderList() {
        return headerList;
    }
}
