// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): the window that holds one dialog's view.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class DialogHelper extends Dialog {
    private View view;

    public DialogHelper(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(View view) {
        this.view = view;
        super.setContentView(view);
    }

    public View getView() {
        return view;
    }
}
