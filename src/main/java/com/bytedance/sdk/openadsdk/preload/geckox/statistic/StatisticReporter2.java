/*
 * Turns recorded package-update outcomes into statistic events and sends them two ways: each event
 * as its own JSON object to the reporter supplied by the context, and the whole model serialized
 * and posted to a URL built from the context's host on the context's executor. buildStatisticModel
 * walks every PackageRecord. It emits patch-stage events (types 100 to 103), and after a failed
 * patch stage it also emits full-package events (types 0 to 3) through addPackageRecords. It then
 * appends PackageStatisticsCollector results and attaches shared app and device data plus one
 * random log id. Error records skip the model and go straight to the reporter.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.clean.PackageStatisticsCollector;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.service.GeckoServiceProvider;
import com.bytedance.sdk.openadsdk.preload.geckox.http.HttpResponse;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.ErrorRecord;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageRecord;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel.PackageStatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel.PackageStatisticModel.DownloadFailRecords;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceIdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 调用顺序：
 * 1. 获取 StatisticModel（同步）
 * 2. 将 model 转换为 上报所需的 json
 * 3. 尝试使用用户的自定义上报
 * 4. 如果开启了内部上报，进行上报
 */
public class StatisticReporter2 {
    /**
     * Returns null when neither the registry nor the collector yields an event, which reportRecord
     * treats as nothing to send. For example, a record with no patch data whose full download,
     * verify and active check all succeeded yields exactly two events, of type 0 and type 2.
     */
    private static StatisticModel buildStatisticModel(GeckoContext context, ModelRegistry modelRegistry) {
        List<StatisticModel.PackageStatisticModel> packages = new ArrayList<>();
        for (PackageRecord record : modelRegistry.getAllModels()) {
            // The patch branch is skipped only when both the URL is null and the start time is
            // zero. Either value alone counts as a recorded patch attempt.
            if (record.patchDownloadUrl == null && record.patchDownloadStartTime == 0L) { // no patch download recorded
                addPackageRecords(record, context, modelRegistry, packages);
            } else { // patch download recorded
                // Download failure and verify failure share type 101. When both flags are false,
                // the download branch below wins and supplies the error message.
                if (!record.patchDownloadSuccess || !record.patchVerifySuccess) { // package download failed
                    PackageStatisticModel download = new PackageStatisticModel();
                    packages.add(download);
                    download.statsType = 101;
                    download.accessKey = record.accessKey;
                    download.groupName = record.groupName;
                    download.channel = record.channel;
                    download.ac = record.ac;
                    download.patchId = record.patchId;
                    download.id = record.id;
                    // countRetries gives null rather than 0 for a null or empty list.
                    // packageToJson later writes 0 for that null.
                    download.downloadRetryTimes = countRetries(record.patchDownloadFailRecords);
                    download.downloadUrl = record.patchDownloadUrl;
                    download.downloadFailRecords = nonEmptyRecords(record.patchDownloadFailRecords);
                    if (!record.patchDownloadSuccess) {
                        download.errCode = decodeString("").intern();
                        if (record.patchDownloadFailRecords != null && !record.patchDownloadFailRecords.isEmpty()) {
                            // The first failure record's reason becomes the message. With no
                            // failure records, errMsg stays unset.
                            download.errMsg = record.patchDownloadFailRecords.get(0).reason;
                        }
                    } else if (!record.patchVerifySuccess) {
                        download.errCode = decodeString("").intern();
                        download.errMsg = record.patchVerifyErrorMsg;
                    }
                    // After a failed patch download, the full-package outcome is reported too, so
                    // one record can produce several events.
                    addPackageRecords(record, context, modelRegistry, packages);
                } else { // package download success
                    PackageStatisticModel success = new PackageStatisticModel();
                    packages.add(success);
                    success.statsType = 100;
                    success.groupName = record.groupName;
                    success.accessKey = record.accessKey;
                    success.channel = record.channel;
                    success.ac = record.ac;
                    success.id = record.id;
                    success.patchId = record.patchId;
                    success.downloadRetryTimes = countRetries(record.patchDownloadFailRecords);
                    success.downloadUrl = record.patchDownloadUrl;
                    success.downloadFailRecords = nonEmptyRecords(record.patchDownloadFailRecords);
                    // Plain difference of the record's timestamps, in whatever unit the record
                    // stores. For example, a start of 1000 and an end of 1750 give 750.
                    success.downloadDuration = record.patchDownloadEndTime - record.patchDownloadStartTime;
                    // A failed apply adds a second type-100 event carrying the error fields, then
                    // the full-package events, so this record yields at least three events.
                    if (!record.patchApplySuccess) { // apply failed
                        {
                            PackageStatisticModel download = new PackageStatisticModel();
                            packages.add(download);
                            download.statsType = 100;
                            download.channel = record.channel;
                            download.errCode = decodeString("").intern();
                            download.errMsg = record.patchApplyErrorMsg;
                            download.ac = record.ac;
                            download.patchId = record.patchId;
                            download.id = record.id;
                            download.downloadRetryTimes = countRetries(record.patchDownloadFailRecords);
                            download.downloadUrl = record.patchDownloadUrl;
                            download.downloadFailRecords = nonEmptyRecords(record.patchDownloadFailRecords);
                        }
                        {
                            addPackageRecords(record, context, modelRegistry, packages);
                        }
                    } else { // apply success
                        // Only this path, a fully successful patch, emits no full-package events.
                        if (record.patchActiveCheckSuccess) { // active check success
                            PackageStatisticModel apply = new PackageStatisticModel();
                            packages.add(apply);
                            apply.accessKey = record.accessKey;
                            apply.groupName = record.groupName;
                            apply.statsType = 102;
                            apply.patchId = record.patchId;
                            apply.id = record.id;
                            apply.channel = record.channel;
                            // Active-check time is measured from the patch download end, and apply
                            // time from the active-check end. For example, download end 2000,
                            // check end 2300 and apply end 2500 give 300 and 200.
                            apply.activeCheckDuration = record.patchActiveCheckEndTime - record.patchDownloadEndTime;
                            apply.applyDuration = record.patchApplyEndTime - record.patchActiveCheckEndTime;
                        } else { // active check failed
                            PackageStatisticModel download = new PackageStatisticModel();
                            packages.add(download);
                            download.accessKey = record.accessKey;
                            download.groupName = record.groupName;
                            download.statsType = 103;
                            download.errCode = decodeString("").intern();
                            download.channel = record.channel;
                            download.patchId = record.patchId;
                            download.id = record.id;
                            download.errMsg = record.patchActiveCheckErrorMsg;
                            // A failed active check also falls back to reporting the full-package
                            // outcome.
                            addPackageRecords(record, context, modelRegistry, packages);
                        }
                    }
                }
            }
        }
        Context androidContext = context.getContext();
        // Collector events are added even when the registry is empty, which is what lets
        // reportCollected produce output with a fresh registry.
        List<PackageStatisticModel> collectorResult = PackageStatisticsCollector.collect(androidContext);
        packages.addAll(collectorResult);
        if (packages.isEmpty()) {
            return null;
        }
        String appVersion = AppInfoUtils.getAppVersion(androidContext);
        String deviceId = DeviceIdUtils.getDeviceId(androidContext);
        // One Common instance is built per call and shared by every event. packageToJson reads
        // region, device and app fields from it for each event.
        Common common = new Common(context.getAppId(),
                appVersion,
                context.getAppName(),
                androidContext.getPackageName(),
                deviceId,
                context.getRegion(),
                context.getUid());
        // The SDK version is not a constructor argument, so it is set afterwards. It must be set
        // before the model is returned, because packageToJson reads it.
        common.sdkVersion = context.getSdkVersion();

        StatisticModel model = new StatisticModel();
        model.common = common;
        model.packages = packages;
        // 追加唯一key
        String uuid = UUID.randomUUID().toString();
        // Every event from one call gets the same id, and a later call generates a different one.
        for (PackageStatisticModel packageItem : packages) {
            packageItem.logId = uuid;
        }
        return model;
    }

