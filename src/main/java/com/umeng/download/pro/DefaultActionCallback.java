/*
 * Holds the event settings of one ad's download as plain fields that ActionCallback's getters read
 * back. Builder writes straight into a single DefaultActionCallback, and build returns that same
 * object rather than a copy. A setter called after build still changes the settings already handed
 * out, so each Builder should serve one callback only.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

import java.util.Map;

/** The event settings that the layer builds for an ad's download. */
public class DefaultActionCallback implements ActionCallback {

    /**
     * Each field starts at Java's default (null, false or 0). Within this class only the Builder,
     * which writes the private fields directly, changes them.
     */
    private String provider;
    private String region;
    private boolean newUser;
    private String clickTag;
    private String clickLabel;
    private String startLabel;
    private String pauseLabel;
    private String continueLabel;
    private String finishLabel;
    private String installLabel;
    private String refer;
    private Object extraObject;
    private Map<String, Object> extraParams;
    private JSONObject paramsJson;
    private boolean enableClickEvent;
    private String openLabel;
    private int downloadScene;
    private boolean reportEnabled;

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public boolean isNewUser() {
        return newUser;
    }

    @Override
    public String getClickTag() {
        return clickTag;
    }

    @Override
    public String getClickLabel() {
        return clickLabel;
    }

    @Override
    public String getStartLabel() {
        return startLabel;
    }

    @Override
    public String getPauseLabel() {
        return pauseLabel;
    }

    @Override
    public String getContinueLabel() {
        return continueLabel;
    }

    @Override
    public String getFinishLabel() {
        return finishLabel;
    }

    @Override
    public String getInstallLabel() {
        return installLabel;
    }

    @Override
    public String getRefer() {
        return refer;
    }

    @Override
    public Object getExtraObject() {
        return extraObject;
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    @Override
    public JSONObject getParamsJson() {
        return paramsJson;
    }

    @Override
    public boolean isEnableClickEvent() {
        return enableClickEvent;
    }

    public static class Builder {
        /**
         * The one instance that every setter fills; build hands it out without copying.
         */
        private final DefaultActionCallback callback = new DefaultActionCallback();

        /**
         * Each setter returns this so that calls chain. A later call to the same setter overwrites
         * the earlier value.
         */
        public Builder setProvider(String provider) {
            callback.provider = provider;
            return this;
        }

        public Builder setRegion(String region) {
            callback.region = region;
            return this;
        }

        public Builder setNewUser(boolean newUser) {
            callback.newUser = newUser;
            return this;
        }

        public Builder setRefer(String refer) {
            callback.refer = refer;
            return this;
        }

        public Builder setClickLabel(String clickLabel) {
            callback.clickLabel = clickLabel;
            return this;
        }

        public Builder setStartLabel(String startLabel) {
            callback.startLabel = startLabel;
            return this;
        }

        public Builder setPauseLabel(String pauseLabel) {
            callback.pauseLabel = pauseLabel;
            return this;
        }

        public Builder setContinueLabel(String continueLabel) {
            callback.continueLabel = continueLabel;
            return this;
        }

        public Builder setInstallLabel(String installLabel) {
            callback.installLabel = installLabel;
            return this;
        }

        public Builder setOpenLabel(String openLabel) {
            callback.openLabel = openLabel;
            return this;
        }

        public Builder setDownloadScene(int downloadScene) {
            callback.downloadScene = downloadScene;
            return this;
        }

        public Builder setReportEnabled(boolean reportEnabled) {
            callback.reportEnabled = reportEnabled;
            return this;
        }

        /**
         * Writes enableClickEvent, the field that isEnableClickEvent reads. It is kept apart from
         * setReportEnabled, which writes reportEnabled.
         */
        public Builder setReportClick(boolean enableClickEvent) {
            callback.enableClickEvent = enableClickEvent;
            return this;
        }

        /**
         * Returns the same instance on every call, so two calls give one shared object.
         */
        public DefaultActionCallback build() {
            return callback;
        }
    }
}
