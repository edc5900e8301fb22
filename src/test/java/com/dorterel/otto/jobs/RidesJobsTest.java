/*
 * Walks Ann, a rider, through the app's ride screens under Robolectric against a backend that is
 * reset before each test, where Bo has posted two trips. The setup stores Ann's session straight
 * into the preferences instead of signing her in, turns off the photo requirements, and gives the
 * device a GPS fix, OpenGL ES 2.0 and a Download folder. open keeps each activity's controller, so
 * that closeTheScreens can take every screen down and clear sticky EventBus events; next reads the
 * intent a screen started and opens its target, which is how each test moves from screen to
 * screen. Each result is checked on the screen, in the app's content provider tables and in the
 * backend's own answers to Ann's or Bo's posts.
 */
package com.dorterel.otto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.ScreenText;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.reservation.CancellationPolicyActivity;
import com.dorterel.otto.reservation.ReserveDestinationConfirmActivity;
import com.dorterel.otto.reservation.ReserveDetailsActivity;
import com.dorterel.otto.reservation.ReserveMyTripActivity;
import com.dorterel.otto.reservation.ReserveSuggestFeeActivity;
import com.dorterel.otto.reservation.ReserveTripActivity;
import com.dorterel.otto.reservation.ReserveVerifyAddressMapActivity;
import com.dorterel.otto.squarecamera.CameraActivity;
import com.dorterel.otto.ui.ContactReserveActivity;
import com.dorterel.otto.ui.FindDriversActivity;
import com.dorterel.otto.ui.FindDriversNearYouActivity;
import com.dorterel.otto.ui.FlasherActivity;
import com.dorterel.otto.ui.GetARideActivity;
import com.dorterel.otto.ui.GoNowActivity;
import com.dorterel.otto.ui.GoNowDestinationActivity;
import com.dorterel.otto.ui.MapActivity;
import com.dorterel.otto.ui.PickupActivity;
import com.dorterel.otto.ui.SelfieActivity;
import com.dorterel.otto.ui.TripsActivity;
import com.dorterel.otto.ui.ViewCommentsActivity;
import com.dorterel.otto.ui.ViewConversationContactActivity;
import com.dorterel.otto.ui.WebViewActivity;
import com.dorterel.otto.handshake.NearYouVicinityActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.widget.DateTimePicker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import ifon.BackendServer;

/**
 * The ride jobs of Ann, a signed-in rider, on a device with a GPS fix, maps and a camera: Bo, a
 * driver, has posted two on-street trips.
 */
@RunWith(RobolectricTestRunner.class)
public class RidesJobsTest {

    /**
     * The Robolectric application; preferences, system services and the content resolver are all
     * reached through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every screen opened through open, kept so that the test can recreate the last
     * one and closeTheScreens can destroy them all.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /**
     * Ann's serial and session are copied into the preferences, so the app acts as her; ann.post
     * reads the backend as she sees it.
     */
    private Backend.Member ann;
    /**
     * The driver whose two trips every test starts from; bo.post reads the trip board from his
     * side.
     */
    private Backend.Member bo;
    private BackendServer server;

