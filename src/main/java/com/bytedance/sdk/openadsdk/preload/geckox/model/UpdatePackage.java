package com.bytedance.sdk.openadsdk.preload.geckox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A newer version of a channel's package that the update server offers: the full package and, against the
 * installed version, a patch.
 */
public class UpdatePackage {

    /** A full or patch download: its id, MD5, length and the URLs it is served at. */
    public static class Package {
        @SerializedName("id")
        private long id;
        @SerializedName("md5")
        private String md5;
        @SerializedName("length")
        private long length;
        @SerializedName("url_list")
        private List<String> urlList;


        public long getId() {
            return id;
        }

        public String getMd5() {
            return md5;
        }

        public long getLength() {
            return length;
        }

        public List<String> getUrlList() {
            return urlList;
        }
    }

    private transient String accessKey;
    private transient long localVersion;
    @SerializedName("channel")
    private String channel;
    @SerializedName("version")
    private long version;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("package_type")
    private int packageType;
    @SerializedName("full_package")
    private Package fullPackage;
    @SerializedName("patch")
    private Package patch;


    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public long getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(long localVersion) {
        this.localVersion = localVersion;
    }

    public String getChannel() {
        return channel;
    }

    public long getVersion() {
        return version;
    }

    public String getGroupName() {
        return groupName;
    }

    /** 0: the package is a zip of the channel's folder; 1: it is a single file. */
    public int getPackageType() {
        return packageType;
    }

    public Package getFullPackage() {
        return fullPackage;
    }

    public Package getPatch() {
        return patch;
    }
}
