package com.ss.android.downloadlib.activity;

import com.umeng.download.pro.AdConfig;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.umeng.download.pro.np;
import com.umeng.download.pro.DialogConfig;
import com.umeng.download.pro.om;
import com.umeng.download.pro.ou;
import com.umeng.download.pro.oz;
import com.umeng.download.pro.pq;
import com.umeng.download.pro.ps;
import com.umeng.download.pro.pu;
import com.umeng.download.pro.qf;
import com.umeng.download.pro.qn;
import com.umeng.download.pro.PackageUtils;
import com.umeng.download.pro.DownloadInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TTDelegateActivity extends Activity {

    protected Intent pendingIntent = null;

    private void showDownloadDialog(long downloadId) {
        final om message = oz.a().d(downloadId);
        if (message == null) {
            PackageUtils.reportCurrentStack();
            PackageUtils.finishActivity(this);
            return;
        }
        AdConfig.getDialogFactory().createDialog(new DialogConfig.Builder(this)
                .setTitle(decryptString("").intern())
                .setMessage(String.format(decryptString("").intern(),
                        TextUtils.isEmpty(message.C()) ? decryptString("").intern() : message.C()))
                .setPositiveText(decryptString("").intern())
                .setNegativeText(decryptString("").intern())
                .setCancelable(false)
                .setIcon(PackageUtils.getInstalledAppIcon(this, message.m()))
                .setListener(new DialogConfig.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialogInterface) {
                        pu.b(message);
                        dialogInterface.dismiss();
                        PackageUtils.finishActivity(TTDelegateActivity.this);
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                        qf.a().a(decryptEventName("").intern(), message);
                        dialogInterface.dismiss();
                        PackageUtils.finishActivity(TTDelegateActivity.this);
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        PackageUtils.finishActivity(TTDelegateActivity.this);
                    }

                    private static String decryptEventName(String value) {
                        StringBuilder decrypted = new StringBuilder();
                        char[] chars = value.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    decrypted.append((char) (chars[i] ^ 0x40557));
                                    break;
                                case 1:
                                    decrypted.append((char) (chars[i] ^ 0x58634046));
                                    break;
                                case 2:
                                    decrypted.append((char) (chars[i] ^ 0x50fbeb7e));
                                    break;
                                default:
                                    decrypted.append((char) (~chars[i]));
                                    break;
                            }
                        }
                        return decrypted.toString();
                    }
                })
                .setStyle(2)
                .build()

        );
        qf.a().a(decryptString("").intern(), message);
    }

    protected void handleIntent() {
        if (pendingIntent != null) {
            int action = pendingIntent.getIntExtra(decryptString("").intern(), 0);
            switch (action) {
                case 1:
                    requestPermissions(pendingIntent.getStringExtra(decryptString("").intern()),
                            pendingIntent.getStringArrayExtra(decryptString("").intern())
                    );
                    break;
                case 2:
                    openUrl(pendingIntent.getStringExtra(decryptString("").intern()));
                    break;
                case 4:
                    showDownloadDialog(pendingIntent.getLongExtra(decryptString("").intern(), 0));
                    break;
                case 5:
                    showDownloadResult(pendingIntent.getLongExtra(decryptString("").intern(), 0));
                    break;
                default:
                    PackageUtils.finishActivity(this);
                    break;
            }
            pendingIntent = null;
        }
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            PackageUtils.finishActivity(this);
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(decryptString("").intern());
            intent.setData(uri);
            intent.putExtra(decryptString("").intern(), url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PackageUtils.finishActivity(this);
        }
    }

    private void requestPermissions(String url, String[] perms) {
        if (TextUtils.isEmpty(url) || perms == null || perms.length <= 0) {
            PackageUtils.finishActivity(this);
            return;
        }
        np callback = new np() {
            private WeakReference<Activity> activityRef =
                    new WeakReference<>(TTDelegateActivity.this);

            @Override
            public void a(String reason) {
                qn.a(url, reason);
                PackageUtils.finishActivity(this.activityRef.get());
            }

            @Override
            public void a() {
                qn.a(url);
                PackageUtils.finishActivity(this.activityRef.get());
            }

            private static String decryptRequestTag(String encrypted) {
                StringBuilder decrypted = new StringBuilder();
                char[] chars = encrypted.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            decrypted.append((char) (chars[i] ^ 0x33736));
                            break;
                        case 1:
                            decrypted.append((char) (chars[i] ^ 0x581b7584));
                            break;
                        case 2:
                            decrypted.append((char) (chars[i] ^ 0x1a8bf06b));
                            break;
                        default:
                            decrypted.append((char) (~chars[i]));
                            break;
                    }
                }
                return decrypted.toString();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                pq.f().a(this, perms, callback);
            } catch (Exception e) {
                callback.a();
            }
        } else {
            callback.a();
        }
    }


    private void showDownloadResult(long downloadId) {
        if (ps.a() == null) {
            return;
        }
        om message = oz.a().d(downloadId);
        if (message != null) {
            DownloadInfo info = DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(message.t());
            JSONObject extra = new JSONObject();
            try {
                extra.putOpt(decryptString("").intern(), (System.currentTimeMillis() - message.G()));
                extra.putOpt(decryptString("").intern(), message.H());
                if (info != null) {
                    extra.putOpt(decryptString("").intern(), info.getDownloadedBytes());
                    extra.putOpt(decryptString("").intern(), info.getDownloadedBytes() / info.getTotalBytes());
                    extra.putOpt(decryptString("").intern(), info.getTotalBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            qf.a().a(decryptString("").intern(), extra, message);
        }
        new ou(this, ps.a()).show();
    }

    //request permissions
    public static void launchPermissionRequest(String url, String[] perms) {
        Intent intent = new Intent(AdConfig.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString("").intern(), 1);
        intent.putExtra(decryptString("").intern(), url);
        intent.putExtra(decryptString("").intern(), perms);
        if (AdConfig.getContext() != null) {
            AdConfig.getContext().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeWindowTransparent();
        pendingIntent = getIntent();
        pq.b(this);
        handleIntent();
    }

    private void makeWindowTransparent() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = 0.0f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pq.f().a(this, requestCode, permissions, grantResults);
    }

    /**
     * 启动本页面并显示弹窗
     */
    public static void launchDownloadResult(long downloadId) {
        Intent intent = new Intent(AdConfig.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString("").intern(), 5);
        intent.putExtra(decryptString("").intern(), downloadId);
        if (AdConfig.getContext() != null) {
            AdConfig.getContext().startActivity(intent);
        }
    }

    /**
     * 打开url
     */
    public static void launchOpenUrl(String url) {
        Intent intent = new Intent(AdConfig.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString("").intern(), 2);
        intent.putExtra(decryptString("").intern(), url);
        if (AdConfig.getContext() != null) {
            AdConfig.getContext().startActivity(intent);
        }
    }


    /**
     * 展示确认弹窗
     **/
    public static void launchDownloadDialog(long downloadId) {
        Intent intent = new Intent(AdConfig.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString("").intern(), 4);
        intent.putExtra(decryptString("").intern(), downloadId);
        if (AdConfig.getContext() != null) {
            AdConfig.getContext().startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingIntent = intent;
        pq.b(this);
        handleIntent();
    }

    private static String decryptString(String encrypted) {
        StringBuilder decrypted = new StringBuilder();
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decrypted.append((char) (chars[i] ^ 0x37dc9));
                    break;
                case 1:
                    decrypted.append((char) (chars[i] ^ 0x582d3349));
                    break;
                case 2:
                    decrypted.append((char) (chars[i] ^ 0x52a4d0a4));
                    break;
                default:
                    decrypted.append((char) (~chars[i]));
                    break;
            }
        }
        return decrypted.toString();
    }


}
