/*
 * Checks that the location service stores the device's last known fix in prefs and then stores the
 * first new fix. After that first fix it stops itself, so a later fix leaves the stored values
 * unchanged.
 */
package com.dorterel.otto.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoServiceTest {

    /**
     * Builds a GPS fix at the given time in milliseconds; elapsed realtime is the same instant in
     * nanoseconds, so 1000 ms gives 1,000,000,000 ns.
     */
    private static Location fix(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1000000L);
        return l;
    }

    @Test
    public void storesTheDevicesLastFixThenTheFirstNewFixAndStopsListening() {
        final Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission is granted first so the service is allowed to read the location
        // manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.86, -74.02, 1000));

        // Starts the service with flags 0 and start id 1.
        GeoService service = Robolectric.buildService(GeoService.class).create().startCommand(0, 1).get();
        // Lat and lon are stored as strings, so the wait compares the text "40.86".
        MainLooper.idleUntil(() -> "40.86".equals(PrefUtils.getPrefGPCdefaultLat(app)));
        assertEquals("-74.02", PrefUtils.getPrefGPCdefaultLon(app));

        // The first fix newer than the last known one.
        shadowOf(lm).simulateLocation(fix(41.5, -73.5, 60000));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping follows the first new fix.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A fix after the stop; the asserts below expect it to be ignored, leaving 41.5 and -73.5.
        shadowOf(lm).simulateLocation(fix(42.0, -72.0, 120000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41.5", PrefUtils.getPrefGPCdefaultLat(app));
        assertEquals("-73.5", PrefUtils.getPrefGPCdefaultLon(app));
    }
}
