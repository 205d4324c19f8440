package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.umeng.download.pro.ForegroundTracker;

/**
 * Installs a finished APK while the app is in front; otherwise it waits until the user comes back to the app, so
 * that the installer does not pop up over another one. Returns 1 when the install started or waits, as
 * InstallHelper does.
 */
public final class StrategyInstaller {
    private static final StrategyInstaller INSTANCE = new StrategyInstaller();

    private StrategyInstaller() {
    }

    public static StrategyInstaller getInstance() {
        return INSTANCE;
    }

    public int install(final Context context, final int downloadId, final boolean silent) {
        final ForegroundTracker tracker = ForegroundTracker.getInstance();
        if (tracker.isForeground()) {
            return InstallHelper.installFromDownload(context, downloadId, silent);
        }
        tracker.addListener(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                tracker.removeListener(this);
                InstallHelper.installFromDownload(context, downloadId, silent);
            }

            @Override
            public void onBackground() {
            }
        });
        return 1;
    }
}
