/*
 * Runs two background parts of the app that no screen starts directly. In the first test,
 * PollingActivityTemplate schedules one alarm, and the test starts NearYouScheduleVicinity by hand
 * with the Intent that alarm would fire. Once the alarm has been cancelled, the test reads the
 * vicinity rows written to the content provider. In the second test, GPCFusedLocationService is
 * started twice, without and then with a last known GPS fix, and its toasts mark when each run has
 * finished.
 */
package com.dorterel.otto.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.handshake.NearYouScheduleVicinity;
import com.dorterel.otto.handshake.PollingActivityTemplate;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.map.GPCFusedLocationService;
import com.dorterel.otto.util.PrefUtils;


import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The polling screen's alarm-driven vicinity requests, and the fused-location service's fix. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedServicesJobsTest {

    /**
     * Typed as Application because the second test needs shadowOf(app) to grant permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @AfterClass
    public static void stopBackend() {
        // Stops the shared Backend once, after all tests.
        Backend.stop();
    }

    @Test
    public void thePollingScreensAlarmFetchesTheDriversNearTheRiderOnceAndStops() {
        // Only the first test uses the Backend, so it prepares it itself rather than in a @Before
        // method.
        Backend.fresh();
        Backend.Member me = new Backend.Member("rider@mail.example", "secret1");
        Backend.Member bo = new Backend.Member("bo@mail.example", "secret2");
        Backend.Member di = new Backend.Member("di@mail.example", "secret3");
        bo.post("adduserinfo", "firstname", "Bo", "lastname", "Kay", "phone", "", "email", "", "gender", "M",
                "smokes", "N", "comments", "");
        // Bo is 0.0010 degrees of latitude from the default point 40.7128,-74.0060, and Di is
        // 0.0172 degrees of latitude and 0.0060 of longitude from it. Both are expected in the
        // result.
        bo.post("startvicinity", "type", "rider", "lat", "40.7138", "lon", "-74.0070");
        di.post("startvicinity", "type", "rider", "lat", "40.7300", "lon", "-74.0000");
        // Cy is a full degree of latitude further north and Ed posts as a driver; neither is
        // expected in the result.
        new Backend.Member("cy@mail.example", "pw").post("startvicinity", "type", "rider", "lat", "41.7138", "lon", "-74.0070");
        new Backend.Member("ed@mail.example", "pw").post("startvicinity", "type", "driver", "lat", "40.7130", "lon", "-74.0060");
        PrefUtils.setPrefUserSerial(app, me.userserial);
        PrefUtils.setPrefSessionID(app, me.sessionid);
        PrefUtils.setPrefStartVicinityMode(app, "driver");
        PrefUtils.setPrefGPCdefaultLat(app, "40.7128");
        // The default coordinates are the point the vicinity request is made from.
        PrefUtils.setPrefGPCdefaultLon(app, "-74.0060");

        // Building and setting up the screen is what schedules the alarm.
        Robolectric.buildActivity(PollingActivityTemplate.class, new Intent(app, PollingActivityTemplate.class)).setup();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // getSavedIntent recovers the Intent wrapped by the alarm's PendingIntent, so the service
        // can be started as the alarm would start it.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NearYouScheduleVicinity.class.getName(), fired.getComponent().getClassName());
        // Robolectric does not fire alarms by itself, so the service is created and started
        // directly, with startId 1.
        Robolectric.buildService(NearYouScheduleVicinity.class, fired).create().startCommand(0, 1);
        // The service is expected to cancel its alarm after one fetch, so an empty alarm list
        // means it has finished.
        MainLooper.idleUntil(() -> alarms.getScheduledAlarms().isEmpty());

        List<String> near = new ArrayList<String>();
        try (Cursor c = app.getContentResolver().query(HONKDBProvider.CONTENT_URI_VICINITY, null, null, null, null)) {
            while (c.moveToNext()) {
                near.add(c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_USERSERIAL)) + " "
                        + c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_NAME)) + " "
                        + c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_TYPE)));
            }
        }
        // Rows read "serial name type". Bo's name is shortened to "Bo K."; Di never posted user
        // info, so the empty name leaves two spaces.
        assertEquals(Arrays.asList(bo.userserial + " Bo K. driver", di.userserial + "  driver"), near);
    }

    @Test
    public void theLocationServiceStoresTheDevicesLastFixWhenItHasOne() {
        // The location permission must be granted before the service asks for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Presetting "0" shows whether the first run overwrote the stored latitude.
        PrefUtils.setPrefLastLat(app, "0");
        Robolectric.buildService(GPCFusedLocationService.class).create().startCommand(0, 1);
        // With no last known location, the run ends with the "onConnected" toast and the latitude
        // stays "0".
        MainLooper.idleUntil(() -> "onConnected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", PrefUtils.getPrefLastLat(app));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.86);
        fix.setLongitude(-74.02);
        fix.setTime(1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A new service instance is started after the fix is set on the shadow LocationManager.
        Robolectric.buildService(GPCFusedLocationService.class).create().startCommand(0, 1);
        // The toast echoes the fix. Both the last and the default coordinates must then hold it as
        // strings.
        MainLooper.idleUntil(() -> "Lat: 40.86 Lon: -74.02".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("40.86", PrefUtils.getPrefLastLat(app));
        assertEquals("-74.02", PrefUtils.getPrefLastLon(app));
        assertEquals("40.86", PrefUtils.getPrefGPCdefaultLat(app));
        assertEquals("-74.02", PrefUtils.getPrefGPCdefaultLon(app));
    }
}
