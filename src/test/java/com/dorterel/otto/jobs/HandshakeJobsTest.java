/*
 * Robolectric tests that walk the hand-shake screens in turn against a local Backend server. Each
 * test first sets up server state by posting as members (Ann, Bo, Di and others) and sets
 * preferences. It then opens or launches one screen, clicks its views and waits on the main looper
 * for the asynchronous replies. Last it checks the title, the next started activity, the
 * preferences it wrote and what the server now answers. State is shared through PrefUtils, the
 * Backend server and the default EventBus, so server posts must come before the screen that reads
 * them.
 */
package com.dorterel.otto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.handshake.ActiveTrip_MilesActivity;
import com.dorterel.otto.handshake.ConfirmYourActivity;
import com.dorterel.otto.handshake.FeedbackActivity;
import com.dorterel.otto.handshake.MapVicinityActivity;
import com.dorterel.otto.handshake.NearYouVicinityActivity;
import com.dorterel.otto.handshake.UnRegisteredDriverActivity;
import com.dorterel.otto.handshake.VicinityPartnerInfoActivity;
import com.dorterel.otto.handshake.WaitingForActivity;
import com.dorterel.otto.handshake.WaitingForRider2FEEActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.ui.PartnerInfoActivity;
import com.dorterel.otto.ui.UnSelfieActivity;
import com.dorterel.otto.ui.WebViewActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiConfirmPartnerResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.FloatingActionButton;
import com.dorterel.otto.zmainapp.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The hand-shake jobs, each from the screen before it. */
public class HandshakeJobsTest extends HandshakeTestBase {

    @Test
    public void secureStartShowsTheDriversNearTheRiderOnTheMap() {
        Backend.Member di = member("di@example.com", "Di", "Moe");
        // Bo and Di register as riders close together; Cy sits about 1.2 degrees of latitude north
        // and Eve registers as a driver, so the map at 88 expects exactly two markers, Bo then Di.
        bo.post("startvicinity", "type", "rider", "lat", "40.7138", "lon", "-74.0070", "destination", "Penn Station");
        di.post("startvicinity", "type", "rider", "lat", "40.7300", "lon", "-74.0300", "destination", "");
        member("cy@example.com", "Cy", "Far").post("startvicinity", "type", "rider", "lat", "41.9", "lon", "-74.0", "destination", "");
        member("eve@example.com", "Eve", "Ray").post("startvicinity", "type", "driver", "lat", "40.713", "lon", "-74.006", "destination", "");
        // Bo's message to Ann becomes the single unviewed message that makes the mail button
        // appear and the count at 82 equal 1.
        bo.post("sendmsg_sms", "recipientserial", ann.userserial, "content", "I'm at the corner", "tripmapserial", "");
        // Both location permissions are granted before launch, so the screen's location requests
        // are allowed when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lookingFor("driver", "");

        ActivityController<NearYouVicinityActivity> secureStart = launch(NearYouVicinityActivity.class,
                new Intent(app, NearYouVicinityActivity.class).putExtra("activity_mode", "driver"));
        NearYouVicinityActivity nearYou = secureStart.get();
        assertEquals("Secure Start", title(nearYou));
        // she looks away and back: the fixes still come
        secureStart.pause().resume();
        deviceMoves();
        // the unread message shows the mail button
        final View mail = find((ViewGroup) nearYou.findViewById(android.R.id.content), FloatingActionButton.class);
        // The button is looked up by class under the content view and polled until visible, since
        // the unread count arrives asynchronously.
        MainLooper.idleUntil(() -> mail.getVisibility() == View.VISIBLE);
        assertEquals(Integer.valueOf(1), PrefUtils.getPrefUnviewedCountTotal(app));

        nearYou.findViewById(R.id.ib_map).performClick();
        MapVicinityActivity map = open(MapVicinityActivity.class, next(nearYou, MapVicinityActivity.class));
        assertEquals("Active Drivers Near You", title(map));
        final GoogleMap googleMap = mapOf(map);
        MainLooper.idleUntil(() -> googleMap.getMarkers().size() == 2);
        Marker first = googleMap.getMarkers().get(0);
        // Titles are the first name, the last initial with a period, and a trailing space after
        // the type; Bo's snippet carries his posted destination, while Di posted an empty one.
        assertEquals("Bo K. / Driver ", first.getTitle());
        assertEquals("To: Penn Station\nNo feedback yet", first.getSnippet());
        assertEquals("Di M. / Driver ", googleMap.getMarkers().get(1).getTitle());

        // Clicking Bo's info window starts the waiting screen for him and stores his serial as the
        // partner being waited for.
        googleMap.clickInfoWindow(first);
        Intent waiting = next(map, WaitingForActivity.class);
        assertEquals("driver", waiting.getStringExtra("activity_mode"));
        assertEquals(bo.userserial, waiting.getStringExtra("partnerserial"));
        assertEquals(bo.userserial, PrefUtils.getPrefWaiting4PartnerSerial(app));

        // back from the map, then from the secure start: the polling stops
        map.onBackPressed();
        assertFalse(PrefUtils.getPrefPollingVicinity(app));
        // The last-activity pref is set by hand before the second back press, so that press runs
        // with the secure start recorded as the last screen.
        PrefUtils.setPrefLastActivity(app, "NearYouVicinityActivity");
        nearYou.onBackPressed();
        assertFalse(PrefUtils.getPrefPollingVicinity(app));
    }

