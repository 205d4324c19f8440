package com.umeng.download.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ss.android.downloadlib.guide.install.InstallHijackDialog;

import java.lang.ref.WeakReference;

import com.umeng.umzid.pro.DownloadLogger;

import org.json.JSONObject;

/**
 * The download layer's globals: the app context and the host's settings, which the layer reads as JSON.
 * DownloadFacade and DownloadTaskConfigurer fill them.
 */
public final class AdConfig {

    private static Context context;
    private static ConfigSupplier settings;
    private static EventMonitor eventMonitor = (info, error, code) -> { };
    private static UpdateConfig updateConfig;
    private static UiProvider uiFactory = new DialogToastProvider();
    private static DownloadLogger logger;
    private static AdPermissionChecker permissionChecker = new PermissionRequester();
    private static String name;
    private static ClientInfo appInfo;
    private static PermissionGate permissionGate;
    private static NetworkClient networkClient;
    private static StatusListener statusListener;
    private static EventLogger eventLogger;
    private static AppOpenHandler appOpenHandler;

    private static WeakReference<Activity> activity;

    /** The install guide's UI: it shows the guide over an activity, and takes it away. */
    public interface InstallGuideUi {
        void show(Activity activity, int downloadId, String appName, Drawable appIcon, String subtitle, long countdownMillis,
                  InstallGuideCallback next);

        void dismiss();
    }

