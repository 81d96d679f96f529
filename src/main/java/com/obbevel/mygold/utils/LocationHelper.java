/*
 * Takes the freshest cached last-known fix from the enabled providers, without asking for new
 * updates. It stores that fix in the default MMKV opened in multi-process mode, so other processes
 * can read it. Nothing is written when no provider has a cached fix.
 */
package com.obbevel.mygold.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.tencent.mmkv.MMKV;

/**
 * Saves the last known location (when location permission is granted) as "lat,lng" under the
 * MMKV key last_location.
 */
public final class LocationHelper {
    private LocationHelper() {
    }

    public static void saveLastLocation(Context context) {
        if (context == null) {
            return;
        }
        // Before Android M, permissions are granted at install, so this check only runs on newer
        // versions. Either fine or coarse permission is enough to go on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // If permission is revoked after the check, the SecurityException thrown here is caught
        // and nothing is saved.
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            Location best = null;
            // Only providers that are currently enabled are asked.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix by time wins. A network fix from one minute ago beats a GPS fix
                // from ten minutes ago.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("last_location", best.getLatitude() + "," + best.getLongitude());
            }
        } catch (SecurityException ignore) {
        }
    }
}
