package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.models.UserAddPostData;
import com.dorterel.otto.util.PrefUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiAuthWriteResponseTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ApiAuthWithNoServerTest.Listener listener = new ApiAuthWithNoServerTest.Listener();

    @Before
    public void setUp() {
        Backend.fresh();
        EventBus.getDefault().register(listener);
        UserAddPostData signUp = new UserAddPostData();
        signUp.setEmail("ann@example.com");
        signUp.setPassword("secret1");
        EventBus.getDefault().postSticky(signUp);
        new ApiUserWriteResponse_AddUser().apiUserAddResponse();
        MainLooper.idleUntil(() -> PrefUtils.getprefSessionID(app).length() == 32);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private String signIn(String email, String password) {
        new ApiAuthWriteResponse().apiAuthWriteResponse(email, password);
        MainLooper.idleUntil(() -> !listener.results.isEmpty());
        return listener.results.get(0);
    }

    @Test
    public void aSignedUpMemberGetsASessionTheBackendKnowsAndTheirSerial() {
        assertEquals(ApiAuthWriteResponse.DONE, signIn("ann@example.com", "secret1"));

        String serial = PrefUtils.getprefUserSerial(app);
        assertEquals(32, serial.length());
        assertTrue(PrefUtils.getPrefLoggedIn(app));
        assertEquals("secret1", PrefUtils.getprefPassword(app));
        String info = Backend.post("getuserinfo", "sessionid", PrefUtils.getprefSessionID(app));
        assertEquals(serial, Backend.field(info, "userserial"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndSignsOut() {
        PrefUtils.setPrefSessionID(app, "stale-session");

        assertEquals(ApiAuthWriteResponse.FAILED, signIn("ann@example.com", "secret2"));

        assertEquals("", PrefUtils.getprefSessionID(app));
        assertEquals("", PrefUtils.getprefUserSerial(app));
        assertFalse(PrefUtils.getPrefLoggedIn(app));
    }
}
