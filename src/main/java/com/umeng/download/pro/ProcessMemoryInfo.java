/*
 * Gathers process memory figures into nested JSON objects and works out facts about the current
 * process: its name, whether it is the main or crash upload process, and whether it is in the
 * foreground. It also reads two static fields by reflection from a class in the app's package and
 * polls for a process that is not responding. Results are kept in static fields: the process name,
 * the upload process suffix, the looked-up class and its two fields. As a result, most lookups do
 * their slow work only once per process and later calls return the cached value.
 */
package com.umeng.download.pro;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.tea.crash.upload.CrashUploadService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProcessMemoryInfo {
    /**
     * Filled by getProcessName from the running process list or, failing that, from
     * readProcCmdline; once it is non-empty it is returned with no new lookup.
     */
    private static String processName;
    /**
     * The tail of the upload service's process name from its last separator onward, or a decoded
     * fallback if that lookup throws.
     */
    private static String processSuffix;
    /**
     * Set by getBuildClass; lookupDone keeps a failed Class.forName from being tried again.
     */
    private static Class<?> buildClass;
    private static Field channelField;
    private static Field stringField;
    private static boolean lookupDone;

    // Start class memory info collector
    public static void collectInfo(Context context, JSONObject resultJson) {
        // Any Throwable is swallowed, so sections already written stay in resultJson and later
        // ones are left out.
        try {
            putDalvikMemory(resultJson);
            ActivityManager activityManager = (ActivityManager)context.getSystemService(decodeString("").intern());
            // A null manager skips only the available-memory section; putHeapMemory still runs and
            // then leaves out the memory class entries.
            if (activityManager != null) {
                putAvailableMemory(resultJson, activityManager);
            }
            putHeapMemory(resultJson, activityManager);
        } catch (Throwable t) {
        }
    }

    private static void putDalvikMemory(JSONObject resultJson) throws JSONException {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        JSONObject result = new JSONObject();
        // Entries wrapped in kbToBytes turn Debug.MemoryInfo kilobyte counts into bytes.
        result.put(decodeString("").intern(), kbToBytes(memInfo.dalvikPrivateDirty));
        result.put(decodeString("").intern(), kbToBytes(memInfo.dalvikPss));
        result.put(decodeString("").intern(), kbToBytes(memInfo.dalvikSharedDirty));
        result.put(decodeString("").intern(), kbToBytes(memInfo.nativePrivateDirty));
        result.put(decodeString("").intern(), kbToBytes(memInfo.nativePss));
        result.put(decodeString("").intern(), kbToBytes(memInfo.nativeSharedDirty));
        result.put(decodeString("").intern(), kbToBytes(memInfo.otherPrivateDirty));
        result.put(decodeString("").intern(), kbToBytes(memInfo.otherPss));
        result.put(decodeString("").intern(), memInfo.otherSharedDirty);
        result.put(decodeString("").intern(), MemoryStatsHelper.getPrivateClean(memInfo));
        result.put(decodeString("").intern(), memInfo.getTotalPrivateDirty());
        result.put(decodeString("").intern(), kbToBytes(memInfo.getTotalPss()));
        result.put(decodeString("").intern(), MemoryStatsHelper.getSharedClean(memInfo));
        result.put(decodeString("").intern(), kbToBytes(memInfo.getTotalSharedDirty()));
        result.put(decodeString("").intern(), kbToBytes(MemoryStatsHelper.getSwappablePss(memInfo)));
        resultJson.put(decodeString("").intern(),result);
    }

    /**
     * Negative counts become 0, and the cast to long comes before the multiply: 2,097,152 KB gives
     * 2,147,483,648 bytes, one more than int can hold.
     */
    private static long kbToBytes(int kb) {
        if (kb < 0) {
            return 0L;
        }
        return (long)kb * 1024L;
    }

    private static void putAvailableMemory(JSONObject resultJson, ActivityManager activityManager) throws JSONException {
        // Gathers availMem, lowMemory and threshold from ActivityManager.MemoryInfo, plus a total
        // taken from MemoryUtils.
        JSONObject resultJson_Av = new JSONObject();
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        resultJson_Av.put(decodeString("").intern(),memInfo.availMem);
        resultJson_Av.put(decodeString("").intern(),memInfo.lowMemory);
        resultJson_Av.put(decodeString("").intern(),memInfo.threshold);
        resultJson_Av.put(decodeString("").intern(),MemoryUtils.getTotalMemory(memInfo));
        resultJson.put(decodeString("").intern(),resultJson_Av);
    }

    private static void putHeapMemory(JSONObject resultJson, ActivityManager activityManager) throws JSONException {
        // Native heap figures come from Debug and Java heap figures from Runtime; the memory class
        // values need the manager and are skipped when it is null.
        JSONObject resultJson_Heap = new JSONObject();
        resultJson_Heap.put(decodeString("").intern(),Debug.getNativeHeapSize());
        resultJson_Heap.put(decodeString("").intern(),Debug.getNativeHeapAllocatedSize());
        resultJson_Heap.put(decodeString("").intern(),Debug.getNativeHeapFreeSize());
        Runtime runtime = Runtime.getRuntime();
        resultJson_Heap.put(decodeString("").intern(), runtime.maxMemory());
        resultJson_Heap.put(decodeString("").intern(), runtime.freeMemory());
        resultJson_Heap.put(decodeString("").intern(), runtime.totalMemory());
        if (activityManager != null) {
            resultJson_Heap.put(decodeString("").intern(),activityManager.getMemoryClass());
            resultJson_Heap.put(decodeString("").intern(),activityManager.getLargeMemoryClass());
        }
        resultJson.put(decodeString("").intern(),resultJson_Heap);
    }
    // End class memory info collector

    public static boolean isMainProcess(Context context) {
        String procName = getProcessName(context);
        // A name containing the decoded marker is never main, even if it would also match the
        // package name; this check comes first for that reason.
        if (procName != null && procName.contains(decodeString("").intern())) {
            return false;
        } else if (procName != null && procName.equals(context.getPackageName())) {
            return true;
        } else if (procName != null && procName.equals(context.getApplicationInfo().processName)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getReflectedInt(Context context) {
        // The field is looked up once and cached; if it is missing the lookup is retried on the
        // next call because the field stays null.
        Class<?> clazz = getBuildClass(context);
        if (stringField == null && clazz != null) {
            try {
                stringField = clazz.getDeclaredField(decodeString("").intern());
            } catch (NoSuchFieldException ignored) {
            }
        }
        if (stringField != null) {
            try {
                // A missing class or field, a failed read or a non-Integer value
                // (ClassCastException is caught as a Throwable) all give -1.
                return (Integer) stringField.get(null);
            } catch (Throwable err) {
                return -1;
            }
        }
        return -1;
    }

    public static String getReflectedString(Context context) {
        Class<?> clazz = getBuildClass(context);
        if (channelField == null && clazz != null) {
            try {
                channelField = clazz.getDeclaredField(decodeString("").intern());
            } catch (NoSuchFieldException ignored) {
            }
        }
        if (channelField != null) {
            try {
                // Works like getReflectedInt with its own cached field, but returns an empty
                // string when anything fails.
                return (String) channelField.get(null);
            } catch (Throwable err) {
                return "";
            }
        }
        return "";
    }

    private static Class<?> getBuildClass(Context context) {
        // The class name is the package name plus a decoded suffix; lookupDone makes sure the
        // lookup is tried once even when the class is missing.
        if (buildClass == null && !lookupDone) {
            try {
                buildClass = Class.forName(context.getPackageName() + decodeString("").intern());
            } catch (ClassNotFoundException ignored) {
            }
            lookupDone = true;
        }
        return buildClass;
    }

    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(decodeString("").intern());
            if (activityManager == null) {
                return false;
            }
            // On API 21 and up, the result depends only on the first running process whose
            // importance is 100: the method returns whether that entry's first package is ours,
            // and no later entries are checked.
            if (Build.VERSION.SDK_INT >= 21) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses;
                ActivityManager.RunningAppProcessInfo processInfo;
                appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
                        processInfo = appProcessInfo;
                        if (processInfo.importance == 100) {
                            return packageName.equals(processInfo.pkgList[0]);
                        }
                    }
                }
            } else {
                // Below API 21, only the top activity of the most recent task is compared with our
                // package.
                List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
                if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
                    ComponentName componentName = runningTaskInfo.get(0).topActivity;
                    if (componentName != null && packageName.equals(componentName.getPackageName())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable t) {
        }
        return false;
    }

    public static String getProcessName(Context context) {
        String processName = ProcessMemoryInfo.processName;
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        try {
            // Matches our pid in the running process list; a null list throws inside the loop, and
            // that error is logged before the fallback below.
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(decodeString("").intern());
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                    if (appProcess.pid == pid) {
                        ProcessMemoryInfo.processName = appProcess.processName;
                        return ProcessMemoryInfo.processName;
                    }
                }
            }
        } catch (Throwable err) {
            DebugLog.logWarning(err);
        }
        // If readProcCmdline returns null, the cache stays null, so the next call tries the whole
        // lookup again while this one returns an empty string.
        ProcessMemoryInfo.processName = readProcCmdline();
        if (ProcessMemoryInfo.processName == null) {
            return "";
        } else {
            return ProcessMemoryInfo.processName;
        }
    }

    private static String readProcCmdline() {
        BufferedReader cmdlineReader = null;
        try {
            String targetFile = decodeString("").intern() + android.os.Process.myPid() + decodeString("").intern();
            cmdlineReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(targetFile), decodeString("").intern()));
            StringBuilder builder = new StringBuilder();
            int ch;
            // The loop stops at end of file (-1) or at the first NUL (0), so only the first
            // NUL-terminated entry is kept.
            while((ch = cmdlineReader.read()) > 0) {
                builder.append((char)ch);
            }
            String procName = builder.toString();
            return procName;
        } catch (Throwable err) {
            return null;
        } finally {
            // The reader is closed on every path, including when the file fails to open and the
            // reader is still null.
            DownloadUtils2.closeQuietly(cmdlineReader);
        }
    }

    public static boolean isCrashUploadProcess(Context ctx) {
        String procName = getProcessName(ctx);
        if (processSuffix == null) {
            try {
                // If the service's process name is null, or the decoded separator is not in it
                // (lastIndexOf gives -1 and substring(-1) throws), the catch block sets the
                // decoded fallback.
                processSuffix = ctx.getPackageManager()
                        .getServiceInfo(new ComponentName(ctx, CrashUploadService.class), 65536).processName;
                processSuffix = processSuffix.substring(processSuffix.lastIndexOf(decodeString("").intern()));
            } catch (Throwable tr) {
                tr.printStackTrace();
                processSuffix = decodeString("").intern();
            }
        }
        // Compares only the end of the current process name, so any process whose name ends with
        // the suffix counts.
        return procName != null && procName.endsWith(processSuffix);
    }

    // Polls every 200 ms, up to retryCount times, for a process that is not responding
    public static ActivityManager.ProcessErrorStateInfo waitForErrorState(Context context, int retryCount) {
        ActivityManager am = (ActivityManager) context.getSystemService(decodeString("").intern());
        if (am == null) {
            return null;
        }

        // Each pass sleeps 200 ms before checking, so a retryCount of 10 blocks the calling thread
        // for about 2 seconds at most, and a retryCount of 0 or less returns null without
        // sleeping.
        for (int i = 0; i < retryCount; ++i) {
            SystemClock.sleep(200L);

            final List<ActivityManager.ProcessErrorStateInfo> processes;
            if ((processes = am.getProcessesInErrorState()) != null) {
                for (final ActivityManager.ProcessErrorStateInfo p : processes) {
                    // Entries in other error states, such as crashes, are skipped; the first
                    // not-responding entry is returned.
                    if (p.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        continue;
                    }
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same index-mod-4 scheme as decodeString in AppMonitor, but with its own constants.
     */
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char)(cs[i] ^ 0x5b5d1));
                    break;
                case 1:
                    builder.append((char)(cs[i] ^ 0x5a2699a5));
                    break;
                case 2:
                    builder.append((char)(cs[i] ^ 0x728801d));
                    break;
                default:
                    builder.append((char)(~cs[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
