/*
 * Covers the trips board from download to display. setUp prepares a fresh Backend and three
 * members: Ann and Bob, described as drivers, and the signed-in rider. post() creates trips on the
 * Backend, and loadTheBoard() runs HONKdbLoadService to copy them into the content provider. The
 * tests then read the stored rows through trips(), and read what screens show: markers on the
 * CustomMapMarker map, and list rows via rows() on TripsActivity and MyTripHistoryActivity.
 */
package com.dorterel.otto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.io.HONKdbLoadService;
import com.dorterel.otto.map.CustomMapMarker;
import com.dorterel.otto.modelinterfaces.ApiSMSQueryResponse_GetMessages;
import com.dorterel.otto.ui.MyTripHistoryActivity;
import com.dorterel.otto.ui.TripsActivity;
import com.dorterel.otto.ui.ViewConversationPartnerActivity;
import com.dorterel.otto.util.PrefUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The trips board loaded by HONKdbLoadService, shown as pins by CustomMapMarker and listed by
 * TripsActivity, and the trip history with its messages (MyTripHistoryActivity), for a signed-in
 * rider whose drivers posted their trips.
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedTripsJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in rider, whose serial and session go to preferences; ann and bob post the trips.
     */
    private Backend.Member me;
    private Backend.Member ann;
    private Backend.Member bob;

    @Before
    public void setUp() {
        Backend.fresh();
        me = new Backend.Member("rider@mail.example", "secret1");
        ann = new Backend.Member("ann@mail.example", "secret2");
        bob = new Backend.Member("bob@mail.example", "secret3");
        ann.post("adduserinfo", "firstname", "Ann", "lastname", "Lee", "phone", "", "email", "", "gender", "F",
                "smokes", "N", "comments", "Driver");
        // Bob has an empty last name, so his titles carry no initial.
        bob.post("adduserinfo", "firstname", "Bob", "lastname", "", "phone", "", "email", "", "gender", "M",
                "smokes", "N", "comments", "Driver");
        PrefUtils.setPrefUserSerial(app, me.userserial);
        PrefUtils.setPrefSessionID(app, me.sessionid);
        // The rider's last location is close to where the trips are posted (latitudes near 40.85,
        // longitude -73.97).
        PrefUtils.setPrefLastLat(app, "40.85");
        PrefUtils.setPrefLastLon(app, "-73.97");
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static String post(Backend.Member who, String type, String dest, String level, String lat) {
        // Posts one trip with a fixed departure, a Fort Lee, NJ pickup and a fee of 5.00. Only
        // poster, type, destination, level and latitude vary. Returns the new tripmapserial from
        // the Backend's response.
        return Backend.field(who.post("tripmap", "type", type, "dest", dest, "groupname", "", "level", level,
                "departuredate", "2031-3-9", "departurehour", "7", "departureminute", "5", "gmtoffset", "-5.00",
                "pickupaddress1", "1 Palisade Ave", "pickupaddress2", "", "pickupcity", "Fort Lee", "pickupstate", "NJ",
                "fee", "5.00", "comment", "", "lat", lat, "lon", "-73.97"), "tripmapserial");
    }

    private List<String> trips(String column, String level) {
        List<String> values = new ArrayList<String>();
        // The level is bound as a selection argument; values come back in the provider's order,
        // which the tests expect to match posting order.
        try (Cursor c = app.getContentResolver().query(HONKDBProvider.CONTENT_URI_TRIPS, null, "level = ?",
                new String[]{level}, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** Runs the board's loader as the system starts it, until it has asked for all three levels. */
    private ServiceController<HONKdbLoadService> loadTheBoard() {
        // The loader is started as the system would start it, with startId 1.
        ServiceController<HONKdbLoadService> service = Robolectric.buildService(HONKdbLoadService.class,
                new Intent(app, HONKdbLoadService.class)).create().startCommand(0, 1);
        // The wait ends only when level 5 holds exactly one trip and no level-1 partnerserial
        // contains a space. Any caller must therefore have posted exactly one level-5 trip, or the
        // condition is never met.
        MainLooper.idleUntil(() -> trips("tripmapserial", "5").size() == 1
                && !trips("partnerserial", "1").contains(" "));
        return service;
    }

    @Test
    public void theLoaderStoresEachLevelsTripsWithTheirOwnerAndGoesPastAnEmptyLevel() {
        String toAlbany = post(ann, "Driver", "Main St, Albany, NY", "1", "40.86");
        String toBoston = post(bob, "Driver", "Boston, MA", "1", "40.84");
        String now = post(bob, "Rider", "Newark, NJ", "5", "40.85");

        // The service is destroyed once loading is done, before the assertions run.
        loadTheBoard().destroy();

        assertEquals(Arrays.asList(toAlbany, toBoston), trips("tripmapserial", "1"));
        assertEquals(Arrays.asList(ann.userserial, bob.userserial), trips("partnerserial", "1"));
        // dcity keeps only the city part of the destination: "Main St, Albany, NY" → "Albany",
        // "Boston, MA" → "Boston".
        assertEquals(Arrays.asList("Albany", "Boston"), trips("dcity", "1"));
        // Level 2 is empty, yet level 5 is still stored, so the loader must go on past an empty
        // level.
        assertEquals(Arrays.asList(), trips("tripmapserial", "2"));
        assertEquals(Arrays.asList(now), trips("tripmapserial", "5"));
    }

    @Test
    public void theMapPinsEachTripAndLeavesForTheDriversList() {
        post(ann, "Driver", "Main St, Albany, NY", "1", "40.86");
        post(bob, "Driver", "Boston, MA", "1", "40.84");
        post(bob, "Rider to Newark", "Newark, NJ", "1", "40.85");
        // Four trips over two levels: the map is expected to pin all four, while the level-1
        // drivers list shows only the two "Driver" trips.
        post(ann, "Driver", "Yonkers, NY", "5", "40.87");
        loadTheBoard().destroy();
        PrefUtils.setPrefTypeToFind(app, "driver");
        // These preferences choose what the list screen shows: type to find and level.
        PrefUtils.setPrefLevel(app, "1");

        ActivityController<CustomMapMarker> map = Robolectric.buildActivity(CustomMapMarker.class,
                new Intent(app, CustomMapMarker.class)).setup();
        GoogleMap googleMap = ((SupportMapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> pins = googleMap.getMarkers();
        assertEquals(4, pins.size());
        // The title is first name and last initial, " to ", the destination, then a number
        // matching the pin's position (0 here, 1 for Bob's pin).
        assertEquals("Ann L. to Main St, Albany, NY0", pins.get(0).getTitle());
        assertEquals(40.86, pins.get(0).getPosition().latitude, 1e-9);
        // Clicking an info window toasts that pin's title.
        googleMap.clickInfoWindow(pins.get(1));
        assertEquals("Bob to Boston, MA1", ShadowToast.getTextOfLatestToast());

        // a rotation keeps the map, with its pins
        map.recreate();
        // Recreating the activity must not start another screen.
        assertNull(shadowOf(map.get()).getNextStartedActivity());
        assertEquals(4, ((SupportMapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().size());
        // Back is expected to start TripsActivity; the Intent is read after the map activity is
        // torn down.
        map.get().onBackPressed();
        map.pause().stop().destroy();
        Intent next = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(TripsActivity.class.getName(), next.getComponent().getClassName());

        TripsActivity list = Robolectric.buildActivity(TripsActivity.class, next).setup().get();
        assertEquals("Active Drivers Near You", list.getSupportActionBar().getTitle().toString());
        // The rows fill in later, so the test waits for both driver trips.
        MainLooper.idleUntil(() -> rows(list, R.id.fragment_trips, R.id.tv_to).size() == 2);
        assertEquals(Arrays.asList("Albany", "Boston"), rows(list, R.id.fragment_trips, R.id.tv_to));
        // tv_from shows the pickup city.
        assertEquals(Arrays.asList("Fort Lee", "Fort Lee"), rows(list, R.id.fragment_trips, R.id.tv_from));

        ((EditText) list.findViewById(R.id.tv_search_city)).setText("boston");
        Spinner state = (Spinner) list.findViewById(R.id.spin_state);
        // The state is chosen by its display text; setSelection runs only when "MA Massachusetts"
        // is found.
        for (int i = 0; i < state.getCount(); i++) {
            if (state.getItemAtPosition(i).toString().equals("MA Massachusetts")) {
                state.setSelection(i);
            }
        }
        // The lowercase search "boston" combined with state MA narrows the list to the single
        // Boston row.
        MainLooper.idleUntil(() -> rows(list, R.id.fragment_trips, R.id.tv_to).equals(Arrays.asList("Boston")));
        // Clear must restore both rows and empty the stored search state.
        list.findViewById(R.id.btn_clear).performClick();
        MainLooper.idleUntil(() -> rows(list, R.id.fragment_trips, R.id.tv_to).size() == 2);
        assertEquals("", PrefUtils.getPrefSearchState(app));
    }

    @Test
    public void theHistoryListsTheMessagesAndLoadsTheTrips() {
        String toAlbany = post(ann, "Driver", "Main St, Albany, NY", "1", "40.86");
        // One message each way on Ann's Albany trip.
        ann.post("sendmsg_sms", "recipientserial", me.userserial, "content", "Leaving at 7", "tripmapserial", toAlbany);
        me.post("sendmsg_sms", "recipientserial", ann.userserial, "content", "See you there", "tripmapserial", toAlbany);
        // the conversation screen fetched the thread with Ann
        new ApiSMSQueryResponse_GetMessages().apiSMSResponse(me.sessionid, ann.userserial, "Ann L.", "");
        // Waits until both messages are in the SMS table before the history screen opens.
        MainLooper.idleUntil(() -> app.getContentResolver().query(HONKDBProvider.CONTENT_URI_SMS, null, null, null, null).getCount() == 2);

        MyTripHistoryActivity history = Robolectric.buildActivity(MyTripHistoryActivity.class,
                new Intent(app, MyTripHistoryActivity.class)).setup().get();

        assertEquals("My Trips", history.getSupportActionBar().getTitle().toString());
        // Opening the history screen loads the trips again, so the test waits for the level-1 row.
        MainLooper.idleUntil(() -> trips("tripmapserial", "1").size() == 1);
        // A dialog is shown while loading; waiting until it hides marks the end of the load.
        MainLooper.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        MainLooper.idleUntil(() -> rows(history, R.id.fragment_mytrips, R.id.tv_message).size() == 2);
        assertEquals(Arrays.asList("Leaving at 7", "See you there"), rows(history, R.id.fragment_mytrips, R.id.tv_message));
        // Both rows carry "Ann L.", the name passed to the fetch, even the rider's own message.
        assertEquals(Arrays.asList("Ann L.", "Ann L."), rows(history, R.id.fragment_mytrips, R.id.tv_marker_title));

        ListView list = ((ListFragment) history.getFragmentManager().findFragmentById(R.id.fragment_mytrips)).getListView();
        // The contact button in the first row must open the partner's view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_contact_details).performClick();
        assertEquals(ViewConversationPartnerActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    /** The texts of one view in each row of a screen's list fragment. */
    private static List<String> rows(Activity activity, int fragment, int view) {
        // Looked up in the platform FragmentManager, so the fragment must be an
        // android.app.ListFragment. Each row is built afresh with getView(i, null, list).
        ListView list = ((ListFragment) activity.getFragmentManager().findFragmentById(fragment)).getListView();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(view)).getText().toString());
        }
        return texts;
    }
}
