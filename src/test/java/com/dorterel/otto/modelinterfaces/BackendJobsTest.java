package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.models.FeedbackLockDatumModel;
import com.dorterel.otto.models.PostFeedbackPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetFeedbackLockResponseDone;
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
}
