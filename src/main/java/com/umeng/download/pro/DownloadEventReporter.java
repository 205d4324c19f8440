/*
 * Turns download lifecycle, click, deep-link and install-guide activity into analytics payloads
 * and hands them to the event logger from AdConfig. Public report methods resolve their context
 * first: a session record (SessionInfo2) from RecordCache or PreferenceStore-backed state, or a
 * RecordSnapshot that pairs a DownloadError entry with an ActionCallback config. They then build a
 * JSONObject of details and call one of two private paths. sendSessionEvent serves session
 * records, and sendModelEvent or dispatchModelEvent serves snapshot entries. Both paths merge a
 * base extra object with the caller's JSON and end in dispatch. Boolean facts are encoded as 1 for
 * true and 2 for false throughout.
 */
package com.umeng.download.pro;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton with no instance fields; all state it reads or updates lives in
 * RecordCache, PreferenceStore and the session records passed in.
 */
public class DownloadEventReporter {

    /**
     * Lazy holder idiom: the instance is created when InstanceHolder is first touched, and class
     * initialisation makes that thread-safe without locking.
     */
    public static DownloadEventReporter getInstance() {
        return InstanceHolder.instance;
    }

    private DownloadEventReporter() {
    }

    private static class InstanceHolder {
        private static DownloadEventReporter instance = new DownloadEventReporter();

