package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.cache2.CacheItem;
import com.bytedance.sdk.openadsdk.cache2.CacheRecord;
import com.bytedance.sdk.openadsdk.cache2.LoadResult;
import com.bytedance.sdk.openadsdk.event.upload.model.AdEvent;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.JsonRequest;
import com.umeng.download.pro.RequestException;
import com.umeng.download.pro.ResponseFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads the event log's batches to the ad log server, the API server's {@code /log} path, and tells how the
 * server took them: a 2xx answer takes the batch, 509 asks the log to back off, another 4xx refuses the batch for
 * good, and anything else is worth a retry.
 */
public class RequestManager<T extends CacheItem> {

    /** Sends the items' data as one batch; the caller waits for the answer. */
    public LoadResult load(List<T> items) {
        JSONArray events = new JSONArray();
        for (T item : items) {
            if (item instanceof CacheRecord) {
                events.put(((CacheRecord) item).data);
            } else if (item instanceof AdEvent) {
                events.put(((AdEvent) item).payload);
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("events", events);
        } catch (JSONException ignored) {
        }
        return request(body);
    }

    /** Sends a batch that the caller built; the caller waits for the answer. */
    public LoadResult request(JSONObject body) {
        ResponseFuture<JSONObject> future = ResponseFuture.create();
        new JsonRequest(1, SdkUtils.getApiUrl("/log"), body, future)
                .build(ConfigManager.getInstance(AppContext2.getContext()).getRequestQueue());
        HttpResponse<JSONObject> response;
        try {
            response = future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new LoadResult(false, 0, e.toString(), false);
        }
        if (response.isSuccess()) {
            return new LoadResult(true, 200, null, false);
        }
        int code = response.error instanceof RequestException && ((RequestException) response.error).response != null
                ? ((RequestException) response.error).response.statusCode : 0;
        return new LoadResult(false, code, String.valueOf(response.error), code >= 400 && code < 500);
    }
}
