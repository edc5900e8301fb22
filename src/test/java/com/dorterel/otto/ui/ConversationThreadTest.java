/*
 * Runs one test against a fresh backend: a partner messages the member, and a local message row
 * for a different partner is stored directly. The conversation screen then opens for that partner.
 * Its list must hold only the backend's message, and the loading dialog must have closed.
 */
package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A conversation lists the messages with its partner only, and its "reading texts" spinner closes. */
@RunWith(RobolectricTestRunner.class)
public class ConversationThreadTest {

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theThreadHoldsThePartnersMessagesAndItsSpinnerCloses() {
        // The backend is reset inside the test, since this class has no `@Before` method.
        Backend.fresh();
        Backend.Member me = new Backend.Member("rider@mail.example", "secret1");
        Backend.Member partner = new Backend.Member("driver@mail.example", "secret2");
        // An empty trip serial sends the message without tying it to a trip.
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "See you at 8", "tripmapserial", "");
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.setPrefUserSerial(context, me.userserial);
        PrefUtils.setPrefSessionID(context, me.sessionid);
        // The member's serial, session and chosen partner all go in prefs, which is where the
        // screen reads them.
        PrefUtils.setPrefSmsPartnerSerial(context, partner.userserial);
        // A local message row with a different partner serial; the single-row assert below proves
        // the screen filters on the partner.
        ContentValues other = new ContentValues();
        other.put("partnerserial", "someone else");
        other.put("userserial", me.userserial);
        other.put("ffromm", "0");
        other.put("fullname", "Bo");
        other.put("image_url", "");
        other.put("message", "Not in this thread");
        other.put("ddatetime", "2026-12-17 09:00:00");
        context.getContentResolver().insert(HONKDBProvider.CONTENT_URI_SMS, other);

        Intent intent = new Intent(context, ViewConversationPartnerActivity.class)
                .putExtra("which", partner.userserial).putExtra("just_goback", false);
        ActivityController<ViewConversationPartnerActivity> controller =
                Robolectric.buildActivity(ViewConversationPartnerActivity.class, intent).setup();
        // The ListView sits inside the `listconversations` view under the platform list id.
        final ListView list = (ListView) controller.get().findViewById(R.id.listconversations)
                .findViewById(android.R.id.list);
        // Waits until rows have arrived and the most recent dialog is no longer showing.
        MainLooper.idleUntil(() -> list.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());

        // One row: the backend's message only, without the other partner's row.
        assertEquals(1, list.getAdapter().getCount());
        // Builds the view for the first row to read the message text the adapter put on it.
        assertEquals("See you at 8", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_message)).getText().toString());
        controller.pause().stop().destroy();
    }
}
