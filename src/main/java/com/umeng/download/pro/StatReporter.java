/*
 * Turns download state into JSON records and hands them to callbacks. sendTaskStat has
 * buildTaskJson put together a task summary from app details, DownloadInfo fields and an optional
 * DownloadException, then gives it to the FileCheckListener. reportFailure builds a per-request
 * record from the URL, response status and IOException. A per-download setting gates that record
 * and picks whether the EventListener, the ReportListener or both receive it. Both methods wrap
 * their main work in catch-all blocks that drop or print errors instead of rethrowing.
 */
package com.umeng.download.pro;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.AppInfoProvider;

public class StatReporter {
    /**
     * The reported URL comes from the listener, not from info. A null result becomes an empty
     * object, so onResult is never passed null, and anything thrown while building or delivering
     * is silently dropped.
     */
    public static void sendTaskStat(FileCheckListener listener, DownloadInfo info, DownloadException exception, int errorCode) {
        if (listener == null) {
            return;
        }

        try {
            JSONObject jobj = buildTaskJson(listener.getUrl(), info, exception, errorCode);
            listener.onResult(jobj == null ? new JSONObject() : jobj);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes the app-level fields first, then DownloadInfo and exception fields only for non-null
     * arguments; booleans go in as 1 or 0 and enums as their ordinal. A JSONException returns the
     * partly filled object, while other exceptions propagate to sendTaskStat's catch and no
     * callback fires.
     */
    private static JSONObject buildTaskJson(String url, DownloadInfo info, DownloadException exception, int errorCode) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();

            AppInfoProvider appInfoProvider = DownloadManager.getAppInfoProvider();
            String pkg = "";
            String pkgSuffix = "";
            String appName = "";
            int versionCode = 0;

            // Without a provider the package, suffix and app name stay empty and the version code
            // stays 0.
            if (appInfoProvider != null) {
                pkg = appInfoProvider.getAppPackage();
                try {
                    // An all-digit package value gets its last two decimal digits as the suffix:
                    // 1234 gives "34", and 1205 gives "5", not "05". A value Long.valueOf cannot
                    // parse throws inside this try and leaves the suffix empty.
                    if (TextUtils.isDigitsOnly(pkg)) {
                        pkgSuffix = String.valueOf(Long.valueOf(pkg) % 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                appName = appInfoProvider.getAppName();
                versionCode = appInfoProvider.getAppVersionCode();
            }

            jobj.put(decodeText("").intern(), url);
            jobj.put(decodeText("").intern(), appName);
            jobj.put(decodeText("").intern(), pkg);
            jobj.put(decodeText("").intern(), pkgSuffix);
            jobj.put(decodeText("").intern(), versionCode);
            jobj.put(decodeText("").intern(), errorCode);

            if (info != null) {
                jobj.put(decodeText("").intern(), info.getId());
                jobj.put(decodeText("").intern(), info.getName());
                jobj.put(decodeText("").intern(), info.getUrl());
                jobj.put(decodeText("").intern(), info.getRealDownloadTime());
                jobj.put(decodeText("").intern(), info.getDownloadedBytes());
                jobj.put(decodeText("").intern(), info.getTotalBytes());
                jobj.put(decodeText("").intern(), info.getTempName());
                jobj.put(decodeText("").intern(), info.isResumable() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.isSuccessByCache() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.isBackUpUrlUsed() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getMd5());
                jobj.put(decodeText("").intern(), info.getChunkCount());
                jobj.put(decodeText("").intern(), info.isHttpsToHttpRetryUsed() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getRetryCount());
                jobj.put(decodeText("").intern(), info.getRetryCount());
                jobj.put(decodeText("").intern(), info.isNeedRetryDelay() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.isReuseFirstConnection() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.isFirstDownload() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getDownloadType().ordinal());
                jobj.put(decodeText("").intern(), info.isChunkDowngraded() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getReserveState().ordinal());
                jobj.put(decodeText("").intern(), info.getSubStatus().ordinal());
                jobj.put(decodeText("").intern(), info.isForce() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getUrl() != null ? info.getUrl() : "");
                jobj.put(decodeText("").intern(), info.getMd5() != null ? info.getMd5() : "");
                jobj.put(decodeText("").intern(), info.isSuccessByCache() ? 1 : 0);

                // The backup count and current index are added only when the backup list exists;
                // the candidate URLs are likewise added only when present, as their toString form.
                if (info.getBackUpUrls() != null) {
                    jobj.put(decodeText("").intern(), info.getBackUpUrls().size());
                    jobj.put(decodeText("").intern(), info.getCurBackUpUrlIndex());
                }

                if (info.getCandidateUrls() != null) {
                    jobj.put(decodeText("").intern(), info.getCandidateUrls().toString());
                }
            }

            if (exception != null) {
                jobj.put(decodeText("").intern(), exception.getErrorCode());
                jobj.put(decodeText("").intern(), exception.getErrorMessage());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * Records one request outcome; 2xx and 3xx responses skip the error mapping below but are
     * still reported.
     */
    public static void reportFailure(BaseResponse response, String url, long contentLength, String responseTime, int retryCount, IOException ioexception, DownloadInfo info) {
        if (info == null) {
            return;
        }

        // This one setting both switches reporting on and, at the end, picks the listeners; 0 or a
        // negative value stops here.
        SettingsProvider sp = SettingsProvider.get(info.getId());
        int flags = sp.getIntOrZero(decodeText("").intern());
        if (flags <= 0) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            int errorCode;
            String errorMessage = null;
            // A null response or a throwing getStatusCode both give -1, which falls into the
            // non-2xx/3xx branch.
            try {
                errorCode = response != null ? response.getStatusCode() : -1;
            } catch (Throwable e) {
                e.printStackTrace();
                errorCode = -1;
            }
            if (!(errorCode >= 200 && errorCode < 400)) {
                // On a retried download the report is dropped when the stored anti-hijack code is
                // also outside 200–399; for example, a retry count of 1 with an anti-hijack code
                // of 0 returns here.
                if (info.getRetryCount() != 0) {
                    int statusCode = info.getAntiHijackErrorCode();
                    if (statusCode < 200 || statusCode >= 400) {
                        return;
                    }
                }

                // Without an IOException the status code is reported with no message. With one,
                // 1049 marks no connectivity; otherwise the caught DownloadException from
                // rethrowAsDownloadException supplies the code and message.
                if (ioexception != null) {
                    if (!DownloadUtils2.isNetworkConnected(DownloadManager.getAppContext())) {
                        // no network connection
                        errorCode = 1049;
                    } else {
                        try {
                            DownloadUtils2.rethrowAsDownloadException((Throwable) ioexception, "");
                        } catch (DownloadException exception) {
                            errorCode = exception.getErrorCode();
                            errorMessage = exception.getErrorMessage();
                        }
                    }
                }
            }

            // Splits the URL into host, directory and file name; for example, path /a/b/f.apk with
            // last segment f.apk becomes /a/b/. If either part is empty, the full path is kept.
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();
            String fileName = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
                try {
                    path = path.substring(0, path.length() - fileName.length());
                } catch (Throwable ignored) {
                }
            }
            // The message is cut to a length read from settings, 500 by default. A JSONException
            // stops adding fields, but the partial object is still dispatched.
            JSONObject jobj = new JSONObject();
            try {
                jobj.put(decodeText("").intern(), sp.getStringOrEmpty(decodeText("").intern()));
                jobj.put(decodeText("").intern(), host);
                jobj.put(decodeText("").intern(), path);
                jobj.put(decodeText("").intern(), fileName);
                jobj.put(decodeText("").intern(), retryCount);
                jobj.put(decodeText("").intern(), responseTime);
                jobj.put(decodeText("").intern(), errorCode);
                if (errorMessage != null) {
                    jobj.put(decodeText("").intern(), DownloadUtils2.truncateString(errorMessage, sp.getInt(decodeText("").intern(), 500)));
                }
                jobj.put(decodeText("").intern(), contentLength);
                jobj.put(decodeText("").intern(), info.getDownloadedBytes());
                jobj.put(decodeText("").intern(), info.getChunkMode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 1: event listener only, 2: report listener only, 3: both
            if (flags == 1 || flags == 3) {
                EventListener eventListener = DownloadManager.getGlobalConfig();
                if (eventListener != null) {
                    eventListener.onEvent(decodeText("").intern(), jobj);
                }
            }

            // This is checked separately from the branch above, so a setting of 3 reaches both
            // listeners in turn; any other positive value, such as 4, builds the record but sends
            // it nowhere.
            if (flags == 2 || flags == 3) {
                ReportListener reporter = DownloadManager.getEventInterceptor();
                if (reporter != null) {
                    reporter.onReport(info, decodeText("").intern(), jobj);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeText(String s) {
        // Every JSON key, setting name and event name in this class passes through here; index mod
        // 4 picks one of three XOR constants or bitwise inversion.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x4e9a1));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59dee1a5));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xace4af85));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
