/*
 * Forwards stats callbacks to the event reporter as reports. Each listener method drops a null
 * input, or one with a null payload or result, and wraps that object's toString() as the report's
 * region under a fixed category. It then submits the report with the second argument false and
 * logs the report's JSON.
 */
package com.bytedance.sdk.openadsdk.event.handler;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.event.report.BaseReport;
import com.bytedance.sdk.openadsdk.stats.StatsListener;
import com.bytedance.sdk.openadsdk.stats.model.StatsAggregate;
import com.bytedance.sdk.openadsdk.stats.model.StatsInfo;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

public class ReportHandler implements StatsListener {

    @Override
    public void onStatsInfo(StatsInfo reportInfo) {
        if (null == reportInfo || null == reportInfo.getPayload()) {
            return;
        }
        // The payload's string form is the only data carried, so any structure it has is flattened
        // by toString() here.
        final BaseReport report = BaseReport.create().setCategory(decodeString("").intern())
                .setRegion(reportInfo.getPayload().toString());

        AppContext2.getEventReporter().report(report, false);
        // toJson() runs again just for this log line, rebuilding the whole JSON, device info
        // included, on every callback.
        LogUtils.debug(decodeString("").intern(), decodeString("").intern() + report.toJson());
    }

    @Override
    public void onStatsAggregate(StatsAggregate statAggregate) {
        if (null == statAggregate || null == statAggregate.getResult()) {
            return;
        }
        // Same pipeline as onStatsInfo, but the region comes from the aggregate's result instead
        // of a payload.
        final BaseReport report = BaseReport.create().setCategory(decodeString("").intern())
                .setRegion(statAggregate.getResult().toString());

        AppContext2.getEventReporter().report(report, false);
        LogUtils.debug(decodeString("").intern(), decodeString("").intern() + report.toJson());

    }

    // Undoes the per-character XOR obfuscation of string literals
        private static String decodeString(String encodedString) {
        StringBuilder s = new StringBuilder();
        char[] chars = encodedString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Position modulo 4 picks one of four per-character transforms, so output length
            // equals input length; each int result is cast to char, keeping only its low 16 bits.
            switch (i % 4) {
                case 0:
                    s.append((char) (chars[i] ^ 0x29d1a));
                    break;
                case 1:
                    s.append((char) (chars[i] ^ 0x56bb8c1e));
                    break;
                case 2:
                    s.append((char) (chars[i] ^ 0xabc0feab));
                    break;
                default:
                    s.append((char) (~chars[i]));
            }
        }
        return s.toString();
    }

}
