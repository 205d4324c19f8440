package com.bytedance.tea.crash.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.download.pro.DbManager;
import com.umeng.download.pro.FileUtils;
import com.umeng.download.pro.ReportData;

import java.io.File;

/** The upload process's service: sends the crash reports that CrashUploader kept, deletes each one sent, and stops. */
public class CrashUploadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DbManager.getInstance().open(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(() -> {
            File[] kept = CrashUploader.getPendingDir(this).listFiles();
            for (int i = 0; kept != null && i < kept.length; i++) {
                ReportData report = FileUtils.parseJsonInfo(kept[i].getPath());
                // a file that can't be read is dropped with the sent ones
                if (report == null || report.getData() == null || ReportUploader.getInstance().send(report.getData())) {
                    kept[i].delete();
                }
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
