package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorterel.otto.Backend;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetSettingsQueryResponseDone;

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
    private final ModelAnswersTest.Events events = new ModelAnswersTest.Events();
    private Backend.Member ann;

    @Before
    public void setUp() {
        Backend.fresh();
        ann = new Backend.Member("ann@example.com", "secret1");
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
}