    /**
     * Flattens one event plus the shared Common fields into a single flat object. Nullable boxed
     * fields are replaced with 0 or "". This matters because JSONObject.put with a null value
     * removes the key instead of storing it. Fields passed through unchecked, such as errCode,
     * errMsg or channel, are simply absent when null.
     */
    private static JSONObject packageToJson(PackageStatisticModel packageStatisticModel, Common common) throws Exception {
        JSONObject json = new JSONObject();
        json.put(decodeString("").intern(), decodeString("").intern());
        json.put(decodeString("").intern(), common.region);
        json.put(decodeString("").intern(), packageStatisticModel.errCode);
        json.put(decodeString("").intern(), packageStatisticModel.errMsg);
        json.put(decodeString("").intern(), common.sdkVersion);
        json.put(decodeString("").intern(), packageStatisticModel.accessKey);
        json.put(decodeString("").intern(), packageStatisticModel.statsType);
        json.put(decodeString("").intern(), common.deviceId);
        // Boxed ids default to 0L so the key is always present.
        json.put(decodeString("").intern(), packageStatisticModel.patchId == null ? 0L : packageStatisticModel.patchId);
        json.put(decodeString("").intern(), packageStatisticModel.groupName);
        json.put(decodeString("").intern(), common.os);
        json.put(decodeString("").intern(), common.appVersion);
        json.put(decodeString("").intern(), common.deviceModel);
        json.put(decodeString("").intern(), packageStatisticModel.channel);
        json.put(decodeString("").intern(), packageStatisticModel.id == null ? 0L : packageStatisticModel.id);
        json.put(decodeString("").intern(), common.ac);
        // Events whose retry count came back null from countRetries are written as 0 here.
        json.put(decodeString("").intern(),
                packageStatisticModel.downloadRetryTimes == null ? 0 : packageStatisticModel.downloadRetryTimes);
        json.put(decodeString("").intern(),
                packageStatisticModel.downloadUrl == null ? "" : packageStatisticModel.downloadUrl);
        json.put(decodeString("").intern(), packageStatisticModel.downloadDuration);
        json.put(decodeString("").intern(),
                packageStatisticModel.downloadFailRecords == null ? "" : packageStatisticModel.downloadFailRecords);
        //唯一key
        json.put(decodeString("").intern(),
                packageStatisticModel.logId);
        //激活 (请求本地合并补丁) 是否成功验证时间、生效验证时间耗时
        json.put(decodeString("").intern(), packageStatisticModel.activeCheckDuration == null
                ? 0L : packageStatisticModel.activeCheckDuration);
        // Both durations are null on events other than the successful active-check ones, so they
        // are written as 0 there.
        json.put(decodeString("").intern(), packageStatisticModel.applyDuration == null
                ? 0L : packageStatisticModel.applyDuration);

        return json;
    }

