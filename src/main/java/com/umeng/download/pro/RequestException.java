package com.umeng.download.pro;

/** A request that failed: the network, the server or the parse of its answer. */
public class RequestException extends Exception {

    public final NetworkResponse response;

    public RequestException(String message) {
        super(message);
        this.response = null;
    }

    public RequestException(String message, Throwable cause, NetworkResponse response) {
        super(message, cause);
        this.response = response;
    }
}
