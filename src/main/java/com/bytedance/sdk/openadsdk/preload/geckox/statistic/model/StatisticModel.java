/*
 * Gson writes this model under the annotated keys. The per-package entry uses boxed Long and
 * Integer for its optional numbers, so an unset one stays null and, with default Gson settings, is
 * left out. statsType is a primitive, so it is always written.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A statistics report: the common values and one entry per package outcome. */
public class StatisticModel {

    @SerializedName("common")
    public Common common;
    @SerializedName("packages")
    public List<PackageStatisticModel> packages;

    public static class PackageStatisticModel {

        /** One failed download attempt. */
        public static class DownloadFailRecords {
            /**
             * Holds a URL but goes out under the key "domain".
             */
            @SerializedName("domain")
            public String url;
            @SerializedName("reason")
            public String reason;

            /**
             * Stores both values without checking them.
             */
            public DownloadFailRecords(String url, String reason) {
                this.url = url;
                this.reason = reason;
            }
        }

        /**
         * Defaults to 0 when it is not set, and is still written.
         */
        @SerializedName("stats_type")
        public int statsType;
        @SerializedName("access_key")
        public String accessKey;
        @SerializedName("group_name")
        public String groupName;
        @SerializedName("channel")
        public String channel;
        @SerializedName("ac")
        public String ac;
        /**
         * Boxed, so an unset id is null rather than 0.
         */
        @SerializedName("id")
        public Long id;
        @SerializedName("patch_id")
        public Long patchId;
        /**
         * A string, not a number, in the JSON.
         */
        @SerializedName("err_code")
        public String errCode;
        @SerializedName("err_msg")
        public String errMsg;
        @SerializedName("download_retry_times")
        public Integer downloadRetryTimes;
        @SerializedName("download_url")
        public String downloadUrl;
        /**
         * Uses the same record type as PackageRecord's download-failure lists.
         */
        @SerializedName("download_fail_records")
        public List<DownloadFailRecords> downloadFailRecords;
        @SerializedName("download_duration")
        public Long downloadDuration;
        @SerializedName("active_check_duration")
        public Long activeCheckDuration;
        @SerializedName("apply_duration")
        public Long applyDuration;
        @SerializedName("log_id")
        public String logId;
        @SerializedName("clean_type")
        public Integer cleanType;
        @SerializedName("clean_duration")
        public Long cleanDuration;
        @SerializedName("clean_strategy")
        public Integer cleanStrategy;
    }
}