        /**
         * Maps each char by its index modulo 4: indexes 0 to 2 are XORed with a fixed int, and the
         * cast to char keeps only the low 16 bits of the result; index 3 is bitwise complemented.
         * An empty input yields an empty string.
         */
        private static String decodeString(String input) {
            StringBuilder builder = new StringBuilder();
            char[] chars = input.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x57705));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x5a0c38a0));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xa25a54e6));
                        break;
                    default:
                        builder.append((char) (~chars[i]));
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Sends with an explicit event name and label, with no null guard on the session, unlike
     * reportTaggedSessionEvent.
     */
    public void reportTaggedSessionEventWithExtra(String str, String str2, JSONObject jSONObject, SessionInfo2 sessionInfo2) {
        sendSessionEvent(str, str2, jSONObject, sessionInfo2);
    }

    /**
     * A missing session is not sent; the current stack is reported instead. Otherwise the event
     * name comes from decodeString and the caller's string becomes the label.
     */
    public void reportDefaultTagEvent(String str, JSONObject jSONObject, SessionInfo2 sessionInfo2) {
        if (sessionInfo2 == null) {
            PackageUtils.reportCurrentStack();
        } else {
            sendSessionEvent(decodeString("").intern(), str, jSONObject, sessionInfo2);
        }
    }

    /**
     * The snapshot must be complete, holding both its entry and config; otherwise the stack is
     * reported and nothing is sent.
     */
    public void reportClickEvent(long j, int i) {
        RecordCache.RecordSnapshot snapshot = RecordCache.getInstance().getSnapshot(j);
        if (snapshot.isIncomplete()) {
            PackageUtils.reportCurrentStack();
            return;
        }
        // Clicks are reported only when the config enables click events; disabled configs return
        // silently.
        if (!snapshot.config.isEnableClickEvent()) {
            return;
        }
        // Type 1 uses the config's click tag as event name; every other type falls back to the
        // provider name.
        String str = i == 1 ? snapshot.config.getClickTag() :
                snapshot.config.getProvider();

        // The configured click label wins; the decoded default is used only when firstNonEmpty
        // finds the configured one empty.
        String label = PackageUtils.firstNonEmpty(new String[]{snapshot.config.getClickLabel(),
                decodeString("").intern()});
        JSONObject payload = new JSONObject();
        // Payload holds the click type plus notification-permission and Wi-Fi flags, each coded 1
        // or 2. A JSONException only prints a trace, and the event is still sent with whatever
        // keys were added.
        try {
            payload.putOpt(decodeString("").intern(), i);
            payload.putOpt(decodeString("").intern(),
                    InstallPermissionDialog.hasNotificationPermission() ? 1 : 2);
            payload.putOpt(decodeString("").intern(),
                    DownloadUtils2.isWifiConnected(AdConfig.getContext()) ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendModelEvent(str, label, payload, snapshot.entry, snapshot.config);
    }

    /**
     * Reports whether a deep link opened. i is stored as a payload value, and z picks between two
     * event names.
     */
    public void reportDeepLinkResult(long j, boolean z, int i) {
        RecordCache.RecordSnapshot snapshot = RecordCache.getInstance().getSnapshot(j);
        if (snapshot.isIncomplete()) {
            PackageUtils.reportCurrentStack();
            return;
        }
        DownloadError error = snapshot.entry;
        // Entries without a session are skipped silently, without the stack report used for
        // incomplete snapshots.
        if (error.getSession() == null) {
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.putOpt(decodeString("").intern(),
                    i);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String eventName = z ? decodeString("").intern() :
                decodeString("").intern();
        sendModelEvent(snapshot.config.getProvider(), eventName, payload, error, snapshot.config);
    }

    /**
     * Always writes the fixed value 0 under one key. Error code and message are added only when an
     * exception is given, so a null exception still produces an event.
     */
    public void reportDownloadError(long j, DownloadException exception) {
        RecordCache.RecordSnapshot snapshot = RecordCache.getInstance().getSnapshot(j);
        if (snapshot.isIncomplete()) {
            PackageUtils.reportCurrentStack();
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.putOpt(decodeString("").intern(),
                    0);
            if (exception != null) {
                payload.putOpt(decodeString("").intern(),
                        exception.getErrorCode());
                payload.putOpt(decodeString("").intern(),
                        exception.getErrorMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendModelEvent(snapshot.config.getProvider(), decodeString("").intern(),
                payload, snapshot.entry, snapshot.config);
    }

    /**
     * Maps status i to an event: 1 start, 2 pause, 3 finish, 4 continue, 5 install. Each uses the
     * config's label with a decoded fallback. Any other value leaves eventName null and still
     * dispatches with an empty payload.
     */
    public void reportStatusEvent(long j, int i, DownloadInfo downloadInfo) {
        RecordCache.RecordSnapshot snapshot = RecordCache.getInstance().getSnapshot(j);
        if (snapshot.isIncomplete()) {
            PackageUtils.reportCurrentStack();
            return;
        }
        String eventName = null;
        JSONObject payload = new JSONObject();
        switch (i) {
            case 1:
                String label = snapshot.config.getStartLabel();
                eventName = PackageUtils.firstNonEmpty(new String[]{label, decodeString("").intern()});
                break;
            case 2:
                label = snapshot.config.getPauseLabel();
                eventName = PackageUtils.firstNonEmpty(new String[]{label, decodeString("").intern()});
                // Pause adds download and network details plus the auto-install flag and task info
                // from the session.
                appendSessionState(downloadInfo, payload);
                break;
            case 3:
                label = snapshot.config.getFinishLabel();
                eventName = PackageUtils.firstNonEmpty(new String[]{label, decodeString("").intern()});
                // Finish goes through appendFinishInfo, which also bumps and persists the
                // session's finish count, so every finish status reported here counts once.
                appendFinishInfo(downloadInfo, payload);
                break;
            case 4:
                label = snapshot.config.getContinueLabel();
                eventName = PackageUtils.firstNonEmpty(new String[]{label, decodeString("").intern()});
                appendDownloadInfo(downloadInfo, payload);
                break;
            case 5:
                // Install info is best effort: any Throwable from the fillers is swallowed so the
                // install event is still sent.
                if (downloadInfo != null) {
                    try {
                        JsonFiller.fillDownloadInfo(payload, downloadInfo.getId());
                        DownloadStatsReporter.fillStorageInfo(payload, downloadInfo);
                    } catch (Throwable ignored) {
                    }
                }
                label = snapshot.config.getInstallLabel();
                eventName = PackageUtils.firstNonEmpty(new String[]{label, decodeString("").intern()});
                break;
            default:
                break;
        }
        // Goes straight to dispatchModelEvent with priority 1, where sendModelEvent would use 2.
        // The entry's ext value fills the duration slot.
        dispatchModelEvent(snapshot.config.getProvider(), eventName, payload, snapshot.entry.getExtValue(), 1,
                snapshot.entry, snapshot.config
        );
    }

    /**
     * Same as reportStatusEvent without download details, so pause, finish and continue add only
     * the connectivity flags or nothing.
     */
    public void reportStatus(long j, int i) {
        reportStatusEvent(j, i, null);
    }

    /**
     * A null download is ignored silently. A download without a session record reports the stack
     * and returns.
     */
    public void reportDownloadFailed(DownloadInfo downloadInfo, DownloadException exception) {
        if (downloadInfo == null) {
            return;
        }
        SessionInfo2 info = RecordCache.getInstance().findMessageFor(downloadInfo);
        if (info == null) {
            PackageUtils.reportCurrentStack();
            return;
        }

        // Once the session's sent flag is set, no further failure events go out for it.
        if (info.sent.get()) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            appendDownloadInfo(downloadInfo, payload);
            DownloadStatsReporter.fillTaskInfo(payload, downloadInfo, true);
            // The error is copied into the session as well as the payload, so a later
            // reportDownloadStop or finish event can repeat the last failure.
            if (exception != null) {
                payload.putOpt(decodeString("").intern(),
                        exception.getErrorCode());
                payload.putOpt(decodeString("").intern(),
                        exception.getErrorMessage());

                info.setErrorCode(exception.getErrorCode());
                info.setErrorMessage(exception.getErrorMessage());
            }
            // The fail count is incremented before it is written, so the first failure reports 1.
            info.increaseFailCount();
            payload.put(decodeString("").intern(), info.getFailCount());
            // Progress ratio is added only with a known total. For example, 50 of 200 bytes gives
            // 0.25, and a total of 0 or less omits the key, avoiding division by zero.
            if (downloadInfo.getTotalBytes() > 0) {
                payload.put(decodeString("").intern(),
                        downloadInfo.getDownloadedBytes() / (double) downloadInfo.getTotalBytes());
            }
            payload.put(decodeString("").intern(),
                    info.saved.get() ? 1 : 2);
            JsonFiller.fillTaskInfo(info, payload);
            payload.put(decodeString("").intern(),
                    info.isAutoInstall() ? 1 : 2
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent before saving, so the persisted session holds the new fail count and error even if
        // dispatch fails inside sendSessionEvent.
        sendSessionEvent(info.getProvider(),
                decodeString("").intern(),
                payload, info
        );

        PreferenceStore.getInstance().saveMessage(info);
    }

    /**
     * Same guards as reportDownloadFailed. The exception argument is not read; the error fields
     * come from what the session last stored.
     */
    public void reportDownloadStop(DownloadInfo downloadInfo, DownloadException exception) {
        if (downloadInfo == null) {
            return;
        }
        SessionInfo2 info = RecordCache.getInstance().findMessageFor(downloadInfo);
        if (info == null) {
            PackageUtils.reportCurrentStack();
            return;
        }

        if (info.sent.get()) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            DownloadStatsReporter.fillTaskInfo(payload,
                    downloadInfo, true);
            payload.putOpt(decodeString("").intern(),
                    info.getErrorCode());
            payload.putOpt(decodeString("").intern(),
                    info.getErrorMessage());
            // The fail count is reported as stored, without incrementing.
            payload.put(decodeString("").intern(),
                    info.getFailCount());
            if (downloadInfo.getTotalBytes() > 0) {
                payload.put(decodeString("").intern(),
                        downloadInfo.getDownloadedBytes() / (double) downloadInfo.getTotalBytes());
            }
            payload.put(decodeString("").intern(),
                    downloadInfo.getStatus());

            // Elapsed times are measured from one clock reading. A launch or last-start time of 0
            // or less means unknown, and its key is left out. For example, launch 1000 with now
            // 4000 gives 3000 ms.
            long currentTimeMillis = System.currentTimeMillis();
            long n = info.getLaunchTime();
            if (n > 0) {
                payload.put(decodeString("").intern(),
                        currentTimeMillis - n);
            }
            n = info.getLastStartTime();
            if (n > 0) {
                payload.put(decodeString("").intern(),
                        currentTimeMillis - n);
            }
            payload.put(decodeString("").intern(),
                    info.isAutoInstall() ? 1 : 2
            );
            payload.put(decodeString("").intern(),
                    InstallPermissionDialog.hasNotificationPermission() ? 1 : 2
            );
            payload.put(decodeString("").intern(),
                    info.saved.get() ? 1 : 2
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSessionEvent(info.getProvider(),
                decodeString("").intern(),
                payload, info
        );
    }

    /**
     * No null check on downloadInfo here; a missing session returns quietly, without a stack
     * report.
     */
    public void reportDownloadStart(DownloadInfo downloadInfo) {
        SessionInfo2 sessionInfo = RecordCache.getInstance().findMessageFor(downloadInfo);
        if (sessionInfo == null) {
            return;
        }

        try {
            JSONObject payload = new JSONObject();
            appendDownloadInfo(downloadInfo, payload);

            // Start time is set before sending because sendSessionEvent uses getStartTime as the
            // payload timestamp, and later finish reports measure duration from it.
            sessionInfo.setStartTime(System.currentTimeMillis());

            sendSessionEvent(sessionInfo.getProvider(),
                    decodeString("").intern(),
                    payload, sessionInfo
            );

            // Persisting after send keeps the new start time across process restarts. Any
            // Throwable in the sequence is only printed.
            PreferenceStore.getInstance().saveMessage(sessionInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null download, only the notification-permission, Wi-Fi and network-connected flags
     * are written. Exceptions are printed and leave the object partly filled.
     */
    public void appendDownloadInfo(DownloadInfo downloadInfo, JSONObject jSONObject) {
        try {
            if (downloadInfo != null) {
                jSONObject.putOpt(decodeString("").intern(),
                        downloadInfo.getTotalBytes());
                jSONObject.putOpt(decodeString("").intern(),
                        downloadInfo.getDownloadedBytes());
                jSONObject.putOpt(decodeString("").intern(),
                        downloadInfo.getChunkCount());
                jSONObject.putOpt(decodeString("").intern(),
                        downloadInfo.getName());
                jSONObject.putOpt(decodeString("").intern(),
                        downloadInfo.getRealStatus());
                jSONObject.putOpt(decodeString("").intern(),
                        downloadInfo.getSavePath());
                // The session is looked up by the download id through findByType, not
                // findMessageFor, to add its start time and start type.
                SessionInfo2 info = RecordCache.getInstance().findByType(downloadInfo.getId());
                if (info != null) {
                    jSONObject.putOpt(decodeString("").intern(),
                            info.getStartTime());
                    jSONObject.putOpt(decodeString("").intern(),
                            info.getStartType());
                }
            }
            jSONObject.putOpt(decodeString("").intern(),
                    InstallPermissionDialog.hasNotificationPermission() ? 1 : 2);
            jSONObject.putOpt(decodeString("").intern(),
                    DownloadUtils2.isWifiConnected(AdConfig.getContext()) ? 1 : 2);
            jSONObject.putOpt(decodeString("").intern(),
                    DownloadUtils2.isNetworkConnected(AdConfig.getContext()) ? 1 : 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for pause. If no session record matches, the download details stay but the auto-install
     * flag and task info are skipped.
     */
    private void appendSessionState(DownloadInfo downloadInfo, JSONObject jSONObject) {
        try {
            appendDownloadInfo(downloadInfo, jSONObject);

            SessionInfo2 sessionInfo = RecordCache.getInstance().findMessageFor(downloadInfo);
            if (sessionInfo == null) {
                return;
            }

            jSONObject.put(decodeString("").intern(),
                    sessionInfo.isAutoInstall() ? 1 : 2);
            JsonFiller.fillTaskInfo(sessionInfo, jSONObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both a payload and a session record; otherwise it returns before touching either, and
     * the payload gets no download details at all.
     */
    private void appendFinishInfo(DownloadInfo downloadInfo, JSONObject payload) {
        if (payload == null) {
            return;
        }
        SessionInfo2 sessionInfo = RecordCache.getInstance().findMessageFor(downloadInfo);
        if (sessionInfo == null) {
            return;
        }
        try {
            appendDownloadInfo(downloadInfo, payload);

            // Duration is now minus the session start time set by reportDownloadStart. If no start
            // was recorded, this is simply the current time minus whatever the session holds.
            payload.putOpt(decodeString("").intern(),
                    System.currentTimeMillis() - sessionInfo.getStartTime());
            payload.putOpt(decodeString("").intern(),
                    sessionInfo.getStartType());
            payload.putOpt(decodeString("").intern(),
                    downloadInfo.getDownloadedBytes());
            payload.putOpt(decodeString("").intern(),
                    downloadInfo.getTotalBytes());
            // The finish count is incremented and persisted before it is written into the payload,
            // so the first finish reports 1 even if later puts throw.
            sessionInfo.increaseFinishCount();
            PreferenceStore.getInstance().saveMessage(sessionInfo);
            payload.put(decodeString("").intern(), sessionInfo.getFinishCount());
            // Ratio defaults to 0 and is computed only for a non-negative current size and
            // positive total. For example, 300 of 300 gives 1.0.
            long max = downloadInfo.getTotalBytes(), current = downloadInfo.getDownloadedBytes();
            double d = 0;
            if (current >= 0 && max > 0) {
                d = current / (double) max;
            }

            payload.put(decodeString("").intern(), d);
            payload.put(decodeString("").intern(),
                    downloadInfo.getStatus());
            long ts = System.currentTimeMillis();
            long n = sessionInfo.getLaunchTime();
            if (n > 0) {
                payload.put(decodeString("").intern(),
                        ts - n);
            }
            n = sessionInfo.getLastStartTime();
            if (n > 0) {
                payload.put(decodeString("").intern(),
                        ts - n);
            }
            payload.putOpt(decodeString("").intern(),
                    sessionInfo.getErrorCode());
            payload.putOpt(decodeString("").intern(),
                    sessionInfo.getErrorMessage());
            payload.put(decodeString("").intern(),
                    sessionInfo.getFailCount());
            payload.put(decodeString("").intern(),
                    InstallPermissionDialog.hasNotificationPermission() ? 1 : 2);
            payload.put(decodeString("").intern(),
                    downloadInfo.getCurBackUpUrlIndex());
            payload.put(decodeString("").intern(),
                    downloadInfo.getCurRetryTime());
            payload.put(decodeString("").intern(),
                    downloadInfo.getBackUpUrlRetryCount());
            // Total retry attempts are the base retry count, the current retry time and the backup
            // URL retry count added together. For example, 2, 1 and 3 give 6.
            payload.put(decodeString("").intern(),
                    downloadInfo.getRetryCount() +
                            downloadInfo.getCurRetryTime() +
                            downloadInfo.getBackUpUrlRetryCount());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the session up by id in RecordCache. A miss reports the stack; a hit sends with the
     * session's own provider as event name and no payload.
     */
    public void reportEventById(String str, long j) {
        SessionInfo2 info = RecordCache.getInstance().getMessage(j);
        if (info == null) {
            PackageUtils.reportCurrentStack();
            return;
        }
        sendSessionEvent(info.getProvider(), str, null, info);
    }

    public void reportSnapshotEvent(String str, RecordCache.RecordSnapshot snapshot) {
        sendModelEvent(snapshot.config.getProvider(), str, snapshot.entry.getExtraJson(),
                snapshot.entry, snapshot.config
        );
    }

    /**
     * The int value travels in the duration slot with priority 2, and no extra payload is
     * attached.
     */
    public void reportSnapshotValueEvent(String str, int i, RecordCache.RecordSnapshot snapshot) {
        dispatchModelEvent(snapshot.config.getProvider(), str, null,
                i, 2, snapshot.entry, snapshot.config
        );
    }

    /**
     * Uses the entry's own extra JSON as payload, which buildModelExtra also merges in as the
     * base.
     */
    public void reportModelEvent(String str, DownloadError error, ActionCallback options) {
        sendModelEvent(options.getProvider(), str, error.getExtraJson(),
                error, options
        );
    }

    public void reportTaggedSessionEvent(String str, String str2, SessionInfo2 sessionInfo2) {
        if (sessionInfo2 == null) {
            PackageUtils.reportCurrentStack();
            return;
        }

        sendSessionEvent(str, str2, null, sessionInfo2);
    }

    /**
     * Fixes priority 2 and takes the duration from the entry's ext value, so callers only supply
     * names and payload.
     */
    private void sendModelEvent(String str, String str2, JSONObject jSONObject, DownloadError downloadError, ActionCallback callback) {
        dispatchModelEvent(str, str2, jSONObject, downloadError.getExtValue(), 2, downloadError, callback);
    }

    /**
     * The guide result is recorded with InstallGuideLimiter before the event is sent, whether or
     * not sending later succeeds.
     */
    public void reportInstallGuideEvent(JSONObject jSONObject, SessionInfo2 sessionInfo2) {
        com.ss.android.downloadlib.guide.install.InstallGuideLimiter.recordGuideResult(jSONObject);

        sendSessionEvent(sessionInfo2.getProvider(), decodeString("").intern(),
                jSONObject, sessionInfo2
        );
    }

    public void reportSessionEvent(String str, SessionInfo2 sessionInfo2) {
        if (sessionInfo2 == null) {
            PackageUtils.reportCurrentStack();
            return;
        }

        sendSessionEvent(sessionInfo2.getProvider(), str, null, sessionInfo2);
    }

    public void reportSessionExtraEvent(JSONObject jSONObject, SessionInfo2 sessionInfo2) {
        sendSessionEvent(sessionInfo2.getProvider(), decodeString("").intern(),
                jSONObject, sessionInfo2
        );
    }

    public void reportSnapshotEventWithExtra(String str, JSONObject jSONObject, RecordCache.RecordSnapshot snapshot) {
        sendModelEvent(snapshot.config.getProvider(), str, jSONObject, snapshot.entry, snapshot.config);
    }

    /**
     * Builds a session payload: the event name falls back to a decoded default when empty, and the
     * session fields fill persistence, timestamp, source, duration and event id. Data merges the
     * session base extras first and the caller's JSON second. Any exception is reported through
     * PackageUtils and the event is dropped.
     */
    private void sendSessionEvent(String str, String str2, JSONObject jSONObject, SessionInfo2 sessionInfo2) {
        try {
            Payload payload = new Payload.Builder()
                    .setEventName(PackageUtils.firstNonEmpty(new String[]{
                            str, decodeString("").intern()}))
                    .setLabel(str2)
                    .setPersistent(sessionInfo2.isEnabled())
                    .setTimestamp(sessionInfo2.getStartTime())
                    .setSource(sessionInfo2.getSessionId())
                    .setDuration(sessionInfo2.getEndTime())
                    .setEventId(sessionInfo2.getRefer())
                    .setData(PackageUtils.mergeAllJson(new JSONObject[]{
                            buildSessionExtra(sessionInfo2),
                            jSONObject}))
                    .setPriority(2)
                    .setExtra(sessionInfo2.getExtraObject())
                    .build();

            dispatch(payload);
        } catch (Exception e) {
            PackageUtils.reportThrowable(e);
        }
    }

    /**
     * Starts from a copy of the entry's extra JSON, then adds URL, package name, SDK level, ROM
     * type and version, and the constant 1. Errors are swallowed, so a partly filled object is
     * returned rather than none.
     */
    private JSONObject buildModelExtra(DownloadError downloadError) {
        JSONObject jSONObject = new JSONObject();

        try {
            PackageUtils.mergeJson(downloadError.getExtraJson(), jSONObject);
            jSONObject.putOpt(decodeString("").intern(),
                    downloadError.getDownloadUrl());
            jSONObject.putOpt(decodeString("").intern(),
                    downloadError.getPackageName());
            jSONObject.putOpt(decodeString("").intern(),
                    Build.VERSION.SDK_INT);
            jSONObject.putOpt(decodeString("").intern(), RomDetector2.getRomType());
            jSONObject.putOpt(decodeString("").intern(), RomDetector2.getRomVersion());
            jSONObject.putOpt(decodeString("").intern(), 1);
        } catch (Exception e) {

        }

        return jSONObject;
    }

    /**
     * Session counterpart of buildModelExtra: it uses the session extras, device id and app
     * version in place of URL and package.
     */
    private JSONObject buildSessionExtra(SessionInfo2 sessionInfo2) {
        JSONObject jSONObject = new JSONObject();

        try {
            PackageUtils.mergeJson(sessionInfo2.getExtras(), jSONObject);
            jSONObject.putOpt(decodeString("").intern(),
                    sessionInfo2.getDeviceId());
            jSONObject.putOpt(decodeString("").intern(),
                    sessionInfo2.getAppVersion());
            jSONObject.putOpt(decodeString("").intern(),
                    Build.VERSION.SDK_INT);
            jSONObject.putOpt(decodeString("").intern(), RomDetector2.getRomType());
            jSONObject.putOpt(decodeString("").intern(), RomDetector2.getRomVersion());
            jSONObject.putOpt(decodeString("").intern(), 1);
        } catch (Exception e) {

        }

        return jSONObject;
    }

    /**
     * Shared builder for model events. The timestamp slot carries the entry id, the source slot
     * carries its log extra, and duration is the caller's j. Data merges base extras, config
     * params, then the caller's JSON, in that order. Builder failures are reported, not thrown.
     */
    private void dispatchModelEvent(String str, String str2, JSONObject jSONObject, long j, int i, DownloadError downloadError, ActionCallback callback) {
        try {
            Payload payload = new Payload.Builder()
                    .setEventName(PackageUtils.firstNonEmpty(new String[]{
                            str, decodeString("").intern()}))
                    .setLabel(str2)
                    .setPersistent(downloadError.isEnabled())
                    .setTimestamp(downloadError.getId())
                    .setSource(downloadError.getLogExtra())
                    .setDuration(j)
                    .setEventId(callback.getRefer())
                    .setModelType(downloadError.getModelType())
                    .setData(PackageUtils.mergeAllJson(new JSONObject[]{
                            buildModelExtra(downloadError),
                            callback.getParamsJson(),
                            jSONObject}))
                    .setExtraParams(callback.getExtraParams())
                    .setPriority(i)
                    .setExtra(callback.getExtraObject())
                    .build();

            dispatch(payload);
        } catch (Exception e) {
            PackageUtils.reportThrowable(e);
        }
    }

    /**
     * With no event logger configured, every event is dropped silently. Payloads marked sync go to
     * onV3Event and all others to onEvent.
     */
    private void dispatch(Payload payload) {
        if (AdConfig.getEventLogger() == null) {
            return;
        }
        if (payload.isSync()) {
            AdConfig.getEventLogger().onV3Event(payload);
        } else {
            AdConfig.getEventLogger().onEvent(payload);
        }
    }

    /**
     * Same per-index scheme as InstanceHolder.decodeString, with different XOR constants. Every
     * call in this class routes here, not to the holder's copy.
     */
    private static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x33168));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x581162b8));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xec248379));
                    break;
                default:
                    builder.append((char) (~chars[i]));
                    break;
            }
        }
        return builder.toString();
    }

}
