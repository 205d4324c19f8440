/*
 * Shows a non-cancelable dialog with a translucent style over an Activity, with its layout and
 * button ids taken from an optional DialogResIds or from built-in defaults. Clicking the confirm
 * view sets confirmed and dismisses, clicking the cancel view only dismisses, and the back key is
 * swallowed. dismiss then finishes the host activity and reports the result through
 * DialogCallback.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 预约WiFi下载提示框
 */
public class ReserveWifiDialog extends Dialog implements DialogResIds {

    /**
     * Set only by onConfirm; any other dismiss leaves it false and reports onCancelled.
     */
    private boolean confirmed;
    /**
     * Called in dismiss without a null check, so a non-null listener is required.
     */
    private DialogCallback callback;
    private Activity activity;
    private View confirmView;
    private View cancelView;
    /**
     * Optional; null selects the built-in layout and ids.
     */
    private DialogResIds resIds;

    public ReserveWifiDialog(Activity activity, DialogCallback listener) {
        this(activity, listener, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both press and release of back are consumed, so with setCancelable(false) the dialog
        // closes only through its views or a direct dismiss call.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void initViews() {
        // Reads resIds through the getters, so the constructor must assign it before calling this
        // method.
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        setContentView(inflater.inflate(getTextResId(), null));
        // findViewById returns null when the layout lacks an id, and setting the listener would
        // then throw.
        confirmView = findViewById(getConfirmId());
        cancelView = findViewById(getCancelId());
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }

            // 字符串解码
            private static String decryptString(String str) {
                StringBuilder result = new StringBuilder();
                char[] chars = str.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            result.append((char) (chars[i] ^ 0x3dc22));
                            break;
                        case 1:
                            result.append((char) (chars[i] ^ 0x5854c406));
                            break;
                        case 2:
                            result.append((char) (chars[i] ^ 0x1d8e081d));
                            break;
                        default:
                            result.append((char) ~chars[i]);
                            break;
                    }
                }
                return result.toString();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }

            // 字符串解码
            private static String decryptString(String str) {
                StringBuilder result = new StringBuilder();
                char[] chars = str.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            result.append((char) (chars[i] ^ 0x4514c));
                            break;
                        case 1:
                            result.append((char) (chars[i] ^ 0x587f0a6e));
                            break;
                        case 2:
                            result.append((char) (chars[i] ^ 0xb8acd55c));
                            break;
                        default:
                            result.append((char) ~chars[i]);
                            break;
                    }
                }
                return result.toString();
            }
        });
    }

    @Override
    public int getTextResId() {
        if (resIds != null) {
            return resIds.getTextResId();
        }
        return DownloaderResources.Layouts.ttdownloader_dialog_reserve_wifi;
    }

    @Override
    public int getConfirmId() {
        if (resIds != null) {
            return resIds.getConfirmId();
        }
        return DownloaderResources.Ids.confirm_tv;
    }

    @Override
    public int getCancelId() {
        if (resIds != null) {
            return resIds.getCancelId();
        }
        return DownloaderResources.Ids.cancel_tv;
    }

    /**
     * Dismisses first, finishes the activity unless it is already finishing, then reports one
     * callback for this call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (!activity.isFinishing()) {
            activity.finish();
        }
        if (confirmed) {
            callback.onConfirmed();
        } else {
            callback.onCancelled();
        }
    }

    private void onConfirm() {
        confirmed = true;
        dismiss();
    }

    /**
     * resIds is assigned before initViews because the getters consult it.
     */
    public ReserveWifiDialog(Activity activity, DialogCallback listener, DialogResIds resIds) {
        super(activity, DownloaderResources.Styles.ttdownloader_translucent_dialog);
        this.activity = activity;
        this.callback = listener;
        this.resIds = resIds;
        setCancelable(false);
        initViews();
    }

    private void onCancel() {
        dismiss();
    }

    // 字符串解码
    private static String decryptString(String str) {
        // Same per-position char mapping: three XOR constants and a bitwise NOT, narrowed to char.
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x4b927));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x59c64678));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x6db249e5));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
