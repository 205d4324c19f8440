package com.umeng.download.pro;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.AppInfoProvider;

public class StatReporter {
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

    private static JSONObject buildTaskJson(String url, DownloadInfo info, DownloadException exception, int errorCode) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();

            AppInfoProvider appInfoProvider = DownloadManager.i();
            String pkg = "";
            String pkgSuffix = "";
            String appName = "";
            int versionCode = 0;

            if (appInfoProvider != null) {
                pkg = appInfoProvider.b();
                try {
                    if (TextUtils.isDigitsOnly(pkg)) {
                        pkgSuffix = String.valueOf(Long.valueOf(pkg) % 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                appName = appInfoProvider.a();
                versionCode = appInfoProvider.c();
            }

            jobj.put(decodeText("").intern(), url);
            jobj.put(decodeText("").intern(), appName);
            jobj.put(decodeText("").intern(), pkg);
            jobj.put(decodeText("").intern(), pkgSuffix);
            jobj.put(decodeText("").intern(), versionCode);
            jobj.put(decodeText("").intern(), errorCode);

            if (info != null) {
                jobj.put(decodeText("").intern(), info.getDownloadId());
                jobj.put(decodeText("").intern(), info.getFileName());
                jobj.put(decodeText("").intern(), info.getUrl());
                jobj.put(decodeText("").intern(), info.getElapsedMillis());
                jobj.put(decodeText("").intern(), info.getDownloadedBytes());
                jobj.put(decodeText("").intern(), info.getTotalSize());
                jobj.put(decodeText("").intern(), info.getPathSuffix());
                jobj.put(decodeText("").intern(), info.isResumable() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.isUseTempFile() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.isHasFallback() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getReferrer());
                jobj.put(decodeText("").intern(), info.getSegmentCount());
                jobj.put(decodeText("").intern(), info.isSupportsRange() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getFirstSegmentSize());
                jobj.put(decodeText("").intern(), info.getRetryCount());
                jobj.put(decodeText("").intern(), info.isAutoUpdate() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.isAllowMobile() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.isNew() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getDownloadType().ordinal());
                jobj.put(decodeText("").intern(), info.isUsingSegments() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getReserveState().ordinal());
                jobj.put(decodeText("").intern(), info.getSubStatus().ordinal());
                jobj.put(decodeText("").intern(), info.isForceNewFile() ? 1 : 0);
                jobj.put(decodeText("").intern(), info.getRawUrl() != null ? info.getRawUrl() : "");
                jobj.put(decodeText("").intern(), info.getMd5() != null ? info.getMd5() : "");
                jobj.put(decodeText("").intern(), info.isFromCache() ? 1 : 0);

                if (info.getBackupUrls() != null) {
                    jobj.put(decodeText("").intern(), info.getBackupUrls().size());
                    jobj.put(decodeText("").intern(), info.getSegmentIndex());
                }

                if (info.getSegmentUrls() != null) {
                    jobj.put(decodeText("").intern(), info.getSegmentUrls().toString());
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

    public static void reportFailure(HttpConnection response, String url, long contentLength, String responseTime, int retryCount, IOException ioexception, DownloadInfo info) {
        if (info == null) {
            return;
        }

        SettingsProvider sp = SettingsProvider.get(info.getDownloadId());
        int flags = sp.getInt(decodeText("").intern());
        if (flags <= 0) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            int errorCode;
            String errorMessage = null;
            try {
                errorCode = response != null ? response.getResponseCode() : -1;
            } catch (Throwable e) {
                e.printStackTrace();
                errorCode = -1;
            }
            if (!(errorCode >= 200 && errorCode < 400)) {
                if (info.getRetryCount() != 0) {
                    int statusCode = info.getHttpStatusCode();
                    if (statusCode < 200 || statusCode >= 400) {
                        return;
                    }
                }

                if (ioexception != null) {
                    if (!DownloadUtils2.isNetworkConnected(DownloadManager.G())) {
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
            JSONObject jobj = new JSONObject();
            try {
                jobj.put(decodeText("").intern(), sp.getValue(decodeText("").intern()));
                jobj.put(decodeText("").intern(), host);
                jobj.put(decodeText("").intern(), path);
                jobj.put(decodeText("").intern(), fileName);
                jobj.put(decodeText("").intern(), retryCount);
                jobj.put(decodeText("").intern(), responseTime);
                jobj.put(decodeText("").intern(), errorCode);
                if (errorMessage != null) {
                    jobj.put(decodeText("").intern(), DownloadUtils2.truncateString(errorMessage, sp.optInt(decodeText("").intern(), 500)));
                }
                jobj.put(decodeText("").intern(), contentLength);
                jobj.put(decodeText("").intern(), info.getCurBytes());
                jobj.put(decodeText("").intern(), info.getChunkMode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 1: event listener only, 2: report listener only, 3: both
            if (flags == 1 || flags == 3) {
                EventListener eventListener = DownloadManager.I();
                if (eventListener != null) {
                    eventListener.onEvent(decodeText("").intern(), jobj);
                }
            }

            if (flags == 2 || flags == 3) {
                ReportListener reporter = DownloadManager.J();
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
