package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorterel.otto.Backend;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetSettingsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetmessageUnviewedCountResponseDone;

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

    @Test
    public void theSettingsBringTheSupportPhoneNumber() {
        new ApiGetSettingsQueryResponse().apiGetSettingsQueryResponse(ann.sessionid);

        assertEquals(Backend.field(ann.post("getsettings"), "ersphone"),
                events.await(ApiGetSettingsQueryResponseDone.class).message);
    }

    @Test
    public void messagesNotYetReadAreCounted() {
        bo.post("sendmsg_sms", "recipientserial", ann.userserial, "content", "see you at 5", "tripmapserial", "");
        bo.post("sendmsg_sms", "recipientserial", ann.userserial, "content", "at the north gate", "tripmapserial", "");

        new ApiGetmessageUnviewedCount().apiGetmessageUnviewedCountResponse();

        assertEquals("2", events.await(ApiGetmessageUnviewedCountResponseDone.class).message);
    }
}
