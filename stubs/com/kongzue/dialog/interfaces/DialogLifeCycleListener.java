// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): app-wide hooks on every dialog's creation, showing and dismissal.
package com.kongzue.dialog.interfaces;

import com.kongzue.dialog.util.BaseDialog;

public interface DialogLifeCycleListener {
    void onCreate(BaseDialog dialog);

    void onShow(BaseDialog dialog);

    void onDismiss(BaseDialog dialog);
}
