/*
 * Opens app-store pages for rating this app and for arbitrary URLs. getMarketInfo probes a fixed
 * list of store packages in priority order. goToMarketComment and startMarketOrBrowser pin their
 * VIEW intents to the first store found and launch only when canResolveIntent finds a matching
 * activity. On devices AppInfoUtils.isOppo reports, the comment flow goes through
 * commentViaHeytap, which picks a store package by its version code. The MIUI version is read from
 * a system property through reflection.
 */
package com.obbevel.mygold.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class MarketUtils {
    /**
     * Returns {package, activity class} for the first installed store in the order shown, or null
     * when none is installed; callers here use only index 0.
     */
    public static String[] getMarketInfo(Context context) {
        String[] results = new String[2];
        if (isPackageInstalled(context, "com.xiaomi.market")) {
            results[0] = "com.xiaomi.market";
            results[1] = "com.xiaomi.market.ui.AppDetailActivity";
        } else if (isPackageInstalled(context, "com.bbk.appstore")) {
            results[0] = "com.bbk.appstore";
            results[1] = "com.bbk.appstore.ui.AppStoreTabActivity";
        } else if (isPackageInstalled(context, "com.oppo.market")) {
            results[0] = "com.oppo.market";
            results[1] = "a.a.a.aoz";
        } else if (isPackageInstalled(context, "com.huawei.appmarket")) {
            results[0] = "com.huawei.appmarket";
            results[1] = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
        }
        if (TextUtils.isEmpty(results[0])) {
            return null;
        }

        return results;
    }

    /**
     * Returns -1 when the package is not installed. From API 28 the long version code is used,
     * which also carries the major part; older releases read the int field.
     */
    public static long getVersionCode(Context context, String pkgName) {
        long versionCode = -1;
        int versionFlags = PackageManager.GET_META_DATA;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(pkgName, versionFlags);
            if (info != null) {
                if (Build.VERSION.SDK_INT >= 28) {
                    versionCode = info.getLongVersionCode();
                } else {
                    versionCode = info.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * android.os.SystemProperties is a hidden framework class, so its static get(key, default) is
     * reached by reflection. Passing the Class object as the receiver is fine for a static method.
     * Any failure leaves defaultValue as the result.
     */
    public static String getSystemProperty(String property, String defaultValue) {
        String result = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getMethod("get", String.class, String.class);
            result = (String) getter.invoke(clazz, property, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Chooses the store URI by vendor. The Oppo branch hands off to commentViaHeytap and gives
     * this intent no data. MIUI above 7 uses the comments URI, Huawei shows a rating hint toast
     * first, and all others use a details URI.
     */
    public static void goToMarketComment(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (AppInfoUtils.isOppo()) {
            commentViaHeytap(activity);
        } else if (AppInfoUtils.isXiaomi() && getMiuiVersion() > 7) {
            intent.setData(Uri.parse("market://comments?id=com.obbevel.spdq"));
        } else if (AppInfoUtils.isHuawei()) {
            ToastUtils.showToastWithDuration(activity, "点击 \"评分: ★★★★★\" 即可进行评论", 1);
            intent.setData(Uri.parse("market://com.huawei.appmarket.applink?appId=C"));
        } else {
            intent.setData(Uri.parse("market://details?id=com.obbevel.spdq&th_name=need_comment"));
        }
        // Pinning to the detected store's package sends the URI to that store; with no listed
        // store installed, the system picks any handler.
        String[] info = MarketUtils.getMarketInfo(activity);
        if (info != null) {
            intent.setPackage(info[0]);
        }
        // Starting only after the resolve check avoids ActivityNotFoundException; when nothing
        // matches, the call silently does nothing.
        if (MarketUtils.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }


    /**
     * Tries the detected store first. If that store cannot handle the URL, the package pin is
     * dropped so any app, such as a browser, may open it. Nothing starts when no handler exists at
     * all.
     */
    public static void startMarketOrBrowser(Context activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        String[] info = MarketUtils.getMarketInfo(activity);
        if (info != null) {
            intent.setPackage(info[0]);
            if (!MarketUtils.canResolveIntent(activity, intent)) {
                intent.setPackage(null);
            }
        }
        if (MarketUtils.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    @SuppressLint("WrongConstant")
    public static boolean canResolveIntent(Context activity, Intent intent) {
        List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(intent, 1);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();

        // An intent carrying only a package name matches activities of that package, so any result
        // means the app is present. On newer Android releases the result is also subject to
        // package visibility rules.
        Intent searchIntent = (new Intent()).setPackage(pkgName);

        // 跟 canResolveIntent 类似
        List<ResolveInfo> result = pm.queryIntentActivities(searchIntent, PackageManager.GET_INTENT_FILTERS);
        // 能有一个 或者以上  Activity 能接收此 intent ，说明存在此包名的 App
        if (result != null && result.size() >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Starts the store with request code 100 and reports true once startActivityForResult returns
     * without throwing. An exception, such as no matching activity, is logged and yields false.
     */
    public static boolean launchMarketForResult(Activity activity, Uri uri, String marketPkgName) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(marketPkgName);
            intent.setData(uri);
            activity.startActivityForResult(intent, 100);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Builds the oaps comment URI from this app's package name. The newer store package is tried
     * first. The older one is tried only when the first is missing (-1) or reports a version below
     * 84000. Returns false when neither qualifies or the launch throws.
     */
    public static boolean commentViaHeytap(Activity activity) {
        String pkgName = activity.getPackageName();
        boolean isLaunch = false;
        String uri = "oaps://mk/developer/comment?pkg=" + pkgName;
        long versionCode = MarketUtils.getVersionCode(activity, "com.heytap.market");
        if (versionCode >= 84000) {
            isLaunch = MarketUtils.launchMarketForResult(activity, Uri.parse(uri), "com.heytap.market");
        } else {
            versionCode = MarketUtils.getVersionCode(activity, "com.oppo.market");
            if (versionCode >= 84000) {
                isLaunch = MarketUtils.launchMarketForResult(activity, Uri.parse(uri), "com.oppo.market");
            }
        }

        return isLaunch;
    }

    /**
     * substring(1) drops the first character, so a value shaped like "V12" yields 12. The default
     * "0" becomes an empty string, which fails to parse and gives 0, as does any other non-numeric
     * rest.
     */
    public static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name", "0");
        if (!version.isEmpty()) {
            try {
                return Integer.valueOf(version.substring(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
