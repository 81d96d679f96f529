// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): a playable drama card element.
package com.bytedance.sdk.djx;

public interface IDJXElement {
    boolean isPlaying();

    void start();

    void pause();
}
