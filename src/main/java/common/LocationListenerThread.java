package common;

import android.location.Location;
import android.location.LocationManager;

/** Reads the last known location into {@code out[0]} on its own thread (mode 1: network, else GPS). */
public final class LocationListenerThread extends Thread {
    private final int mode;
    private final Location[] out;
    private final LocationManager locationManager;

    public LocationListenerThread(int mode, Location[] out, LocationManager locationManager) {
        this.mode = mode;
        this.out = out;
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        try {
            out[0] = locationManager.getLastKnownLocation(mode == 1 ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            out[0] = null;
        }
    }
}
