/*
 * Tracks one WebView page load for an AdInfo and reports lifecycle events through the event
 * reporter. The host WebView callbacks feed it, in the order onPageStarted, onProgressChanged,
 * onPageFinished or onReceivedError, and finally reportStay and release. Page script calls back
 * through a JavaScript bridge to store a scroll percentage and captured HTML per source URL, and
 * these are collected in a shared map and list. release sends the collected resources in one
 * batch, and every event is dropped unless setEnabled(true) was called.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.cache.WebResourceCache;
import com.bytedance.sdk.openadsdk.core.config.AdConfigManager;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.EventParams;
import com.bytedance.sdk.openadsdk.core.widget.webview.cache.ResponseSource;
import com.bytedance.sdk.openadsdk.event.EventReporter;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageTracker {
    private final Context context;
    private final AdInfo material;
    private WebView webView;
    private AdRequestParams listener;

    private boolean enabled;
    /**
     * Load state is 1 before any outcome, 2 after a finish with no error, and 3 once
     * onReceivedError has run.
     */
    private int loadState = 1;
    private boolean pageStartReported = false;
    private boolean loadReported = false;
    private boolean errorReported = false;
    private int errorCode = -1;
    private String errorMessage;
    private String tag = "".intern();

    private long startTime = 0;
    private long reportTime = 0;

    private long progressStartTime = 0;
    private long progressFullTime = 0;

    private boolean started = false;
    /**
     * Atomic because the JavaScript bridge writes it from a thread other than the one that reads
     * it in reportStay.
     */
    private AtomicInteger scrollPercent = new AtomicInteger(0);

    private String currentUrl = "";
    private AtomicInteger loadCount = new AtomicInteger(0);

    /**
     * Only readHtml appends to this list, and flushResources sends exactly this list; entries that
     * onResourceRequest creates in the map are sent only if readHtml later adds them.
     */
    private List<EventParams> resourceList;
    private ConcurrentHashMap<String, EventParams> resourceMap;
    private JSONObject extraInfo;

    public void onPageFinished(WebView view, String url) {
        LogUtils.debug("".intern(), "".intern() + url);
        if (listener != null) {
            listener.onPageFinished();
        }
        if (view != null) {
            // The started flag keeps the script injection and the loadCount increment to the first
            // finished page of this tracker, even across redirects or reloads.
            if (!started) {
                started = true;
                ViewUtils.loadUrl(view, "".intern());
                if (shouldCollect(url)) {
                    this.currentUrl = url;
                    ViewUtils.loadUrl(view, "".intern());
                    loadCount.incrementAndGet();
                }
            }
        }

        // An earlier error keeps state 3, so a finish that follows an error is reported as a
        // failure rather than a success.
        if (loadState != 3) {
            loadState = 2;
        }

        boolean isLoadSuccess = loadState == 2;

        if (isLoadSuccess) {
            // Measured from the first nonzero progress to the first 100; for example, progress
            // starting at 1000 ms and reaching 100 at 1800 ms gives 800.
            long loadTime = progressFullTime - progressStartTime;
            // Each outcome event is sent at most once per tracker, no matter how many times the
            // page finishes.
            if (!loadReported) {
                loadReported = true;
                JSONObject params = new JSONObject();
                try {
                    params.put("".intern(), loadTime);
                } catch (Exception e) {
                    // Do nothing
                }
                reportEvent("".intern(), params);
            }
        } else {
            if (!errorReported) {
                errorReported = true;
                JSONObject params = new JSONObject();
                try {
                    params.put("".intern(), errorCode);
                    params.put("".intern(), errorMessage);
                } catch (Exception e) {
                    // Do nothing
                }
                reportEvent("".intern(), params);
            }
        }
    }

    public void reportStay() {
        LogUtils.debug("".intern(), "".intern());

        // The scroll percent from the bridge is only sent for a successful load, and 0 is sent
        // otherwise.
        boolean isLoadSuccess = loadState == 2;

        reportTime = System.currentTimeMillis();
        // Time since markStart; if markStart was never called, startTime is 0 and this becomes the
        // full epoch time.
        long loadTime = reportTime - startTime;
        JSONObject params = new JSONObject();
        try {
            params.put("".intern(), loadState);
            params.put("".intern(), loadTime);
            params.put("".intern(), isLoadSuccess ? scrollPercent.get() : 0);
        } catch (JSONException e) {
            // Do nothing
        }
        reportEvent("".intern(), params);

    }

    /**
     * Adds two 0/1 flags, one for a dynamic material and one for a cached one, to the caller's
     * params, then stores the whole object as a string under a single key of a new wrapper. With
     * null params the wrapper stays null and is passed on as null.
     */
    private void reportEvent(String name, JSONObject params) {
        if (!enabled) {
            return;
        }
        if (material == null || TextUtils.isEmpty(name)) {
            return;
        }
        JSONObject wrapper = null;
        if (params != null) {
            try {
                params.put("".intern(), material.isDynamic() ? 1 : 0);
                params.put("".intern(), WebResourceCache.getInstance().isCached(material) ? 1 : 0);
            } catch (JSONException e) {
                // do nothing, just ignore
            }

            try {
                wrapper = new JSONObject();
                wrapper.put("".intern(), params.toString());
            } catch (JSONException e) {
                // do nothing, just ignore
            }
        }
        LogUtils.debug("".intern(), "".intern() + tag + "".intern() + name + "".intern() + wrapper);
        com.bytedance.sdk.openadsdk.cache2.EventReporter.reportJsonEventOrEmpty(context, material, tag, name, wrapper);
    }

    public void onProgressChanged(WebView view, int newProgress) {
        LogUtils.debug("".intern(), "".intern() + newProgress);
        // This is an else-if, so a first callback of 100 only sets the start time, and the full
        // time waits for a later 100 callback.
        if (progressStartTime == 0 && newProgress > 0) {
            progressStartTime = System.currentTimeMillis();
        } else if (progressFullTime == 0 && newProgress == 100) {
            progressFullTime = System.currentTimeMillis();
        }
    }

    /**
     * Collection needs a non-empty URL, a material with a nonzero version, an HTML MIME type and a
     * loaded config. It also requires loadCount to be below the config's getTimeoutSec value, so
     * once loadCount reaches that value nothing more is collected.
     */
    private boolean shouldCollect(String url) {
        if (TextUtils.isEmpty(url) || material == null || material.getVersion() == 0) {
            return false;
        }
        ResponseSource.MimeProvider mimeProvider = ResponseSource.getMimeProvider(url);
        if (mimeProvider != ResponseSource.MimeProvider.HTML) {
            return false;
        }
        AdConfigManager adConfig = AppContext2.getAdConfigManager();
        if (adConfig == null) {
            return false;
        }
        return adConfig.getTimeoutSec() > loadCount.get();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtils.debug("".intern(), "".intern() + errorCode + "".intern() + description + "".intern() + failingUrl);
        if (listener != null) {
            listener.onPageError();
        }
        // The error is stored rather than reported here, and onPageFinished sends it later using
        // these values.
        loadState = 3;
        this.errorCode = errorCode;
        this.errorMessage = description;
    }

    public void release() {
        LogUtils.debug("".intern(), "".intern());
        // Resources must be flushed before the view reference is cleared, and calling release
        // again flushes the same list again.
        flushResources();
        this.webView = null;
    }

    public WebPageTracker(Context context, AdInfo material, WebView webView) {
        this.context = context;
        this.material = material;
        this.webView = webView;

        resourceList = new ArrayList<>();
        resourceMap = new ConcurrentHashMap<>();

        // webView is dereferenced here, so on these SDK levels it must not be null. The bridge
        // exposes readPercent, readHtml and getUrl to page script.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.addJavascriptInterface(new JsBridge(), "".intern());
        }
    }

    private void flushResources() {
        if (resourceList == null || resourceList.size() == 0) {
            return;
        }
        AdConfigManager adConfig = AppContext2.getAdConfigManager();
        boolean isStartupOn = adConfig.isStartupOn();
        // With the startup flag on, resources are only sent on network type 4
        if (isStartupOn) {
            int status = NetworkUtils.getNetworkType(AppContext2.getContext());
            boolean isWifiNetwork = status == 4;
            if (!isWifiNetwork) {
                return;
            }
        }
        EventReporter.getInstance().reportResources(resourceList, material, extraInfo);
    }

    public void onResourceRequest(WebView view, WebResourceRequest request) {
        if (request == null || TextUtils.isEmpty(request.getUrl().toString())) {
            return;
        }
        String dataUrl = request.getUrl().toString();
        if (!shouldCollect(dataUrl)) {
            return;
        }
        // The map is created in the constructor, so this only rebuilds it if something has set it
        // to null.
        if (resourceMap == null) {
            resourceMap = new ConcurrentHashMap<>();
        }
        EventParams data;
        // A URL that is already known reuses its entry, and its headers are overwritten by the
        // latest request.
        if (resourceMap.containsKey(dataUrl)) {
            data = resourceMap.get(dataUrl);
        } else {
            data = new EventParams();
            resourceMap.put(dataUrl, data);
            data.setKey(dataUrl);
        }
        data.setExtras(request.getRequestHeaders());
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.debug("".intern(), "".intern() + url);
        if (listener != null) {
            listener.onPageStarted();
        }
        // Only the first page start of this tracker is reported, with empty params apart from the
        // flags reportEvent adds.
        if (!pageStartReported) {
            pageStartReported = true;
            JSONObject params = new JSONObject();
            reportEvent("".intern(), params);
        }
    }

    public AdRequestParams getListener() {
        return listener;
    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public WebPageTracker setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void setListener(AdRequestParams listener) {
        this.listener = listener;
    }

    public void setTag(String tag) {
        // Empty tags are ignored, so the previous tag stays in place.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        this.tag = tag;
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void markStart() {
        LogUtils.debug("".intern(), "".intern());
        startTime = System.currentTimeMillis();
    }

    private class JsBridge {

        @JavascriptInterface
        public void readPercent(String percentStr) {
            LogUtils.debug("".intern(), "".intern() + (webView == null ? 0 : webView.getMeasuredHeight()));

            LogUtils.debug("".intern(), "".intern() + percentStr);
            float percent = 0;
            try {
                // A null or non-numeric string throws and leaves percent at 0; for example "abc"
                // becomes 0.
                percent = Float.valueOf(percentStr);
            } catch (Throwable ignore) {
                // do nothing
            }
            // Clamp to the range 0..100
            int intPercent = (int) percent;
            // Truncation comes before clamping, so "75.9" gives 75, "250" gives 100, and "-3"
            // gives 0.
            if (intPercent > 100) {
                intPercent = 100;
            } else if (intPercent < 0) {
                intPercent = 0;
            }
            scrollPercent.set(intPercent);
        }

        @JavascriptInterface
        public void readHtml(String src, String content) {
            if (TextUtils.isEmpty(src) || TextUtils.isEmpty(content)) {
                return;
            }
            if (resourceMap == null) {
                resourceMap = new ConcurrentHashMap<>();
            }
            EventParams data;
            // A source URL already seen through onResourceRequest keeps its request headers and
            // now also gets the HTML content.
            if (resourceMap.containsKey(src)) {
                data = resourceMap.get(src);
            } else {
                data = new EventParams();
                resourceMap.put(src, data);
                data.setKey(src);
            }
            data.setValue(content);

            if (resourceList == null) {
                resourceList = new ArrayList<>();
            }
            // The entry is appended on every call, so repeated calls for the same source add the
            // same object to the list more than once.
            resourceList.add(data);
        }

        @JavascriptInterface
        public String getUrl() {
            // Returns the URL recorded in onPageFinished when collection was allowed, and an empty
            // string before that.
            return currentUrl;
        }
    }
}
