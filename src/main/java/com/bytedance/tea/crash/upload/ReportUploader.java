package com.bytedance.tea.crash.upload;

import android.text.TextUtils;

import com.umeng.download.pro.DbManager;
import com.umeng.download.pro.DebugLog;
import com.umeng.download.pro.TimestampedRecord;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The crash monitor's uploader: posts crash and ANR reports as JSON to the collection server, whose address is the
 * setting {@code adhost.crash.url}. DbManager keeps the key of each report sent, so that none is sent twice.
 */
public class ReportUploader {

    private static final ReportUploader INSTANCE = new ReportUploader();

    public static ReportUploader getInstance() {
        return INSTANCE;
    }

    /** Sends a crash report; one that can't be sent now is kept for CrashUploadService. */
    public void uploadCrash(JSONObject report) {
        if (!send(report)) {
            CrashUploader.keep(report);
        }
    }

    /** Sends an ANR report. */
    public void uploadAnr(JSONObject report) {
        send(report);
    }

    /** @return true when the server took the report, or took it before. */
    boolean send(JSONObject report) {
        byte[] body = report.toString().getBytes(StandardCharsets.UTF_8);
        String key = UUID.nameUUIDFromBytes(body).toString();
        if (DbManager.getInstance().hasRecord(key)) {
            return true;
        }
        String url = System.getProperty("adhost.crash.url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            DbManager.getInstance().insert(TimestampedRecord.create(key));
            return true;
        } catch (IOException e) {
            DebugLog.logWarning(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
