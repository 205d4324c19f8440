package com.umeng.download.pro;

/** The event settings that the layer builds for an ad's download. */
public class DefaultActionCallback implements ActionCallback {

    private String provider;
    private String region;
    private boolean newUser;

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

    public static class Builder {
        private final DefaultActionCallback callback = new DefaultActionCallback();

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

        public DefaultActionCallback build() {
            return callback;
        }
    }
}
