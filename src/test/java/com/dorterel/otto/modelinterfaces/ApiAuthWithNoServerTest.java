/*
 * Checks the failure path of ApiAuthWriteResponse when no server answers: with a stale session
 * stored, a sign-in call must deliver an ApiAuthWriteResponseDone event carrying FAILED and clear
 * the stored session id. Listener collects the messages of those events.
 */
package com.dorterel.otto.modelinterfaces;

import static org.junit.Assert.assertEquals;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiAuthWriteResponseDone;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiAuthWithNoServerTest {

    public static class Listener {
        final List<String> results = new ArrayList<String>();

        /**
         * EventBus finds this handler by its onEventMainThread name and delivers on the main
         * thread, which is why the test idles the looper.
         */
        public void onEventMainThread(ApiAuthWriteResponseDone event) {
            results.add(event.message);
        }
    }

    @Test
    public void withNothingListeningTheErrorPathSignsOut() {
        PrefUtils.setPrefSessionID(RuntimeEnvironment.getApplication(), "stale-session");
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            new ApiAuthWriteResponse().apiAuthWriteResponse("ann@example.com", "secret1");
            MainLooper.idleUntil(() -> !listener.results.isEmpty());
        } finally {
            // Unregistering in finally keeps the listener off the default bus even when the wait
            // fails.
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(ApiAuthWriteResponse.FAILED, listener.results.get(0));
        assertEquals("", PrefUtils.getprefSessionID(RuntimeEnvironment.getApplication()));
    }
}
