// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): how locked episodes are unlocked.
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    MODE_SPECIFIC
}
