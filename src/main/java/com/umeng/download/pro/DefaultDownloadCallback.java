package com.umeng.download.pro;

/** The download settings that the layer builds for an ad. */
public class DefaultDownloadCallback implements DownloadCallback {

    private boolean fresh;
    private int activityIndex;
    private int batteryLevel;

    @Override
    public boolean isFresh() {
        return fresh;
    }

    @Override
    public int getActivityIndex() {
        return activityIndex;
    }

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public static class Builder {
        private final DefaultDownloadCallback callback = new DefaultDownloadCallback();

        public Builder setFresh(boolean fresh) {
            callback.fresh = fresh;
            return this;
        }

        public Builder setActivityIndex(int activityIndex) {
            callback.activityIndex = activityIndex;
            return this;
        }

        public Builder setBatteryLevel(int batteryLevel) {
            callback.batteryLevel = batteryLevel;
            return this;
        }

        public DefaultDownloadCallback build() {
            return callback;
        }
    }
}
