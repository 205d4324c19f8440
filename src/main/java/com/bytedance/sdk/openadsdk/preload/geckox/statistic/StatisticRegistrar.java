/*
 * Connects update-pipeline components to statistics listeners by registering, for each component
 * class, a listener built by StatisticCallbacks. The completion listener takes the whole
 * GeckoContext, the package and download listeners take only its Android context, and the rest
 * take no arguments. Each registration makes its own factory call, so no listener object is passed
 * to two register calls here. The class pairs in two sets: the update.task and update.apply
 * classes, and a parallel set from update.step and update.steps. Where a listener kind appears in
 * both sets, it is built the same way.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import com.bytedance.sdk.openadsdk.preload.geckox.ComponentRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.update.PatchStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.UpdateStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.FullPackageInstaller;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.PackageFileWriter;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.PackageVersionRenamer;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.FullPackageUnzip;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.PatchApply;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.PatchDownload;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.PatchPackageUnzip;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.UnzipAndInstall;
import com.bytedance.sdk.openadsdk.preload.geckox.update.steps.DownloadInterceptor;
import com.bytedance.sdk.openadsdk.preload.geckox.update.steps.Md5VerifyInterceptor;
import com.bytedance.sdk.openadsdk.preload.geckox.update.steps.UnzipInterceptor;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.FullPackageVerifier;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.PatchApplier;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.PatchDownloader;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.PatchVerifier;
import com.bytedance.sdk.openadsdk.preload.geckox.update.task.VersionRenamer;

/**
 * Registration method class for the statistics source .
 */
public class StatisticRegistrar {
    /**
     * Dereferences both arguments on its first line, so a null registry or context fails at once
     * with a NullPointerException, before anything is registered.
     */
    public static void registerFactories(ComponentRegistry componentRegistry, GeckoContext geckoContext) {
        // PatchStep and UpdateStep are the only classes given the completion listener, which is
        // also the only factory here that takes the full GeckoContext and not just its Android
        // context.
        componentRegistry.register(PatchStep.class, StatisticCallbacks.createCompletionListener(geckoContext));
        componentRegistry.register(UpdateStep.class, StatisticCallbacks.createCompletionListener(geckoContext));
        // The package listener needs the Android context; PatchDownload on a later line gets the
        // same kind of listener, built the same way.
        componentRegistry.register(PatchDownloader.class, StatisticCallbacks.createPackageListener(geckoContext.getContext()));
        componentRegistry.register(PatchVerifier.class, StatisticCallbacks.createVerifyStatisticListener());
        componentRegistry.register(PatchApplier.class, StatisticCallbacks.createPatchStatisticListener());
        componentRegistry.register(FullPackageVerifier.class, StatisticCallbacks.createUnpackStatisticListener());
        componentRegistry.register(VersionRenamer.class, StatisticCallbacks.createInstallStatisticListener());
        // The download listener is built from the Android context, like the package listener;
        // DownloadInterceptor is registered below with the same factory.
        componentRegistry.register(PackageFileWriter.class, StatisticCallbacks.createDownloadListener(geckoContext.getContext()));
        componentRegistry.register(FullPackageInstaller.class, StatisticCallbacks.createCheckStatisticListener());
        componentRegistry.register(PackageVersionRenamer.class, StatisticCallbacks.createMonitorStatisticListener());
        // Starts the second set of registrations, which mirrors the first for the update.step and
        // update.steps classes.
        componentRegistry.register(PatchDownload.class, StatisticCallbacks.createPackageListener(geckoContext.getContext()));
        componentRegistry.register(PatchPackageUnzip.class, StatisticCallbacks.createVerifyStatisticListener());
        componentRegistry.register(PatchApply.class, StatisticCallbacks.createPatchStatisticListener());
        componentRegistry.register(FullPackageUnzip.class, StatisticCallbacks.createUnpackStatisticListener());
        componentRegistry.register(UnzipAndInstall.class, StatisticCallbacks.createUnzipStatisticListener());
        componentRegistry.register(DownloadInterceptor.class, StatisticCallbacks.createDownloadListener(geckoContext.getContext()));
        componentRegistry.register(Md5VerifyInterceptor.class, StatisticCallbacks.createCheckStatisticListener());
        // UnzipInterceptor is the only class given this listener kind, which has no counterpart in
        // the first set.
        componentRegistry.register(UnzipInterceptor.class, StatisticCallbacks.createDownloadStatisticListener());
    }

    // Undoes a per-position character mask.
    private static String decodeLabel(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x2954d));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x56b11798));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x7c09a340));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
