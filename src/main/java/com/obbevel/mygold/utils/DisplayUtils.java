/*
 * Converts between dp and px and caches screen sizes in static fields. One conversion pair scales
 * by densityDpi/160 from resources. The Context overloads use the cached density field instead.
 * initRealScreenSize fills that field, and it falls back to resources or a fixed 3 while unset.
 * initScreenSize fills the Activity display size, and initRealScreenSize fills the full real size;
 * each is read back through getters that fill the cache only when it is empty.
 */
package com.obbevel.mygold.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obbevel.mygold.Application;

public class DisplayUtils {
    /**
     * Zero until initRealScreenSize runs; the Context overloads of dpToPx and pxToDp treat any
     * value <= 0 as unset.
     */
    public static float density;
    /**
     * Filled from Display.getRealSize, which includes system bar areas; kept once both values are
     * positive.
     */
    public static int realWidth;
    public static int realHeight;

    /**
     * Filled from Display.getSize by initScreenSize; the getActivityScreen getters refresh only
     * while the value is 0, so a later size change is not picked up there.
     */
    public static int screenHeight;
    public static int screenWidth;

    public static int dpToPx(float dipValue) {
        return dpToPxByDpi(null,dipValue);
    }

    /**
     * densityDpi/160 gives the scale: densityDpi 480 gives 3.0, so 10dp becomes (int)(30 + 0.5) =
     * 30. A null context uses the application's resources.
     */
    public static int dpToPxByDpi(Context context, float dipValue) {
        Resources resources=getResources(context);//这里是获取资源
        DisplayMetrics displayMetrics=resources.getDisplayMetrics();//我们要拿到屏幕信息,就要能拿到各种尺寸属性
        float px = (displayMetrics.densityDpi/160f);
        return (int)(px*dipValue+0.5f);//这个其实就是乘以设计单位再加上个0.5f了.
        //着0.5f是为了四舍五入
    }

    /**
     * A null context selects the resources of the object returned by Application.get(), which is
     * what lets the context-free overloads work.
     */
    public static Resources getResources(Context context) {
        if(context == null){
            return Application.get().getResources();
        }
        return context.getResources();
    }

    public static float pxToDp(float pxValue) {
        return pxToDpByDpi(null,pxValue);
    }

    /**
     * Inverse of dpToPxByDpi with no rounding: 45px at densityDpi 320 gives 45*160/320 = 22.5.
     */
    public static float pxToDpByDpi(Context context, float pxValue) {
        Resources resources=getResources(context);//这里是获取资源
        DisplayMetrics displayMetrics=resources.getDisplayMetrics();//我们要拿到屏幕信息,就要能拿到各种尺寸属性
        return pxValue*160f/displayMetrics.densityDpi;
    }

    /**
     * Prefers the cached density over resources. With no cache and a null context it assumes 3, so
     * 10dp gives 30px. The result therefore depends on whether initRealScreenSize ran earlier.
     */
    public static int dpToPx(Context context, float dipValue) {
        float d = density;
        if(d <= 0 && context != null ){
            d = context.getResources().getDisplayMetrics().density;
        }else if(d<= 0){
            d = 3f;
        }
        float px =d;
        return (int)(px*dipValue+0.5f);//这个其实就是乘以设计单位再加上个0.5f了.
        //着0.5f是为了四舍五入
    }

    /**
     * Chooses density the same way as dpToPx(Context, float), then rounds half up: 100px at
     * density 3 gives (int)(33.33 + 0.5) = 33.
     */
    public static int pxToDp(Context context, float pxValue){
        float d = density;
        if(d <= 0 && context != null ){
            d = context.getResources().getDisplayMetrics().density;
        }else if(d<= 0){
            d = 3f;
        }
        float px =d;
        return (int)(pxValue/px+0.5f);
    }

    public static void initScreenSize(Activity context) {
        Display d = context.getWindow().getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        screenWidth  = p.x;
        screenHeight  = p.y;
    }

    public static int getScreenHeight(Context mContext) {
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    /**
     * Calling initRealScreenSize first fills the cache before it is read.
     */
    public static int getRealHeight(Context context){
        initRealScreenSize(context);
        return realHeight;
    }

    public static int getRealWidth(Context context){
        initRealScreenSize(context);
        return realWidth;
    }

    /**
     * Looks up the framework dimen by name. getIdentifier yields 0 when the name is absent;
     * StatusBarUtils.getStatusBarHeightCompat handles that case with a local default.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static int getActivityScreenHeight(Activity context) {
        if(screenHeight == 0 ){
            initScreenSize(context);
        }
        return screenHeight;
    }

    public static int getActivityScreenWidth(Activity context) {
        if(screenWidth == 0 ){
            initScreenSize(context);
        }
        return screenWidth;
    }

    /**
     * Runs the lookup only while either cached value is non-positive, so the first Context passed
     * decides the values for the rest of the process. It also stores density as a side effect.
     */
    public static void initRealScreenSize(Context context) {
        if(realWidth <= 0 || realHeight <= 0 ){
            density = context.getResources().getDisplayMetrics().density;
            Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point p = new Point();
            d.getRealSize(p);
            realHeight = p.y;
            realWidth = p.x;
        }
    }
}
