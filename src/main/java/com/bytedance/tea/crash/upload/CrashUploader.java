package com.bytedance.tea.crash.upload;

import android.content.Context;
import android.content.Intent;

import com.umeng.download.pro.EventType;
import com.umeng.download.pro.FileUtils;
import com.umeng.download.pro.GlobalContext;

import org.json.JSONObject;

import java.io.File;

/**
 * Keeps the crash reports that could not be sent when they happened, and has CrashUploadService send them: at once,
 * and again at each start while some are left.
 */
public final class CrashUploader {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
        String[] kept = getPendingDir(appContext).list();
        if (kept != null && kept.length > 0) {
            appContext.startService(new Intent(appContext, CrashUploadService.class));
        }
    }

    static File getPendingDir(Context context) {
        return new File(context.getFilesDir(), "crash_reports");
    }

    static void keep(JSONObject report) {
        Context ctx = context != null ? context : GlobalContext.getContext();
        if (ctx == null) {
            return;
        }
        FileUtils.writeJsonInfo(getPendingDir(ctx), System.currentTimeMillis() + ".json", EventType.CRASH.getName(), report, true);
        ctx.startService(new Intent(ctx, CrashUploadService.class));
    }
}
