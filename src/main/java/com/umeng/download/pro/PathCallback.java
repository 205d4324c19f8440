package com.umeng.download.pro;

/** Hears whether a download may write where it saves: onSuccess with the path, or onFailure. */
public interface PathCallback {

    void onSuccess(String path);

    void onFailure();
}
