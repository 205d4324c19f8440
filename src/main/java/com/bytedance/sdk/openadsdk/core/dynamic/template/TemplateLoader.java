package com.bytedance.sdk.openadsdk.core.dynamic.template;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.StringRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Fetches the dynamic ads' templates and keeps each by its URL. */
public class TemplateLoader {

    private static final Map<String, String> templates = new ConcurrentHashMap<>();

    /** Fetches the template at the URL in the background, unless it is kept already. */
    public static void load(final String url) {
        if (TextUtils.isEmpty(url) || templates.containsKey(url)) {
            return;
        }
        new StringRequest(0, url, new HttpResponse.ResponseListener<String>() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                if (response.result != null) {
                    templates.put(url, response.result);
                }
            }

            @Override
            public void onFailure(HttpResponse<String> response) {
            }
        }).build(ConfigManager.getInstance(AppContext2.getContext()).getRequestQueue());
    }
}
