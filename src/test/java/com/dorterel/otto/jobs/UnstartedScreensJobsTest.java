/*
 * Opens screens of the app directly through Robolectric and checks what each shows and which
 * screen it starts next. Each test seeds shared preferences and Backend members, builds the screen
 * with open(), clicks its views, and reads the following started Intent with next(). Results that
 * arrive later on the main thread are awaited with MainLooper.idleUntil and a condition, not
 * asserted at once. All tests share the one Robolectric application, so each test sets every
 * preference it depends on.
 */
package com.dorterel.otto.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.facebook.FBActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.reservation.ReserveProfileActivity;
import com.dorterel.otto.reservation.ReserveTripActivity;
import com.dorterel.otto.ui.FacebookWebViewActivity;
import com.dorterel.otto.ui.GeneralInfoHowToUseActivity;
import com.dorterel.otto.ui.LOGsListFragment;
import com.dorterel.otto.ui.NearYouActivity;
import com.dorterel.otto.ui.SignupFacebookActivity;
import com.dorterel.otto.ui.VerificationConfirmActivity;
import com.dorterel.otto.util.PrefUtils;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screens nothing in the app starts, each opened by its Intent as the system would: the sign-up
 * step that confirms the terms, the account-and-info hub, the near-you screen with the log list,
 * and a partner's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensJobsTest {

    /**
     * The Robolectric application context; every preference write and content-provider insert in
     * these tests goes through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test method, so a case never depends on what an earlier test posted to
        // the Backend.
        Backend.fresh();
    }

    @AfterClass
    public static void stopBackend() {
        // Static and run once after the whole class, because the Backend is shared by all tests.
        Backend.stop();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent means a plain explicit Intent for the screen; a non-null one lets a test
        // reopen a screen with the exact Intent another screen started, extras included. setup()
        // drives the activity through Robolectric's full start sequence before the instance is
        // returned.
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Pops the next Intent the activity asked to start. If nothing was started this is null
        // and getComponent throws, which fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void confirmingTheTermsRecordsStepThreeAndGoesOnToFacebook() {
        // Counter "2" stands for the step reached so far; confirming should raise it to "3".
        PrefUtils.setPrefRegistrationCtr(app, "2");
        VerificationConfirmActivity screen = open(VerificationConfirmActivity.class, null);

        screen.findViewById(R.id.btn_submit).performClick();

        next(screen, SignupFacebookActivity.class);
        assertEquals("3", PrefUtils.getPrefRegistrationCtr(app));
    }

    @Test
    public void theStepIsNeverMovedBackNorRecordedOnceSignUpIsComplete() {
        // Each row is {registration complete, stored counter, expected counter}. With "No", the
        // non-numeric "abc" ends as "3" and a counter already at "4" stays "4". With "Yes", "1" is
        // left as "1".
        String[][] cases = {{"No", "abc", "3"}, {"No", "4", "4"}, {"Yes", "1", "1"}};
        for (String[] c : cases) {
            PrefUtils.setPrefRegistrationComplete(app, c[0]);
            PrefUtils.setPrefRegistrationCtr(app, c[1]);
            // A new screen is built for each case, after that case's preferences are written.
            open(VerificationConfirmActivity.class, null).findViewById(R.id.btn_submit).performClick();
            // c[1], the starting counter, is the assertion message, so a failure names its case.
            assertEquals(c[1], c[2], PrefUtils.getPrefRegistrationCtr(app));
        }
    }

    @Test
    public void theHubExplainsFacebookAndOpensHowToUseAndThePrivacyText() {
        // The member's session id is stored for the hub and reused below for the privacy request.
        Backend.Member me = new Backend.Member("rider@mail.example", "secret1");
        PrefUtils.setPrefSessionID(app, me.sessionid);
        FBActivity hub = open(FBActivity.class, null);
        assertEquals("Account and Info", hub.getSupportActionBar().getTitle().toString());

        hub.findViewById(R.id.btn_question).performClick();
        // The question button shows a dialog; getLatestDialog finds it without any reference from
        // the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Why Facebook Login?", ((TextView) dialog.findViewById(R.id.tv_custom_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.str_logging_into_facebook_fb_lets_you_),
                ((TextView) dialog.findViewById(R.id.tv_text_dialog)).getText().toString());
        dialog.dismiss();

        hub.findViewById(R.id.btn_howtouse).performClick();
        // Both buttons start the same activity class, so only the title ("About" or "Privacy")
        // tells the two started Intents apart.
        assertEquals("About", open(GeneralInfoHowToUseActivity.class, next(hub, GeneralInfoHowToUseActivity.class))
                .getSupportActionBar().getTitle().toString());

        hub.findViewById(R.id.btn_privacy).performClick();
        GeneralInfoHowToUseActivity privacy = open(GeneralInfoHowToUseActivity.class, next(hub, GeneralInfoHowToUseActivity.class));
        assertEquals("Privacy", privacy.getSupportActionBar().getTitle().toString());
        final TextView body = (TextView) privacy.findViewById(R.id.tv_highline_body);
        // The expected text is fetched from the Backend with the same session, so the test does
        // not hard-code the privacy content.
        final String text = Backend.field(Backend.post("getprivacy", "sessionid", me.sessionid), "content");
        // The body is filled only after the request completes, so the test idles the looper until
        // the text matches.
        MainLooper.idleUntil(() -> body.getText().toString().equals(text));
    }

    @Test
    public void nearYouListsOnlyTheVicinityLogs() {
        // Three log rows from two screen sources. Only the two ApiStartVicinityResponse rows
        // should be listed, in the order they were inserted.
        log("ApiStartVicinityResponse", "params", "startvicinity.php params: {type=driver}");
        log("ApiStartMatchResponse", "JSON", "startmatch.php RAWresult: {}");
        log("ApiStartVicinityResponse", "JSON", "startvicinity.php RAWresult: []");

        NearYouActivity nearYou = open(NearYouActivity.class, null);
        assertEquals("Near You", nearYou.getSupportActionBar().getTitle().toString());
        assertEquals(View.INVISIBLE, nearYou.findViewById(R.id.pb_custom).getVisibility());
        // The log fragment is added by hand into the drawer container. commitNow commits
        // synchronously, so getListView works on the next lines.
        LOGsListFragment logs = new LOGsListFragment();
        nearYou.getFragmentManager().beginTransaction().add(R.id.drawer, logs).commitNow();

        final ListView list = logs.getListView();
        // Rows may appear only after the fragment queries the provider, so the test waits for a
        // non-empty adapter.
        MainLooper.idleUntil(() -> list.getAdapter().getCount() > 0);
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by the adapter with no convertView, only so its message text can
            // be read.
            messages.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textMessage)).getText().toString());
        }
        assertEquals(Arrays.asList("startvicinity.php params: {type=driver}", "startvicinity.php RAWresult: []"), messages);
    }

    private void log(String screen, String source, String message) {
        // Inserts one logs row through the app's content resolver, the same path app code uses.
        // screen_source is the filter the near-you list is expected to apply.
        ContentValues row = new ContentValues();
        row.put("screen_source", screen);
        row.put("source", source);
        row.put("message", message);
        app.getContentResolver().insert(HONKDBProvider.CONTENT_URI_LOGS, row);
    }

    /** Signs the rider in and opens the profile of a partner who described themselves. */
    private ReserveProfileActivity profileOf(String comments, String fees) {
        Backend.Member me = new Backend.Member("rider@mail.example", "secret1");
        Backend.Member bo = new Backend.Member("bo@mail.example", "secret2");
        // The comments text sets the role shown on the profile: "Driver to Albany" shows as
        // "Driver", and "Rider" as "Rider".
        bo.post("adduserinfo", "firstname", "Bo", "lastname", "Kay", "phone", "", "email", "", "gender", "M",
                "smokes", "Y", "comments", comments);
        PrefUtils.setPrefUserSerial(app, me.userserial);
        PrefUtils.setPrefSessionID(app, me.sessionid);
        // The partner serial in preferences decides whose profile opens; the rider's own serial
        // and session are stored beside it.
        PrefUtils.setPrefSmsPartnerSerial(app, bo.userserial);
        // The "fees" extra is the caller's fee text, such as "$5.00" or "Free".
        Intent intent = new Intent(app, ReserveProfileActivity.class).putExtra("fees", fees);
        final ReserveProfileActivity profile = open(ReserveProfileActivity.class, intent);
        assertEquals("View Profile", profile.getSupportActionBar().getTitle().toString());
        // Waits for Bo's profile to load; the name shows as first name plus last initial ("Bo",
        // "Kay" → "Bo K").
        MainLooper.idleUntil(() -> text(profile, R.id.tv_first_name).equals("Bo K"));
        return profile;
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing or is not a TextView, which fails the calling test.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aDriversProfileOffersTheRideForItsFee() {
        ReserveProfileActivity profile = profileOf("Driver to Albany", "$5.00");

        assertEquals("M", text(profile, R.id.tv_gender));
        assertEquals("Smokes: Y", text(profile, R.id.tv_smoker));
        assertEquals("Driver", text(profile, R.id.tv_licplate));
        // A driver with a fee raises the "Offer Ride" toast and leaves the reserve button visible.
        assertEquals("Offer Ride", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_reservetrip).getVisibility());
        profile.findViewById(R.id.btn_reservetrip).performClick();
        // The trip screen must receive the partner's serial as its "userserial" extra.
        assertEquals(PrefUtils.getPrefSmsPartnerSerial(app),
                next(profile, ReserveTripActivity.class).getStringExtra("userserial"));
    }

    @Test
    public void aFreeTripOfARiderCannotBeReserved() {
        ReserveProfileActivity profile = profileOf("Rider", "Free");

        assertEquals("Rider", text(profile, R.id.tv_licplate));
        // A rider's profile with the fee "Free" hides the reserve button and explains why in a
        // toast.
        assertEquals("No fee has been set for this trip.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.btn_reservetrip).getVisibility());
    }

    @Test
    public void withNoStoredFacebookIdTheConversationPartnersPageIsLoaded() {
        Backend.Member me = new Backend.Member("rider@mail.example", "secret1");
        Backend.Member bo = new Backend.Member("bo@mail.example", "secret2");
        // Bo's Facebook id 1001 is saved on the Backend only, not in this device's preferences.
        bo.post("fbsaveprofile", "fb_id", "1001", "fb_url", "https://facebook.example/bo");
        PrefUtils.setPrefSessionID(app, me.sessionid);
        PrefUtils.setPrefSmsPartnerSerial(app, bo.userserial);
        // as the partner's info screen leaves it
        PrefUtils.setPrefFacebookID(app, "");
        // With the stored id empty, the page is expected to fetch the partner's id itself and
        // build the app-scoped URL from it.
        FacebookWebViewActivity page = open(FacebookWebViewActivity.class, null);
        final WebView web = (WebView) page.findViewById(R.id.webview);
        // Loading starts only after that fetch, so the test waits for any URL before comparing.
        MainLooper.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://www.facebook.com/app_scoped_user_id/1001/", shadowOf(web).getLastLoadedUrl());
    }
}
