package com.umeng.download.pro;

import android.os.Handler;

/**
 * Syncs the host's crash-report parameters (the session over its ConfigProvider) at each interval.
 */
public class ValueSyncTask extends DelayedTask {

    public ValueSyncTask(Handler handler, long delay, long interval) {
        super(handler, delay, interval);
    }

    @Override
    protected void execute() {
        AppInfoProvider session = GlobalContext.getSession();
        if (session != null) {
            session.sync();
        }
    }
}
