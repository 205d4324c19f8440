package com.bytedance.sdk.openadsdk.preload.geckox.clean;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy.CacheConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy.CleanStrategy;
import com.bytedance.sdk.openadsdk.preload.geckox.callback.UpdateCallback;
import com.bytedance.sdk.openadsdk.preload.geckox.model.ComponentModel;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticReporter2;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Applies the server's clean policies to the installed packages, and keeps and hands out the statistics of the
 * cleans.
 */
public final class PackageStatisticsCollector {

    static final int STATS_TYPE_CLEAN = 200;

    private PackageStatisticsCollector() {
    }

    /** Runs each access key's clean policy on its channels under rootDir and records the clean. */
    public static void applyStrategies(Context context, Map<String, ComponentModel.CleanPolicy> strategies,
                                       File rootDir, UpdateCallback listener) {
        if (strategies == null) {
            return;
        }
        for (Map.Entry<String, ComponentModel.CleanPolicy> entry : strategies.entrySet()) {
            ComponentModel.CleanPolicy policy = entry.getValue();
            if (policy == null || policy.getChannels() == null) {
                continue;
            }
            CleanStrategy strategy = policy.getType() == 1 ? CleanStrategy.KEEP_RECENT
                    : policy.getType() == 2 ? CleanStrategy.KEEP_ALL : CleanStrategy.NO_OP;
            CacheConfig config = new CacheConfig.Builder().setStrategy(strategy).setMaxCount(policy.getLimit()).build();
            long start = SystemClock.uptimeMillis();
            config.getStrategy().init(config, new File(rootDir, entry.getKey()), policy.getChannels());
            config.getStrategy().execute();
            for (String channel : policy.getChannels()) {
                StatisticDbHelper.getInstance(context).insertStatistic(entry.getKey(), channel, policy.getType(),
                        STATS_TYPE_CLEAN, 0, 0, null, SystemClock.uptimeMillis() - start, policy.getLimit());
            }
        }
    }

    /** The clean statistics recorded since the last call. */
    public static List<StatisticModel.PackageStatisticModel> collect(Context context) {
        return StatisticDbHelper.getInstance(context).loadAndClearStatistics();
    }

    /** Hands the clean statistics recorded so far on, as StatisticReporter2 reports the package records. */
    public static void collect(GeckoContext geckoContext) {
        StatisticReporter2.reportCollected(geckoContext);
    }
}
