/*
 * Stand-in for the analytics SDK's com.xiaomi.onetrack.Configuration, which is not served by the
 * registries here. Written from MiuiBarrageAnalytics: the Builder setters it chains; the app id is kept.
 */
package com.xiaomi.onetrack;

public class Configuration {
    private final String mAppId;

    private Configuration(Builder builder) {
        mAppId = builder.mAppId;
    }

    public String getAppId() {
        return mAppId;
    }

    /** Only the app id is read here; the other settings steer what the real SDK collects. */
    public static class Builder {
        private String mAppId;

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            return this;
        }

        public Builder setGAIDEnable(boolean enable) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