    /**
     * Builds an error event from context and error record fields only, with the OS level and
     * device model read from android.os.Build at call time. Any exception from put propagates to
     * reportErrorRecord, which logs it.
     */
    private static JSONObject buildErrorJson(GeckoContext context,
                                             ErrorRecord errorRecord) throws Exception {
        JSONObject json = new JSONObject();
        json.put(decodeString("").intern(), decodeString("").intern());
        json.put(decodeString("").intern(), context.getRegion());
        json.put(decodeString("").intern(), 0);
        json.put(decodeString("").intern(), context.getSdkVersion());
        json.put(decodeString("").intern(), decodeString("").intern());
        json.put(decodeString("").intern(), context.getAppId());
        json.put(decodeString("").intern(), errorRecord.errorMessage);
        json.put(decodeString("").intern(), errorRecord.errorType);
        json.put(decodeString("").intern(), errorRecord.errorCode);
        if (TextUtils.isEmpty(errorRecord.errorMessage)) {
            json.put(decodeString("").intern(), errorRecord.groupName);
            json.put(decodeString("").intern(), errorRecord.accessKey);
            json.put(decodeString("").intern(), errorRecord.channel);
        } else {
            json.put(decodeString("").intern(), "");
            json.put(decodeString("").intern(), "");
            json.put(decodeString("").intern(), "");
        }
        // String concatenation stores the SDK level as text rather than as a number.
        json.put(decodeString("").intern(), "" + Build.VERSION.SDK_INT);
        json.put(decodeString("").intern(), decodeString("").intern());
        json.put(decodeString("").intern(), Build.MODEL);
        json.put(decodeString("").intern(), errorRecord.extra);
        return json;
    }

    /** Reports the clean statistics recorded so far, for a check that brought no package to update. */
    public static void reportCollected(GeckoContext context) {
        // An empty registry contributes no records, so only what PackageStatisticsCollector
        // returns is reported, and nothing at all when that is empty.
        reportRecord(context, new ModelRegistry());
    }

