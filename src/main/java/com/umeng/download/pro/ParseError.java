package com.umeng.download.pro;

/** An answer that could not be turned into the request's result. */
public class ParseError extends RequestException {

    public ParseError(String message) {
        super(message);
    }
}
