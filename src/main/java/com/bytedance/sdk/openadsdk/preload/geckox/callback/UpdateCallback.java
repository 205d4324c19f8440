/*
 * Declares the events the host hears during an update: the outcome of the check, with local and
 * offered packages per access key; per-channel failures to lock, update or run; the start, success
 * and failure of each package's download and install; and the report of a channel with a version.
 * A successful download or install is passed as a Pair of a Uri and its package.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.callback;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

import java.util.List;
import java.util.Map;

/**
 * What the host app hears of an update, step by step.
 */
public interface UpdateCallback {

    void onCheckSuccess(Map<String, Map<String, Object>> localPackages, Map<String, List<UpdatePackage>> packages);

    void onCheckFail(Map<String, Map<String, Object>> localPackages, Throwable error);

    void onLockFailed(String channel);

    void onUpdateFailed(String channel, Exception error);

    void onChannelFail(String channel, Throwable error);

    void onDownloadStart(UpdatePackage updatePackage);

    void onDownloadSuccess(Pair<Uri, UpdatePackage> download);

    void onDownloadFail(UpdatePackage updatePackage, Throwable error);

    void onUpdateSuccess(Pair<Uri, UpdatePackage> download);

    void onUpdateFail(UpdatePackage updatePackage, Throwable error);

    void onReport(String channel, Long version);
}
