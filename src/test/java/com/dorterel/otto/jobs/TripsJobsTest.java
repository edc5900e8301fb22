/*
 * Robolectric tests that drive the trip, conversation, message and comment screens against a
 * Backend. Before each test, signedIn creates a rider ("me") and a named partner and stores the
 * rider's serial and session in the preferences that the screens read. Each test seeds data by
 * posting to the backend as one of the members and builds a screen through an ActivityController.
 * It then calls MainLooper.idleUntil until the list fragments show the expected rows, and only
 * then asserts. Row text is read by rebuilding every row through the list's adapter, and each test
 * pauses, stops and destroys the controllers it built.
 */
package com.dorterel.otto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.ScreenText;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.services.PollingSMSService;
import com.dorterel.otto.ui.ConversationsActivity;
import com.dorterel.otto.ui.FeedbackSummaryActivity;
import com.dorterel.otto.ui.ViewCommentsActivity;
import com.dorterel.otto.ui.ViewConversationContactActivity;
import com.dorterel.otto.ui.ViewConversationPartnerActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My trips, conversations, messages and comments, each from where the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class TripsJobsTest {

    /**
     * The Robolectric application; every intent, preference and string lookup goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in member; signedIn writes its serial and session to preferences, so every screen
     * acts as this member.
     */
    private Backend.Member me;
    /**
     * Given the names Dee and Kay; the screens are expected to show this member as "Dee K.".
     */
    private Backend.Member partner;

    @Before
    public void signedIn() {
        // Runs before any member is created in each test, so the members below are made against
        // the backend as it stands after this call.
        Backend.fresh();
        me = new Backend.Member("rider@mail.example", "secret1");
        partner = named(new Backend.Member("driver@mail.example", "secret2"), "Dee", "Kay");
        // Serial and session are written after the members exist, because they come from the
        // backend's response to the new member.
        PrefUtils.setPrefUserSerial(app, me.userserial);
        PrefUtils.setPrefSessionID(app, me.sessionid);
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once, after every test in the class has finished.
        Backend.stop();
    }

    @Test
    public void myTripsListsBothRolesWithMyRatingAndACancelledTripLeaves() {
        // Two rider trips and one driver trip, so the two lists in My trips can be told apart:
        // driver trips go to listrides and rider trips go to listpassengers.
        postTrip("driver", "Boston");
        postTrip("rider", "Albany");
        postTrip("rider", "Trenton");
        // A single thumb of 1 from the partner on a shared trip is the rider's only rating, so the
        // summary is expected to read 100%.
        partner.post("postfeedback", "tripserial", rideTogether(me, partner), "thumb", "1", "comment", "On time");

        ActivityController<FeedbackSummaryActivity> controller = Robolectric.buildActivity(FeedbackSummaryActivity.class,
                new Intent(app, FeedbackSummaryActivity.class)).setup();
        final Activity screen = controller.get();
        screen.findViewById(R.id.btn_list_passengers_rides).performClick();
        // Waits on the passengers list, which fills only after the button click, before reading
        // either list.
        MainLooper.idleUntil(() -> rows(screen, R.id.listpassengers).size() == 2);
        assertEquals(Arrays.asList("Boston"), rows(screen, R.id.listrides));
        assertEquals(Arrays.asList("Albany", "Trenton"), rows(screen, R.id.listpassengers));
        MainLooper.idleUntil(() -> shows(screen, "Feedback: 100%"));

        // The delete button belongs to the Albany row that the adapter builds, so this cancels
        // only that trip.
        row(screen, R.id.listpassengers, "Albany").findViewById(R.id.btn_delete).performClick();
        // Waits for the backend first, then for the screen, so a list that is refreshed before the
        // deletion lands cannot pass by chance.
        MainLooper.idleUntil(() -> !me.post("getmytrips").contains("Albany"));
        MainLooper.idleUntil(() -> rows(screen, R.id.listpassengers).equals(Arrays.asList("Trenton")));
        assertEquals(Arrays.asList("Boston"), rows(screen, R.id.listrides));
        controller.pause().stop().destroy();
    }

    @Test
    public void conversationsListThePartnersWithTheirLastLinesAndUnreadCountAndOpenOne() {
        Backend.Member cy = named(new Backend.Member("cy@mail.example", "secret3"), "Cy", "Lee");
        // Two messages from Dee and one from Cy give two conversation rows but three unread
        // messages in total.
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "See you at 8", "tripmapserial", "");
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "At the north gate", "tripmapserial", "");
        cy.post("sendmsg_sms", "recipientserial", me.userserial, "content", "Still riding Friday?", "tripmapserial", "");

        ActivityController<ConversationsActivity> controller = Robolectric.buildActivity(ConversationsActivity.class,
                new Intent(app, ConversationsActivity.class)).setup();
        final Activity screen = controller.get();
        MainLooper.idleUntil(() -> rows(screen, R.id.fragment_conversations, R.id.tv_message).size() == 2);
        // Cy's message was sent last and Cy's row is expected first, so rows are ordered by their
        // latest message. Each row shows only that partner's last line.
        assertEquals(Arrays.asList("Cy L.", "Dee K."), rows(screen, R.id.fragment_conversations, R.id.tv_marker_title));
        assertEquals(Arrays.asList("Still riding Friday?", "At the north gate"),
                rows(screen, R.id.fragment_conversations, R.id.tv_message));
        assertEquals(Integer.valueOf(3), PrefUtils.getPrefUnviewedCountTotal(app));

        // Index 1 is Dee's row. performClick on a view built by the adapter only fires a listener
        // that the adapter set on the row itself, not the ListView's item click.
        rowViews(screen, R.id.fragment_conversations).get(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewConversationPartnerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(partner.userserial, next.getStringExtra("which"));
        // Opening a conversation is expected to store the partner's serial and short name, which
        // the conversation screens read from preferences.
        assertEquals(partner.userserial, PrefUtils.getPrefSmsPartnerSerial(app));
        assertEquals("Dee K.", PrefUtils.getPrefSmsPartnerName(app));
        controller.pause().stop().destroy();
    }

    @Test
    public void aMessageToThePartnerIsSentOnceItIsNeitherEmptyNorTooLong() {
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "See you at 8", "tripmapserial", "");
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "At the north gate", "tripmapserial", "");
        // The partner's name comes from preferences, which is why each row below reads "Dee K.
        // said:".
        PrefUtils.setPrefSmsPartnerSerial(app, partner.userserial);
        PrefUtils.setPrefSmsPartnerName(app, "Dee K.");
        // just_goback false matches the way the conversations list opens this screen.
        Intent fromConversations = new Intent(app, ViewConversationPartnerActivity.class)
                .putExtra("which", partner.userserial).putExtra("just_goback", false);

        ActivityController<ViewConversationPartnerActivity> controller = Robolectric.buildActivity(
                ViewConversationPartnerActivity.class, fromConversations).setup();
        final Activity screen = controller.get();
        MainLooper.idleUntil(() -> rows(screen, R.id.listconversations, R.id.tv_message).size() == 2);
        assertEquals(Arrays.asList("Dee K. said:", "Dee K. said:"), rows(screen, R.id.listconversations, R.id.tv_from));

        EditText text = (EditText) screen.findViewById(R.id.tv_sms_text);
        screen.findViewById(R.id.ib_send).performClick();
        // Checked straight after the click with no idling, so the empty-text check is expected to
        // run on the click itself.
        assertEquals(app.getString(R.string.str_no_message_entered), ShadowToast.getTextOfLatestToast());
        // Builds 123 'x' characters, one past the 122-character limit that the toast text states.
        text.setText(new String(new char[123]).replace('\0', 'x'));
        screen.findViewById(R.id.ib_send).performClick();
        assertEquals(app.getString(R.string.str_message_are_limted_to_122_characters), ShadowToast.getTextOfLatestToast());
        text.setText("On my way");
        screen.findViewById(R.id.ib_send).performClick();

        MainLooper.idleUntil(() -> rows(screen, R.id.listconversations, R.id.tv_message).contains("On my way"));
        // The new message is the third row, after the two received ones, and carries the sender's
        // own label.
        assertEquals("You said:", rows(screen, R.id.listconversations, R.id.tv_from).get(2));
        // Read back as the partner, to show the message reached the backend and not just the local
        // list.
        assertTrue(partner.post("getmessages_sms", "partnerserial", me.userserial).contains("On my way"));
        controller.pause().stop().destroy();
    }

    @Test
    public void theContactConversationIsPolledWhileOpenAndSendsToThePartner() {
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "See you at 8", "tripmapserial", "");
        PrefUtils.setPrefSmsPartnerSerial(app, partner.userserial);
        PrefUtils.setPrefSmsPartnerName(app, "Dee");

        ActivityController<ViewConversationContactActivity> controller = Robolectric.buildActivity(
                ViewConversationContactActivity.class, new Intent(app, ViewConversationContactActivity.class)).setup();
        final Activity screen = controller.get();
        MainLooper.idleUntil(() -> rows(screen, R.id.listconversations, R.id.tv_message).size() == 1);
        // Sent after the screen has loaded, so this line can only appear through polling.
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "Blue sedan", "tripmapserial", "");
        // Robolectric records started services without running them. The test therefore builds the
        // service from the intent the open screen started and runs one start command by hand.
        ServiceController<PollingSMSService> polling = Robolectric.buildService(PollingSMSService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MainLooper.idleUntil(() -> rows(screen, R.id.listconversations, R.id.tv_message).contains("Blue sedan"));
        // This screen is given the name "Dee", and it shows that name as it was stored.
        assertEquals(Arrays.asList("Dee said:", "Dee said:"), rows(screen, R.id.listconversations, R.id.tv_from));

        ((EditText) screen.findViewById(R.id.tv_sms_text)).setText("Running 5 minutes late");
        screen.findViewById(R.id.ib_send).performClick();
        MainLooper.idleUntil(() -> partner.post("getmessages_sms", "partnerserial", me.userserial).contains("Running 5"));
        // The sent line is expected last, after both received ones.
        MainLooper.idleUntil(() -> rows(screen, R.id.listconversations, R.id.tv_from).equals(
                Arrays.asList("Dee said:", "Dee said:", "You said:")));
        controller.pause().stop().destroy();
        // The service was built by the test, so it is destroyed separately from the activity.
        polling.destroy();
    }

    @Test
    public void viewCommentsFromMyTripsListsWhatMyPartnersSaid() {
        Backend.Member cy = named(new Backend.Member("cy@mail.example", "secret3"), "Cy", "Lee");
        partner.post("postfeedback", "tripserial", rideTogether(me, partner), "thumb", "1", "comment", "Friendly and on time");
        // A thumb of 0 still carries a comment, and the test expects both comments to be listed
        // whatever the thumb.
        cy.post("postfeedback", "tripserial", rideTogether(me, cy), "thumb", "0", "comment", "Ten minutes late");
        ActivityController<FeedbackSummaryActivity> trips = Robolectric.buildActivity(FeedbackSummaryActivity.class,
                new Intent(app, FeedbackSummaryActivity.class)).setup();
        final View viewComments = trips.get().findViewById(R.id.btn_viewcomments);
        // The View comments button becomes visible only once the comment query has answered, so it
        // is clicked only after that.
        MainLooper.idleUntil(() -> viewComments.getVisibility() == View.VISIBLE);
        viewComments.performClick();

        ActivityController<ViewCommentsActivity> controller = Robolectric.buildActivity(ViewCommentsActivity.class,
                shadowOf(trips.get()).getNextStartedActivity()).setup();
        final Activity screen = controller.get();
        // The "about you" heading is checked without idling, so it is expected to be set at setup.
        assertTrue(shows(screen, app.getString(R.string.str_this_is_what_other_car_poolers_had_to_say_about_you_colon)));
        MainLooper.idleUntil(() -> rows(screen, R.id.fragment_viewcomments, R.id.tv_message).size() == 2);
        assertEquals(Arrays.asList("Friendly and on time", "Ten minutes late"), rows(screen, R.id.fragment_viewcomments, R.id.tv_message));
        controller.pause().stop().destroy();
        trips.pause().stop().destroy();
    }

    @Test
    public void aFirstMessageToAPartnerShowsOnceSent() {
        PrefUtils.setPrefSmsPartnerSerial(app, partner.userserial);
        PrefUtils.setPrefSmsPartnerName(app, "Dee");
        Intent fromPartnerInfo = new Intent(app, ViewConversationPartnerActivity.class).putExtra("just_goback", true);
        ActivityController<ViewConversationPartnerActivity> controller = Robolectric.buildActivity(
                ViewConversationPartnerActivity.class, fromPartnerInfo).setup();
        final Activity screen = controller.get();

        ((EditText) screen.findViewById(R.id.tv_sms_text)).setText("Hello from the corner");
        screen.findViewById(R.id.ib_send).performClick();

        MainLooper.idleUntil(() -> rows(screen, R.id.listconversations, R.id.tv_from).equals(Arrays.asList("You said:")));
        MainLooper.idleUntil(() -> partner.post("getmessages_sms", "partnerserial", me.userserial).contains("Hello from"));
        controller.pause().stop().destroy();
    }

    @Test
    public void commentsAreAboutWhomTheScreenAsks() {
        Backend.Member cy = named(new Backend.Member("cy@mail.example", "secret3"), "Cy", "Lee");
        // Cy rated a trip with the partner, so no comment exists about the signed-in rider.
        cy.post("postfeedback", "tripserial", rideTogether(cy, partner), "thumb", "1", "comment", "Smooth driver");
        CommentCounts counts = new CommentCounts();
        // Collects the result of each comment query posted on the default EventBus while My trips
        // loads.
        EventBus.getDefault().register(counts);

        // None about me: My trips keeps its View comments button hidden.
        ActivityController<FeedbackSummaryActivity> trips = Robolectric.buildActivity(FeedbackSummaryActivity.class,
                new Intent(app, FeedbackSummaryActivity.class)).setup();
        MainLooper.idleUntil(() -> counts.all.size() == 1);
        // Unregistered after the first answer, so the partner's query further down does not add to
        // the list.
        EventBus.getDefault().unregister(counts);
        // The event's message is the comment count, and here it is "0".
        assertEquals("0", counts.all.get(0));
        assertEquals(View.INVISIBLE, trips.get().findViewById(R.id.btn_viewcomments).getVisibility());
        trips.pause().stop().destroy();

        // The partner's, as the partner's profile (ContactReserveActivity) asks for them.
        ActivityController<ViewCommentsActivity> controller = Robolectric.buildActivity(ViewCommentsActivity.class,
                new Intent(app, ViewCommentsActivity.class).putExtra("which", "userserial")
                        .putExtra("userserial", partner.userserial)).setup();
        final Activity screen = controller.get();
        // Asking by userserial switches the heading to the one about the partner.
        assertTrue(shows(screen, app.getString(R.string.str_this_is_what_other_carpoolers_had_to_say_about_your_partner_colon)));
        MainLooper.idleUntil(() -> rows(screen, R.id.fragment_viewcomments, R.id.tv_message).equals(Arrays.asList("Smooth driver")));
        controller.pause().stop().destroy();
    }

    /**
     * Subscriber found by greenrobot EventBus through its onEvent method naming. The method must
     * stay public and keep the name onEventMainThread for events to reach it on the main thread.
     */
    public static class CommentCounts {
        /**
         * Messages in arrival order; read by the test after idling and written only by
         * onEventMainThread.
         */
        public final List<String> all = new ArrayList<String>();

        public void onEventMainThread(ApiGetUserCommentsQueryResponseDone event) {
            all.add(event.message);
        }
    }

    @Test
    public void pollingStopsOnceTheConversationIsNoLongerOnScreen() {
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "See you at 8", "tripmapserial", "");
        PrefUtils.setPrefSmsPartnerSerial(app, partner.userserial);
        // Polling is switched on, but the last activity recorded is not a conversation screen.
        PrefUtils.setPrefPollingSMS(app, true);
        PrefUtils.setPrefLastActivity(app, "MainActivity");

        // Started directly, with no screen open, to see what the service does on its own.
        final ServiceController<PollingSMSService> polling = Robolectric.buildService(PollingSMSService.class).create()
                .startCommand(0, 1);

        // The service is expected to stop itself rather than keep polling.
        MainLooper.idleUntil(() -> shadowOf(polling.get()).isStoppedBySelf());
        // The SMS table stays empty, so the waiting message was never stored by this run of the
        // service.
        assertEquals(0, app.getContentResolver().query(HONKDBProvider.CONTENT_URI_SMS, null, null, null, null).getCount());
        polling.destroy();
    }

    @Test
    public void withoutAConnectionTheConversationSaysSoAndCloses() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network is how the shadow reports no connection.
        network.setActiveNetworkInfo(null);
        PrefUtils.setPrefSmsPartnerSerial(app, partner.userserial);

        ActivityController<ViewConversationContactActivity> controller = Robolectric.buildActivity(
                ViewConversationContactActivity.class, new Intent(app, ViewConversationContactActivity.class)).setup();

        // Checked right after setup with no idling, so the screen is expected to test the
        // connection and finish while it is being created.
        assertEquals(app.getString(R.string.str_internet_connection_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    private static boolean shows(Activity screen, String text) {
        // Passes the window's root decor view instead of one view.
        return ScreenText.shows(screen.getWindow().getDecorView(), text);
    }

    private static Backend.Member named(Backend.Member member, String first, String last) {
        // Fills in a profile with the given names and fixed other fields. Returns the same member
        // so it can be used inline when a member is created.
        member.post("adduserinfo", "firstname", first, "lastname", last, "phone", "", "email", member.email,
                "gender", "F", "smokes", "N", "comments", "");
        return member;
    }

    /** A trip of the rider with the driver, ended; either may then rate it. */
    private static String rideTogether(Backend.Member rider, Backend.Member driver) {
        // The rider starts a match that names the partner as driver.
        rider.post("startmatch", "partnerserial", driver.userserial, "type", "driver");
        // The trip serial is taken from the driver's checkforrider response, not from the rider's
        // request.
        String trip = Backend.field(driver.post("checkforrider", "partnerserial", rider.userserial), "tripserial");
        // The trip is ended before it is returned, and the tests post feedback on it only after
        // that.
        driver.post("endtrip", "tripserial", trip);
        return trip;
    }

    /** Posts a trip as the app does: its role ("driver" or "rider") as the type, and its destination. */
    private void postTrip(String role, String dest) {
        // Every field except the role and the destination is fixed, so the trips differ only in
        // those two.
        me.post("tripmap", "type", role, "dest", dest, "level", "1", "departuredate", "2031-12-24",
                "departurehour", "8", "departureminute", "0", "pickupcity", "Fort Lee", "pickupstate", "NJ", "fee", "5");
    }

    /** What a list of the screen shows in one view of each row. */
    private static List<String> rows(Activity screen, int list, int textView) {
        // One string per adapter row, in adapter order, taken from the given text view of each
        // row.
        List<String> rows = new ArrayList<String>();
        for (View row : rowViews(screen, list)) {
            rows.add(((TextView) row.findViewById(textView)).getText().toString());
        }
        return rows;
    }

    private static List<String> rows(Activity screen, int list) {
        // Defaults to tv_to, the view that trip rows use for their destination.
        return rows(screen, list, R.id.tv_to);
    }

    private static List<View> rowViews(Activity screen, int list) {
        // The list id must be that of a ListFragment, or this cast fails.
        ListView view = ((ListFragment) screen.getFragmentManager().findFragmentById(list)).getListView();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows are read
            // whether or not the ListView has laid them out. Every call returns new views.
            rows.add(view.getAdapter().getView(i, null, view));
        }
        return rows;
    }

    private static View row(Activity screen, int list, String text) {
        // Returns the first row whose tv_to matches exactly.
        for (View row : rowViews(screen, list)) {
            if (((TextView) row.findViewById(R.id.tv_to)).getText().toString().equals(text)) {
                return row;
            }
        }
        // Fails the test with the text that was looked for when no row matches.
        throw new AssertionError("no row " + text);
    }
}