    @Before
    public void boPostedTwoTripsAndAnnIsSignedIn() throws Exception {
        // A new server per test, so each test sees only Bo's two trips and what it posts itself.
        server = Backend.fresh();
        ann = new Backend.Member("ann@mail.example", "secret7");
        bo = new Backend.Member("bo@mail.example", "secret8");
        // Bo's profile, whose first name and last initial appear later as "Bo K" on markers and
        // profile screens.
        bo.post("adduserinfo", "firstname", "Bo", "lastname", "Kay", "phone", "", "email", "bo@mail.example",
                "gender", "M", "smokes", "N", "comments", "driver, daily to Manhattan");
        // Two trips at distinct latitudes; the on-street test finds Grand Central at 40.7527, and
        // the reservation test finds Bo's Penn Station pickup at 40.7506.
        post(bo, "Penn Station", "$5.00", "40.7506", "-73.9935");
        post(bo, "Grand Central", "$7.50", "40.7527", "-73.9772");
        // Serial, session, password and sender address are what a sign-in would otherwise have
        // stored.
        PrefUtils.setPrefUserSerial(app, ann.userserial);
        PrefUtils.setPrefSessionID(app, ann.sessionid);
        PrefUtils.setPrefPassword(app, "secret7");
        PrefUtils.setPrefSendFrom(app, "ann@mail.example");
        PrefUtils.setPrefRequestor(app, "rider");
        // as the home screen leaves them for a verified member at first start
        PrefUtils.setPrefSelfieRequired(app, false);
        PrefUtils.setPrefIdrequired(app, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS fix that the location screens read for Ann's position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.86);
        fix.setLongitude(-74.02);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        FeatureInfo gles = new FeatureInfo();
        // FeatureInfo packs the major version into the upper 16 bits, so this declares OpenGL ES
        // 2.0 as a system feature.
        gles.reqGlEsVersion = 0x00020000;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(gles);
        // Makes sure the external Download folder exists before any screen writes into it.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    @After
    public void closeTheScreens() {
        for (ActivityController<?> screen : screens) {
            // Each screen is paused, stopped and destroyed, so none keeps listening or running
            // into the next test.
            screen.pause().stop().destroy();
        }
        // Sticky events would otherwise be delivered to the next test's screens as soon as they
        // register.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static String post(Backend.Member driver, String dest, String fee, String lat, String lon) {
        // Every trip is posted with departure 2031-3-9 at 7:05, level "5" and pickup 12 Main St,
        // Fort Lee, NJ; only the destination, fee and coordinates vary. The serial is pulled out
        // of the tripmap answer.
        return Backend.field(driver.post("tripmap", "type", "driver", "dest", dest, "level", "5",
                "departuredate", "2031-3-9", "departurehour", "7", "departureminute", "5", "pickupaddress1",
                "12 Main St", "pickupcity", "Fort Lee", "pickupstate", "NJ", "fee", fee, "lat", lat, "lon", lon),
                "tripmapserial");
    }

    private <A extends Activity> A open(Class<A> screen, Intent intent) {
        // setup() resumes the activity and makes it visible before the controller is kept.
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private <A extends Activity> A open(Class<A> screen) {
        return open(screen, new Intent(app, screen));
    }

    /** The Intent of the screen that from started next. */
    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // Removes the intent from the queue, so a second call sees the next start. Unlike
        // peekNextStartedActivity, an intent read here can't be read again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen that from started next, opened from its Intent. */
    private <A extends Activity> A next(Activity from, Class<A> screen) {
        // Opens the target with the very intent the source built, extras included.
        return open(screen, started(from, screen));
    }

    private static void idle() {
        // Runs everything queued on the main looper, which includes work that clicks and dialog
        // buttons posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after each click means that whatever the listener posted has run before the test
     * looks.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static boolean shows(Activity screen, String text) {
        // Searches the activity's whole decor view for the text.
        return ScreenText.shows(screen.getWindow().getDecorView(), text);
    }

    private String string(int id) {
        return app.getString(id);
    }

    private static AlertDialog dialog() {
        // The dialog shown last, whatever raised it; callers use it right after the click that
        // opened it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Sets the date-time picker that the button opens to the date, and confirms it. */
    private static void pick(Activity screen, int button, int year, int month, int day, int hour, int minute) {
        // The button opens a dialog whose view is the DateTimePicker. GregorianCalendar counts
        // months from 0, so month 3 becomes 2, which is March.
        click(screen, button);
        ((DateTimePicker) shadowOf(dialog()).getView()).setDate(
                new GregorianCalendar(year, month - 1, day, hour, minute).getTime());
        // Confirming the dialog is what hands the picked date to the screen.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private static GoogleMap mapOf(FragmentActivity screen) {
        // Every map screen here keeps its map in a SupportMapFragment with the id R.id.map.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The map's marker, found at latitude, taken with a fee of 9.00: the details screen that follows. */
    private ReserveDetailsActivity postWithAFee(ReserveVerifyAddressMapActivity map, double latitude) {
        // Expects the address marker to be the map's first.
        Marker marker = mapOf(map).getMarkers().get(0);
        // Compared within 1e-9, so the marker has to sit at the very latitude the geocoding gave.
        assertEquals(latitude, marker.getPosition().latitude, 1e-9);
        // Tapping the marker's info window accepts that address and starts the fee screen.
        mapOf(map).clickInfoWindow(marker);
        ReserveSuggestFeeActivity fee = next(map, ReserveSuggestFeeActivity.class);
        // "9.00" typed here shows on the backend's board as "$9.0".
        type(fee, R.id.et_other, "9.00");
        click(fee, R.id.btn_submit);
        return next(fee, ReserveDetailsActivity.class);
    }

    private static void selectState(Activity screen, String state) {
        // An item matches when it starts with the state code and a space, so "NJ" won't select an
        // item whose code merely begins with those letters.
        Spinner states = (Spinner) screen.findViewById(R.id.spin_state);
        for (int i = 0; i < states.getCount(); i++) {
            if (states.getItemAtPosition(i).toString().startsWith(state + " ")) {
                states.setSelection(i);
                // The listener is called by hand with the new position, so the screen records the
                // state at once instead of waiting for a layout pass.
                states.getOnItemSelectedListener().onItemSelected(states, null, i, i);
            }
        }
    }

    private List<String> column(Uri table, String column) {
        List<String> values = new ArrayList<String>();
        // Reads one column of every row in table order; the cursor is closed by the try block even
        // when an assertion fails.
        try (Cursor c = app.getContentResolver().query(table, new String[] {column}, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /** The camera app answers the screen that the photo button opened with a photo. */
    private void shoot(Activity from, Class<? extends SelfieActivity> camera) {
        // CameraActivity extends SelfieActivity, so both photo buttons are handled the same way.
        SelfieActivity selfie = next(from, camera);
        // The photo screen starts the capture for a result; that request intent is what the answer
        // has to match.
        Intent capture = shadowOf(selfie).getNextStartedActivityForResult().intent;
        // A capture app answers with a thumbnail bitmap in the "data" extra, so a 40 by 30 bitmap
        // stands in for the photo.
        shadowOf(selfie).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Lets the screen process the result and start its upload.
        idle();
    }

    private String photoOfAnn(String type) {
        // The image URL that the backend holds for Ann's photo of the given type, read straight
        // from the server.
        return Backend.field(ann.post("get_user_photo", "type", type), "image_url");
    }

    // ------------------------------------------------------------------ get a ride, photos, go now

    @Test
    public void getARideOffersTheRiderOrDriverButtonsAndShutsGoNowWithoutAPhotoId() {
        // No ID image is stored, so posting a trip stops at a photo-ID dialog instead of opening
        // the trip form.
        GetARideActivity ride = open(GetARideActivity.class);
        assertTrue(shows(ride, string(R.string.str_get_a_ride_share_a_taxi)));
        assertTrue(shows(ride, string(R.string.str_view_drivers)));
        click(ride, R.id.btn_postyourtrip);
        assertEquals(string(R.string.str_photo_id),
                ((TextView) dialog().findViewById(R.id.tv_custom_dialog_title)).getText().toString());
        assertNull("no photo ID: no trip form", shadowOf(ride).getNextStartedActivity());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog reveals the security-photo panel, and Go Now stays hidden until
        // the photos are in.
        assertEquals(View.VISIBLE, ride.findViewById(R.id.fragment_security_photos).getVisibility());
        assertEquals(View.INVISIBLE, ride.findViewById(R.id.btn_go_now).getVisibility());

        // The same screen read as a driver swaps to the passenger labels and buttons.
        PrefUtils.setPrefRequestor(app, "driver");
        GetARideActivity passenger = open(GetARideActivity.class);
        assertTrue(shows(passenger, string(R.string.str_get_a_passenger)));
        assertTrue(shows(passenger, string(R.string.str_view_passengers)));
        click(passenger, R.id.btn_iddriver);
        // The ID button opens the near-you screen with activity_mode "rider".
        assertEquals("rider", started(passenger, NearYouVicinityActivity.class).getStringExtra("activity_mode"));
    }

    @Test
    public void theSecurityPhotosAreUploadedAndTheLicenceOpensTheGoNowGate() {
        GetARideActivity ride = open(GetARideActivity.class);
        // Go Now raises the same photo dialog; its OK opens the photo panel.
        click(ride, R.id.btn_go_now);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        click(ride, R.id.iv_smile_photo);
        shoot(ride, SelfieActivity.class);
        // Waits until the backend holds the uploaded selfie under the name droid.jpg.
        MainLooper.idleUntil(() -> photoOfAnn("droid").endsWith("/droid.jpg"));
        click(ride, R.id.btn_save);
        // The selfie alone isn't enough, so the second save is refused and the panel stays.
        click(ride, R.id.btn_save1);
        assertEquals(string(R.string.str_please_take_required_photos), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ride.findViewById(R.id.fragment_security_photos).getVisibility());

        click(ride, R.id.iv_driver_lic_photo);
        shoot(ride, CameraActivity.class);
        // The licence photo is uploaded as droidid.jpg; only then does the second save open the Go
        // Now gate.
        MainLooper.idleUntil(() -> photoOfAnn("droidid").endsWith("/droidid.jpg"));
        click(ride, R.id.btn_save1);
        assertEquals(View.VISIBLE, ride.findViewById(R.id.btn_go_now).getVisibility());
        click(ride, R.id.btn_go_now);
        // Now Go Now opens the ride-request panel instead of a dialog.
        assertEquals(View.VISIBLE, ride.findViewById(R.id.fragment_ride_request).getVisibility());
    }

    @Test
    public void goNowPostsTheTripToTheDestinationTypedAndOffersTheLines() {
        // With an ID image recorded, Go Now doesn't stop at the photo dialog that the first test
        // meets.
        PrefUtils.setPrefSquareImage(app, "licence");
        // her flashing sign recorded a recent destination
        PrefUtils.setPrefDestFlasher(app, "Newark Airport");
        // The flashing-sign screen is run through its whole lifecycle so that it records the
        // destination preference.
        Robolectric.buildActivity(FlasherActivity.class, new Intent(app, FlasherActivity.class)
                .putExtra("activity_mode", "rider")).setup().pause().stop().destroy();
        idle();
        GetARideActivity ride = open(GetARideActivity.class);
        click(ride, R.id.btn_go_now);
        // Waits until the go-now destinations table holds its four rows before the list is opened.
        MainLooper.idleUntil(() -> column(HONKDBProvider.CONTENT_URI_GONOWDESTINATIONS, "destination").size() == 4);
        // The list is opened twice, and it shows both the recorded and the listed destinations
        // each time.
        for (int tap = 0; tap < 2; tap++) {
            click(ride, R.id.btn_prev_destinations);
            assertTrue(ScreenText.shows(dialog().getWindow().getDecorView(), "Newark Airport"));
            assertTrue(ScreenText.shows(dialog().getWindow().getDecorView(), "Grand Central Terminal"));
        }
        ListView destinations = dialog().getListView();
        for (int i = 0; i < destinations.getCount(); i++) {
            if (destinations.getItemAtPosition(i).equals("Newark Airport")) {
                // Clicks whichever row holds "Newark Airport", so the test doesn't depend on the
                // list's order.
                shadowOf(destinations).performItemClick(i);
            }
        }
        idle();
        assertEquals("Newark Airport", ((EditText) ride.findViewById(R.id.et_address1)).getText().toString());
        // Clears the chosen destination to check that an empty one is refused.
        type(ride, R.id.et_address1, "");

        click(ride, R.id.btn_connect);
        assertEquals(string(R.string.str_please_enter_a_destination), ShadowToast.getTextOfLatestToast());
        type(ride, R.id.et_address1, "Newark Penn Station");
        click(ride, R.id.btn_connect);
        // The typed destination travels to the next screen as the "destination" extra.
        GoNowDestinationActivity where = next(ride, GoNowDestinationActivity.class);
        assertEquals("Newark Penn Station", where.getIntent().getStringExtra("destination"));

        // the address checked, its map and its fee: the trip is posted once
        type(where, R.id.et_address1, "1 Raymond Plaza");
        type(where, R.id.et_city, "Newark");
        selectState(where, "NJ");
        click(where, R.id.btn_postriderequest);
        // The address check answers asynchronously, so the test peeks, leaving the intent in the
        // queue for next to read.
        MainLooper.idleUntil(() -> shadowOf(where).peekNextStartedActivity() != null);
        ReserveVerifyAddressMapActivity map = next(where, ReserveVerifyAddressMapActivity.class);
        // The geocoded address sits at latitude 40.7128, and the fee 9.00 completes the trip.
        ReserveDetailsActivity details = postWithAFee(map, 40.7128);
        assertTrue(shows(details, string(R.string.str_reservation_as_rider) + " (Pending)"));
        assertTrue(shows(details, "Newark Penn Station") && shows(details, "1 Raymond Plaza"));
        // Waits until the backend has answered the post with a 32-character trip serial stored in
        // the preferences.
        MainLooper.idleUntil(() -> PrefUtils.getPrefTripmapserial(app).length() == 32);
        // Bo reads level 5, the board that the go-now trip appears on.
        String board = bo.post("tripmap", "level", "5", "groupname", "");
        assertTrue(board, board.contains("\"serial\": \"" + PrefUtils.getPrefTripmapserial(app) + "\""));
        // Splitting on the destination gives one more piece than it has matches, so one post gives
        // 2 pieces and a count of 1.
        assertEquals(board, 1, board.split("\"dest\": \"Newark Penn Station\"").length - 1);
        assertTrue(board, board.contains("\"ocity\": \"Newark\""));
        // The fee typed as "9.00" is stored as "$9.0".
        assertTrue(board, board.contains("\"fee\": \"$9.0\""));
    }

    @Test
    public void goNowDestinationRefusesAnAddressWithoutItsStreet() {
        GoNowDestinationActivity where = open(GoNowDestinationActivity.class,
                new Intent(app, GoNowDestinationActivity.class).putExtra("destination", "Penn Station"));
        // The destination extra is shown on the screen.
        assertTrue(shows(where, "Penn Station"));
        type(where, R.id.et_city, "Fort Lee");
        selectState(where, "NJ");
        // City and state are given but no street, so the address is refused with a toast and no
        // screen starts.
        click(where, R.id.btn_postriderequest);
        MainLooper.idleUntil(() -> string(R.string.str_please_correct_full_address).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal starts no screen.
        assertNull(shadowOf(where).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ a scheduled trip

    /** The device's geocoder, a network service: every place asked for is found once, in New York. */
    @Implements(Geocoder.class)
    public static class FindsItInNewYork {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double lowerLeftLat, double lowerLeftLon,
                                                    double upperRightLat, double upperRightLon) {
            // The bounded lookup ignores its box and answers like the unbounded one.
            return getFromLocationName(name, max);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // One US address named after whatever was asked for, in New York, NY, always at the
            // same coordinates.
            Address found = new Address(Locale.US);
            found.setFeatureName(name);
            found.setLocality("New York");
            found.setAdminArea("NY");
            found.setLatitude(40.7484);
            found.setLongitude(-73.9857);
            return Collections.singletonList(found);
        }
    }

    @Test
    @Config(shadows = FindsItInNewYork.class)
    public void aRecurringTripIsSavedWithItsDateAndTimeThenItsPickupLeadsToTheMap() {
        // The ID image is recorded, so posting a trip opens the trip form.
        PrefUtils.setPrefSquareImage(app, "licence");
        GetARideActivity ride = open(GetARideActivity.class);
        click(ride, R.id.btn_postyourtrip);
        GoNowActivity trip = next(ride, GoNowActivity.class);
        // An empty destination is refused before anything is saved.
        type(trip, R.id.et_address1, "");
        click(trip, R.id.btn_postriderequest);
        assertEquals(string(R.string.str_a_destination_is_required), ShadowToast.getTextOfLatestToast());

        type(trip, R.id.et_address1, "Empire State Building");
        // Marks the trip as recurring, which is saved as "Y" below.
        click(trip, R.id.cb_recurring);
        // The date picked is 2031-03-09; the time picked next, 17:05, shows on its button as "5 :
        // 05 PM".
        pick(trip, R.id.btn_date_origin, 2031, 3, 9, 7, 5);
        pick(trip, R.id.btn_origin_time, 2031, 3, 9, 17, 5);
        assertEquals("5 : 05 PM", ((TextView) trip.findViewById(R.id.btn_origin_time)).getText().toString());
        // The trip's level is now "2", the level that Bo's board is read at below.
        assertEquals("2", PrefUtils.getPrefLevel(app));
        click(trip, R.id.btn_postriderequest);
        // The geocoder's one answer appears as feature name and locality, and the first row is
        // chosen.
        assertTrue(ScreenText.shows(dialog().getWindow().getDecorView(), "Empire State Building, New York"));
        shadowOf(dialog().getListView()).performItemClick(0);
        idle();
        // The first row of the trips table holds the destination, the departure date without zero
        // padding, and the recurring flag.
        assertEquals(Collections.singletonList("Empire State Building"), column(HONKDBProvider.CONTENT_URI_TRIPS, "dest").subList(0, 1));
        assertEquals("2031-3-9", column(HONKDBProvider.CONTENT_URI_TRIPS, "departuredate").get(0));
        assertEquals("Y", column(HONKDBProvider.CONTENT_URI_TRIPS, "recurring").get(0));

        PickupActivity pickup = next(trip, PickupActivity.class);
        type(pickup, R.id.et_address1, "12 Main St");
        type(pickup, R.id.et_city, "Fort Lee");
        click(pickup, R.id.btn_postriderequest);
        // Saving the pickup writes its street into the same first trip row.
        assertEquals("12 Main St", column(HONKDBProvider.CONTENT_URI_TRIPS, "pickupaddress1").get(0));
        ReserveVerifyAddressMapActivity map = next(pickup, ReserveVerifyAddressMapActivity.class);
        // The pickup city travels to the map screen as an extra.
        assertEquals("Fort Lee", map.getIntent().getStringExtra("pickupcity"));

        // the pickup found, its fee: the trip is posted on the commuters' board
        ReserveDetailsActivity details = postWithAFee(map, 40.7484);
        assertTrue(shows(details, "Empire State Building") && shows(details, "12 Main St"));
        // Posting is asynchronous, so the test waits until Ann's own trip list contains the
        // destination.
        MainLooper.idleUntil(() -> ann.post("getmytrips").contains("Empire State Building"));
        String board = bo.post("tripmap", "level", "2", "groupname", "");
        assertTrue(board, board.contains("\"dest\": \"Empire State Building"));
        // The board shows the departure date and time as "exp", with the month padded and the day
        // not.
        assertTrue(board, board.contains("\"exp\": \"2031-03-9 17:05\""));
        assertTrue(board, board.contains("\"fee\": \"$9.0\""));
        assertTrue(board, board.contains("\"ocity\": \"Fort Lee\""));
    }

    // ------------------------------------------------------------------ browse, near you, profile

    /** The on-street board, as the app reaches it from Get a Ride's View Drivers. */
    private MapActivity onStreetMap(final FindDriversActivity find) {
        // The on-street board opens only after the server answers, so the started screen is peeked
        // for first.
        click(find, R.id.btn_onstreet);
        MainLooper.idleUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
        final MapActivity map = next(find, MapActivity.class);
        // Waits until the map camera has reached zoom 13, by then the board's camera is set.
        MainLooper.idleUntil(() -> mapOf(map).getCameraPosition().zoom == 13f);
        return map;
    }

    @Test
    public void theOnStreetBoardShowsEachPostedTripAsAMarkerThatLeadsToItsOwner() {
        FindDriversActivity find = open(FindDriversActivity.class);
        // With no commuter trips posted, the loading dialog closes and no screen starts.
        click(find, R.id.btn_commuters);
        final Dialog loading = ShadowDialog.getLatestDialog();
        MainLooper.idleUntil(() -> !loading.isShowing());
        assertNull("no commuters: the screen stays", shadowOf(find).getNextStartedActivity());

        MapActivity map = onStreetMap(find);
        // a rotation keeps the board's level, and so its markers
        map = (MapActivity) screens.get(screens.size() - 1).recreate().get();
        final GoogleMap board = mapOf(map);
        // Both of Bo's trips are drawn once the recreated screen reloads them.
        MainLooper.idleUntil(() -> board.getMarkers().size() == 2);
        List<String> titles = new ArrayList<String>();
        for (Marker marker : mapOf(map).getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Bo K. to Penn Station"));
        // The marker is looked up by title because the markers' order isn't fixed.
        Marker grandCentral = mapOf(map).getMarkers().get(titles.indexOf("Bo K. to Grand Central"));
        assertEquals(40.7527, grandCentral.getPosition().latitude, 1e-9);

        // Tapping a trip's info window stores its owner as the partner and starts the contact
        // screen.
        mapOf(map).clickInfoWindow(grandCentral);
        assertEquals(bo.userserial, PrefUtils.getPrefSmsPartnerSerial(app));
        started(map, ContactReserveActivity.class);
        // the trip list's answer opens the contact screen once
        EventBus.getDefault().post(new ApiPartnerQueryRespDone_GetMyTrips("done"));
        started(map, ContactReserveActivity.class);
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void driversNearYouListsTheBoardsTripsAndARefreshBringsANewOne() {
        MapActivity map = onStreetMap(open(FindDriversActivity.class));
        // The FAB on the on-street map leads to the near-you list.
        click(map, R.id.fab_button);
        FindDriversNearYouActivity near = next(map, FindDriversNearYouActivity.class);
        assertTrue(shows(near, string(R.string.str_drivers_near_you)));
        final ListView list = ((ListFragment) near.getFragmentManager()
                .findFragmentById(R.id.fragment_drivers_near_you)).getListView();
        // The list shows Bo's two trips once they are loaded.
        MainLooper.idleUntil(() -> list.getAdapter().getCount() == 2);

        // Cy posts a third trip straight to the backend; only the refresh brings it into the list.
        Backend.Member cy = new Backend.Member("cy@mail.example", "secret9");
        post(cy, "Port Authority", "$5.00", "40.7570", "-73.9903");
        click(near, R.id.ib_refresh);
        // Waits until no stored trip still has a single-space partner serial.
        MainLooper.idleUntil(() -> list.getAdapter().getCount() == 3
                && !column(HONKDBProvider.CONTENT_URI_TRIPS, "partnerserial").contains(" "));
        // the rows are bound as the list scrolls; a row's arrow contacts that row's driver
        View first = list.getAdapter().getView(0, null, list);
        // Binding the third row after the first must leave the first row's arrow tied to the first
        // row's driver.
        list.getAdapter().getView(2, null, list);
        // Emptying the partner serial first proves that the arrow's click sets it.
        PrefUtils.setPrefSmsPartnerSerial(app, "");
        first.findViewById(R.id.ib_arrow).performClick();
        started(near, ContactReserveActivity.class);
        // The first row is Bo's trip.
        assertEquals(bo.userserial, PrefUtils.getPrefSmsPartnerSerial(app));
    }

    @Test
    public void bosProfileShowsWhatTheServerKnowsAndLeadsToHisCommentsFacebookMessagesAndAReservation() {
        // Bo saves a profile page and confirms his phone, so his profile has more to show.
        bo.post("fbsaveprofile", "fb_id", "1234", "fb_url", "https://www.facebook.example/bo");
        bo.post("emailphoneverification", "resend", "1", "phone", "5550100");
        String code = server.lastSentTo("5550100");
        // The SMS code is taken as the last five characters of the message sent to his phone.
        bo.post("emailphoneverification", "smscode", code.substring(code.length() - 5));
        PrefUtils.setPrefSmsPartnerSerial(app, bo.userserial);
        final ContactReserveActivity profile = open(ContactReserveActivity.class,
                new Intent(app, ContactReserveActivity.class).putExtra("fees", "").putExtra("type", " "));
        // The profile fills in from the server, so the test waits for the name and the page link.
        MainLooper.idleUntil(() -> shows(profile, "Bo K") && shows(profile, "Facebook"));
        assertTrue(shows(profile, "Smokes: N"));
        assertTrue(shows(profile, string(R.string.str_driver)));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.btn_reservetrip).getVisibility());
        click(profile, R.id.btn_viewcomments);
        // The comments screen is told whose comments to show through the userserial extra.
        assertEquals(bo.userserial, started(profile, ViewCommentsActivity.class).getStringExtra("userserial"));
        click(profile, R.id.btn_facebook);
        started(profile, WebViewActivity.class);
        // The profile's page URL is stored for the web view to load.
        assertEquals("https://www.facebook.example/bo", PrefUtils.getPrefFacebookURL(app));
        click(profile, R.id.btn_contact);
        started(profile, ViewConversationContactActivity.class);
    }

    // ------------------------------------------------------------------ reserve a trip

    @Test
    public void aReservationGoesFromATripsRowThroughItsDateBothAddressesAndTheFeeToTheReservedTrips() {
        // Bo's trips loaded from the on-street board, then listed; the info button of his Penn
        // Station row, drawn before the Grand Central one
        onStreetMap(open(FindDriversActivity.class));
        // Bo's trips were stored by the on-street board just before, so the trip list shows them.
        TripsActivity list = open(TripsActivity.class);
        final ListView rows = ((ListFragment) list.getFragmentManager().findFragmentById(R.id.fragment_trips)).getListView();
        MainLooper.idleUntil(() -> rows.getAdapter().getCount() == 2);
        View penn = null;
        for (int i = 0; i < 2; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.tv_to)).getText().toString().equals("Penn Station")) {
                penn = row;
            }
        }
        // The Penn Station row is found by its destination text and its info button is pressed.
        penn.findViewById(R.id.ib_info).performClick();
        Intent rowTrip = started(list, ContactReserveActivity.class);
        // The row passes its trip's fee to the profile screen, which then shows the reserve
        // button.
        assertEquals("$5.00", rowTrip.getStringExtra("fees"));
        final ContactReserveActivity profile = open(ContactReserveActivity.class, rowTrip);
        MainLooper.idleUntil(() -> shows(profile, string(R.string.str_offer_ride)));
        assertEquals("the row's fee", View.VISIBLE, profile.findViewById(R.id.btn_reservetrip).getVisibility());
        click(profile, R.id.btn_reservetrip);

        ReserveTripActivity date = next(profile, ReserveTripActivity.class);
        assertTrue(shows(date, "Fort Lee to Penn Station"));
        // the date picker, kept through a rotation, answers the screen made anew
        click(date, R.id.btn_date_origin);
        // Recreated while the date dialog is open; the confirmed date has to reach the new screen.
        date = (ReserveTripActivity) screens.get(screens.size() - 1).recreate().get();
        ((DateTimePicker) shadowOf(dialog()).getView()).setDate(new GregorianCalendar(2031, 2, 9, 7, 5).getTime());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Mar 9", ((TextView) date.findViewById(R.id.btn_date_origin)).getText().toString());
        // The date shows as "Mar 9" and is stored without zero padding.
        assertEquals("2031-3-9", PrefUtils.getPrefDepartureDate(app));
        click(date, R.id.btn_proceed);

        ReserveVerifyAddressMapActivity pickupMap = next(date, ReserveVerifyAddressMapActivity.class);
        Marker pickup = mapOf(pickupMap).getMarkers().get(0);
        // The pickup map's first marker has to sit at latitude 40.862906.
        assertEquals(40.862906, pickup.getPosition().latitude, 1e-9);
        mapOf(pickupMap).clickInfoWindow(pickup);

        ReserveDestinationConfirmActivity destination = next(pickupMap, ReserveDestinationConfirmActivity.class);
        type(destination, R.id.et_address1, "350 Fifth Ave");
        type(destination, R.id.et_city, "New York");
        click(destination, R.id.btn_postriderequest);
        // The destination's street is stored before its map opens.
        assertEquals("350 Fifth Ave", PrefUtils.getPrefReserveDestAddress(app));
        ReserveVerifyAddressMapActivity dropoffMap = next(destination, ReserveVerifyAddressMapActivity.class);
        mapOf(dropoffMap).clickInfoWindow(mapOf(dropoffMap).getMarkers().get(0));

        ReserveSuggestFeeActivity fee = next(dropoffMap, ReserveSuggestFeeActivity.class);
        type(fee, R.id.et_other, "7.50");
        click(fee, R.id.btn_submit);
        // The toast shows the fee as "7.5", with its trailing zero dropped.
        assertEquals(string(R.string.str_your_suggested_fee_is_dollarsign) + "7.5", ShadowToast.getTextOfLatestToast());

        final ReserveDetailsActivity details = next(fee, ReserveDetailsActivity.class);
        // The details fill in from the server, so the test waits for Bo's name first.
        MainLooper.idleUntil(() -> shows(details, "Bo K"));
        assertTrue(shows(details, "Penn Station") && shows(details, "Fort Lee, NJ"));
        assertTrue(shows(details, "2031-3-9 07:05") && shows(details, "Smokes : N"));
        click(details, R.id.iv_pickup_map);
        // The pickup map opens at Bo's trip's latitude, 40.7506, posted in setup.
        assertEquals("Bo's pickup", 40.7506, started(details, ReserveVerifyAddressMapActivity.class).getDoubleExtra("lat", 0), 1e-9);
        click(details, R.id.btn_reservetrip);
        started(details, ReserveMyTripActivity.class);
        // Reserving posts no trip of Ann's, so her trip list on the server stays empty.
        assertTrue("a reservation posts no trip of Ann's", ann.post("getmytrips").contains("[]"));
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void goNowIsRefusedWhileBlockedAndAsksForASelfieWhenOneIsRequired() {
        PrefUtils.setPrefSquareImage(app, "licence");
        // While the block preference is set, Go Now only raises a toast and the request panel
        // stays hidden.
        PrefUtils.setPrefGoNowBlock(app, true);
        GetARideActivity blocked = open(GetARideActivity.class);
        click(blocked, R.id.btn_go_now);
        assertEquals(string(R.string.str_use_of_go_now_is_blocked_by_), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, blocked.findViewById(R.id.fragment_ride_request).getVisibility());

        PrefUtils.setPrefGoNowBlock(app, false);
        // With a selfie required, Get a Ride asks for one as soon as it opens.
        PrefUtils.setPrefSelfieRequired(app, true);
        GetARideActivity selfie = open(GetARideActivity.class);
        assertEquals(string(R.string.str_selfie_photo),
                ((TextView) dialog().findViewById(R.id.tv_custom_dialog_title)).getText().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Saving without the selfie is refused.
        click(selfie, R.id.btn_save);
        assertEquals(string(R.string.str_please_take_required_photos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFeeScreenKeepsTheRiderUntilAFeeIsSuggestedAndExplainsCancellation() {
        ReserveSuggestFeeActivity fee = open(ReserveSuggestFeeActivity.class);
        // Back on the fee screen is refused until a fee is given, and the screen stays open.
        fee.onBackPressed();
        assertEquals(string(R.string.str_an_amount_or_fee_must_be_), ShadowToast.getTextOfLatestToast());
        assertFalse(fee.isFinishing());
        // an amount that is no number, or none, is refused too
        for (String amount : new String[] {"1,5", ""}) {
            ShadowToast.reset();
            type(fee, R.id.et_other, amount);
            click(fee, R.id.btn_submit);
            assertEquals(string(R.string.str_an_amount_or_fee_must_be_), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(fee).getNextStartedActivity());
        }
        click(fee, R.id.btn_question);
        started(fee, CancellationPolicyActivity.class);
        // The cancellation-policy button starts its screen and finishes the fee screen as well.
        assertTrue(fee.isFinishing());
    }
}
