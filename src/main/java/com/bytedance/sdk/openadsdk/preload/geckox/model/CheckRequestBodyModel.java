/*
 * Gson turns this body into the check request's JSON under the annotated keys. Each setter only
 * stores the reference it is given, so a map changed after being set shows up when the body is
 * serialized. With default Gson settings, a field left null is left out of the JSON.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** The body of the update check: the installed versions per access key and channel, and the groups asked. */
public class CheckRequestBodyModel {

    /**
     * Wraps the version so each channel is written as an object with a local_version key rather
     * than a bare number.
     */
    public static class LocalChannel {
        @SerializedName("local_version")
        public long localVersion;
    }

    /**
     * Names one group and the channels asked for under it.
     */
    public static class Group {
        @SerializedName("group_name")
        public String groupName;
        @SerializedName("target_channels")
        public List<TargetChannel> targetChannels;
    }

    public static class TargetChannel {
        @SerializedName("channel")
        public String channelName;
    }

    @SerializedName("common")
    private Common common;
    /**
     * The outer key is the access key and the inner key the channel; each value holds only the
     * installed version.
     */
    @SerializedName("local")
    private Map<String, Map<String, LocalChannel>> local;
    @SerializedName("deployments")
    private Map<String, Object> deployments;
    @SerializedName("custom")
    private Map<String, Map<String, Object>> custom;

    public void setCommon(Common common) {
        this.common = common;
    }

    public void setLocal(Map<String, Map<String, LocalChannel>> local) {
        this.local = local;
    }

    public void setDeployments(Map<String, Object> deployments) {
        this.deployments = deployments;
    }

    public void setCustom(Map<String, Map<String, Object>> custom) {
        this.custom = custom;
    }
}
