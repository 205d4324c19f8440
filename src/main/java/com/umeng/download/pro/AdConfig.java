package com.umeng.download.pro;

import android.content.Context;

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
}
