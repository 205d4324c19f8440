/*
 * Holds one ad's download settings for DownloadCallback. Builder writes straight into a single
 * instance, which build returns without copying. Several setters are aliases for one field, so the
 * last call among them wins.
 */
package com.umeng.download.pro;

/** The download settings that the layer builds for an ad. */
public class DefaultDownloadCallback implements DownloadCallback {

    private boolean fresh;
    private int activityIndex;
    private int batteryLevel;
    private boolean needConfirm;
    private boolean wifiOnly;
    private Object adInfo;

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

    /**
     * Writes the same field that getBatteryLevel returns: the download mode is kept as the battery
     * level.
     */
    @Override
    public void setDownloadMode(int downloadMode) {
        this.batteryLevel = downloadMode;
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

        /**
         * Alias of setActivityIndex: both write activityIndex. For example,
         * setActivityIndex(2).setLinkMode(5) leaves getActivityIndex at 5.
         */
        public Builder setLinkMode(int linkMode) {
            callback.activityIndex = linkMode;
            return this;
        }

        /**
         * Alias of setFresh: both write fresh, which isFresh returns.
         */
        public Builder setAutoOpen(boolean autoOpen) {
            callback.fresh = autoOpen;
            return this;
        }

        public Builder setNeedConfirm(boolean needConfirm) {
            callback.needConfirm = needConfirm;
            return this;
        }

        public Builder setWifiOnly(boolean wifiOnly) {
            callback.wifiOnly = wifiOnly;
            return this;
        }

        /**
         * Alias of setBatteryLevel, like the interface's setDownloadMode.
         */
        public Builder setDownloadMode(int downloadMode) {
            callback.batteryLevel = downloadMode;
            return this;
        }

        /** Keeps the ad that the settings were built for. */
        public Builder setAdInfo(Object adInfo) {
            callback.adInfo = adInfo;
            return this;
        }

        /**
         * Returns the builder's one instance, not a copy.
         */
        public DefaultDownloadCallback build() {
            return callback;
        }
    }
}
