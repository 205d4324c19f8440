/*
 * Records per-package timing and outcome statistics for a staged update chain by attaching
 * callbacks to its stages. Each factory returns a StageCallback whose handlers first call the
 * superclass. They then read the stage's Pair of download Uri and UpdatePackage from the chain as
 * the input of either ResultStep or UpdateStep, and fetch a PackageRecord from ModelRegistry for
 * the task's key and the package's channel. Each handler writes one group of that record's fields:
 * a success flag, an uptime timestamp and, on failure, the throwable's message. The two download
 * listeners also fill identity fields such as device id, package ids and channel in onFinish,
 * while the completion listener writes nothing and hands the whole registry for the key to
 * StatisticReporter2.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.chain.listener.StageCallback;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageRecord;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.update.ResultStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.UpdateStep;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceIdUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

/**
 * Package-private holder of static factories that keeps no state of its own; everything these
 * callbacks write lands in the ModelRegistry instance selected by each task's key.
 */
class StatisticCallbacks {

    /**
     * Fills the fullActiveCheck group from ResultStep's input, the same step and fields that
     * createMonitorStatisticListener writes, so if both run for one key and channel the later
     * callback's flag and time are the ones kept.
     */
    static StageCallback createDownloadStatisticListener() {
        return new StageCallback() {
            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                super.onSuccess(chain, currentTask);
                // The pair's second element supplies the channel used to choose the record, and
                // the Uri in the first element is not needed here; if getStepInput returned null,
                // reading pair.second would throw NullPointerException.
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullActiveCheckSuccess = true;
                // uptimeMillis counts milliseconds since boot and excludes deep sleep, so these
                // times are only comparable with each other within one boot, never with wall-clock
                // time.
                packageRecord.fullActiveCheckEndTime = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);

                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullActiveCheckSuccess = false;
                packageRecord.fullActiveCheckEndTime = SystemClock.uptimeMillis();
                // Throwable.getMessage may return null, and in that case null is stored as the
                // error message.
                packageRecord.fullActiveCheckErrorMsg = throwable.getMessage();
            }
        };
    }

    /**
     * Writes the patchActiveCheck group from UpdateStep's input; createInstallStatisticListener
     * writes those very same fields, so whichever of them fires last decides the recorded result.
     */
    static StageCallback createUnzipStatisticListener() {
        return new StageCallback() {
            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                super.onSuccess(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                // Only the flag is set here; the end time is written on failure alone.
                packageRecord.patchActiveCheckSuccess = true;
            }

            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.patchActiveCheckSuccess = false;
                packageRecord.patchActiveCheckEndTime = SystemClock.uptimeMillis();
                packageRecord.patchActiveCheckErrorMsg = throwable.getMessage();
            }
        };
    }

    /**
     * onStart marks the check as successful before the stage runs. A later start or success
     * failure sets fullVerifySuccess back to false and refreshes fullVerifyTime, so the final flag is
     * whatever the last callback wrote.
     */
    static StageCallback createCheckStatisticListener() {
        // No onSuccess is overridden, so a stage that starts and then succeeds keeps the true flag
        // and the time written by onStart; for example, onStart at uptime 4000 leaves true and
        // 4000, and an onSuccessFailed at 4300 turns them into false and 4300 plus the message.
        return new StageCallback() {


            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullVerifySuccess = false;
                packageRecord.fullVerifyTime = SystemClock.uptimeMillis();
                packageRecord.fullVerifyErrorMsg = throwable.getMessage();
            }

            @Override
            public <T> void onSuccessFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onSuccessFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullVerifySuccess = false;
                packageRecord.fullVerifyTime = SystemClock.uptimeMillis();
                packageRecord.fullVerifyErrorMsg = throwable.getMessage();
            }

            @Override
            public <T> void onStart(Chain<T> chain, BaseTask currentTask) {
                super.onStart(chain, currentTask);

                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullVerifySuccess = true;
                packageRecord.fullVerifyTime = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Only onSuccess and onStartFailed are handled, so the patchVerify fields change on those two
     * events and on no others.
     */
    static StageCallback createVerifyStatisticListener() {
        return new StageCallback() {
            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                super.onSuccess(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.patchVerifySuccess = true;
                packageRecord.patchVerifyTime = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.patchVerifySuccess = false;
                packageRecord.patchVerifyTime = SystemClock.uptimeMillis();
                packageRecord.patchVerifyErrorMsg = throwable.getMessage();
            }
        };
    }

    /**
     * Records the patch download group from UpdateStep's input: identity data and the start time
     * come in onFinish, and the outcome and end time come in onSuccess or onStartFailed.
     */
    static StageCallback createPackageListener(Context context) {
        return new StageCallback() {
            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                super.onSuccess(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.patchDownloadSuccess = true;
                packageRecord.patchDownloadEndTime = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onFinish(Chain<T> chain, BaseTask currentTask) {
                super.onFinish(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                // Uri.toString gives the full download address, which is kept as the patch
                // download URL for this channel's record.
                packageRecord.patchDownloadUrl = pair.first.toString();

                packageRecord.deviceId = DeviceIdUtils.getDeviceId(context);
                // The start time is stamped here, apart from the end time set in the other two
                // handlers; a start of 1000 and an end of 1800 would read as 800 ms only when
                // onFinish fires before them.
                packageRecord.patchDownloadStartTime = SystemClock.uptimeMillis();
                // Both the patch id and the full package id are written, so the record names the
                // patch together with the full package it belongs to.
                packageRecord.patchId = pair.second.getPatch().getId();
                packageRecord.id = pair.second.getFullPackage().getId();
                packageRecord.channel = pair.second.getChannel();
            }

            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());

                final String url = pair.first.toString();
                packageRecord.patchDownloadSuccess = false;
                packageRecord.patchDownloadEndTime = SystemClock.uptimeMillis();
                // Each failed start calls add with the URL and message, so earlier failed attempts
                // stay in the collection while the flag and end time reflect only the latest
                // failure.
                packageRecord.patchDownloadFailRecords.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(url, throwable.getMessage()));
            }
        };
    }

    /**
     * Same shape as createPackageListener, but for the full package: it reads ResultStep's input
     * and writes the fullDownload group.
     */
    static StageCallback createDownloadListener(Context context) {
        return new StageCallback() {

            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                super.onSuccess(chain, currentTask);

                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullDownloadSuccess = true;
                packageRecord.fullDownloadEndTime = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onFinish(Chain<T> chain, BaseTask currentTask) {
                super.onFinish(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullDownloadUrl = pair.first.toString();

                packageRecord.deviceId = DeviceIdUtils.getDeviceId(context);
                packageRecord.fullDownloadStartTime = SystemClock.uptimeMillis();
                packageRecord.id = pair.second.getFullPackage().getId();
                packageRecord.channel = pair.second.getChannel();
                // TextUtils.isEmpty is true for both null and "", so a blank access key or group
                // name leaves whatever value the record already holds instead of erasing it.
                if (!TextUtils.isEmpty(pair.second.getAccessKey())) {
                    packageRecord.accessKey = pair.second.getAccessKey();
                }
                if (!TextUtils.isEmpty(pair.second.getGroupName())) {
                    packageRecord.groupName = pair.second.getGroupName();
                }
            }

            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());

                final String url = pair.first.toString();
                packageRecord.fullDownloadSuccess = false;
                packageRecord.fullDownloadEndTime = SystemClock.uptimeMillis();
                // As with the patch download, every failed start adds one entry with its URL and
                // message rather than replacing the earlier ones.
                packageRecord.fullDownloadFailRecords.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(url, throwable.getMessage()));
            }
        };
    }

    /**
     * Writes the patchActiveCheck group for the install stage from UpdateStep's input; the order
     * in which the overrides are declared has no effect on when the chain calls them.
     */
    static StageCallback createInstallStatisticListener() {
        return new StageCallback() {
            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                // The renamed version is the active one: its outcome is the patch's active check.
                packageRecord.patchActiveCheckSuccess = false;
                packageRecord.patchActiveCheckEndTime = SystemClock.uptimeMillis();
                packageRecord.patchActiveCheckErrorMsg = throwable.getMessage();
            }

            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                super.onSuccess(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.patchActiveCheckSuccess = true;
                packageRecord.patchActiveCheckEndTime = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Reports instead of recording: onStart, onStartFailed and onSuccessFailed each pass the
     * registry for the task key to StatisticReporter2, so a report goes out as soon as this stage
     * starts and again on either failure, carrying whatever earlier listeners had written by then.
     */
    static StageCallback createCompletionListener(final GeckoContext geckoContext) {
        return new StageCallback() {

            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                // Only the task key is used here, and no step input is read, so this callback
                // works even when no pair is available from ResultStep or UpdateStep.
                ModelRegistry registry = ModelRegistry.getInstance(currentTask.getKey());
                StatisticReporter2.reportRecord(geckoContext, registry);
            }

            @Override
            public <T> void onSuccessFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onSuccessFailed(chain, currentTask, throwable);
                ModelRegistry registry = ModelRegistry.getInstance(currentTask.getKey());
                StatisticReporter2.reportRecord(geckoContext, registry);
            }

            @Override
            public <T> void onStart(Chain<T> chain, BaseTask currentTask) {
                super.onStart(chain, currentTask);
                ModelRegistry registry = ModelRegistry.getInstance(currentTask.getKey());
                StatisticReporter2.reportRecord(geckoContext, registry);
            }
        };
    }

    /**
     * Writes the fullApply group, taking the channel from UpdateStep's input, while the other
     * listeners that write full fields read ResultStep's input.
     */
    static StageCallback createUnpackStatisticListener() {
        return new StageCallback() {
            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                super.onSuccess(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullApplySuccess = true;
                packageRecord.fullApplyEndTime = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullApplySuccess = false;
                packageRecord.fullApplyErrorMsg = throwable.getMessage();
                packageRecord.fullApplyEndTime = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Records patchApply ahead of the outcome: onStart sets success and the end time, and either
     * failure handler overwrites them; for example, a start at 2000 followed by a start failure at
     * 2050 leaves false, 2050 and that failure's message.
     */
    static StageCallback createPatchStatisticListener() {
        return new StageCallback() {
            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.patchApplySuccess = false;
                packageRecord.patchApplyEndTime = SystemClock.uptimeMillis();
                packageRecord.patchApplyErrorMsg = throwable.getMessage();
            }

            @Override
            public <T> void onSuccessFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onSuccessFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.patchApplySuccess = false;
                packageRecord.patchApplyEndTime = SystemClock.uptimeMillis();
                packageRecord.patchApplyErrorMsg = throwable.getMessage();
            }

            @Override
            public <T> void onStart(Chain<T> chain, BaseTask currentTask) {
                super.onStart(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(UpdateStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.patchApplySuccess = true;
                packageRecord.patchApplyEndTime = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                // Only forwards to the superclass, so a successful stage keeps the values that
                // onStart wrote.
                super.onSuccess(chain, currentTask);
            }
        };
    }

    /**
     * Writes exactly what createDownloadStatisticListener writes: the fullActiveCheck group, taken
     * from ResultStep's input.
     */
    static StageCallback createMonitorStatisticListener() {
        return new StageCallback() {
            @Override
            public <T> void onSuccess(Chain<T> chain, BaseTask currentTask) {
                super.onSuccess(chain, currentTask);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullActiveCheckSuccess = true;
                packageRecord.fullActiveCheckEndTime = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onStartFailed(Chain<T> chain, BaseTask currentTask, Throwable throwable) {
                super.onStartFailed(chain, currentTask, throwable);
                Pair<Uri, UpdatePackage> pair = chain.getStepInput(ResultStep.class);

                PackageRecord packageRecord = ModelRegistry.getInstance(currentTask.getKey()).getModel(pair.second.getChannel());
                packageRecord.fullActiveCheckSuccess = false;
                packageRecord.fullActiveCheckEndTime = SystemClock.uptimeMillis();
                packageRecord.fullActiveCheckErrorMsg = throwable.getMessage();
            }
        };
    }

    // Undoes a per-position character mask: XOR for three positions, bitwise NOT for the fourth.
    private static String decodeString(String encoded) {
        // Builds the result one character at a time; i % 4 picks the case, so position 5 is
        // handled like position 1, and an empty input returns an empty string.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    // The char is widened to int before the XOR, and the cast back to char keeps
                    // only the low 16 bits of the result, so only the low half of each mask has
                    // any effect.
                    builder.append((char) (chars[i] ^ 0x0001acdf));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x565c9d55));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xf01c923f));
                    break;
                default:
                    // Negation flips every bit of the widened value, and after the cast back to
                    // char this equals XOR with 0xFFFF.
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
