/*
 * Drives the app's launcher, home, About, support, exit and partner-page screens under Robolectric
 * against a backend that each test resets. Each test checks which screen, dialog, toast or stored
 * preference follows a tap or a server answer. setUp gets a fresh server, grants the install-time
 * permissions and turns GPS on. open builds each activity to the resumed state and records it so
 * that leaveTheBus can take it off the EventBus after the test. The helpers read the next started
 * screen while passing over intents with neither component nor category, wait for the app's
 * custom-titled dialogs, and build a member through backend posts before signIn stores that
 * member's session through the app's own client.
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
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.modelinterfaces.ApiAuthWriteResponse;
import com.dorterel.otto.ui.AccountAppinfoActivity;
import com.dorterel.otto.ui.AccountInfoActivity;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.ConversationsActivity;
import com.dorterel.otto.ui.FeedbackSummaryActivity;
import com.dorterel.otto.ui.GeneralInfoHowToUseActivity;
import com.dorterel.otto.ui.GetARideActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.ui.SplashPermissionsActivity;
import com.dorterel.otto.ui.VerificationActivity;
import com.dorterel.otto.ui.WebViewActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiHomeVerificationResponseDone;
import com.dorterel.otto.zmainapp.MainActivity;
import com.google.android.gms.common.ConnectionResult;

import de.greenrobot.event.EventBus;

import ifon.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start of the app and its home screen: the launcher, the home dashboard signed out and signed
 * in with what the backend's start-up answers route to, About, contact support, exit, and a
 * partner's Facebook page. (Settings: SettingsActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The Robolectric application; every preference read or written in these tests goes through
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every activity built through open, and the splash screen too; only leaveTheBus reads it.
     */
    private final List<Activity> opened = new ArrayList<Activity>();
    /**
     * The handle returned by Backend.fresh in setUp; codeSentTo and the support test read what it
     * recorded.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // A new server per test, so members, sessions and support messages from one test are gone
        // in the next.
        server = Backend.fresh();
        // what the system grants at install, and a device whose GPS is on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Location is both permitted and switched on, so home goes on to its location work instead
        // of stopping at a settings prompt.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void leaveTheBus() {
        // the screens stay resumed after a test; they must not answer the next test's events
        for (Activity activity : opened) {
            // The check limits unregister to activities that are still subscribed, whichever
            // screens registered themselves.
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once after the class's last test; between tests the server is only reset through
        // Backend.fresh.
        Backend.stop();
    }

    private <A extends Activity> A open(Class<A> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and whatever its onCreate and onResume start is already under way
        // when the test gets it.
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    /** Main as the launcher (and every home button) starts it. */
    private MainActivity home() {
        // A plain intent aimed at MainActivity, with no extras, like the one every home button
        // sends.
        return open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** The next screen the activity started (not the system's permission request), or null. */
    private static Intent nextScreen(Activity activity) {
        // Robolectric queues every started intent in order and getNextStartedActivity removes the
        // head, so this loop discards intents that have neither a component nor categories. The
        // exit's home intent, which has a category but no component, is kept, and null means the
        // queue ran dry.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && intent.getCategories() == null);
        return intent;
    }

    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = nextScreen(activity);
        // With no screen started, intent is null and the test fails here on getComponent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent clickFor(Activity activity, int id, Class<?> screen) {
        // Works only for screens started synchronously by the click, since the queue is read
        // straight afterwards.
        activity.findViewById(id).performClick();
        return next(activity, screen);
    }

    private static String text(Activity activity, int id) {
        // The cast accepts any view that extends TextView, so buttons such as the FAB can be read
        // too.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's own dialog with this title, once it shows. */
    private static Dialog dialogTitled(final String title) {
        // A one-slot array, so that the lambda can hand the dialog back out.
        final Dialog[] found = new Dialog[1];
        // The lambda is the condition given to MainLooper.idleUntil; it returns true once it finds
        // a match and stores that dialog in found[0].
        MainLooper.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View titleView = dialog.findViewById(R.id.tv_custom_dialog_title);
                // getShownDialogs also keeps dialogs that were dismissed, so isShowing is checked.
                // Dialogs without the app's custom title view are skipped.
                if (dialog.isShowing() && titleView != null && title.equals(((TextView) titleView).getText().toString())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Runs the work that the button's listener posted, such as starting a screen or finishing
        // the activity, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last code the backend texted or mailed to the address. */
    private String codeSentTo(String address) {
        // Throws NullPointerException if the backend sent nothing to that address.
        String text = server.lastSentTo(address);
        // The code is taken as the text after the last space; a message ending "code 48213" gives
        // "48213".
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** A member who signed up, confirmed email and phone and, when named, gave the basic profile. */
    private Backend.Member member(String email, String firstname) {
        // The password "secret1" is the one signIn sends, so only members built here can sign in
        // through it.
        Backend.Member m = new Backend.Member(email, "secret1");
        // The first name given here is the only field a caller changes; an empty one leaves the
        // basic profile incomplete for the verification test.
        m.post("adduserinfo", "firstname", firstname, "lastname", "Lee", "phone", "5550142",
                "email", email, "gender", "F", "smokes", "N", "comments", "");
        // Asks the backend to send the codes, which codeSentTo then reads, first the one texted to
        // the phone and then the one mailed.
        m.post("emailphoneverification", "resend", "1");
        m.post("emailphoneverification", "smscode", codeSentTo("5550142"));
        m.post("emailphoneverification", "smscode", codeSentTo(email));
        return m;
    }

    /** Signs in through the app's own client, as the login screen does, after an earlier launch. */
    private void signIn(final Backend.Member m) {
        // Marks the launch as not the first, as the doc comment says, so home treats the stored
        // session as an earlier install's.
        PrefUtils.setPrefFirstInstalled(app, false);
        // Uses the app's own client, so the session ID and serial land in the preferences exactly
        // as the login screen would leave them.
        new ApiAuthWriteResponse().apiAuthWriteResponse(m.email, "secret1");
        // The sign-in answer arrives asynchronously; the stored serial matching the member's
        // serial shows that it has been written.
        MainLooper.idleUntil(() -> PrefUtils.getprefUserSerial(app).equals(m.userserial));
    }

    @Test
    public void theLauncherOpensHomeWhereASignedOutUserIsAskedToSignIn() {
        // granted before: the camera, reading photos and the location; home asks for writing them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The package manager's launch intent, so the test starts whatever activity the manifest
        // marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashPermissionsActivity> splash = Robolectric.buildActivity(SplashPermissionsActivity.class, launch).setup();
        opened.add(splash.get());
        // next checks that the splash started MainActivity, and that same intent then opens home.
        MainActivity main = open(MainActivity.class, next(splash.get(), MainActivity.class));
        // Camera, read-storage and fine location were granted above, so the first permission that
        // home requests is write storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // until a fix comes, the new install's last position is New York's
        assertEquals("40.7142700", PrefUtils.getPrefLastLat(app));
        // back from home shows the launcher again, which leaves the user there
        splash.pause().resume();
        // After the pause and resume, the queue holds no new screen intent, so the user stays on
        // the launcher.
        assertNull(nextScreen(splash.get()));

        // Signed out, the FAB offers sign-in, and of the drawer's two cards only the sign-in card
        // is shown.
        assertEquals(app.getString(R.string.str_sign_in), text(main, R.id.fab_button));
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_drawer_logon).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.card_drawer_logoff).getVisibility());
        for (int button : new int[]{R.id.btn_getaride, R.id.btn_getapassenger, R.id.btn_accountappinfo,
                R.id.btn_chat, R.id.btn_mytrips}) {
            // Resetting before each button means that the toast checked is the one that button
            // raised, not the one from the button before.
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertEquals(app.getString(R.string.str_please_sign_in_to_continue), ShadowToast.getTextOfLatestToast());
            assertNull(nextScreen(main));
        }
        // Both the FAB and the drawer's sign-in entry lead to LoginActivity.
        clickFor(main, R.id.fab_button, LoginActivity.class);
        clickFor(main, R.id.drawer_logon, LoginActivity.class);

        // a location failure that cannot be resolved shows its error here; OK leaves home open
        main.onConnectionFailed(new ConnectionResult(2));
        // Lets the error dialog that the connection failure triggered reach the screen before it
        // is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the error dialog must not close home.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSignedInMemberGetsMyTripsTheButtonsTheirScreensAndThePartnersLogo() {
        // A member with both codes confirmed and a first name, so home finds nothing missing.
        signIn(member("ann@mail.example", "Ann"));
        MainActivity main = home();

        // Signed in, the FAB reads My Trips and the drawer swaps the sign-in card for the sign-out
        // card.
        assertEquals(app.getString(R.string.str_my_trips), text(main, R.id.fab_button));
        assertEquals(View.GONE, main.findViewById(R.id.card_drawer_logon).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_drawer_logoff).getVisibility());
        clickFor(main, R.id.btn_getaride, GetARideActivity.class);
        // Both ride buttons start the same GetARideActivity; the requestor preference, "rider"
        // here and "driver" after the next click, tells it which side to serve.
        assertEquals("rider", PrefUtils.getPrefRequestor(app));
        clickFor(main, R.id.btn_getapassenger, GetARideActivity.class);
        assertEquals("driver", PrefUtils.getPrefRequestor(app));
        clickFor(main, R.id.btn_accountappinfo, AccountAppinfoActivity.class);
        clickFor(main, R.id.btn_chat, ConversationsActivity.class);
        clickFor(main, R.id.btn_mytrips, FeedbackSummaryActivity.class);
        // The FAB leads to the same feedback summary screen as the My Trips button.
        clickFor(main, R.id.fab_button, FeedbackSummaryActivity.class);

        // the fully verified member's session brings the partner's logo into the centre button
        final ImageButton logo = (ImageButton) main.findViewById(R.id.ib_otto);
        // Waits until the centre button's drawable has been replaced by a bitmap 16 pixels wide.
        MainLooper.idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 16);
        // The verification answer stored the full-verification flag, which lets the next home skip
        // the check.
        assertTrue(PrefUtils.getPrefVerFull(app));

        // her next home skips the check; a garbled answer that reaches it is passed over
        main = home();
        // The handler is called directly with an HTML error body instead of a verification answer;
        // home has to stay open.
        main.onEventMainThread(new ApiHomeVerificationResponseDone("<p class=\"error\">Bad gateway: \"upstream\"</p>"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theServersMessageShowsAndCanPauseTheButtons() {
        signIn(member("ann@mail.example", "Ann"));
        server.setServerMessage("Rides are paused tonight from 1 to 2 am for maintenance.",
                Backend.field(Backend.post("getpartnerlogo"), "logo_url"), "0");
        MainActivity main = home();

        // The backend's message arrives in the app's own dialog, found by the title string.
        Dialog message = dialogTitled(app.getString(R.string.str_otto_website_server_message));
        assertEquals("Rides are paused tonight from 1 to 2 am for maintenance.",
                ((TextView) message.findViewById(R.id.tv_text_dialog)).getText().toString());
        press(message, DialogInterface.BUTTON_POSITIVE);

        // After the message is acknowledged, the ride and chat buttons neither start a screen nor
        // raise a toast.
        ShadowToast.reset();
        main.findViewById(R.id.btn_getaride).performClick();
        main.findViewById(R.id.btn_chat).performClick();
        assertNull(nextScreen(main));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIncompleteVerificationLeadsToTheStepThatIsMissing() {
        // signed up, email and phone not confirmed yet
        signIn(new Backend.Member("cy@mail.example", "secret1"));
        MainActivity main = home();
        // The dialog's title is the constant MainActivity.VERIFICATION_INCOMPLETE, not a string
        // resource.
        press(dialogTitled(MainActivity.VERIFICATION_INCOMPLETE), DialogInterface.BUTTON_POSITIVE);
        next(main, VerificationActivity.class);
        // The verification screen is told, through this preference, to start at the email step.
        assertEquals("mail", PrefUtils.getPrefVerificationRequest(app));

        // confirmed, but no name given
        signIn(member("di@mail.example", ""));
        main = home();
        press(dialogTitled(app.getString(R.string.str_basic_information_missing)), DialogInterface.BUTTON_POSITIVE);
        // The profile screen opens in its "signup" mode, passed through the ACTIVITY_MODE extra.
        assertEquals("signup", next(main, AccountInfoActivity.class).getStringExtra(MainActivity.ACTIVITY_MODE));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSignsTheUserOut() {
        signIn(member("ann@mail.example", "Ann"));
        // the server forgets every session, as when hers expires there
        Backend.fresh();

        MainActivity main = home();

        final TextView fab = (TextView) main.findViewById(R.id.fab_button);
        // The FAB turns back to sign-in only after the server's answer to the stale session has
        // come back.
        MainLooper.idleUntil(() -> fab.getText().toString().equals(app.getString(R.string.str_sign_in)));
        // Signing out empties both the stored user serial and the session ID.
        assertEquals("", PrefUtils.getprefUserSerial(app));
        assertEquals("", PrefUtils.getprefSessionID(app));
        main.findViewById(R.id.btn_getaride).performClick();
        assertEquals(app.getString(R.string.str_please_sign_in_to_continue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAConnectionHomeSaysSoAndItsOkCloses() {
        // With no active network, the connectivity check finds the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity main = home();

        Dialog offline = dialogTitled(app.getString(R.string.str_no_internet_connection));
        assertEquals(app.getString(R.string.str_internet__try_otto),
                ((TextView) offline.findViewById(R.id.tv_text_dialog)).getText().toString());
        press(offline, DialogInterface.BUTTON_POSITIVE);
        // OK on the offline dialog finishes home instead of leaving it open.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theCentreLogoOpensAboutWithItsText() {
        MainActivity main = home();

        // The intent that the logo's click started is the one that opens About.
        GeneralInfoHowToUseActivity about = open(GeneralInfoHowToUseActivity.class,
                clickFor(main, R.id.ib_otto, GeneralInfoHowToUseActivity.class));

        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        assertEquals(app.getString(R.string.str_dorterel_inc_the_parent_company), text(about, R.id.tv_highline_body));
        // Opening About sets the how-to-use preference.
        assertTrue(PrefUtils.getPrefIsHow2Use(app));
    }

    @Test
    public void contactSupportShowsThePhoneRefusesABlankMessageAndSendsOne() {
        signIn(member("ann@mail.example", "Ann"));
        ContactDorteRelActivity contact = open(ContactDorteRelActivity.class,
                clickFor(home(), R.id.drawer_mail, ContactDorteRelActivity.class));

        // its dialog turns issue logging on, for the steps up to the problem reported here
        press(dialogTitled("Enable Issue Logging"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog switches issue logging on; sending the message switches it off
        // again at the end.
        assertTrue(PrefUtils.getPrefBugIssue(app));
        final TextView phone = (TextView) contact.findViewById(R.id.tv_phonenumber);
        // The expected number comes from the backend's own getsettings answer, so the test doesn't
        // fix it.
        final String support = Backend.field(Backend.post("getsettings"), "ersphone");
        MainLooper.idleUntil(() -> phone.getText().toString().equals(support));

        // With the message still blank, send only raises a toast.
        contact.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.str_blank_message_period), ShadowToast.getTextOfLatestToast());

        ((TextView) contact.findViewById(R.id.message)).setText("The map stays grey after I sign in.");
        // The FAB sends as well; the first toast comes at once, and the second comes after the
        // screen finishes.
        contact.findViewById(R.id.fab_button).performClick();
        assertEquals(app.getString(R.string.str_message_sent), ShadowToast.getTextOfLatestToast());
        MainLooper.idleUntil(contact::isFinishing);
        assertEquals(app.getString(R.string.str_your_message_has_been_sent), ShadowToast.getTextOfLatestToast());
        // The server records the message prefixed with the signed-in member's email.
        assertEquals(Collections.singletonList("ann@mail.example: The map stays grey after I sign in."),
                server.contactMessages());
        assertFalse(PrefUtils.getPrefBugIssue(app));
    }

    @Test
    public void aSignedOutUserWritesToSupportWithTheirPhoneAndEmail() {
        // the demo user that signing out of the login screen leaves
        PrefUtils.setPrefPassword(app, "demo");
        // Session ID "demo" stands for the signed-out state, so the screen asks for the sender's
        // own contact details.
        PrefUtils.setPrefSessionID(app, "demo");
        ContactDorteRelActivity contact = open(ContactDorteRelActivity.class, new Intent(app, ContactDorteRelActivity.class));
        // Declining keeps issue logging off for this message.
        press(dialogTitled("Enable Issue Logging"), DialogInterface.BUTTON_NEGATIVE);

        // The email field is shown only to a signed-out writer.
        assertEquals(View.VISIBLE, contact.findViewById(R.id.tv_email).getVisibility());
        ((TextView) contact.findViewById(R.id.tv_email)).setText("eve@mail.example");
        ((TextView) contact.findViewById(R.id.tv_phone)).setText("5550123");
        ((TextView) contact.findViewById(R.id.message)).setText("How do I become a driver?");
        contact.findViewById(R.id.btn_send).performClick();

        MainLooper.idleUntil(contact::isFinishing);
        // The signed-out writer's message carries both the email and the phone typed in, before
        // the text.
        assertEquals(Collections.singletonList("eve@mail.example 5550123: How do I become a driver?"), server.contactMessages());
    }

    @Test
    public void thePartnersFacebookPageOpensOrIsNotFound() {
        // Ann signs in; Bo saved a profile page URL; Cy saved none.
        Backend.Member ann = member("ann@mail.example", "Ann");
        Backend.Member bo = new Backend.Member("bo@mail.example", "secret2");
        bo.post("fbsaveprofile", "fb_id", "10154", "fb_url", "https://www.facebook.example/bo.lee");
        Backend.Member cy = new Backend.Member("cy@mail.example", "secret3");
        signIn(ann);
        GetARideActivity ride = open(GetARideActivity.class, clickFor(home(), R.id.btn_getaride, GetARideActivity.class));

        // the partner of her last conversation
        PrefUtils.setPrefSmsPartnerSerial(app, bo.userserial);
        // The conversation partner's serial alone decides which page the web view loads.
        WebViewActivity page = open(WebViewActivity.class, facebookFrom(ride));
        assertEquals("https://www.facebook.example/bo.lee",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        PrefUtils.setPrefSmsPartnerSerial(app, cy.userserial);
        page = open(WebViewActivity.class, facebookFrom(ride));
        // With no saved page, the web screen finishes itself and raises a not-found toast.
        assertTrue(page.isFinishing());
        assertEquals(app.getString(R.string.str_facebook_profile_not_found), ShadowToast.getTextOfLatestToast());
    }

    private static Intent facebookFrom(final GetARideActivity ride) {
        // The FAB's answer comes from the server, so the started screen is awaited instead of read
        // at once.
        ride.findViewById(R.id.fab_button).performClick();
        final Intent[] page = new Intent[1];
        // Each check takes the next screen intent into page[0], so the wait ends on the first one
        // that isn't null.
        MainLooper.idleUntil(() -> (page[0] = nextScreen(ride)) != null);
        assertEquals(WebViewActivity.class.getName(), page[0].getComponent().getClassName());
        return page[0];
    }

    @Test
    public void theDrawersExitLeavesForTheHomeScreen() {
        MainActivity main = home();

        // The drawer's exit sends the user to the device's home screen.
        main.findViewById(R.id.drawer_exit).performClick();

        Intent home = nextScreen(main);
        // The started intent is ACTION_MAIN with CATEGORY_HOME and no component; nextScreen keeps
        // it because it has a category.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
        // Exiting also resets the init preference to "N".
        assertEquals("N", PrefUtils.getPrefInit(app));
    }
}
