// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not the real library; ads are a
// service that is not rebuilt): the SDK settings, built by TTAdConfig.Builder; this stand-in
// keeps none of them (nothing reads them).
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    private TTAdConfig() {
    }

    public static final class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
