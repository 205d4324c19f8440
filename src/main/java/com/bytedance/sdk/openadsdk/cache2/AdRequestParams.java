package com.bytedance.sdk.openadsdk.cache2;

/** Hears how an ad's page loads: its start, its finish and its error. */
public interface AdRequestParams {

    void onPageStarted();

    void onPageFinished();

    void onPageError();
}
