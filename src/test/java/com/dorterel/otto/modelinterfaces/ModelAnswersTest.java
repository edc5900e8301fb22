package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorterel.otto.Backend;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.models.ConfirmPartnerPostData;
import com.dorterel.otto.models.EndTripPostData;
import com.dorterel.otto.models.StartMatchPostData;
import com.dorterel.otto.models.UserAccountInfoWritePostData;
import com.dorterel.otto.models.UserAddPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCheckForDriverResponseDone;
import com.dorterel.otto.util.eventbus.ApiConfirmPartnerResponseDone;
import com.dorterel.otto.util.eventbus.ApiEndTripResponseDone;
import com.dorterel.otto.util.eventbus.ApiMyTripsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiStartMatchResponseDone;
import com.dorterel.otto.util.eventbus.ApiUserAccountInfoWriteRespDone_AddUserInfo;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
import com.dorterel.otto.util.eventbus.ApiUserWriteResponseDone_AddUser;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend's answers read into the models by the Api classes' own parsing, and the post-data
 *  models they send. */
@RunWith(RobolectricTestRunner.class)
public class ModelAnswersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final BackendJobsTest.Events events = new BackendJobsTest.Events();

    @Before
    public void setUp() {
        Backend.fresh();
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

    private Cursor rows(Uri uri) {
        return app.getContentResolver().query(uri, null, null, null, null);
    }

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
        PrefUtils.setPrefSessionID(app, bo.sessionid);

        new ApiMyTripsQueryResponse().apiMyTripsResponse(bo.sessionid);

        assertEquals("done", events.await(ApiMyTripsQueryResponseDone.class).message);
        try (Cursor c = rows(HONKDBProvider.CONTENT_URI_MYTRIPS)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("driver", c.getString(c.getColumnIndexOrThrow("type")));
            assertEquals("Newark, NJ", c.getString(c.getColumnIndexOrThrow("pickupcitystate")));
            assertEquals(-73.9935, c.getDouble(c.getColumnIndexOrThrow("olon")), 1e-9);
        }
    }

    @Test
    public void signingUpThenSavingTheProfileFillsTheAccountRow() {
        UserAddPostData useraddPostData = new UserAddPostData();
        useraddPostData.setEmail("ann@example.com");
        useraddPostData.setPassword("secret1");
        EventBus.getDefault().postSticky(useraddPostData);
        new ApiUserWriteResponse_AddUser().apiUserAddResponse();
        assertTrue(events.await(ApiUserWriteResponseDone_AddUser.class).message.contains("Welcome to"));

        UserAccountInfoWritePostData profile = new UserAccountInfoWritePostData();
        profile.setFirstname("Ann");
        profile.setLastname("Lee");
        profile.setPhone("5551234567");
        profile.setEmail("ann@example.com");
        profile.setGender("F");
        profile.setSmokes("N");
        EventBus.getDefault().postSticky(profile);
        new ApiUserAccountInfoWriteResp_AddUserInfo().apiUserAddAccountInfoWriteResponse();
        assertEquals("Profile updated", events.await(ApiUserAccountInfoWriteRespDone_AddUserInfo.class).message);

        new ApiUserQueryResponse_GetUserInfo().apiUserResponse(PrefUtils.getprefSessionID(app), "");
        events.await(ApiUserQueryRespDone_GetUserInfo.class);

        try (Cursor c = rows(HONKDBProvider.CONTENT_URI_ACCOUNT)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(32, PrefUtils.getprefUserSerial(app).length());
            assertEquals(PrefUtils.getprefUserSerial(app), c.getString(c.getColumnIndexOrThrow("userserial")));
            assertEquals("Ann", c.getString(c.getColumnIndexOrThrow("firstname")));
            assertEquals("5551234567", c.getString(c.getColumnIndexOrThrow("phone")));
        }
    }

    @Test
    public void aRiderStartsConfirmsAndEndsATripWithTheDriver() {
        Backend.Member ann = new Backend.Member("ann@example.com", "secret1");
        Backend.Member bo = new Backend.Member("bo@example.com", "secret2");
        PrefUtils.setPrefSessionID(app, ann.sessionid);
        PrefUtils.setPrefStartVicinityMode(app, "driver");
        PrefUtils.setPrefWaiting4PartnerSerial(app, bo.userserial);

        StartMatchPostData startmatchPostData = new StartMatchPostData();
        startmatchPostData.setIs_mvp("1");
        startmatchPostData.setPartnerserial(bo.userserial);
        startmatchPostData.setType("driver");
        EventBus.getDefault().postSticky(startmatchPostData);
        new ApiStartMatchResponse().apiStartMatcheResponse();
        events.await(ApiStartMatchResponseDone.class);

        String tripserial = Backend.field(bo.post("checkforrider", "partnerserial", ann.userserial), "tripserial");
        bo.post("confirmpartner", "tripserial", tripserial, "type", "rider");

        new ApiCheckForResponse().apiCheckForResponse(ann.sessionid, "", "");
        assertEquals(bo.userserial, events.await(ApiCheckForDriverResponseDone.class).message);
        assertEquals(tripserial, PrefUtils.getPrefTripSerial(app));
        assertEquals(bo.userserial, PrefUtils.getPrefSmsPartnerSerial(app));

        ConfirmPartnerPostData confirmpartnerPostData = new ConfirmPartnerPostData();
        confirmpartnerPostData.setType("driver");
        EventBus.getDefault().postSticky(confirmpartnerPostData);
        new ApiConfirmPartnerResponse().apiConfirmPartnerResponse();
        events.await(ApiConfirmPartnerResponseDone.class);
        assertTrue(bo.post("checkforriderfee", "partnerserial", ann.userserial).contains("\"active\": \"1\""));

        EndTripPostData endtripPostData = new EndTripPostData();
        endtripPostData.setType("driver");
        endtripPostData.setTripserial(tripserial);
        EventBus.getDefault().postSticky(endtripPostData);
        new ApiEndTripResponse().apiEndTripResponse();
        assertEquals("ended", events.await(ApiEndTripResponseDone.class).message);
    }
}