    @Test
    public void anUnregisteredDriverIsNotedWithHisPhoneAndThreePhotos() {
        // the photos are written to the device's Download folder before they are sent
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        ActivityController<UnRegisteredDriverActivity> controller =
                launch(UnRegisteredDriverActivity.class, new Intent(app, UnRegisteredDriverActivity.class));
        UnRegisteredDriverActivity screen = controller.get();
        assertEquals("Partner ID", title(screen));
        // Saving with no phone and no photos must be refused with the incomplete-fields toast.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(app.getString(R.string.str_please_complete_all_fields_and_supply_photos), ShadowToast.getTextOfLatestToast());

        // The views and upload types pair by index; the second round, for example, clicks the
        // licence photo and waits for .../photos/<Ann's serial>/droidcar.jpg on the server.
        int[] photos = {R.id.iv_smile_photo, R.id.iv_driver_lic_photo, R.id.iv_serious_photo};
        String[] types = {"droidpartner", "droidcar", "droidplate"};
        for (int i = 0; i < photos.length; i++) {
            screen.findViewById(photos[i]).performClick();
            UnSelfieActivity camera = open(UnSelfieActivity.class, next(screen, UnSelfieActivity.class));
            // The photo screen starts a camera for result; the test answers it with a 40 by 30
            // bitmap under the extra "data".
            Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
            shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
            // Pausing and resuming the controller brings the photo screen's caller back to the
            // front before waiting for the upload.
            controller.pause().resume();
            final String url = "http://127.0.0.1:" + Backend.PORT + "/ifon/photos/" + ann.userserial + "/" + types[i] + ".jpg";
            MainLooper.idleUntil(() -> photoIsThere(url));
        }

        ((EditText) screen.findViewById(R.id.et_phone)).setText("(201) 555-0147");
        // With the phone and all three photos in place, saving finishes the screen and texts the
        // entered number a message naming Ann.
        screen.findViewById(R.id.btn_save).performClick();
        MainLooper.idleUntil(screen::isFinishing);
        assertEquals(app.getString(R.string.str_thank_you_for_posting_your_partner_id_), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann L. has noted you as the driver of their trip.", server.lastSentTo("(201) 555-0147"));
    }

    @Test
    public void thePartnerInfoShowsTheDriverAndCallsHim() {
        // Saved Facebook profiles let the Facebook button show for Bo here and for Di at 166.
        bo.post("fbsaveprofile", "fb_id", "1001", "fb_url", "https://facebook.example/bo");
        Backend.Member di = member("di@example.com", "Di", "Moe");
        di.post("fbsaveprofile", "fb_id", "1002", "fb_url", "https://facebook.example/di");
        lookingFor("driver", "");
        PrefUtils.setPrefGonowMode(app, true);

        // as MapVicinityActivity opens it in go-now mode: the serial under activity_mode
        VicinityPartnerInfoActivity info = open(VicinityPartnerInfoActivity.class, new Intent(app, VicinityPartnerInfoActivity.class)
                .putExtra("activity_mode", bo.userserial).putExtra("type", "driver"));
        assertEquals("Vicinity Partner Info", title(info));
        // This screen shows the name without the period that the map marker used.
        MainLooper.idleUntil(() -> text(info, R.id.tv_first_name).equals("Bo K"));
        assertEquals("Male", text(info, R.id.tv_gender));
        MainLooper.idleUntil(() -> "Facebook".equals(text(info, R.id.btn_facebook)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_facebook).getVisibility());
        // The Facebook button opens the web view and stores Bo's profile URL in the prefs for it.
        info.findViewById(R.id.btn_facebook).performClick();
        next(info, WebViewActivity.class);
        assertEquals("https://facebook.example/bo", PrefUtils.getPrefFacebookURL(app));
        info.findViewById(R.id.btn_call).performClick();
        MainLooper.idleUntil(() -> "We are connecting your call to Bo.".equals(ShadowToast.getTextOfLatestToast()));

        // as the conversation with Di opens her profile
        PrefUtils.setPrefSmsPartnerSerial(app, di.userserial);
        // PartnerInfoActivity takes the partner from the SMS partner pref set just above, not from
        // an extra.
        PartnerInfoActivity partner = open(PartnerInfoActivity.class, new Intent(app, PartnerInfoActivity.class).putExtra("type", " "));
        assertEquals("Partner Info", title(partner));
        MainLooper.idleUntil(() -> text(partner, R.id.tv_first_name).equals("Di M"));
        MainLooper.idleUntil(() -> partner.findViewById(R.id.btn_facebook).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theRiderWaitsUntilHerDriverConfirms() {
        lookingFor("driver", bo.userserial);
        ActivityController<WaitingForActivity> screen = launch(WaitingForActivity.class, new Intent(app, WaitingForActivity.class)
                .putExtra("activity_mode", "driver").putExtra("partnerserial", bo.userserial));
        WaitingForActivity waiting = screen.get();
        assertEquals("Waiting for Driver", title(waiting));
        assertEquals("Waiting for driver to accept your ride request.", text(waiting, R.id.tv_rider_literal));
        // her start of the match reaches Bo
        final String[] asked = new String[1];
        // Bo's check turns active only once the waiting screen's request has started the match on
        // the server.
        MainLooper.idleUntil(() -> (asked[0] = bo.post("checkforrider", "partnerserial", ann.userserial)).contains("\"active\": \"1\""));

        // Before Bo confirms, the alarm only logs a waiting check and starts no screen.
        alarmsGoOff();
        MainLooper.idleUntil(() -> logged("checkfor", "waiting"));
        assertNull(shadowOf(waiting).getNextStartedActivity());

        // Bo confirms Ann as his rider, so the next alarm moves Ann to the confirm screen and
        // saves the trip serial.
        bo.post("confirmpartner", "tripserial", Backend.field(asked[0], "tripserial"), "type", "rider");
        alarmsGoOff();
        Intent confirm = next(waiting, ConfirmYourActivity.class);
        assertEquals("driver", confirm.getStringExtra("activity_mode"));
        assertEquals(bo.userserial, confirm.getStringExtra("recipientserial"));
        assertEquals(Backend.field(asked[0], "tripserial"), PrefUtils.getPrefHandshakeTSerial(app));
        // the screen gone, its polling stops
        screen.pause().stop().destroy();
        assertFalse(PrefUtils.getPrefPollingVicinity(app));
    }

    @Test
    public void theRiderConfirmsHerDriverAndTheTripStarts() {
        lookingFor("driver", bo.userserial);
        boConfirmedAnn();

        ConfirmYourActivity confirm = open(ConfirmYourActivity.class, new Intent(app, ConfirmYourActivity.class)
                .putExtra("activity_mode", "driver").putExtra("recipientserial", bo.userserial));
        assertEquals("Confirm Your Driver", title(confirm));
        assertEquals(app.getString(R.string.str_i_verify_that_my_driver_is_), text(confirm, R.id.tv_proceed_literal));
        MainLooper.idleUntil(() -> text(confirm, R.id.tv_first_name).equals("Bo K"));
        // Opening the screen records Bo as the SMS partner.
        assertEquals(bo.userserial, PrefUtils.getPrefSmsPartnerSerial(app));

        // Submitting with the verify box unchecked only shows a toast, so Bo's fee check still
        // answers waiting.
        confirm.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.str_verified_checkbox_must_be_checked), ShadowToast.getTextOfLatestToast());
        assertTrue(bo.post("checkforriderfee", "partnerserial", ann.userserial).contains("waiting"));

        ((CheckBox) confirm.findViewById(R.id.btn_confirm)).setChecked(true);
        // With the box checked, submitting starts the trip screen and the server reports the
        // passenger's confirmation to Bo.
        confirm.findViewById(R.id.btn_submit).performClick();
        next(confirm, ActiveTrip_MilesActivity.class);
        assertTrue(bo.post("checkforriderfee", "partnerserial", ann.userserial).contains("Passenger has confirmed the ride."));

        // a try while the server is unreachable fails, and is not taken for a confirmation
        Backend.stop();
        // The subscriber records both the done event and the error event, so the test can tell
        // which one the failed request sent.
        ConfirmAnswers heard = new ConfirmAnswers();
        EventBus.getDefault().register(heard);
        confirm.findViewById(R.id.btn_submit).performClick();
        MainLooper.idleUntil(() -> !heard.answers.isEmpty());
        EventBus.getDefault().unregister(heard);
        // The first answer must be the error event, and no new screen is started.
        assertTrue(heard.answers.get(0) instanceof VolleyReturnEvent);
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    /** What the confirmation's request answered: its done event, or the error it passed on. */
    public static class ConfirmAnswers {
        /**
         * Events are kept in arrival order; the test reads only the first.
         */
        final List<Object> answers = new ArrayList<Object>();

        /**
         * EventBus calls methods named onEventMainThread on the main thread for each posted event
         * of the parameter's type.
         */
        public void onEventMainThread(ApiConfirmPartnerResponseDone event) {
            answers.add(event);
        }

        public void onEventMainThread(VolleyReturnEvent event) {
            answers.add(event);
        }
    }

    @Test
    public void theDriverWaitsForHisRiderThenTheTripStarts() {
        lookingFor("rider", bo.userserial);
        // Bo has asked for Ann as his driver and she has confirmed him
        String trip = checkedFor(Backend.field(bo.post("startmatch", "partnerserial", ann.userserial, "type", "driver"), "tripserial"));
        // Ann confirms Bo's trip as his driver before the fee screen opens.
        ann.post("confirmpartner", "tripserial", trip, "type", "driver");

        WaitingForRider2FEEActivity fee = open(WaitingForRider2FEEActivity.class, new Intent(app, WaitingForRider2FEEActivity.class));
        assertEquals("Waiting for Rider", title(fee));
        // Bo's rider confirmation is what the fee screen's next poll picks up.
        bo.post("confirmpartner", "tripserial", trip, "type", "rider");
        // the fee answer brings the trip's serial that the end of the trip sends
        PrefUtils.setPrefTripSerial(app, "");
        // Because the pref was emptied first, finding the trip serial there at 255 shows that the
        // fee answer wrote it.
        alarmsGoOff();
        next(fee, ActiveTrip_MilesActivity.class);
        assertEquals(trip, PrefUtils.getPrefTripSerial(app));
    }

    @Test
    public void endingTheTripAfterItsConfirmationOpensTheFeedback() {
        lookingFor("driver", bo.userserial);
        // Ann confirms the trip that Bo confirmed, so the ride screen has a confirmed trip to end.
        ann.post("confirmpartner", "tripserial", boConfirmedAnn(), "type", "driver");

        ActiveTrip_MilesActivity trip = open(ActiveTrip_MilesActivity.class, new Intent(app, ActiveTrip_MilesActivity.class));
        assertEquals("Enjoy Your Ride ", title(trip));
        // Declining the destination dialog ends nothing, so Bo's feedback lock stays "n".
        trip.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please confirm you've reached your destination.", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(bo.post("getfeedbacklock").contains("\"feedbacklock\": \"n\""));

        // Accepting the dialog ends the trip and opens the feedback screen.
        trip.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(trip, FeedbackActivity.class);
        // Bo is asked to rate the trip that ended
        assertTrue(bo.post("getfeedbacklock").contains("\"feedbacklock\": \"y\""));
    }

    @Test
    public void theFeedbackGoesToTheDriversComments() {
        lookingFor("driver", bo.userserial);
        String trip = boConfirmedAnn();
        ann.post("confirmpartner", "tripserial", trip, "type", "driver");
        // Bo ends the trip from his side before Ann's feedback is given.
        bo.post("endtrip", "tripserial", trip, "type", "rider");
        // the partner's row ConfirmYourActivity fetched
        RecipientPostData recipient = new RecipientPostData();
        // The recipient data is posted sticky so the response handler called next can read it,
        // then the test waits until the recipient table holds exactly one row.
        recipient.addRecipientPostData(ann.sessionid, bo.userserial, "");
        EventBus.getDefault().postSticky(recipient);
        new ApiRecipientQueryResponse_GetRecipient().apiRecipientResponse();
        MainLooper.idleUntil(() -> rows(HONKDBProvider.CONTENT_URI_RECIPIENT) == 1);

        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        assertEquals("Feedback", title(feedback));
        // The heading takes Bo's name from the recipient row stored above.
        assertEquals("Rate your trip with Bo K", text(feedback, R.id.tv_driver_name));
        ((EditText) feedback.findViewById(R.id.et_comments)).setText("Smooth ride, on time");
        // Submitting with neither thumb checked shows a dialog, which is dismissed so the next
        // submit can run.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.str_please_indicate_thumbs_up_or_thrumbs_down), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        ((CheckBox) feedback.findViewById(R.id.cb_thumbsdown)).setChecked(true);
        ((CheckBox) feedback.findViewById(R.id.cb_thumbsup)).setChecked(true);
        // With both boxes checked and thumbs-up checked last, the comment is saved with thumb "1".
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.str_youve_saved_money_while_helping_), dialogText());
        // The static post asks the server directly, without any member's session, for Bo's stored
        // comments.
        MainLooper.idleUntil(() -> Backend.post("getusercomments", "userserial", bo.userserial).contains("Smooth ride, on time"));
        String comments = Backend.post("getusercomments", "userserial", bo.userserial);
        assertEquals("1", Backend.field(comments, "thumb"));
        // The comment is filed under Ann as "Ann L.", the first name and last initial.
        assertEquals("Ann L.", Backend.field(comments, "name2"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the thanks dialog returns to the main screen.
        next(feedback, MainActivity.class);
    }
}
