// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): SDK configuration; init is accepted.
package com.baidu.mobads.cpu.api;

import android.content.Context;

public class BDCPUConfig {
    private static volatile boolean initialized;
    private final Context context;

    BDCPUConfig(Context context) {
        this.context = context;
    }

    public void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static class Builder {
        public BDCPUConfig build(Context context) {
            return new BDCPUConfig(context);
        }
    }
}
