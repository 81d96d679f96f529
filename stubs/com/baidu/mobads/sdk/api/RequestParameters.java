// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): request parameters (custom extras and the download-confirm policy).
package com.baidu.mobads.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParameters {
    private final Map<String, String> custExt;
    private final int downloadAppConfirmPolicy;

    RequestParameters(Builder builder) {
        this.custExt = new LinkedHashMap<>(builder.custExt);
        this.downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
    }

    public Map<String, String> getCustExt() {
        return new LinkedHashMap<>(custExt);
    }

    public int getDownloadAppConfirmPolicy() {
        return downloadAppConfirmPolicy;
    }

    public static class Builder {
        private final Map<String, String> custExt = new LinkedHashMap<>();
        private int downloadAppConfirmPolicy;

        public Builder addCustExt(String key, String value) {
            custExt.put(key, value);
            return this;
        }

        public Builder downloadAppConfirmPolicy(int policy) {
            downloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }

        @Override
        public String toString() {
            return "RequestParameters.Builder{custExt=" + custExt + ", downloadAppConfirmPolicy=" + downloadAppConfirmPolicy + "}";
        }
    }
}
