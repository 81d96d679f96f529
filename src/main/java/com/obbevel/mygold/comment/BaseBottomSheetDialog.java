/*
 * Makes a bottom-sheet dialog fragment open at the full screen height and already expanded.
 * onCreate sets the dialog style and lets the dialog be cancelled. onCreateDialog makes a touch
 * outside cancel it and keeps the keyboard from resizing the window. onStart runs after the
 * dialog's views exist: it finds the sheet container, stretches it to the screen height and
 * expands its behavior. sheetView and sheetBehavior stay set after onStart for subclasses to use.
 */
package com.obbevel.mygold.comment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obbevel.spdq.R;

/**
 * 基于bottomSheet的Dialog基类
 */
public class BaseBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * 获取屏幕高度
     * @return
     */
    public int getScreenHeight() {
        // Height in raw pixels from the current display metrics; onStart uses it both for the
        // sheet's layout height and for its peek height.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Assigned in onStart, so it is null before the first onStart and stays null if the sheet
     * container is not found.
     */
    public FrameLayout sheetView;
    /**
     * Assigned only when sheetView was found, so it can remain null as well.
     */
    public BottomSheetBehavior<FrameLayout> sheetBehavior;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置样式，分别为主题的style、样式、主题的style的资源ID
        setStyle(STYLE_NORMAL, R.style.MyDialog);
        setCancelable(true);
        return;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        final Window window = dialog.getWindow();
        window.getAttributes();
        // ADJUST_NOTHING: the dialog window is neither resized nor panned when the soft keyboard
        // opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) getDialog();
        // design_bottom_sheet is the id of the Material BottomSheetDialog's sheet container; it is
        // looked up in onStart because the dialog's views exist by then.
        FrameLayout sheetView = (FrameLayout) bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        this.sheetView = sheetView;
        if (null != this.sheetView) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sheetView.getLayoutParams();
            // Height and peek height are both the full screen height, so the sheet has no
            // half-open state: on a 2340-pixel screen it is 2340 tall and peeks 2340.
            params.height = getScreenHeight();
            sheetView.setLayoutParams(params);
            sheetBehavior = BottomSheetBehavior.from(sheetView);
            sheetBehavior.setPeekHeight(getScreenHeight());
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

    }

}
