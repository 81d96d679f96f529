// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): orientation constant the app passes in its ad slots.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;

    private TTAdConstant() {
    }
}
