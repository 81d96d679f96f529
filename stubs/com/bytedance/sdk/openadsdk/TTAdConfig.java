// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): configuration object passed to init and updateAdConfig.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String data;

    TTAdConfig(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public static class Builder {
        private String data;

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(data);
        }
    }
}
