package com.bytedance.sdk.openadsdk.callback;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

import java.util.List;

/** Hears how a load of ads ended: whether it succeeded, and the ads it got. */
public interface ResultCallback {

    void onResult(boolean success, List<AdInfo> adInfoList);
}
