// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): callbacks of the drama player page.
package com.baidu.mobads.cpu.api;

import com.baidu.mobads.cpu.internal.DialogCallBack;

public interface CPUDramaListener {
    void showRewardAd(CPUDramaResponse response, CPUDramaRewardCallback callback);

    void showRewardAdDialog(CPUDramaResponse response, DialogCallBack callBack);

    CPUDramaResponse handleVideoContinuation(CPUDramaResponse response);

    void onADExposed(CPUAdType type);

    void onADExposureFailed(CPUAdType type);

    void onAdClick(CPUAdType type);

    void onContentFailed(int code, String msg);

    void onContentLoaded();

    void onDramaTabListLoaded();

    void onFragmentShow();

    void onVideCompletion(CPUDramaResponse response);

    void onVideoCollect(CPUDramaResponse response);

    void onVideoContinue(CPUDramaResponse response);

    void onVideoPause(CPUDramaResponse response);

    void onVideoPlay(CPUDramaResponse response);
}
