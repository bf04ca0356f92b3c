/*
 * Finds the device's latest stored position without starting a new fix. On API 23 and later, if
 * neither fine nor coarse location is granted, it asks for both and returns null at once.
 * Otherwise it reads the last known fix of each enabled provider and keeps the one with the latest
 * timestamp. Only that fix's latitude and longitude are returned. Any exception is logged under
 * DB735 and gives null.
 */
package com.dalvevex.arbdatabase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

/**
 * Last known position of the device, the newest any location provider holds.
 */
public class ArbDbLocation {

    /**
     * Request code sent with the permission request; Android hands it back with the user's answer.
     */
    private final int requestLocation = 41;

    public static class DbLocation {
        public double lat = 0;
        public double lon = 0;
    }

    // null when the permission is not granted yet (it is asked) or no position is known
    public DbLocation getLocation(Activity act) {
        try {
            // Either grant is enough, so the request is made only when both checks fail. Below API
            // 23 no runtime check is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && act.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && act.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                act.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, requestLocation);
                // The user's answer comes later, so this call has no position; only a later call
                // can return one.
                return null;
            }

            LocationManager manager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null)
                return null;
            Location best = null;
            // getProviders(true) lists only the enabled providers, and each may have no stored
            // fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix wins: a gps fix at time 1000 and a network fix at time 1500 keep
                // the network one. On equal times the earlier provider stays.
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
            if (best == null)
                return null;
            DbLocation result = new DbLocation();
            result.lat = best.getLatitude();
            result.lon = best.getLongitude();
            return result;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB735", e);
        }
        return null;
    }
}
