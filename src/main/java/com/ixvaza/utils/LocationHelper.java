/*
 * Tracks the most recent position in one static field that all callers share. requestUpdates seeds
 * it with the newest last-known fix of every enabled provider and registers one shared listener
 * that overwrites it on each new fix. getLastLocation returns null until some fix exists.
 * isLocationDisabled reads the system switches and ignores the field.
 */
package com.ixvaza.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

// Keeps the last known position for the payment requests
public class LocationHelper {

    private static Location lastLocation;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void requestUpdates(Context context, long minTimeMs, float minDistanceM) {
        // Either fine or coarse permission is enough; with neither, the method returns without
        // registering anything.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return;
        try {
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                // Keeps whichever fix has the later timestamp, so an older cached fix from a
                // second provider cannot replace a newer one.
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime()))
                    lastLocation = known;
                // Callbacks arrive on the main looper, so the listener runs on the main thread.
                manager.requestLocationUpdates(provider, minTimeMs, minDistanceM, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Covers a permission withdrawn between the check above and these calls; providers
            // after the failing one are skipped.
            e.printStackTrace();
        }
    }

    public static boolean isLocationDisabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Counts as disabled only when there is no manager or when GPS and network providers are
        // both off.
        return manager == null || (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static Location getLastLocation() {
        return lastLocation;
    }
}
