/*
 * Replaces the binder object inside the app's WifiManager so that connection-info queries return a
 * placeholder WifiInfo with an empty MAC and BSSID and zero signal strength. hookWifiManager swaps
 * the private mService field for a dynamic proxy. The proxy's handler intercepts only
 * getConnectionInfo and forwards every other call to the saved original. While hookEnabled is true
 * the handler builds the placeholder through reflection and caches it in fakeWifiInfo. disableHook
 * makes later calls pass through again without removing the proxy.
 */
package com.obbevel.mygold.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WifiHooker {
    public static WifiInfo fakeWifiInfo;
    public static boolean hookEnabled;

    public static class WifiInfoHandler
            implements InvocationHandler {
        public Object original;
        public final String methodName;
        public final String tag;

        public WifiInfoHandler(String tag, String methodName, Object original) {
            this.original = original;
            this.methodName = methodName;
            this.tag = tag;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Matching is by method name alone, so every overload with that name is intercepted.
            if (this.methodName.equals(method.getName())) {
                if (WifiHooker.isHookEnabled()) {
                    if (WifiHooker.getFakeWifiInfo() != null) {
                        return WifiHooker.getFakeWifiInfo();
                    }

                    // If reflection fails at any step, the error is logged and info is returned as
                    // it stands, null or partly filled. It is cached only when all three fields
                    // were set.
                    WifiInfo info = null;
                    try {
                        info = WifiInfo.class.newInstance();
                        Field field;


                        field = WifiInfo.class.getDeclaredField("mMacAddress");
                        field.setAccessible(true);
                        field.set(info, "");

                        field = WifiInfo.class.getDeclaredField("mBSSID");
                        field.setAccessible(true);
                        field.set(info, "");

                        field = WifiInfo.class.getDeclaredField("mRssi");
                        field.setAccessible(true);
                        field.set(info, 0);

                        setFakeWifiInfo(info);
                        Logger.debug(tag, "wifiInfo:" + info);
                    } catch (Exception e) {
                        Logger.error(tag, "WifiInfo error:" + e.getMessage());
                    }
                    return info;
                }
            }
            // Other methods, and every call while the hook is disabled, go to the saved real
            // service with the same arguments. Any exception it throws arrives wrapped in
            // InvocationTargetException.
            return method.invoke(this.original, args);
        }
    }

    public static WifiInfo getFakeWifiInfo() {
        return fakeWifiInfo;
    }

    public static boolean isHookEnabled() {
        return hookEnabled;
    }

    public static void setFakeWifiInfo(WifiInfo wifiInfo) {
        fakeWifiInfo = wifiInfo;
    }

    public static void disableHook() {
        hookEnabled = false;
    }

    public static void hookWifiManager(String tag, Context context) {
        // hookEnabled is set before trying, so it stays true even when the swap below fails.
        hookEnabled = true;
        try {
            Class service = Class.forName("android.net.wifi.IWifiManager");

            Field mService = WifiManager.class.getDeclaredField("mService");
            mService.setAccessible(true);

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            Object target = mService.get(wifiManager);

            // The proxy implements the hidden IWifiManager interface and wraps the current
            // mService value. The patch applies to the WifiManager instance returned for this
            // context.
            Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, new WifiHooker.WifiInfoHandler(tag, "getConnectionInfo", target));

            mService.set(wifiManager, proxy);
            Logger.info(tag, "wifiManager hook success");
        } catch (Exception e) {
            Logger.error(tag, "printStackTrace:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
