/*
 * Sets up crash monitoring once per process and lets callers add parameters and a crash listener.
 * Every init overload ends in the six-argument version, which checks its arguments and swaps the
 * context for the application context. It returns early inside the crash upload process, and
 * otherwise sets up GlobalContext and CrashProcessor, optionally installs a crash callback and
 * records the flags in static fields. It then posts the database open, uploader setup and optional
 * reporter start to the main handler. Because the methods are synchronized and check the
 * initialized flag, only the first complete call has any effect.
 */
package com.umeng.download.pro;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/** @noinspection ALL*/
public final class AppMonitor {

    /**
     * Set only at the end of a full init, so a call that returned early in the crash upload
     * process leaves it false and a later call runs the checks again.
     */
    private static boolean initialized;

    /**
     * Becomes true when either enableCallback or enableCrash is true, even though a callback is
     * installed only for enableCallback.
     */
    private static boolean callbackEnabled;

    /**
     * Holds the reportEnablde value from the one init that completed.
     */
    private static boolean reportEnabled;

    /**
     * Also copied into GlobalContext settings, so both places hold the same debug value.
     */
    private static boolean debugMode;

    public static void addParams(Map<? extends String, ? extends String> params) {
        // A null or empty map is ignored; any other map goes to the event hub in GlobalContext.
        if (params != null && !params.isEmpty()) {
            GlobalContext.getEventHub().putParams(params);
        }
    }

    /**
     * @description 监听异常
     * @param context   上下文
     * @param provider    参数提供者
     * @param enableCallback    是否启用Crash回调
     * @param enableCrash   是否启用Crash
     * @param debugMode  是否开启debug
     * @param reportEnablde 是否启动上报
     */
    public static synchronized void init(
            Context context,
            ConfigProvider provider,
            boolean enableCallback,
            boolean enableCrash ,
            boolean debugMode,
            boolean reportEnablde) {
        // Repeat calls after a successful init return at once, and the class-level lock keeps two
        // threads from both getting past this check.
        if (initialized) {
            return;
        }
        // Context and provider are both required; a missing one throws IllegalArgumentException
        // whose message is built by decodeString.
        if (context == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        if (provider == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        // Anything other than an Application is swapped for its application context before the
        // singletons below are given it.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        // 当前进程为崩溃上报进程时不初始化
        if (ProcessMemoryInfo.isCrashUploadProcess(context)) {
            return;
        }

        // GlobalContext comes first because the settings used further down in this method are read
        // from it.
        GlobalContext.init(context, provider);

        CrashProcessor.init(context);

        // The CrashHandler singleton is fetched when either flag is set, but it gets a
        // DefaultCrashCallback only when enableCallback is true.
        if (enableCallback || enableCrash) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            if (enableCallback) {
                crashHandler.setCallback(new DefaultCrashCallback(context));
            }
            callbackEnabled = true;
        }

        AppMonitor.debugMode = debugMode;
        GlobalContext.getSettings().setDebug(debugMode);
        // initialized is set before the work below is posted, so a second init made while that
        // work is still queued returns at once.
        initialized = true;
        reportEnabled = reportEnablde;
        // Final copies are needed so the anonymous Runnable can capture them.
        final boolean upload = reportEnablde;
        final Context finalContext = context;

        // Runs later on the main handler after init has returned: the database opens before the
        // crash uploader starts, and the reporter starts only when reporting was enabled.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                DbManager.getInstance().open(finalContext);
                com.bytedance.tea.crash.upload.CrashUploader.init(finalContext);
                if (upload) {
                    ReporterHolder.getInstance(finalContext).start();
                }
            }
        });
    }

    /**
     * @description 监听异常
     * @param context   上下文
     * @param provider    参数提供者
     * @param enableCallback    crash回调
     * @param reportEnablde 是否启动上报
     */
    public static synchronized void init(Context context, ConfigProvider provider, boolean enableCallback,  boolean reportEnablde) {
        // Calls the five-argument overload with debugMode false, which in turn uses enableCallback
        // for both the callback and the crash switch.
        init(context, provider, enableCallback, false, reportEnablde);
    }

    /**
     * @description 添加Crash回调
     * @param callback
     */
    public static void addListener(CrashCallback2 callback) {
        // Gives the listener to the GlobalContext event hub through setConfig.
        GlobalContext.getEventHub().setConfig(callback);
    }

    /**
     * @description 监听异常
     * @param context   上下文
     * @param provider  参数提供者
     * @param enableCallback    crash回调，同时用于启用Crash
     * @param debugMode 是否开启debug
     * @param reportEnablde 是否启动上报
     */
    public static synchronized void init(Context context, ConfigProvider provider, boolean enableCallback, boolean debugMode, boolean reportEnablde) {
        // A single flag turns on both the callback and crash handling, with debug and reporting
        // passed through unchanged.
        init(context, provider, enableCallback, enableCallback, debugMode, reportEnablde);
    }

    /**
     * Turns each char by its index mod 4: indexes 0 to 2 are XORed with their own constant, cut to
     * 16 bits by the char cast, and index 3 is bitwise complemented; index 5, for example, uses
     * the second constant.
     */
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x284cc));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56af3e42));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x7a3822a2));
                    break;
                default:
                    builder.append((char) (~cs[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