    /**
     * Builds the model once and feeds both channels from it. The reporter channel and the internal
     * upload are independent: a failure while reporting events is logged and does not stop the
     * upload.
     */
    public static void reportRecord(GeckoContext context, ModelRegistry modelRegistry) {
        StatisticModel model = buildStatisticModel(context, modelRegistry);
        if (model == null || model.packages == null) {
            return;
        }
        StatisticReporter reporter = context.getStatisticReporter();
        // A single catch wraps the whole loop, so an exception on one event skips the remaining
        // events of this call but still reaches the upload step.
        try {
            if (reporter != null) {
                for (PackageStatisticModel packageItem : model.packages) {
                    reporter.reportEvent(decodeString("").intern(), packageToJson(packageItem, model.common));
                }
            }
        } catch (Throwable e) {
            Logger.warn(decodeString("").intern(), decodeString("").intern(), e);
        }
        // The internal upload happens only when statistics are enabled. The whole model, Common
        // included, is serialized with the provider's JSON converter, and empty output is dropped
        // silently.
        if (context.isStatisticEnabled()) {
            String params = GeckoServiceProvider.inst().getJsonConverter().toJson(model);
            if (TextUtils.isEmpty(params)) {
                return;
            }
            // Returns immediately; the request runs later on the context's executor.
            sendWithRetry(context, params);
        }
    }

    /**
     * Appends either one event, when the full download or verify failed (type 1), or two events:
     * download success (type 0) followed by active-check success (type 2) or failure (type 3).
     */
    private static void addPackageRecords(PackageRecord packageRecord,
                                          GeckoContext context,
                                          ModelRegistry modelRegistry,
                                          List<PackageStatisticModel> packages) {
        // Both failure kinds share type 1. Download failure takes precedence for the message when
        // both flags are false.
        if (!packageRecord.fullDownloadSuccess || !packageRecord.fullVerifySuccess) { // full package download failed
            PackageStatisticModel download = new PackageStatisticModel();
            packages.add(download);
            download.statsType = 1;
            download.accessKey = packageRecord.accessKey;
            download.groupName = packageRecord.groupName;
            download.channel = packageRecord.channel;
            download.ac = packageRecord.ac;
            download.id = packageRecord.id;
            download.downloadRetryTimes = countRetries(packageRecord.fullDownloadFailRecords);
            download.downloadUrl = packageRecord.fullDownloadUrl;
            download.downloadFailRecords = nonEmptyRecords(packageRecord.fullDownloadFailRecords);
            if (!packageRecord.fullDownloadSuccess) {
                download.errCode = decodeString("").intern();
                if (packageRecord.fullDownloadFailRecords != null && !packageRecord.fullDownloadFailRecords.isEmpty()) {
                    download.errMsg = packageRecord.fullDownloadFailRecords.get(0).reason;
                }
            } else if (!packageRecord.fullVerifySuccess) {
                download.errCode = decodeString("").intern();
                download.errMsg = packageRecord.fullVerifyErrorMsg;
            }
        } else {
            // full package download success
            {
                PackageStatisticModel download = new PackageStatisticModel();
                packages.add(download);
                download.statsType = 0;
                download.accessKey = packageRecord.accessKey;
                download.groupName = packageRecord.groupName;
                download.channel = packageRecord.channel;
                download.ac = packageRecord.ac;
                download.id = packageRecord.id;
                download.downloadRetryTimes = countRetries(packageRecord.fullDownloadFailRecords);
                download.downloadUrl = packageRecord.fullDownloadUrl;
                download.downloadFailRecords = nonEmptyRecords(packageRecord.fullDownloadFailRecords);
                // End minus start timestamps. For example, 5000 and 5400 give 400.
                download.downloadDuration = packageRecord.fullDownloadEndTime - packageRecord.fullDownloadStartTime;
            }
            // full package active check result
            {
                if (packageRecord.fullActiveCheckSuccess) {
                    PackageStatisticModel apply = new PackageStatisticModel();
                    packages.add(apply);
                    apply.accessKey = packageRecord.accessKey;
                    apply.groupName = packageRecord.groupName;
                    apply.statsType = 2;
                    apply.id = packageRecord.id;
                    apply.channel = packageRecord.channel;
                    // Measured from download end to check end, then from check end to apply end.
                    // For example, 100, 160 and 190 give 60 and 30.
                    apply.activeCheckDuration = packageRecord.fullActiveCheckEndTime - packageRecord.fullDownloadEndTime;
                    apply.applyDuration = packageRecord.fullApplyEndTime - packageRecord.fullActiveCheckEndTime;
                } else {
                    PackageStatisticModel download = new PackageStatisticModel();
                    packages.add(download);
                    download.statsType = 3;
                    download.accessKey = packageRecord.accessKey;
                    download.groupName = packageRecord.groupName;
                    download.errCode = decodeString("").intern();
                    download.id = packageRecord.id;
                    download.channel = packageRecord.channel;
                    download.errMsg = packageRecord.fullActiveCheckErrorMsg;
                }
            }
        }
    }

