/*
 * Checks that the general-info screen, opened in its privacy mode, shows the privacy text the
 * backend returns for a signed-in member.
 */
package com.dorterel.otto.ui;

import android.content.Context;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralInfoHowToUseActivityTest {

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void privacyShowsTheServersPrivacyText() {
        // The backend is reset inside the test because the class has no `@Before` method.
        Backend.fresh();
        Backend.Member ann = new Backend.Member("ann@mail.example", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.setPrefSessionID(app, ann.sessionid);
        // Account & info's "Privacy" button
        PrefUtils.setPrefIsHow2Use(app, false);

        // Built without an Intent; the mode comes only from the pref set above.
        GeneralInfoHowToUseActivity activity = Robolectric.buildActivity(GeneralInfoHowToUseActivity.class).setup().get();

        final TextView body = (TextView) activity.findViewById(R.id.tv_highline_body);
        // Fetches the expected text from the backend directly with the same session, so the test
        // does not hard-code it.
        final String privacy = Backend.field(Backend.post("getprivacy", "sessionid", ann.sessionid), "content");
        // No assert follows; waiting for the body to match the server's text is the check itself.
        MainLooper.idleUntil(() -> body.getText().toString().equals(privacy));
    }
}
