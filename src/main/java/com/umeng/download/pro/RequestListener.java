package com.umeng.download.pro;

/** Hears of every request the queues run, as HTTP-DNS counts failures. */
public interface RequestListener {

    void onRequestError(RequestInfo request, Exception exception);

    void onRequestSuccess(RequestInfo request, HttpResponse response);
}
