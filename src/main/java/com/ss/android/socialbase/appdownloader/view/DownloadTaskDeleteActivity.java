/*
 * Shows a yes/no dialog for the download whose id comes in the launching intent. Confirming clears
 * that task's data through DownloadManager2. Each of the three ways out of the dialog (confirm,
 * cancel button, cancel by back or outside touch) finishes the activity.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.adhost.R;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;

/**
 * Asks whether to delete the download that a notification's delete action names, and deletes it with its file.
 */
public class DownloadTaskDeleteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent has no such extra, the id is 0, and that 0 is passed on to clearTaskData
        // unchanged.
        final int downloadId = getIntent().getIntExtra(DownloadHandlerService.EXTRA_DOWNLOAD_ID, 0);
        new AlertDialog.Builder(this)
                .setMessage(R.string.download_delete_message)
                .setPositiveButton(R.string.download_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity itself is the context handed to DownloadManager2. finish
                        // runs only after clearTaskData returns.
                        DownloadManager2.getInstance(DownloadTaskDeleteActivity.this).clearTaskData(downloadId);
                        finish();
                    }
                })
                .setNegativeButton(R.string.download_delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside cancels the dialog without any button click.
                        // Finishing here as well keeps the activity from staying open after its
                        // dialog is gone.
                        finish();
                    }
                })
                .show();
    }
}
