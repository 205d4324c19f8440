package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the update of one channel went through, filled in by the stage callbacks and read by the reporter.
 * Times are SystemClock.uptimeMillis().
 */
public class PackageRecord {

    public String accessKey;
    public String groupName;
    public String channel;
    public String ac;
    public String deviceId;
    public Long id;
    public Long patchId;
    public long fullPackageId;

    public String patchDownloadUrl;
    public long patchDownloadStartTime;
    public long patchDownloadEndTime;
    public boolean patchDownloadSuccess;
    public final List<StatisticModel.PackageStatisticModel.DownloadFailRecords> patchDownloadFailRecords = new ArrayList<>();
    public boolean patchVerifySuccess;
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
    public String fullVerifyErrorMsg;
    public boolean fullActiveCheckSuccess;
    public String fullActiveCheckErrorMsg;
    public long fullActiveCheckEndTime;
    public long fullApplyEndTime;

    public boolean checkSuccess;
    public long checkTime;
    public String checkFailMessage;
    public boolean unzipSuccess;
    public long unzipTime;
    public String unzipFailMessage;
    public boolean verifySuccess;
    public long verifyTime;
    public String verifyFailMessage;
    public long installTime;
    public boolean unpackSuccess;
    public long unpackTime;
    public String unpackFailMessage;
    public boolean monitorSuccess;
    public long monitorTime;
    public String monitorFailMessage;
}
