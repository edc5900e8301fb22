/*
 * Checks how the app's API response classes turn backend answers into local rows. A recorder
 * subscribed to EventBus collects every posted event, and `await` blocks on the main looper until
 * a chosen event type arrives. Each test starts from `Backend.fresh()` and registers the recorder.
 * It has a member post a trip and calls the API with that member's session. Once the done event
 * arrives, it reads the stored row back through the content provider.
 */
package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiMyTripsQueryResponseDone;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The backend's answers read into the models by the Api classes' own parsing, and the post-data
 *  models they send. */
@RunWith(RobolectricTestRunner.class)
public class ModelAnswersTest {

    /** Every event the app posts. */
    public static class Events {
        /**
         * Events in arrival order; `await` empties the list after each match.
         */
        final List<Object> all = new ArrayList<Object>();

        /**
         * Subscribing with an `Object` parameter means EventBus hands this method events of any
         * type, on the main thread.
         */
        public void onEventMainThread(Object event) {
            all.add(event);
        }

        <T> T await(final Class<T> type) {
            // Runs the main looper until some recorded event is an instance of `type`, so the
            // answer parsed off-thread has time to post.
            MainLooper.idleUntil(() -> all.stream().anyMatch(type::isInstance));
            T event = type.cast(all.stream().filter(type::isInstance).findFirst().get());
            // Clearing drops every recorded event, not only the match, so a later `await` only
            // sees events posted after this one returned.
            all.clear();
            return event;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    @Before
    public void setUp() {
        Backend.fresh();
        // Registered after the backend reset so that only this test's events are recorded.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // Sticky events outlive unregistering, so they are removed here to keep them from leaking
        // into the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @AfterClass
    public static void stopBackend() {
        // The backend is stopped once, after every test in the class has run.
        Backend.stop();
    }

    private Cursor rows(Uri uri) {
        // A null projection, selection and sort order return all columns of all rows.
        return app.getContentResolver().query(uri, null, null, null, null);
    }

    /**
     * The posted fields are what the assertions read back: type `driver` plus dest `Penn Station`
     * becomes "driver to Penn Station", pickup `Newark` and `NJ` become "Newark, NJ", and lon
     * becomes column `olon`.
     */
    private static Backend.Member driverWithATrip() {
        Backend.Member bo = new Backend.Member("bo@example.com", "secret2");
        bo.post("tripmap", "lat", "40.7506", "lon", "-73.9935", "type", "driver", "dest", "Penn Station",
                "level", "5", "departuredate", "2026-3-15", "departurehour", "17", "departureminute", "5",
                "pickupcity", "Newark", "pickupstate", "NJ", "fee", "5.00");
        return bo;
    }

    @Test
    public void theOwnersListedRideIsStoredAsAMyTripsRow() {
        Backend.Member bo = driverWithATrip();
        // The saved session matches the one passed to the call below, so any code that reads the
        // session from prefs sees the same member.
        PrefUtils.setPrefSessionID(app, bo.sessionid);

        // The call returns before its answer is stored; the done event below marks the point where
        // the row can be read.
        new ApiMyTripsQueryResponse().apiMyTripsResponse(bo.sessionid);

        assertEquals("done", events.await(ApiMyTripsQueryResponseDone.class).message);
        try (Cursor c = rows(HONKDBProvider.CONTENT_URI_MYTRIPS)) {
            // Only one trip was posted, so exactly one row is expected.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("driver to Penn Station", c.getString(c.getColumnIndexOrThrow("type")));
            assertEquals("Newark, NJ", c.getString(c.getColumnIndexOrThrow("pickupcitystate")));
            assertEquals(-73.9935, c.getDouble(c.getColumnIndexOrThrow("olon")), 1e-9);
        }
    }
}
