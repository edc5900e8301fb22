/*
 * Checks the partner profile screen when the unviewed message count is one. The last child of its
 * content view must be a visible floating action button, and clicking it must start the
 * conversations screen.
 */
package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.widget.FloatingActionButton;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** With unviewed messages, the partner's profile shows the message button, which opens the conversations. */
@RunWith(RobolectricTestRunner.class)
public class PartnerInfoMessageButtonTest {

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theMessageButtonShowsAndOpensTheConversations() {
        // The backend is reset inside the test because the class has no `@Before` method.
        Backend.fresh();
        Backend.Member me = new Backend.Member("rider@mail.example", "secret1");
        Backend.Member partner = new Backend.Member("driver@mail.example", "secret2");
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.setPrefSessionID(context, me.sessionid);
        PrefUtils.setPrefSmsPartnerSerial(context, partner.userserial);
        // An unviewed total of 1 is the condition under which the button is expected to show.
        PrefUtils.setPrefUnviewedCountTotal(context, 1);

        ActivityController<PartnerInfoActivity> controller = Robolectric.buildActivity(PartnerInfoActivity.class,
                new Intent(context, PartnerInfoActivity.class).putExtra("type", " ")).setup();
        // A condition that is already true, used to let queued main-looper work run before the
        // views are inspected.
        MainLooper.idleUntil(() -> true);
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        // The button is expected to be added to the content view last, after the screen's layout.
        View button = content.getChildAt(content.getChildCount() - 1);

        // An exact class comparison, so a subclass would not pass.
        assertEquals(FloatingActionButton.class, button.getClass());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Reads the Intent the click started, without launching the target.
        assertEquals(ConversationsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
