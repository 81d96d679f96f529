// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): request parameters.
package com.baidu.mobads.cpu.api;

public class CPUDramaRequestParams {
    private String appSid;
    private String subChannelId;
    private String customUserId;
    private CPUDramaDetailConfig detailConfig;

    public String getAppSid() {
        return appSid;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public CPUDramaDetailConfig getDetailConfig() {
        return detailConfig;
    }

    public static class Builder {
        private final CPUDramaRequestParams p = new CPUDramaRequestParams();

        public Builder setAppSid(String appSid) {
            p.appSid = appSid;
            return this;
        }

        public Builder setSubChannelId(String id) {
            p.subChannelId = id;
            return this;
        }

        public Builder setCustomUserId(String id) {
            p.customUserId = id;
            return this;
        }

        public Builder setDetailConfig(CPUDramaDetailConfig config) {
            p.detailConfig = config;
            return this;
        }

        public CPUDramaRequestParams build() {
            return p;
        }
    }
}
