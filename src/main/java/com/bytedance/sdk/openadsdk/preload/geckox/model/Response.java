package com.bytedance.sdk.openadsdk.preload.geckox.model;

import com.google.gson.annotations.SerializedName;

/** The update server's answer: status 0 with data, 2000 when nothing is newer, any other an error. */
public class Response<T> {

    @SerializedName("status")
    public int status;
    @SerializedName("data")
    public T data;
}
