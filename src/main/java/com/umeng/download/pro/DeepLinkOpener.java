/*
 * Opens app deep links and starts download tasks for ad entries, as a lazily created singleton
 * that hands the work to a DownloadFacade built from AdConfig's context. Entries and sessions
 * cached in RecordCache by id decide the path taken. showDeepLinkDialog re-launches any id already
 * cached instead of showing a dialog. handleUri tries a download handler first, then an app
 * launch, and on a successful launch caches a new SessionInfo2 under the entry's id, so later
 * calls for that id find it. Settings read from AdConfig can skip the dialog or turn link handling
 * off. When a caller passes null callbacks, the static helpers at the end build the defaults.
 */
package com.umeng.download.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkOpener implements AppConfig {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference before construction has finished.
     */
    private static volatile DeepLinkOpener instance;
    private DownloadFacade launcher;
    private static String TAG = "";


    private DeepLinkOpener() {
        // Runs once, on the first getInstance call, so AdConfig must already hold a context by
        // then.
        launcher = DownloadFacade.getInstance(AdConfig.getContext());
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static DeepLinkOpener getInstance() {
        if (instance == null) {
            synchronized (DeepLinkOpener.class) {
                if (instance == null) {
                    instance = new DeepLinkOpener();
                }
            }
        }
        return instance;
    }

    public boolean hasRecord(long id) {
        // True if the cache holds an entry or a session for the id; showDeepLinkDialog uses it to
        // skip the dialog.
        return RecordCache.getInstance().getEntry(id) != null || RecordCache.getInstance().getMessage(id) != null;
    }

    public void reportLaunch(long id) {
        DownloadError model = RecordCache.getInstance().getEntry(id);
        SessionInfo2 session = RecordCache.getInstance().getMessage(id);
        // When only a session exists, its event record stands in for the entry, so a download URL
        // is still available.
        if (model == null && session != null) {
            model = session.buildEventRecord();
        }
        if (model == null) {
            return;
        }
        // With no session the task gets default callbacks. Otherwise it keeps the session's
        // provider, region, new-user flag and session config, with reporting off. Both branches
        // pass mode 2.
        if (session == null) {
            launcher.startTask(model.getDownloadUrl(), id, 2, defaultParams(), defaultConfig());
        } else {
            ActionCallback eventConfig = new DefaultActionCallback.Builder()
                    .setProvider(session.getProvider())
                    .setRegion(session.getRegion())
                    .setNewUser(session.isNewUser())
                    .setReportEnabled(false)
                    .setClickLabel(unscramble("").intern())
                    .setStartLabel(unscramble("").intern())
                    .setPauseLabel(unscramble("").intern())
                    .setContinueLabel(unscramble("").intern())
                    .setOpenLabel(unscramble("").intern())
                    .build();
            launcher.startTask(model.getDownloadUrl(), id, 2, eventConfig, session.buildSessionConfig());
        }
    }

    /**
     * Returns a dialog only when one is shown. It returns null when the id is already cached (the
     * launch is reported instead), when the context is null or the URL is empty, or when a skip
     * condition holds (the task is started directly).
     */
    @Override
    public Dialog showDeepLinkDialog(final Context context, String dontShowAgain, boolean hasShow, final DownloadError model, final ActionCallback actionCallback, DownloadCallback configCallback, DownloadParams reportParams, int depthVersion) {
        // model is dereferenced here before any null check, so callers must pass a non-null model.
        if (hasRecord(model.getId())) {
            reportLaunch(model.getId());
            return null;
        }
        if (context == null || TextUtils.isEmpty(model.getDownloadUrl())) {
            return null;
        }

        // Runs before the skip check, so the download starts whether or not the dialog appears.
        launcher.startDownload(context, depthVersion, reportParams, model);
        // Both listeners below capture these final merged callbacks, so every button path uses the
        // same pair.
        final ActionCallback mergedAction = PackageUtils.firstNonNull(actionCallback, defaultParams());
        final DownloadCallback mergedDownload = PackageUtils.firstNonNull(configCallback, defaultConfig());

        // optInt defaults to 0, so a missing key counts as not set; only exactly 1 skips the
        // dialog.
        boolean cooldown = AdConfig.getSettings().optInt(unscramble("").intern(), 0) == 1;
        // If either the caller says the dialog was already shown or the setting is 1, the task
        // starts with no dialog.
        if (hasShow | cooldown) {
            launcher.startTask(model.getDownloadUrl(), model.getId(), 2, mergedAction, mergedDownload);
            return null;
        }
        com.umeng.umzid.pro.LogUtils.logDebug(TAG, unscramble("").intern() + model.getDownloadUrl(), null);
        Dialog dialog = AdConfig.getDialogFactory().createDialog(
                new DialogConfig.Builder(context)
                        .setTitle(model.getTitle())
                        .setMessage(unscramble("").intern())
                        .setPositiveText(unscramble("").intern())
                        .setNegativeText(unscramble("").intern())
                        .setListener(new DialogConfig.DialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // Starts the same task as the skip path, reports, and then
                                // dismisses. onCancel below only reports, because the dialog is
                                // already closing.
                                launcher.startTask(model.getDownloadUrl(), model.getId(), 2, mergedAction, mergedDownload);
                                DownloadEventReporter.getInstance().reportModelEvent(unscramble("").intern(), model, mergedAction);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                DownloadEventReporter.getInstance().reportModelEvent(unscramble("").intern(), model, mergedAction);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                DownloadEventReporter.getInstance().reportModelEvent(unscramble("").intern(), model, mergedAction);
                                dialog.dismiss();
                            }

                            // Decodes an obfuscated string literal.
                            private static String unscramble(String data) {
                                StringBuilder buffer = new StringBuilder();
                                char[] chars = data.toCharArray();
                                for (int idx = 0; idx < chars.length; idx++) {
                                    char ch = chars[idx];
                                    switch (idx % 4) {
                                        case 0:
                                            ch ^= 0x1d75a;
                                            buffer.append(ch);
                                            break;
                                        case 1:
                                            ch ^= 0x5674b0e7;
                                            buffer.append(ch);
                                            break;
                                        case 2:
                                            ch ^= 0xa8a9ed60;
                                            buffer.append(ch);
                                            break;
                                        default:
                                            ch = (char) ~ch;
                                            buffer.append(ch);
                                            break;
                                    }
                                }
                                return buffer.toString();
                            }
                        })
                        .setStyle(0)
                        .build());
        // This event is reported only on the dialog path, after the dialog is built.
        DownloadEventReporter.getInstance().reportModelEvent(unscramble("").intern(), model, mergedAction);
        return dialog;
    }

    /**
     * Prefers a cached session (using its event record) over a cached entry, and returns whether
     * either existed; nothing is started when the cache has neither.
     */
    @Override
    public boolean showExisting(Context context, long id, String dontShowAgain, DownloadParams reportParams, int depthVersion) {
        SessionInfo2 sess = RecordCache.getInstance().getMessage(id);
        if (sess != null) {
            launcher.startDownload(context, depthVersion, reportParams, sess.buildEventRecord());
            return true;
        }
        DownloadError err = RecordCache.getInstance().getEntry(id);
        if (err != null) {
            launcher.startDownload(context, depthVersion, reportParams, err);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleUri(Context context, Uri deepLinkUri, DownloadError model, ActionCallback actionCallback, DownloadCallback configCallback) {
        // Unsupported schemes return false at once, leaving the link to the caller.
        if (!DeepLinkParser.isSupportedScheme(deepLinkUri)) {
            return false;
        }
        // optInt without a default yields 0 for a missing key, so only a stored 1 disables
        // handling.
        boolean nap = AdConfig.getSettings().optInt(unscramble("").intern()) == 1;
        if (nap) {
            return false;
        }
        // A null context falls back to the context held by AdConfig.
        Context ctx = context == null ? AdConfig.getContext() : context;
        String appId = DeepLinkParser.extractQueryParam(deepLinkUri);

        if (model == null) {
            // With no model there is nothing to cache or report, so only the launch is tried; a
            // width of 5 counts as success, the same test used further down.
            return AppLinkOpener.launchApp(ctx, appId).getWidth() == 5;
        }

        // The config is chosen in this order. A caller config is kept but forced to mode 2. A
        // mutable entry with an empty URL stores this link as its deep link URL and gets
        // buildConfig(true), which is mode 2. A URL with the checked prefix also gets mode 2.
        // Anything else gets the default, mode 0.
        if (configCallback != null) {
            configCallback.setDownloadMode(2);
        } else if (model instanceof MutableDownloadError && TextUtils.isEmpty(model.getDownloadUrl())) {
            ((MutableDownloadError) model).setDeepLinkUrl(deepLinkUri.toString());
            configCallback = buildConfig(true);
        } else if (model.getDownloadUrl() != null && model.getDownloadUrl().startsWith(unscramble("").intern())) {
            configCallback = buildConfig(true);
        } else {
            configCallback = defaultConfig();
        }

        // The snapshot bundles the id, the model and both callbacks; the handler and the event
        // reports below all read from it.
        RecordCache.RecordSnapshot holder = new RecordCache.RecordSnapshot(model.getId(), model,
                PackageUtils.firstNonNull(actionCallback, defaultParams()), configCallback);
        if (!TextUtils.isEmpty(appId) && model instanceof MutableDownloadError) {
            ((MutableDownloadError) model).setAppId(appId);
        }
        // These checks short-circuit: the handler runs only for a ready model with the setting
        // equal to 1, since getIntOrZero treats a missing key as 0. A true result ends the call
        // before any launch attempt.
        if (PackageUtils.isDownloadReady(model)
                && SettingsProvider.getDefault().getIntOrZero(unscramble("").intern()) == 1
                && DownloadTaskHandler.processRequest(holder)) {
            return true;
        }

        // Reported before the launch attempt, so it is sent whatever the outcome.
        DownloadEventReporter.getInstance().reportModelEvent(unscramble("").intern(), model, holder.config);
        Range probe = AppLinkOpener.launchApp(ctx, appId);
        // The payload carries the link string. A failing put is only printed, so the report still
        // goes out.
        JSONObject payload = new JSONObject();
        try {
            payload.put(unscramble("").intern(), deepLinkUri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On success the code reports, notifies the open handler, and caches a session with
        // sequence 2, the current time and retry count 4. hasRecord(id) is then true, and
        // reportLaunch and showExisting can find the session.
        if (probe.getWidth() == 5) {
            DownloadEventReporter.getInstance().reportSnapshotEventWithExtra(unscramble("").intern(), payload, holder);
            AdConfig.getAppOpenHandler().onAppOpened(ctx, holder.entry, holder.state, holder.config, holder.entry.getExtra());
            SessionInfo2 rec = new SessionInfo2(holder.entry, holder.config, holder.state);
            if (!TextUtils.isEmpty(appId)) {
                rec.setAppVersion(appId);
            }
            rec.setSequence(2);
            rec.setLaunchTime(System.currentTimeMillis());
            rec.setRetryCount(4);
            RecordCache.getInstance().putMessage(rec);
            return true;
        } else {
            // On failure the probe's height is added to the payload before reporting, and the
            // method returns false.
            try {
                payload.put(unscramble("").intern(), probe.getHeight());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DownloadEventReporter.getInstance().reportSnapshotEventWithExtra(unscramble("").intern(), payload, holder);
            return false;
        }
    }

    /**
     * Same as buildConfig(false): mode 0, without the auto-start mode.
     */
    public static DownloadCallback defaultConfig() {
        return buildConfig(false);
    }

    /**
     * Builds a new instance on every call. General reporting is off but click reporting is on,
     * download scene 1, not a new user.
     */
    public static ActionCallback defaultParams() {
        return new DefaultActionCallback.Builder()
                .setProvider(unscramble("").intern())
                .setRefer(unscramble("").intern())
                .setClickLabel(unscramble("").intern())
                .setStartLabel(unscramble("").intern())
                .setPauseLabel(unscramble("").intern())
                .setContinueLabel(unscramble("").intern())
                .setInstallLabel(unscramble("").intern())
                .setOpenLabel(unscramble("").intern())
                .setDownloadScene(1)
                .setReportEnabled(false)
                .setReportClick(true)
                .setNewUser(false)
                .build();
    }

    /**
     * Every config shares link mode 0, auto-open, no confirmation and no Wi-Fi restriction;
     * autoStart only picks download mode 2 (true) or 0 (false).
     */
    public static DownloadCallback buildConfig(boolean autoStart) {
        DefaultDownloadCallback.Builder builder = new DefaultDownloadCallback.Builder().setLinkMode(0).setAutoOpen(true).setNeedConfirm(false).setWifiOnly(false);
        if (autoStart) {
            builder.setDownloadMode(2);
        } else {
            builder.setDownloadMode(0);
        }
        return builder.build();
    }


    // Decodes an obfuscated string literal.
    private static String unscramble(String data) {
        // Maps each char by its position modulo 4. The first three positions are XORed with a
        // constant and the fourth is bit-inverted; because char is 16 bits, the compound XOR keeps
        // only each constant's low 16 bits. The output has the same length as the input.
        StringBuilder buffer = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            char ch = chars[idx];
            switch (idx % 4) {
                case 0:
                    ch ^= 0x4c10c;
                    buffer.append(ch);
                    break;
                case 1:
                    ch ^= 0x59d0bb40;
                    buffer.append(ch);
                    break;
                case 2:
                    ch ^= 0x7993e390;
                    buffer.append(ch);
                    break;
                default:
                    ch = (char) ~ch;
                    buffer.append(ch);
                    break;
            }
        }
        return buffer.toString();
    }
}
