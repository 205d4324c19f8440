package com.bytedance.sdk.openadsdk.preload.geckox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** The data of an update answer: the newer packages per access key and the clean policies per access key. */
public class ComponentModel {

    /** How many versions of each listed channel to keep: type 1 keeps the newest {@code limit}, 2 keeps all. */
    public static class CleanPolicy {
        @SerializedName("type")
        private int type;
        @SerializedName("limit")
        private int limit;
        @SerializedName("channels")
        private List<String> channels;


        public int getType() {
            return type;
        }

        public int getLimit() {
            return limit;
        }

        public List<String> getChannels() {
            return channels;
        }
    }

    @SerializedName("packages")
    private Map<String, List<UpdatePackage>> packages;
    @SerializedName("universal_strategies")
    private Map<String, CleanPolicy> universalStrategies;


    public Map<String, List<UpdatePackage>> getPackages() {
        return packages;
    }

    public Map<String, CleanPolicy> getUniversalStrategies() {
        return universalStrategies;
    }
}
