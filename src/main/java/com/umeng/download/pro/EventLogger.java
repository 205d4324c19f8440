package com.umeng.download.pro;

/** The host's sink for the download layer's events: onEvent for the classic events, onV3Event for the V3 ones. */
public interface EventLogger {

    void onEvent(Payload payload);

    void onV3Event(Payload payload);
}
