/*
 * Runs the one test once for each row of screens(). A row names an activity, the string resource
 * of the title it must show (0 meaning the trip label instead), and its extras. Before each run a
 * freshly cleared backend signs up a new member, whose serial and session go into the prefs. The
 * app is also granted location permissions, given a GPS last-known fix and one row in mytrips. The
 * test builds the activity through create, start and resume, runs the main looper, then checks the
 * lifecycle stage and searches the visible views for the expected text.
 */
package com.dorterel.otto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dorterel.otto.handshake.MapVicinityActivity;
import com.dorterel.otto.handshake.NearYouVicinityActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.reservation.CancellationPolicyActivity;
import com.dorterel.otto.reservation.ReserveDestinationConfirmActivity;
import com.dorterel.otto.reservation.ReserveDetailsActivity;
import com.dorterel.otto.reservation.ReserveMyTripActivity;
import com.dorterel.otto.reservation.ReserveSuggestFeeActivity;
import com.dorterel.otto.reservation.ReserveTripActivity;
import com.dorterel.otto.ui.ContactReserveActivity;
import com.dorterel.otto.ui.FindDriversActivity;
import com.dorterel.otto.ui.FindDriversNearYouActivity;
import com.dorterel.otto.ui.GetARideActivity;
import com.dorterel.otto.ui.GoNowActivity;
import com.dorterel.otto.ui.GoNowDestinationActivity;
import com.dorterel.otto.ui.MapActivity;
import com.dorterel.otto.ui.PickupActivity;
import com.dorterel.otto.util.PrefUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;


/**
 * Each ride, map and reservation screen opens from the Intent its caller sends, for a signed-in
 * rider, reaches RESUMED and shows its title (the reserved-trips tabs: the trip in the provider).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RideMapReservationScreensTest {

    /**
     * Written as the trip row's expdisplay in setup, and expected on screen for the row whose
     * title is 0.
     */
    private static final String MY_TRIP = "Tue Dec 22 8:15 AM";

    /**
     * name = "{0}" labels each run with the activity class from the row's first element.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each extras array holds an even number of strings, read two at a time as an extra's name
        // and value; an empty array means the Intent carries no extras.
        return Arrays.asList(new Object[][] {
                {GetARideActivity.class, R.string.str_get_a_ride_share_a_taxi, new String[] {}},
                {GoNowActivity.class, R.string.str_view_drivers, new String[] {}},
                {GoNowDestinationActivity.class, R.string.str_post_trip_request, new String[] {"destination", "Airport"}},
                {PickupActivity.class, R.string.str_post_trip_request, new String[] {}},
                {FindDriversActivity.class, R.string.str_view_drivers, new String[] {}},
                {FindDriversNearYouActivity.class, R.string.str_drivers_near_you, new String[] {}},
                {MapActivity.class, R.string.str_active_dirvers_near_you, new String[] {"the_level", "5"}},
                {NearYouVicinityActivity.class, R.string.str_secure_start, new String[] {"activity_mode", "driver"}},
                {MapVicinityActivity.class, R.string.str_active_drivers_near_you, new String[] {"activity_mode", "driver"}},
                {ContactReserveActivity.class, R.string.str_contact, new String[] {"fees", "", "type", " "}},
                {ReserveTripActivity.class, R.string.str_reserve_trip, new String[] {"which", "userserial"}},
                {ReserveDestinationConfirmActivity.class, R.string.str_post_trip_request, new String[] {}},
                {ReserveSuggestFeeActivity.class, R.string.str_suggested_ride_fee, new String[] {}},
                {ReserveDetailsActivity.class, R.string.str_reservation_details, new String[] {"screen_mode", "pending"}},
                {CancellationPolicyActivity.class, R.string.str_cancellation_policy, new String[] {}},
                {ReserveMyTripActivity.class, 0, new String[] {"which", "userserial"}},
        });
    }

    private final Class<? extends Activity> mScreen;
    /**
     * A string resource id, or 0 when the screen is checked for MY_TRIP instead.
     */
    private final int mTitle;
    private final String[] mExtras;

    public RideMapReservationScreensTest(Class<? extends Activity> screen, int title, String[] extras) {
        mScreen = screen;
        mTitle = title;
        mExtras = extras;
    }

    @Before
    public void signedInRiderWithAFix() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the backend and the event bus before the member signs up, so each row starts with
        // exactly one member on the server.
        Backend.fresh();
        // The member's session and serial come from the adduser answer; the prefs below copy them
        // so the app acts as this signed-in rider.
        Backend.Member me = new Backend.Member("ann@mail.example", "secret7");
        PrefUtils.setPrefUserSerial(app, me.userserial);
        PrefUtils.setPrefSessionID(app, me.sessionid);
        PrefUtils.setPrefPassword(app, "secret7");
        PrefUtils.setPrefSendFrom(app, "ann@mail.example");
        PrefUtils.setPrefTypeToFind(app, "driver");
        PrefUtils.setPrefSelfieRequired(app, false);
        PrefUtils.setPrefReserveTripKey(app, "1");
        // Both location permissions are granted, and the fix below becomes GPS's last known
        // location at 40.86, -74.02 with the provider enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.86);
        fix.setLongitude(-74.02);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // One trip row for mytrips: the listed columns are set to "0", while the columns below get
        // readable values, with expdisplay being the label that the row with title 0 looks for.
        ContentValues trip = new ContentValues();
        for (String column : new String[] {"serial", "sessionid", "olat", "olon", "dlat", "dlon", "subtitle", "exp",
                "pickupcitystate", "pickuplat", "pickuplon", "radius", "istoday", "fee", "mode"}) {
            trip.put(column, "0");
        }
        trip.put("expdisplay", MY_TRIP);
        trip.put("type", "driver");
        trip.put("ocity", "Fort Lee");
        trip.put("ostate", "NJ");
        trip.put("pickupaddress1", "100 Main Street");
        app.getContentResolver().insert(HONKDBProvider.CONTENT_URI_MYTRIPS, trip);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void opensFromItsIntentAndShowsItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mScreen);
        // Extras are added as strings, two array entries per extra.
        for (int i = 0; i < mExtras.length; i += 2) {
            intent.putExtra(mExtras[i], mExtras[i + 1]);
        }
        // setup() drives the activity through create, start, postCreate, resume and visible in one
        // call.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(mScreen, intent).setup();
        Activity screen = controller.get();
        // Runs what the screen posted to the main looper during setup before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen));
        // Example: for GoNowActivity the text is str_view_drivers; for ReserveMyTripActivity,
        // whose title is 0, it is "Tue Dec 22 8:15 AM".
        String text = mTitle != 0 ? screen.getString(mTitle) : MY_TRIP;
        assertTrue(mScreen.getSimpleName() + " shows " + text, ScreenText.shows(screen.getWindow().getDecorView(), text));
        // Takes the screen down before the next row runs; Backend.fresh in the next setup also
        // unregisters any bus subscriber left behind.
        controller.pause().stop().destroy();
    }
}
