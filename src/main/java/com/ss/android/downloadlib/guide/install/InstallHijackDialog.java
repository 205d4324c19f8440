/*
 * A full-screen dialog docked at the bottom that guides the user through installing a downloaded
 * app. It shows the app's icon and name, a ROM-specific guide layout, a colored description and a
 * button that counts seconds down. The constructor stores the data and onCreate sets up the window
 * and calls initViews. initViews posts an enter animation that slides the content up, and the end
 * of that animation starts a one-second countdown on the main looper. A tap on either button, the
 * countdown reaching zero, or an allowed back press all end in dismissSafely. The overridden
 * dismiss then finishes the host activity and fires onGuideDone once, because the callback is
 * cleared after use.
 */
package com.ss.android.downloadlib.guide.install;

import com.umeng.download.pro.DownloaderResources;
import com.umeng.download.pro.AdConfig;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.download.pro.DownloaderResources;
import com.umeng.download.pro.PackageUtils;
import com.umeng.download.pro.InstallGuideCallback;
import com.umeng.download.pro.BitmapCache;
import com.umeng.download.pro.DownloadConstants;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.RomDetector2;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class InstallHijackDialog extends Dialog {

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread and can update views.
     */
    private Handler handler;
    private final int downloadId;
    private String appName;
    private String subtitle;
    private Drawable appIcon;
    /**
     * Seconds left, shown on the install button and decremented on each tick.
     */
    private int countdown;
    private ClipImageView appIconIv;
    private TextView installAppTv;
    private View localInstallHijackLayout;
    private TextView appNameTv;
    private TextView descriptionTv;
    /**
     * Guards the ViewStub, which can be inflated only once.
     */
    private boolean hijackInflated;
    private ViewStub flowGuideViewStub;
    /**
     * Set to null once onGuideDone has been delivered. The countdown checks this to stop ticking.
     */
    private InstallGuideCallback callback;
    /**
     * Held weakly, so the dialog does not keep a finished activity in memory.
     */
    private WeakReference<Activity> activityRef;
    private View contentLl;

    // Dismisses the dialog while the host activity is alive; otherwise only notifies the callback.
    private void dismissSafely() {
        Activity installDialogActivity = activityRef.get();
        // If the activity is already gone or finishing, dismiss and therefore finishActivity are
        // skipped. The callback is still told the guide is done, but only once.
        if (installDialogActivity != null && !installDialogActivity.isFinishing()) {
            dismiss();
        } else if (callback != null) {
            callback.onGuideDone();
            callback = null;
        }
    }

    public InstallHijackDialog(Activity context, int downloadId, String appName, Drawable appIcon,
                               String subtitle, long timeout, InstallGuideCallback callback) {
        super(context);
        this.handler = new Handler(Looper.getMainLooper());
        activityRef = new WeakReference<>(context);
        this.downloadId = downloadId;
        this.appName = appName;
        this.appIcon = appIcon;
        this.subtitle = subtitle;
        this.callback = callback;
        // Integer division truncates: 4999 ms becomes 4 seconds and anything under 1000 becomes 0.
        // A start of 0 drops to -1 on the first tick and dismisses after one second.
        this.countdown = (int) (timeout / 1000L);
    }

    private void initViews() {
        // These lookups need the layout set by setContentView in onCreate, so initViews must run
        // after it.
        appIconIv = findViewById(DownloaderResources.Ids.app_icon_iv);
        installAppTv = findViewById(DownloaderResources.Ids.install_app_tv);
        appNameTv = findViewById(DownloaderResources.Ids.app_name_tv);
        flowGuideViewStub = findViewById(DownloaderResources.Ids.install_hijack_view);

        // Tapping the install button ends the guide immediately, without waiting for the
        // countdown.
        installAppTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }

            // Same position-modulo-4 transform as the outer helper, with its own constants.
            private static String decodeString(String string) {
                StringBuilder result = new StringBuilder();
                char[] chars = string.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            chars[i] ^= 0x359ed;
                            break;
                        case 1:
                            chars[i] ^= 0x581f88e3;
                            break;
                        case 2:
                            chars[i] ^= 0x1f7eda6c;
                            break;
                        default:
                            chars[i] = (char) ~chars[i];
                    }
                    result.append(chars[i]);
                }
                return result.toString();
            }
        });

        appNameTv.setText(appName);

        appIconIv.setClip(true);
        // Applies one radius to all four corners. The clipping flag set just above makes it take
        // effect on the next draw.
        appIconIv.setRoundRadius(PackageUtils.dipToPx(AdConfig.getContext(), 4.0f));
        // A cached bitmap for this download wins over the icon from the archive. If neither
        // exists, the image from the layout stays.
        Bitmap coolImage = BitmapCache.getInstance().getBitmap(downloadId);
        if (coolImage != null) {
            appIconIv.setImageBitmap(coolImage);
        } else if (appIcon != null) {
            appIconIv.setImageDrawable(appIcon);
        }

        // Shows the starting number of seconds. Each countdown tick rewrites this text.
        installAppTv.setText(String.format(Locale.getDefault(),
            decodeString("").intern(), countdown));

        localInstallHijackLayout = findViewById(DownloaderResources.Ids.local_install_hijack_layout);
        contentLl = findViewById(DownloaderResources.Ids.content_ll);

        // Relies on flowGuideViewStub having been found above.
        inflateHijackView();

        // Posted so that it runs after layout, when contentLl has a measured height. Run directly,
        // getHeight could still be 0 and the slide would span no distance.
        contentLl.post(new Runnable() {
            @Override
            public void run() {
                startEnterAnimation();
            }

            // Same position-modulo-4 transform, with this class's constants.
            private static String decodeString(String string) {
                StringBuilder result = new StringBuilder();
                char[] chars = string.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            chars[i] ^= 0x3c46f;
                            break;
                        case 1:
                            chars[i] ^= 0x58487aa0;
                            break;
                        case 2:
                            chars[i] ^= 0xfdb185d;
                            break;
                        default:
                            chars[i] = (char) ~chars[i];
                    }
                    result.append(chars[i]);
                }
                return result.toString();
            }
        });

        // Only some ROM layouts contain this view, hence the null check.
        TextView tvKllkInstall = findViewById(DownloaderResources.Ids.kllk_install_tv);
        if (tvKllkInstall != null) {
            tvKllkInstall.setText(DownloadConstants.romNameUpperCase +
                decodeString("").intern());
        }

        descriptionTv = findViewById(DownloaderResources.Ids.install_dialog_description);

        String appNameSuffix = decodeString("").intern();
        String leftDesc = decodeString("").intern() + appNameSuffix +
            decodeString("").intern();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(leftDesc);
        // The colored span runs from index 4 to 4 plus the suffix length, and the two black spans
        // cover the rest. For example, with a 6-character suffix: 0–4 black, 4–10 colored, 10 to
        // the end black. The string before the suffix is therefore assumed to be 4 characters
        // long.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(decodeString("").intern())), 4, 4 + appNameSuffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 4 + appNameSuffix.length(), leftDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionTv.setText(spannableStringBuilder);

        // The whole click area acts like the install button and ends the guide.
        LinearLayout clickLl = findViewById(DownloaderResources.Ids.install_dialog_click_layout);
        clickLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }

            // Same position-modulo-4 transform, with this class's constants.
            private static String decodeString(String string) {
                StringBuilder result = new StringBuilder();
                char[] chars = string.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            chars[i] ^= 0x3d57a;
                            break;
                        case 1:
                            chars[i] ^= 0x58543547;
                            break;
                        case 2:
                            chars[i] ^= 0x1d5716f1;
                            break;
                        default:
                            chars[i] = (char) ~chars[i];
                    }
                    result.append(chars[i]);
                }
                return result.toString();
            }
        });
    }

    private void startEnterAnimation() {
        // Animates the bottom margin from minus the content height to 0. For example, a height of
        // 600 goes from -600 to 0, so the content starts just below the window edge and slides up
        // into place.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(contentLl.getHeight() * -1, 0);
        // Control points for an ease-out curve: fast at the start, settling gently at the end.
        valueAnimator.setInterpolator(new BezierInterpolator(0.22f, 1f, 0.36f, 1f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Assumes contentLl's layout params are MarginLayoutParams; any other type would
                // throw a ClassCastException here.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentLl.getLayoutParams();
                layoutParams.bottomMargin = (int) animation.getAnimatedValue();
                contentLl.setLayoutParams(layoutParams);
            }

            // Same position-modulo-4 transform, with this class's constants.
            private static String decodeString(String string) {
                StringBuilder result = new StringBuilder();
                char[] chars = string.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            chars[i] ^= 0x3b49f;
                            break;
                        case 1:
                            chars[i] ^= 0x5846a88b;
                            break;
                        case 2:
                            chars[i] ^= 0xe0a799d;
                            break;
                        default:
                            chars[i] = (char) ~chars[i];
                    }
                    result.append(chars[i]);
                }
                return result.toString();
            }
        });
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The countdown begins only once the slide-in has finished, so the full number of
                // seconds is visible after entry.
                startCountdown();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            // Same position-modulo-4 transform, with this class's constants.
            private static String decodeString(String string) {
                StringBuilder result = new StringBuilder();
                char[] chars = string.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            chars[i] ^= 0x42ce0;
                            break;
                        case 1:
                            chars[i] ^= 0x58715bc7;
                            break;
                        case 2:
                            chars[i] ^= 0x857d2a2e;
                            break;
                        default:
                            chars[i] = (char) ~chars[i];
                    }
                    result.append(chars[i]);
                }
                return result.toString();
            }
        });
        valueAnimator.setDuration(450L);
        valueAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // Reads a per-download setting that defaults to 1. Only when it is 1 does back close the
        // guide; otherwise the press is ignored. Because setCancelable(false) keeps super from
        // cancelling, the actual close happens through dismissSafely.
        if (SettingsProvider.get(downloadId).getInt(decodeString("").intern(), 1) == 1) {
            super.onBackPressed();
            dismissSafely();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window rejects the feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(DownloaderResources.Layouts.ttdownloader_dialog_apk_install_guide);
        Window window = getWindow();
        if (window != null) {
            // Transparent background, full size and bottom gravity together make the content
            // appear docked at the bottom over a see-through window.
            window.setBackgroundDrawableResource(DownloaderResources.Drawables.ttdownloader_bg_transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }
        // Outside taps and the default back handling cannot close the dialog. Only the buttons,
        // the countdown or a permitted back press can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Finishes the host only if it is still alive, then fires onGuideDone at most once by clearing
     * the callback.
     */
    private void finishActivity() {
        Activity installDialogActivity = activityRef.get();
        if (installDialogActivity != null && !installDialogActivity.isFinishing()) {
            installDialogActivity.finish();
        }
        if (callback != null) {
            callback.onGuideDone();
            callback = null;
        }
    }

    private void startCountdown() {
        // Each tick schedules the next one, one second later. Starting from 3: 2 is shown after 1
        // s, 1 after 2 s, and at 3 s the count reaches 0 and the dialog is dismissed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null callback means the guide has already ended, so the chain stops without
                // touching views.
                if (callback == null) {
                    return;
                }
                Activity installDialogActivity = activityRef.get();
                // The chain also stops when the host is finishing. A cleared reference lets
                // ticking go on.
                if (installDialogActivity != null && installDialogActivity.isFinishing()) {
                    return;
                }
                countdown--;
                if (countdown > 0) {
                    installAppTv.setText(String.format(Locale.getDefault(),
                        decodeString("").intern(), countdown));
                    startCountdown();
                } else {
                    dismissSafely();
                }
            }

            // Same position-modulo-4 transform, with this class's constants.
            private static String decodeString(String string) {
                StringBuilder result = new StringBuilder();
                char[] chars = string.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            chars[i] ^= 0x58db4;
                            break;
                        case 1:
                            chars[i] ^= 0x5a18286a;
                            break;
                        case 2:
                            chars[i] ^= 0xd3bba3c1;
                            break;
                        default:
                            chars[i] = (char) ~chars[i];
                    }
                    result.append(chars[i]);
                }
                return result.toString();
            }
        }, 1000);
    }

    /**
     * The first ROM that matches picks the layout. 0 means no match.
     */
    private int getHijackLayoutRes() {
        int layoutResId = 0;
        if (RomDetector2.matchesRomA()) {
            layoutResId = DownloaderResources.Layouts.ttdownloader_layout_install_hijack_xiaomi;
        } else if (RomDetector2.matchesRomE()) {
            layoutResId = DownloaderResources.Layouts.ttdownloader_layout_install_hijack_kllk;
        } else if (RomDetector2.matchesRomC()) {
            layoutResId = DownloaderResources.Layouts.ttdownloader_layout_install_hijack_vivo;
        } else if (RomDetector2.matchesAlternateRom()) {
            layoutResId = DownloaderResources.Layouts.ttdownloader_layout_install_hijack_huawei;
        }
        return layoutResId;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        finishActivity();
    }

    private void inflateHijackView() {
        if (!hijackInflated) {
            hijackInflated = true;
            int layoutResId = getHijackLayoutRes();
            // With no matching ROM the stub stays uninflated, and no extra guide is shown.
            if (layoutResId != 0) {
                flowGuideViewStub.setLayoutResource(layoutResId);
                flowGuideViewStub.inflate();
            }
        }
    }

    /**
     * Same position-modulo-4 XOR and inversion scheme as the nested helpers, with the outer
     * class's constants.
     */
    private static String decodeString(String string) {
        StringBuilder result = new StringBuilder();
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    chars[i] ^= 0x4b80b;
                    break;
                case 1:
                    chars[i] ^= 0x59c63b5a;
                    break;
                case 2:
                    chars[i] ^= 0x6db0f3b3;
                    break;
                default:
                    chars[i] = (char) ~chars[i];
            }
            result.append(chars[i]);
        }
        return result.toString();
    }
}
