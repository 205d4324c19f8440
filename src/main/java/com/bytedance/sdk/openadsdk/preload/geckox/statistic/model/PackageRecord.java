package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the update of one channel went through, filled in by the stage callbacks and read by the reporter: each
 * stage's listener, as StatisticRegistrar pairs them, writes the fields of its stage. Times are
 * SystemClock.uptimeMillis().
 */
public class PackageRecord {

    public String accessKey;
    public String groupName;
    public String channel;
    public String ac;
    public String deviceId;
    public Long id;
    public Long patchId;

    public String patchDownloadUrl;
    public long patchDownloadStartTime;
    public long patchDownloadEndTime;
    public boolean patchDownloadSuccess;
    public final List<StatisticModel.PackageStatisticModel.DownloadFailRecords> patchDownloadFailRecords = new ArrayList<>();
    public boolean patchVerifySuccess;
    public long patchVerifyTime;
    public String patchVerifyErrorMsg;
    public boolean patchApplySuccess;
    public String patchApplyErrorMsg;
    public long patchApplyEndTime;
    public boolean patchActiveCheckSuccess;
    public String patchActiveCheckErrorMsg;
    public long patchActiveCheckEndTime;

    public String fullDownloadUrl;
    public long fullDownloadStartTime;
    public long fullDownloadEndTime;
    public boolean fullDownloadSuccess;
    public final List<StatisticModel.PackageStatisticModel.DownloadFailRecords> fullDownloadFailRecords = new ArrayList<>();
    public boolean fullVerifySuccess;
    public long fullVerifyTime;
    public String fullVerifyErrorMsg;
    public boolean fullActiveCheckSuccess;
    public String fullActiveCheckErrorMsg;
    public long fullActiveCheckEndTime;
    public boolean fullApplySuccess;
    public String fullApplyErrorMsg;
    public long fullApplyEndTime;
}
