/*
 * Controls the status bar of an Activity's window. setStatusBarDarkMode picks a path by platform.
 * On Android M and later it sets system UI visibility flags. Otherwise it uses MIUI or Flyme
 * window extensions reached by reflection, and on other systems it only paints the bar light gray.
 * Other helpers make the bar transparent with content drawn behind it, toggle fullscreen, and wrap
 * the content root in a vertical layout whose first child is a colored view with the status bar's
 * height.
 */
package com.obbevel.mygold.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obbevel.spdq.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * Passes the type codes read by setDarkModeOn and setDarkModeOff: 3 for the M+ path, 0 for
     * MIUI, 1 for Flyme. On other systems both directions end in the same light gray color.
     */
    public static void setStatusBarDarkMode(Activity activity, boolean darkmode) {
        if (darkmode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setDarkModeOn(activity, 3);
            } else if (StatusBarRomType.isMiui()) {
                setDarkModeOn(activity, 0);
            } else if (StatusBarRomType.isFlyme()) {
                setDarkModeOn(activity, 1);
            } else {
                setStatusBarColor2(activity, Color.LTGRAY);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setDarkModeOff(activity, 3);
            } else if (StatusBarRomType.isMiui()) {
                setDarkModeOff(activity, 0);
            } else if (StatusBarRomType.isFlyme()) {
                setDarkModeOff(activity, 1);
            } else {
                setStatusBarColor2(activity, Color.LTGRAY);
            }
        }
    }

    /**
     * Prefers the framework's status_bar_height dimen. getIdentifier returns 0 when it is absent,
     * and then the app's own default_status_bar_height is used.
     */
    public static int getStatusBarHeightCompat(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return context.getResources().getDimensionPixelOffset(R.dimen.default_status_bar_height);
    }

    // type: 0 MIUI, 1 Flyme, 3 Android M 及以上
    public static void setDarkModeOn(Activity activity, int type) {
        // Any type other than 0, 1 or 3 reaches default and changes nothing.
        switch (type) {
            case 0:
                setMiuiDarkMode(activity, true);
                break;
            case 1:
                setMeizuDarkIcon(activity, true);
                break;
            case 3:
                setStatusBarDarkMode23(activity, true);
                break;
            default:
                break;
        }
    }

    /**
     * LIGHT_STATUS_BAR asks for dark icons on a light bar, and both branches keep
     * LAYOUT_FULLSCREEN so content still draws under the bar. setSystemUiVisibility replaces the
     * whole flag set, so turning dark mode on also drops LAYOUT_STABLE and any other flags set
     * earlier.
     */
    public static void setStatusBarDarkMode23(Activity activity, boolean darkmode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            if (darkmode) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * Applies to the first child of android.R.id.content, the inflated layout root; nothing
     * happens when no layout has been set yet.
     */
    public static void setFitsSystemWindows(Activity activity, boolean needFit) {
        View contentViewGroup = activity.findViewById(android.R.id.content);
        View rootView = ((ViewGroup) contentViewGroup).getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(needFit);
        }
    }

    /**
     * Reads Flyme's dark-icon bit from a static field and ORs it into, or clears it from, the
     * window's meizuFlags; the window picks up the change only after setAttributes. Where these
     * fields do not exist, the exception is logged and the window is left unchanged.
     */
    public static void setMeizuDarkIcon(Activity activity, boolean darkmode) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkmode) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the dark-mode bit from MIUI's layout params class and calls the window's
     * setExtraFlags(value, mask). Passing the bit as both sets it, while 0 with the bit as mask
     * clears only that bit.
     */
    public static void setMiuiDarkMode(Activity activity, boolean darkmode) {
        try {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow().getClass();
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (darkmode) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Window.setStatusBarColor exists from API 21 and shows only when the window draws system bar
     * backgrounds.
     */
    public static void setStatusBarColor2(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
    }

    public static void setDarkModeOff(Activity activity, int type) {
        switch (type) {
            case 0:
                setMiuiDarkMode(activity, false);
                break;
            case 1:
                setMeizuDarkIcon(activity, false);
                break;
            case 3:
                setStatusBarDarkMode23(activity, false);
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Hides both the status and navigation bars, dims the remaining system UI and lays content out
     * under both bars. IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these
     * flags.
     */
    public static int getLightStatusBarFlags() {
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    /**
     * Sets the window FLAG_FULLSCREEN and the matching visibility flags together. Leaving
     * fullscreen restores the same layout flags that setTranslucentStatusBar uses. A null Boolean
     * throws when unboxed.
     */
    public static void setFullscreen(Activity activity, Boolean fullscreen) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (fullscreen) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(fullscreen ? getLightStatusBarFlags() : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 为 Activity 的根布局添加自定义状态栏.
     */
    public static void addStatusBarViewToActivity(Activity activity, int color) {
        View rootView = ((ViewGroup) activity.findViewById(
                android.R.id.content)).getChildAt(0);

        addStatusBarView(rootView, color);
    }

    /**
     * Skips views with no parent, then builds a full-size vertical LinearLayout with a bar view of
     * the given color and status bar height first. It moves the original view under the bar and
     * adds the wrapper at the end of the parent, so the view's earlier index is not kept. Calling
     * it twice wraps again and adds a second bar view.
     */
    public static void addStatusBarView(View view, int color) {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return;
        }
        LinearLayout rootLayout = new LinearLayout(view.getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View mStatusBarView = new View(view.getContext());
        // The id lets other code find this bar view later.
        mStatusBarView.setId(R.id.id_custom_status_bar);
        mStatusBarView.setBackgroundColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeightCompat(view.getContext()));
        rootLayout.addView(mStatusBarView, lp);

        // The view must be detached first, since a view can have only one parent.
        parent.removeView(view);
        rootLayout.addView(view);
        parent.addView(rootLayout, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
