package com.umeng.download.pro;

/** The request's credentials could not be had. */
public class AuthException extends RequestException {

    public AuthException(String message) {
        super(message);
    }
}
