/*
 * Stand-in for the analytics SDK's com.xiaomi.onetrack.Configuration, which is not served by the
 * registries here. Written from MiuiBarrageAnalytics: the Builder setters it chains, kept as given.
 */
package com.xiaomi.onetrack;

public class Configuration {
    private final String mAppId;
    private final String mChannel;
    private final OneTrack.Mode mMode;
    private final boolean mExceptionCatcherEnable;
    private final boolean mGAIDEnable;

    private Configuration(Builder builder) {
        mAppId = builder.mAppId;
        mChannel = builder.mChannel;
        mMode = builder.mMode;
        mExceptionCatcherEnable = builder.mExceptionCatcherEnable;
        mGAIDEnable = builder.mGAIDEnable;
    }

    public String getAppId() {
        return mAppId;
    }

    public static class Builder {
        private String mAppId;
        private String mChannel;
        private OneTrack.Mode mMode = OneTrack.Mode.APP;
        private boolean mExceptionCatcherEnable;
        private boolean mGAIDEnable;

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            mChannel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            mMode = mode;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            mExceptionCatcherEnable = enable;
            return this;
        }

        public Builder setGAIDEnable(boolean enable) {
            mGAIDEnable = enable;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
