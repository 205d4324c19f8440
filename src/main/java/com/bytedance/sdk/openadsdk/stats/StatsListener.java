package com.bytedance.sdk.openadsdk.stats;

import com.bytedance.sdk.openadsdk.stats.model.StatsAggregate;
import com.bytedance.sdk.openadsdk.stats.model.StatsInfo;

/** Hears the SDK's statistics: single records and aggregates. */
public interface StatsListener {

    void onStatsInfo(StatsInfo info);

    void onStatsAggregate(StatsAggregate aggregate);
}
