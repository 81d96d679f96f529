// Stand-in for the Tencent TBS/X5 web core (com.tencent.smtt): core download/install progress callbacks.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
