package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.dorterel.otto.Backend;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCancelTripWriteResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetmessageUnviewedCountResponseDone;
import com.dorterel.otto.util.eventbus.ApiMyTripsQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four Api clients the first commit lacked, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class NewApiClientsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BackendJobsTest.Events events = new BackendJobsTest.Events();
    private Backend.Member ann;
    private Backend.Member bo;

    @Before
    public void setUp() {
        Backend.fresh();
        ann = new Backend.Member("ann@example.com", "secret1");
        bo = new Backend.Member("bo@example.com", "secret2");
        PrefUtils.setPrefSessionID(context, ann.sessionid);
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

    private int count(android.net.Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aCancelledTripIsNoLongerListed() {
        ann.post("tripmap", "lat", "40.7506", "lon", "-73.9935", "type", "rider", "dest", "Penn Station",
                "level", "5", "departuredate", "2026-3-15", "departurehour", "17", "departureminute", "5",
                "pickupcity", "Newark", "pickupstate", "NJ", "fee", "5.00");
        new ApiMyTripsQueryResponse().apiMyTripsResponse(ann.sessionid);
        events.await(ApiMyTripsQueryResponseDone.class);
        String serial;
        try (Cursor c = context.getContentResolver().query(HONKDBProvider.CONTENT_URI_MYTRIPS, null, null, null, null)) {
            c.moveToFirst();
            serial = c.getString(c.getColumnIndexOrThrow("serial"));
        }

        new ApiCancelTripWriteResponse().apiCancelTripWriteResponse(ann.sessionid, serial);
        events.await(ApiCancelTripWriteResponseDone.class);
        new ApiMyTripsQueryResponse().apiMyTripsResponse(ann.sessionid);
        events.await(VolleyReturnEvent.class);

        assertEquals(0, count(HONKDBProvider.CONTENT_URI_MYTRIPS));
    }

    @Test
    public void commentsAboutTheUserFillTheTableAndNoneCountsZero() {
        ann.post("startmatch", "partnerserial", bo.userserial, "type", "driver");
        String tripserial = Backend.field(bo.post("checkforrider", "partnerserial", ann.userserial), "tripserial");
        bo.post("endtrip", "tripserial", tripserial);
        bo.post("postfeedback", "tripserial", tripserial, "thumb", "1", "comment", "On time and friendly");

        new ApiGetUserCommentsQueryResponse().apiGetUserCommentsResponse(ann.sessionid, "");
        assertEquals("1", events.await(ApiGetUserCommentsQueryResponseDone.class).message);
        try (Cursor c = context.getContentResolver().query(HONKDBProvider.CONTENT_URI_USERCOMMENTS, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("On time and friendly", c.getString(c.getColumnIndexOrThrow("comments")));
            assertEquals("1", c.getString(c.getColumnIndexOrThrow("thumb")));
        }

        new ApiGetUserCommentsQueryResponse().apiGetUserCommentsResponse("", bo.userserial);
        assertEquals("0", events.await(ApiGetUserCommentsQueryResponseDone.class).message);
        assertEquals(0, count(HONKDBProvider.CONTENT_URI_USERCOMMENTS));
    }

    @Test
    public void messagesNotYetReadAreCounted() {
        bo.post("sendmsg_sms", "recipientserial", ann.userserial, "content", "see you at 5", "tripmapserial", "");
        bo.post("sendmsg_sms", "recipientserial", ann.userserial, "content", "at the north gate", "tripmapserial", "");

        new ApiGetmessageUnviewedCount().apiGetmessageUnviewedCountResponse();

        assertEquals("2", events.await(ApiGetmessageUnviewedCountResponseDone.class).message);
    }
}
