// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): global settings every dialog reads.
package com.kongzue.dialog.util;

import com.kongzue.dialog.interfaces.DialogLifeCycleListener;

public class DialogSettings {
    public enum STYLE {
        STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS, STYLE_MIUI
    }

    public static STYLE style = STYLE.STYLE_MATERIAL;
    /** Blurred backgrounds; this stand-in draws a plain dim instead either way. */
    public static boolean isUseBlur = false;
    /** Opacity 0..255 of the dim behind a dialog. */
    public static int blurAlpha = 200;
    public static boolean cancelable = true;
    public static DialogLifeCycleListener dialogLifeCycleListener;
}
