/*
 * Checks that a GPS fix fed through Robolectric's LocationManager shadow reaches
 * LocationTestActivity and shows in tv_location, starting with the latitude and longitude joined
 * by a comma and a space.
 */
package com.dorterel.otto.zmainapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTestActivityTest {

    @Test
    public void eachFixIsShown() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permission is already held while the
        // activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationTestActivity activity = Robolectric.buildActivity(LocationTestActivity.class).setup().get();
        final TextView shown = (TextView) activity.findViewById(R.id.tv_location);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.8629);
        fix.setLongitude(-74.0212);
        fix.setAccuracy(5);
        // The fix carries the current time and 5 m accuracy, so it looks fresh and precise.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Matched by prefix, so anything the screen writes after the coordinates does not matter.
        MainLooper.idleUntil(() -> shown.getText().toString().startsWith("40.8629, -74.0212"));
    }
}
