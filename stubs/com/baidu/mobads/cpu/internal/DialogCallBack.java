// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): answer of the app's unlock dialog: completed (unlock) or dismissed.
package com.baidu.mobads.cpu.internal;

public interface DialogCallBack {
    void onAdComplete();

    void onDismiss();
}