    /**
     * Uses the number of failure records as the retry count. Three records give 3, while null or
     * empty gives null so the field can be defaulted later.
     */
    private static Integer countRetries(List<DownloadFailRecords> records) {
        return records == null || records.isEmpty() ? null : records.size();
    }

    /**
     * The URL is a fixed prefix, the context host and a fixed suffix, computed on the caller's
     * thread. The task makes at most three attempts with no delay between them. It stops early
     * only when a 200 response parses and its status field reads 0. For example, a 500 followed by
     * a 200 with status 0 means two fetches.
     */
    private static void sendWithRetry(final GeckoContext context, final String params) {
        final String url = decodeString("").intern()
                + context.getHost()
                + decodeString("").intern();
        context.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 3; ++i) {
                    try {
                        HttpResponse result = context.getNetWork().fetch(url, params);
                        // Throwing sends a non-200 status through the same catch as network
                        // failures, so it counts as one failed attempt and is logged.
                        if (result.statusCode != 200) {
                            throw new NetworkErrorException((decodeMessage("").intern() + result.statusCode + (decodeMessage("").intern() + url)));
                        }
                        // A body that is not a JSON object throws here and also uses up an
                        // attempt.
                        JSONObject responseJson = new JSONObject(result.body);
                        // A missing field makes getInt throw, and a nonzero value just falls
                        // through. Either way the loop tries again until the three attempts are
                        // used.
                        if (responseJson.getInt(decodeMessage("").intern()) == 0) {
                            break;
                        }
                    } catch (Exception e) {
                        // Failures are only logged. After the third failed attempt the upload is
                        // dropped with no further signal to the caller.
                        Logger.warn(decodeMessage("").intern(), decodeMessage("").intern(), e);
                    }
                }
            }

            // decodes the encoded string constants used in this task
            private static String decodeMessage(String s) {
                // Maps each character independently, by its index mod 4. Three positions XOR the
                // character with a fixed int and the fourth takes its bitwise complement. The char
                // cast keeps the low 16 bits, so the output has the same length as the input.
                StringBuilder builder = new StringBuilder();
                char[] cs = s.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    switch (i % 4) {
                        case 0:
                            {
                                builder.append((char) (cs[i] ^ 0x24c95));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (cs[i] ^ 0x569ef78a));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (cs[i] ^ 0x43c8bde3));
                                break;
                            }
                        default:
                            {
                                builder.append((char) ~cs[i]);
                                break;
                            }
                    }
                }
                return builder.toString();
            }
        });
    }

    /**
     * Returns the same list instance, not a copy, or null for an empty list, so an empty failure
     * list is treated like no list at all.
     */
    private static List<DownloadFailRecords> nonEmptyRecords(List<DownloadFailRecords> origin) {
        return origin == null || origin.isEmpty() ? null : origin;
    }

    /**
     * Error records go only to the context's reporter, never through the internal upload. When no
     * reporter is set, nothing happens.
     */
    public static void reportErrorRecord(GeckoContext context, ErrorRecord errorRecord) {
        StatisticReporter reporter = context.getStatisticReporter();
        try {
            if (reporter != null) {
                reporter.reportEvent(decodeString("").intern(), buildErrorJson(context, errorRecord));
            }
        } catch (Throwable e) {
            // Catching Throwable keeps failures in JSON building or in the reporter from reaching
            // the caller; they are only logged.
            Logger.warn(decodeString("").intern(), decodeString("").intern(), e);
        }

    }

    // decodes the encoded string constants of this class
    private static String decodeString(String s) {
        // Maps each character independently by its index mod 4. Three positions XOR the character
        // with a fixed int and the fourth takes its bitwise complement. Casting to char keeps only
        // the low 16 bits, so the output is as long as the input.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x1a91b));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x565c2be4));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xeecad209));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
