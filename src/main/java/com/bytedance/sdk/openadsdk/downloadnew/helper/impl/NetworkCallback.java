/*
 * Turns the download layer's NetworkClient calls into JsonRequests on the SDK's request queue. The
 * params map becomes the JSON body and the method name picks the request kind. The reply is
 * reduced to one status code for the ResultListener.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper.impl;

import android.content.Context;

import com.umeng.download.pro.CacheDirs;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.JsonRequest;
import com.umeng.download.pro.NetworkClient;
import com.umeng.download.pro.ResultListener;

import org.json.JSONObject;

import java.util.Map;

/** Sends the download layer's reports through the SDK's request queue; the listener hears 200 when the server took it, -1 when not. */
public class NetworkCallback implements NetworkClient {

    private final Context context;

    public NetworkCallback(Context context) {
        // Only the application context is stored, so the field never holds the Activity that may
        // be passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public void sendRequest(String method, String url, Map<String, Object> params, final ResultListener listener) {
        // Null params give an empty JSON body rather than no body.
        JSONObject body = params == null ? new JSONObject() : new JSONObject(params);
        // "GET" in any letter case maps to 0. Every other method, null included, maps to 1.
        new JsonRequest("GET".equalsIgnoreCase(method) ? 0 : 1, url, body, new HttpResponse.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(HttpResponse<JSONObject> response) {
                // A null listener only skips the status. The request is still built and queued.
                if (listener != null) {
                    listener.onResult(200);
                }
            }

            @Override
            public void onFailure(HttpResponse<JSONObject> response) {
                if (listener != null) {
                    listener.onResult(-1);
                }
            }
        }).build(CacheDirs.getRequestQueue(context));
    }
}