    private static InstallGuideUi installGuideUi = new InstallGuideUi() {
        private Dialog dialog;

        @Override
        public void show(Activity activity, int downloadId, String appName, Drawable appIcon, String subtitle,
                         long countdownMillis, InstallGuideCallback next) {
            dialog = new InstallHijackDialog(activity, downloadId, appName, appIcon, subtitle, countdownMillis, next);
            dialog.show();
        }

        @Override
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    /** The host's answer to whether its debug mode is on. */
    public interface DebugConfig {
        boolean isDebugMode();
    }

    /** The host's hooks around a download that is short of space. */
    public interface SpaceHandler {
        void beforeClean();

        void onSpaceInsufficient(int downloadId, String url, long requiredBytes);
    }

    /** The host's own handling of the space wait of a download. */
    public interface DownloadDelegate {
        void setStartTime(long startTime);

        boolean handleWait(int flag, String key, long freeSpace);

        void reset();
    }

    /** The host's chance to take over an action on a download (true when it did). */
    public interface ActionInterceptor {
        boolean intercept();
    }

    /** The host's handling of a download action that no listener of the ad took. */
    public interface ActionHandler {
        void onDownloadAction(Context context, DownloadError model, DownloadCallback state, ActionCallback config);
    }

    /** The host's switch for launching apps through their link. */
    public interface LaunchPolicy {
        boolean isEnabled();
    }

    public static void init(Context appContext) {
        setContext(appContext);
    }

    public static void setContext(Context appContext) {
        if (appContext != null) {
            context = appContext.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setSettings(ConfigSupplier supplier) {
        settings = supplier;
    }

    /** @return the host's monitor, or one that drops what it hears when the host gives none. */
    public static EventMonitor getEventMonitor() {
        return eventMonitor;
    }

    /** @return the host's rules for installed apps, or null: none are given in this build. */
    public static UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public static void setUiFactory(UiProvider factory) {
        uiFactory = factory;
    }

    /** @return the host's UI for messages and dialogs, DialogToastProvider unless the host gives its own */
    public static UiProvider getDialogFactory() {
        return uiFactory;
    }

    /** @return the host's log, or null: none is given in this build */
    public static DownloadLogger getLogger() {
        return logger;
    }

    /** @return the host's settings, empty when it gives none. */
    public static JSONObject getSettings() {
        JSONObject json = settings == null ? null : settings.getConfig();
        return json == null ? new JSONObject() : json;
    }

    /** @return the host's runtime permission handling, PermissionRequester unless the host gives its own */
    public static AdPermissionChecker getPermissionChecker() {
        return permissionChecker;
    }

    public static void setPermissionChecker(AdPermissionChecker checker) {
        permissionChecker = checker;
    }

    public static void setName(String hostName) {
        name = hostName;
    }

    /** @return the name that the host gave the layer */
    public static String getProcessName() {
        return name;
    }

    public static void setAppInfo(ClientInfo info) {
        appInfo = info;
    }

    public static void setPermissionGate(PermissionGate gate) {
        permissionGate = gate;
    }

    /** @return the host app's ids with the ad servers */
    public static ClientInfo getAppInfo() {
        return appInfo;
    }

    public static void setNetworkClient(NetworkClient client) {
        networkClient = client;
    }

    /** @return the host's HTTP client, or null: the layer's reports are then not sent */
    public static NetworkClient getNetworkClient() {
        return networkClient;
    }

    public static void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public static void setEventLogger(EventLogger logger) {
        eventLogger = logger;
    }

    /** @return the host's event sink, or null: events are then dropped */
    public static EventLogger getEventLogger() {
        return eventLogger;
    }

    public static void setAppOpenHandler(AppOpenHandler handler) {
        appOpenHandler = handler;
    }

    public static AppOpenHandler getAppOpenHandler() {
        return appOpenHandler;
    }

    /** @return the host's check of finished downloads, or null: none is given in this build */
    public static SettingsChecker getSettingsChecker() {
        return null;
    }

    /** @return the host's debug switch, or null: none is given in this build */
    public static DebugConfig getDebugConfig() {
        return null;
    }

    /** @return the host's cache cleanup, or null: none is given in this build */
    public static CleanHook getCleanHook() {
        return null;
    }

    /** @return the host's hooks for downloads short of space, or null: none is given in this build */
    public static SpaceHandler getSpaceHandler() {
        return null;
    }

    /** @return the host's handling of space waits, or null: none is given in this build */
    public static DownloadDelegate getDelegate() {
        return null;
    }

    /** @return the host's count of space retries, or null: none is given in this build */
    public static RetryCounter getRetryCounter() {
        return null;
    }

    /** @return the host's action interceptor, or null: none is given in this build */
    public static ActionInterceptor getActionInterceptor() {
        return null;
    }

    /** @return the host's launch switch, or null: none is given in this build */
    public static LaunchPolicy getLaunchPolicy() {
        return null;
    }

    /** @return the host's condition for delayed reports, or null: none is given in this build */
    public static ConditionChecker getConditionChecker() {
        return null;
    }

    /** The delegate activity that is in front, for the layer's dialogs. */
    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    /** @return the install guide's UI, InstallHijackDialog unless the host gives its own */
    public static InstallGuideUi getInstallGuideUi() {
        return installGuideUi;
    }

    /** @return the host's callback for the reserve-on-Wi-Fi dialog, or null: none is given in this build */
    public static DialogCallback getWifiDialogCallback() {
        return null;
    }

    /**
     * @return the handling of a user's action on an ad's download that no listener of the ad took: it tells the
     * user through the host's UI with the title of the ad's app, when the model has one
     */
    public static ActionHandler getActionHandler() {
        return (context, model, state, config) -> {
            if (!TextUtils.isEmpty(model.getTitle())) getDialogFactory().showToast(1, context, model, model.getTitle(), null, 0);
        };
    }

    private static JSONObject installPrompt() {
        JSONObject prompt = getSettings().optJSONObject("install_prompt");
        return prompt == null ? new JSONObject() : prompt;
    }

    /** @return true when the settings' install_prompt turns the reminder of uninstalled APKs off */
    public static boolean isInstallPromptDisabled() {
        return installPrompt().optInt("disabled", 0) == 1;
    }

    /** @return true when the settings' install_prompt shows the reminder even when it is turned off */
    public static boolean isForceEnabled() {
        return installPrompt().optInt("force", 0) == 1;
    }

    /** @return true when the settings' install_prompt schedules reminders for finished APKs */
    public static boolean isInstallPromptEnabled() {
        return installPrompt().optInt("enable", 0) == 1;
    }

    /** @return how long after the download the reminder comes, in ms */
    public static long getInstallPromptDelay() {
        return installPrompt().optLong("delay_ms", 0);
    }

    /** @return the least time between two reminders, in ms */
    public static long getInstallPromptInterval() {
        return installPrompt().optLong("interval_ms", 0);
    }
}
