// Stand-in for the NGA ad SDK (an ad service that can't be had here).
package cn.alletia.nga.config;

public class NGAdConfig {
    private final String appId;

    private NGAdConfig(Builder builder) {
        appId = builder.appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /** The stand-in shows no app name. */
        public Builder setAppName(String appName) {
            return this;
        }

        /** The stand-in has no debug output. */
        public Builder setDebug(boolean debug) {
            return this;
        }

        public NGAdConfig build() {
            return new NGAdConfig(this);
        }
    }
}
