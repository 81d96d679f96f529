package com.obbevel.mygold.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Adds the app's account to the system accounts once (account type = package name), so the
 * system lists the app under Accounts.
 */
public final class SystemAccountUtil {
    private static boolean inited;

    private SystemAccountUtil() {
    }

    public static void init(Context context) {
        if (inited || context == null) {
            return;
        }
        inited = true;
        try {
            AccountManager manager = AccountManager.get(context);
            String type = context.getPackageName();
            if (manager.getAccountsByType(type).length == 0) {
                CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.addAccountExplicitly(new Account(String.valueOf(label), type), null, null);
            }
        } catch (Throwable e) {
            // No authenticator is declared for the type, or the permission is missing.
            Logger.info("dev", "SystemAccountUtil.init: " + e.getMessage());
        }
    }
}
