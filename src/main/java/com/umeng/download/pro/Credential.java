/*
 * Holds a token string that callers read through getToken().
 */
package com.umeng.download.pro;

public class Credential {
    private String token;

    public String getToken() {
        return token;
    }
}
