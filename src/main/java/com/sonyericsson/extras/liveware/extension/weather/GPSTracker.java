/*
 * Tracks the device position from the GPS provider and shares it two ways: callers read the last
 * fix through canGetLocation, getLatitude and getLongitude, and receivers get each new fix as a
 * broadcast. Updates are requested only in the constructor, and only when GPS is on and fine
 * location is granted at that moment. Otherwise the tracker stays without a position for its whole
 * life. stopUsingGPS ends the updates.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Process;

/**
 * Follows the GPS position while the location permission is granted. Each new position is
 * broadcast as "location_changed" with the {@link Location} under "current_location".
 */
public class GPSTracker implements LocationListener {

    /** Least time between updates, in milliseconds. */
    private static final long MIN_TIME_BETWEEN_UPDATES = 60 * 1000;

    /** Least distance between updates, in meters. */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;

    private final LocationManager mLocationManager;

    /**
     * Null until a fix is known; it starts as the provider's last known position and is replaced
     * by each update.
     */
    private Location mLocation;

    public GPSTracker(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Granting the permission or turning GPS on later does not start updates for this tracker;
        // a new tracker is needed.
        if (isGPSEnabled() && context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    public boolean isGPSEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return True when a position is known.
     */
    public boolean canGetLocation() {
        return mLocation != null;
    }

    /**
     * Call only after canGetLocation returns true, because with no fix mLocation is null.
     */
    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    public void stopUsingGPS() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The field is set before the broadcast, so a receiver that reads this tracker sees the
        // new fix.
        mLocation = location;
        Intent intent = new Intent(WeatherConstants.INTENT_LOCATION_CHANGED);
        intent.putExtra(WeatherConstants.EXTRA_CURRENT_LOCATION_NAME, location);
        mContext.sendBroadcast(intent);
    }
}
