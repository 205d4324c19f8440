/*
 * Reacts when a download's app or link should be opened. handleTask, processDownload and
 * processRequest first pass a stored location to AppLinkOpener.openScheme, and fall back to
 * AppLinkOpener.launchApp when the returned Range has width 2. They then branch on the final width
 * to report events, notify AdConfig's app-open handler, or record the stack and toast. Widths 1
 * and 3 count as opened and are the only ones that reach onAppOpened. handleRetry uses openAppLink
 * instead and caches a new SessionInfo2 on success. Event names and JSON keys come from the
 * private decoder.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTaskHandler {

    /**
     * A null launch returns with no side effects.
     */
    public static void handleTask(SessionInfo2 launch) {
        if (launch == null) return;

        String target = null;
        // The launch location is used only when this setting equals exactly 1. Any other value
        // leaves target null, and that null is what openScheme receives.
        if (SettingsProvider.getDefault()
                .getIntOrZero(decodeString("").intern()) == 1) {
            target = launch.getLocation();
        }
        Range rule = AppLinkOpener.openScheme(target);
        int phase = rule.getWidth();

        // On width 2 the launchApp result replaces rule, so the switch below sees only the
        // fallback's outcome. The attempted location is reported only when it is non-empty.
        if (phase == 2) {
            if (!TextUtils.isEmpty(target)) {
                DownloadEventReporter.getInstance().reportDefaultTagEvent(decodeString("").intern(), buildJsonPayload(target), launch);
            }
            rule = AppLinkOpener.launchApp(AdConfig.getContext(), launch.getAppVersion());
        }

        switch (rule.getWidth()) {
            case 1:
                DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), launch);
                AdConfig.getAppOpenHandler().onAppOpened(AdConfig.getContext(), launch.buildEventRecord(), launch.buildSessionConfig(), launch.buildUserInfo(), launch.getAppVersion());
                break;
            case 3:
                DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), launch);
                AdConfig.getAppOpenHandler().onAppOpened(AdConfig.getContext(), launch.buildEventRecord(), launch.buildSessionConfig(), launch.buildUserInfo(), launch.getAppVersion());
                break;
            // Width 4 reports once, records the stack, shows a toast with action 4 and duration 1,
            // then reports a second event. Other unmatched widths skip the first report.
            case 4:
                DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), launch);
                PackageUtils.reportCurrentStack();
                AdConfig.getDialogFactory().showToast(4, AdConfig.getContext(), launch.buildEventRecord(), decodeString("").intern(), null, 1);
                DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), launch);
                break;
            default:
                PackageUtils.reportCurrentStack();
                AdConfig.getDialogFactory().showToast(4, AdConfig.getContext(), launch.buildEventRecord(), decodeString("").intern(), null, 1);
                DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), launch);
                break;
        }
    }

    /**
     * The session's own location drives openScheme. The location argument is only forwarded to
     * onAppOpened. session must be non-null.
     */
    public static boolean startDownloadIfAllowed(String location, SessionInfo2 session) {
        // Fails fast with false and no side effects when the network-type check fails or the
        // session has no location.
        if (!DownloadHelper.isPausedOrRunning(session.getNetworkType())) return false;
        if (TextUtils.isEmpty(session.getLocation())) return false;
        DownloadNotificationManager.getInstance().removeAndCancel(session.getSourceType());
        DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), session);
        // There is no launchApp fallback here. For example, width 2 is neither 1 nor 3, so it
        // takes the failure report and returns false.
        int step = AppLinkOpener.openScheme(session.getLocation()).getWidth();
        if (step != 1 && step != 3) {
            DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), session);
            return false;
        } else {
            DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), session);
            AdConfig.getAppOpenHandler().onAppOpened(AdConfig.getContext(), session.buildEventRecord(), null, null, location);
            return true;
        }
    }

    /**
     * Follows handleTask, except that the location is always used, without the setting gate.
     * launch must be non-null. Opened cases report with two decoded tags, width 4 only reports,
     * and any other width only records the stack.
     */
    public static void processDownload(SessionInfo2 launch) {
        String target = launch.getLocation();
        Range rule = AppLinkOpener.openScheme(target);
        if (rule.getWidth() == 2) {
            if (!TextUtils.isEmpty(target)) {
                DownloadEventReporter.getInstance().reportDefaultTagEvent(decodeString("").intern(), buildJsonPayload(target), launch);
            }
            rule = AppLinkOpener.launchApp(AdConfig.getContext(), launch.getAppVersion());
        }

        switch (rule.getWidth()) {
            case 1:
                DownloadEventReporter.getInstance().reportTaggedSessionEvent(decodeString("").intern(), decodeString("").intern(), launch);
                AdConfig.getAppOpenHandler().onAppOpened(AdConfig.getContext(), launch.buildEventRecord(), launch.buildSessionConfig(), launch.buildUserInfo(), launch.getAppVersion());
                break;
            case 3:
                DownloadEventReporter.getInstance().reportTaggedSessionEvent(decodeString("").intern(), decodeString("").intern(), launch);
                AdConfig.getAppOpenHandler().onAppOpened(AdConfig.getContext(), launch.buildEventRecord(), launch.buildSessionConfig(), launch.buildUserInfo(), launch.getAppVersion());
                break;
            case 4:
                DownloadEventReporter.getInstance().reportSessionEvent(decodeString("").intern(), launch);
                break;
            default:
                PackageUtils.reportCurrentStack();
                break;
        }
    }

    /**
     * The value tried with openScheme is the entry session's getUserId result, or null when the
     * entry has no session. The fallback launches by the entry's package name.
     */
    public static boolean processRequest(RecordCache.RecordSnapshot snapshot) {
        Session userSession = snapshot.entry.getSession();
        String rawLocation = null;
        if (userSession != null) {
            rawLocation = userSession.getUserId();
        }
        Range rule = AppLinkOpener.openScheme(rawLocation);
        if (rule.getWidth() == 2) {
            if (!TextUtils.isEmpty(rawLocation)) {
                DownloadEventReporter.getInstance().reportSnapshotEventWithExtra(decodeString("").intern(), buildJsonPayload(rawLocation), snapshot);
            }
            rule = AppLinkOpener.launchApp(AdConfig.getContext(), snapshot.entry.getPackageName());
        }
        // After the open attempt and whatever its outcome, a click event with status 0 is
        // reported. This happens only when RecordCache holds no message for snapshot.id and this
        // setting, defaulting to 1 when absent, equals 1.
        if (isTaskAbsent(snapshot.id) && AdConfig.getSettings().optInt(decodeString("").intern(), 1) == 1) {
            DownloadEventReporter.getInstance().reportClickEvent(snapshot.id, 0);
        }
        // Becomes true only for widths 1 and 3, which is the value returned.
        boolean keep = false;

        switch (rule.getWidth()) {
            case 1:
                DownloadEventReporter.getInstance().reportSnapshotEvent(decodeString("").intern(), snapshot);
                AdConfig.getAppOpenHandler().onAppOpened(AdConfig.getContext(), snapshot.entry, snapshot.state, snapshot.config, snapshot.entry.getPackageName());
                keep = true;
                break;
            case 3:
                DownloadEventReporter.getInstance().reportSnapshotEvent(decodeString("").intern(), snapshot);
                AdConfig.getAppOpenHandler().onAppOpened(AdConfig.getContext(), snapshot.entry, snapshot.state, snapshot.config, snapshot.entry.getPackageName());
                keep = true;
                break;
            case 4:
                DownloadEventReporter.getInstance().reportSnapshotEvent(decodeString("").intern(), snapshot);
                break;
            default:
                PackageUtils.reportCurrentStack();
                break;
        }
        return keep;
    }

    public static boolean isTaskAbsent(long identifier) {
        // True when RecordCache has no message stored for the identifier.
        return RecordCache.getInstance().getMessage(identifier) == null;
    }

    /**
     * Always reports once before trying openAppLink with the entry's package name. Width 5 is the
     * only true result. Width 6 reports the Range height as extra JSON and returns false. Any
     * other width returns false after the single initial report.
     */
    public static boolean handleRetry(RecordCache.RecordSnapshot snapshot, int statusCode) {
        DownloadEventReporter.getInstance().reportSnapshotEvent(decodeString("").intern(), snapshot);
        Range rule = AppLinkOpener.openAppLink(AdConfig.getContext(), snapshot.entry.getPackageName());

        switch (rule.getWidth()) {
            case 5: {
                DownloadEventReporter.getInstance().reportClickEvent(snapshot.id, statusCode);
                DownloadEventReporter.getInstance().reportSnapshotEvent(decodeString("").intern(), snapshot);
                AdConfig.getAppOpenHandler().onAppOpened(AdConfig.getContext(), snapshot.entry, snapshot.state, snapshot.config, snapshot.entry.getPackageName());
                // On success a fresh SessionInfo2 is cached with sequence 2, the current time and
                // retry count 4.
                SessionInfo2 launch = new SessionInfo2(snapshot.entry, snapshot.config, snapshot.state);
                launch.setSequence(2);
                launch.setLaunchTime(System.currentTimeMillis());
                launch.setRetryCount(4);
                RecordCache.getInstance().putMessage(launch);
                return true;
            }
            case 6: {
                JSONObject holder = new JSONObject();
                try {
                    holder.putOpt(decodeString("").intern(), rule.getHeight());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DownloadEventReporter.getInstance().reportSnapshotEventWithExtra(decodeString("").intern(), holder, snapshot);
                break;
            }
        }

        return false;
    }

    /**
     * Builds a one-entry object mapping a decoded key to the location. Any exception is swallowed,
     * so an empty object can be returned. Every caller passes only a non-empty location.
     */
    private static JSONObject buildJsonPayload(String location) {
        JSONObject result = new JSONObject();
        try {
            result.putOpt(decodeString("").intern(), location);
        } catch (Exception ignored) {

        }
        return result;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String in) {
        StringBuilder builder = new StringBuilder();
        char[] barr = in.toCharArray();
        // The same positional scheme as the other decoders, but with different masks. After the
        // char cast, the three masks act as 0xe4fa, 0x9ac0 and 0x80c8.
        for (int j = 0; j < barr.length; j++) {
            switch (j % 4) {
                case 0:
                    builder.append((char) (barr[j] ^ 0x5e4fa));
                    break;
                case 1:
                    builder.append((char) (barr[j] ^ 0x5a359ac0));
                    break;
                case 2:
                    builder.append((char) (barr[j] ^ 0x3bfd80c8));
                    break;
                default:
                    builder.append((char) ~barr[j]);
                    break;
            }
        }
        return builder.toString();
    }


}
