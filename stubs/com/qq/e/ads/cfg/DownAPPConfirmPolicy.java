// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e): the download-confirm policy the app passes as a mediation extra.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    NOConfirm
}
