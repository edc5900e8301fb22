package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.models.FeedbackLockDatumModel;
import com.dorterel.otto.models.PostFeedbackPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCancelTripWriteResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetFeedbackLockResponseDone;
import com.dorterel.otto.util.eventbus.ApiMyTripsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.util.eventbus.ApiStartVicinityResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's Api classes against the backend stand-in, the app's user being Ann, a rider. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    /** Every event the app posts. */
    public static class Events {
        final List<Object> all = new ArrayList<Object>();

        public void onEventMainThread(Object event) {
            all.add(event);
        }

        <T> T await(final Class<T> type) {
            MainLooper.idleUntil(() -> all.stream().anyMatch(type::isInstance));
            T event = type.cast(all.stream().filter(type::isInstance).findFirst().get());
            all.clear();
            return event;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private Backend.Member ann;
    private Backend.Member bo;

    @Before
    public void setUp() {
        Backend.fresh();
        ann = new Backend.Member("ann@example.com", "secret1");
        bo = new Backend.Member("bo@example.com", "secret2");
        bo.post("adduserinfo", "firstname", "Bo", "lastname", "Kay", "phone", "", "email", "bo@example.com",
                "gender", "M", "smokes", "N", "comments", "");
        PrefUtils.setPrefSessionID(app, ann.sessionid);
        PrefUtils.setPrefUserSerial(app, ann.userserial);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void onlyDriversNearTheRiderFillTheVicinityList() {
        bo.post("startvicinity", "type", "rider", "lat", "40.7138", "lon", "-74.0070");
        new Backend.Member("cy@example.com", "pw").post("startvicinity", "type", "rider", "lat", "41.7138", "lon", "-74.0070");
        new Backend.Member("di@example.com", "pw").post("startvicinity", "type", "driver", "lat", "40.7130", "lon", "-74.0060");
        PrefUtils.setPrefStartVicinityMode(app, "driver");
        PrefUtils.setPrefGPCdefaultLat(app, "40.7128");
        PrefUtils.setPrefGPCdefaultLon(app, "-74.0060");

        new ApiStartVicinityResponse().apiStartVicinityResponse();
        events.await(ApiStartVicinityResponseDone.class);

        try (Cursor c = app.getContentResolver().query(HONKDBProvider.CONTENT_URI_VICINITY, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(bo.userserial, c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_USERSERIAL)));
            assertEquals("Bo K.", c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_NAME)));
            assertEquals("driver", c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_TYPE)));
        }
    }

    @Test
    public void anEndedTripLocksTheRiderUntilSheRatesIt() {
        String trip = Backend.field(ann.post("startmatch", "partnerserial", bo.userserial, "type", "driver"), "tripserial");
        bo.post("confirmpartner", "tripserial", trip, "type", "driver");
        ann.post("confirmpartner", "tripserial", trip, "type", "rider");
        bo.post("endtrip", "tripserial", trip, "type", "rider");

        new ApiGetFeedbackLockResponse().apiGetFeedbackLockResponse(ann.sessionid);
        assertEquals("y", events.await(ApiGetFeedbackLockResponseDone.class).message);
        FeedbackLockDatumModel lock = EventBus.getDefault().getStickyEvent(FeedbackLockDatumModel.class);
        assertEquals(bo.userserial, lock.getPartnerserial());
        assertEquals(trip, lock.getTripserial());

        PostFeedbackPostData rating = new PostFeedbackPostData();
        rating.setThumb("1");
        rating.setComment("On time");
        rating.setTripserial(lock.getTripserial());
        EventBus.getDefault().postSticky(rating);
        new ApiPostFeedbackResponse().apiPostFeedbackResponse();
        events.await(VolleyReturnEvent.class);

        new ApiGetFeedbackLockResponse().apiGetFeedbackLockResponse(ann.sessionid);
        assertEquals("n", events.await(ApiGetFeedbackLockResponseDone.class).message);
    }

    @Test
    public void aMessageFromBoListsHimAsAContactWithOneUnviewed() {
        bo.post("sendmsg_sms", "recipientserial", ann.userserial, "content", "at the corner", "tripmapserial", "");

        new ApiPartnerQueryResponse_GetMyTrips().apiPartnerResponse(ann.sessionid, "");
        events.await(ApiPartnerQueryRespDone_GetMyTrips.class);

        try (Cursor c = app.getContentResolver().query(HONKDBProvider.CONTENT_URI_PARTNER, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(bo.userserial, c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_PARTNERSERIAL)));
            assertEquals("at the corner", c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_LASTLINES)));
        }
        assertEquals(Integer.valueOf(1), PrefUtils.getPrefUnviewedCountTotal(app));
    }

    private String postTrip(Backend.Member who, String type, String dest, String level) {
        return Backend.field(who.post("tripmap", "type", type, "dest", dest, "groupname", "", "level", level,
                "departuredate", "2031-3-9", "departurehour", "7", "departureminute", "5", "gmtoffset", "-5.00",
                "pickupaddress1", "12 Main St", "pickupaddress2", "", "pickupcity", "Newark", "pickupstate", "NJ",
                "fee", "5.00", "comment", "", "lat", "40.73", "lon", "-74.17"), "tripmapserial");
    }

    private List<String> column(Uri table, String column) {
        List<String> values = new ArrayList<String>();
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void herPostedRidesFillMyTripsAndACancelledOneLeaves() {
        String first = postTrip(ann, "driver", "Penn Station", "5");
        String second = postTrip(ann, "rider", "Grand Central", "2");
        postTrip(bo, "driver", "Port Authority", "5");

        new ApiMyTripsQueryResponse().apiMyTripsResponse(ann.sessionid);
        events.await(ApiMyTripsQueryResponseDone.class);
        assertEquals(Arrays.asList(first, second), column(HONKDBProvider.CONTENT_URI_MYTRIPS, "serial"));

        new ApiCancelTripWriteResponse().apiCancelTripWriteResponse(ann.sessionid, first);
        events.await(ApiCancelTripWriteResponseDone.class);
        new ApiMyTripsQueryResponse().apiMyTripsResponse(ann.sessionid);
        events.await(ApiMyTripsQueryResponseDone.class);
        assertEquals(Arrays.asList(second), column(HONKDBProvider.CONTENT_URI_MYTRIPS, "serial"));
    }
}
