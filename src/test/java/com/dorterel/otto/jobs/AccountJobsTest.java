/*
 * Drives the account screens under Robolectric against the test backend. Each test opens a screen
 * with open(), types into and clicks its views, follows started Intents with next(), and waits
 * with MainLooper.idleUntil for the answers that the app's background calls post back. Outcomes
 * are checked in three places: the prefs PrefUtils reads, the provider tables, and the backend
 * itself, queried through Backend.post or a member's session. Every test starts with a cleared
 * backend and bus, and every screen it opens is recorded so closeScreens can take it down
 * afterwards.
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
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiAuthWriteResponse;
import com.dorterel.otto.modelinterfaces.ApiUserQueryResponse_GetUserInfo;
import com.dorterel.otto.ui.AccountAppinfoActivity;
import com.dorterel.otto.ui.AccountCarActivity;
import com.dorterel.otto.ui.AccountInfoActivity;
import com.dorterel.otto.ui.CongratulationsActivity;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.EditInfoActivity;
import com.dorterel.otto.ui.GeneralInfoHowToUseActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.ui.SelfieActivity;
import com.dorterel.otto.ui.Signup01pwdActivity;
import com.dorterel.otto.ui.Signup02termsActivity;
import com.dorterel.otto.ui.Signup03privacyActivity;
import com.dorterel.otto.ui.SignupFacebookActivity;
import com.dorterel.otto.ui.VerificationActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.ResetActivity;

import com.facebook.Profile;
import com.facebook.login.LoginManager;

import ifon.BackendServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, sign out, sign up, verification, account and car info and password reset, each from
 *  the screen that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The application context used for prefs, the content resolver and every Intent the tests
     * build.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Every controller that open() built, in order, kept for closeScreens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void installedAndStartedOnce() {
        // Grants the network permissions before any screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Clears the backend's data and the bus, and keeps the server so tests can read what it
        // sent, as with lastSentTo.
        server = Backend.fresh();
        // Set to false before every test.
        PrefUtils.setPrefFirstInstalled(app, false);
    }

    /** Closes the screens a test opened, so that none stays registered for the next test's events. */
    @After
    public void closeScreens() {
        // Clears any Facebook profile a test signed in with signInAs, so the next test starts with
        // nobody signed in.
        LoginManager.signInAs(null);
        for (ActivityController<?> screen : screens) {
            // The stage is read once, and each later step depends on it: a RESUMED screen is
            // paused, stopped and destroyed; a PAUSED one is stopped and destroyed; any other
            // stage except DESTROYED is only destroyed; a DESTROYED screen is left alone.
            Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen.get());
            if (stage == Stage.RESUMED) {
                screen.pause();
            }
            if (stage == Stage.RESUMED || stage == Stage.PAUSED) {
                screen.stop();
            }
            if (stage != Stage.DESTROYED) {
                screen.destroy();
            }
        }
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Opens the screen with a plain Intent that carries no extras.
     */
    private <A extends Activity> ActivityController<A> open(Class<A> screen) {
        return open(screen, new Intent(app, screen));
    }

    private <A extends Activity> ActivityController<A> open(Class<A> screen, Intent intent) {
        ActivityController<A> opened = Robolectric.buildActivity(screen, intent);
        // Recorded before setup, so the controller is in the list even when setup throws.
        screens.add(opened);
        return opened.setup();
    }

    /** The screen that `from` started (not the system's permission request), opened from its
     *  Intent, `from` going to the background. */
    private <A extends Activity> ActivityController<A> next(final ActivityController<?> from, Class<A> screen) {
        // Each pass waits, up to MainLooper's limit, for the next started Intent and takes it;
        // when that Intent has no component it is dropped and the wait starts over.
        Intent intent;
        do {
            MainLooper.idleUntil(() -> shadowOf(from.get()).peekNextStartedActivity() != null);
            intent = shadowOf(from.get()).getNextStartedActivity();
        } while (intent.getComponent() == null);
        // Fails the test when the started screen is not the one the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // `from` is paused and stopped but not destroyed here; closeScreens destroys it after the
        // test.
        from.pause().stop();
        return open(screen, intent);
    }

    /**
     * Sets the text directly, as typing would leave it, without sending key events.
     */
    private static void type(ActivityController<?> screen, int id, String text) {
        ((TextView) screen.get().findViewById(id)).setText(text);
    }

    private static void click(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
    }

    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * Compares only with the latest toast; an earlier toast with the same text does not count.
     */
    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The title of the app's own text dialog (alertdialog_text_dialog) on screen, or "". */
    private static String textDialogTitle() {
        // A missing or hidden dialog gives "", and so does a dialog without the custom title view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(R.id.tv_custom_dialog_title);
        return title == null ? "" : title.getText().toString();
    }

    private static boolean alertShown(String message) {
        // Searches every dialog shown so far, not only the latest one, for an AlertDialog whose
        // message equals the text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    private static void press(int button) {
        // Clicks a button of the latest alert dialog, such as BUTTON_POSITIVE or BUTTON_NEGATIVE,
        // then runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every row of a provider table; the cursor is closed by try-with-resources.
     */
    private int rows(android.net.Uri table) {
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Ann as sign-up and account info leave her: signed up, her profile saved, her prefs set. */
    private Backend.Member ann() {
        // Signs up through adduser, then saves her profile through adduserinfo with her own
        // session, so the backend holds both before any screen opens.
        Backend.Member ann = new Backend.Member("ann@example.com", "secret1");
        ann.post("adduserinfo", "firstname", "Ann", "lastname", "Lee", "phone", "2015550123",
                "email", "ann@example.com", "gender", "F", "smokes", "N", "comments", "");
        // Her session, serial, password and email go into the prefs, and her phone goes into both
        // PrefPhone and PrefPhoneHold.
        PrefUtils.setPrefSessionID(app, ann.sessionid);
        PrefUtils.setPrefUserSerial(app, ann.userserial);
        PrefUtils.setPrefPassword(app, "secret1");
        PrefUtils.setPrefSendFrom(app, "ann@example.com");
        PrefUtils.setPrefPhone(app, "2015550123");
        PrefUtils.setPrefPhoneHold(app, "2015550123");
        return ann;
    }

    private static boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Busy only while the latest dialog is a ProgressDialog that is still showing.
        return dialog instanceof android.app.ProgressDialog && dialog.isShowing();
    }

    private static String code(String text) {
        // The last five characters of a message; for example "abc12345" gives "12345".
        return text.substring(text.length() - 5);
    }

    @Test
    public void signInStoresTheSessionAndMainShowsMyTrips() throws Exception {
        // She exists on the backend before the login screen opens.
        Backend.Member ann = new Backend.Member("ann@example.com", "secret1");
        // the developer's marker file in the shared Download folder, which any app may write, fills in nothing
        File shared = new File(Environment.getExternalStorageDirectory(), "Download");
        shared.mkdirs();
        new File(shared, app.getString(R.string.str_bako)).createNewFile();
        ActivityController<LoginActivity> login = open(LoginActivity.class);
        assertEquals("", text(login, R.id.enterNickname));
        type(login, R.id.enterNickname, "ann@example.com");
        // "sec1" has four characters, under the minimum of six that the toast names; the toast is
        // checked without running the looper.
        type(login, R.id.enterPassword, "sec1");
        click(login, R.id.login_sendPostReq_button);
        assertEquals("Password must be a minimum length of 6.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.enterPassword, "secret1");
        click(login, R.id.login_sendPostReq_button);
        // LoginActivity finishing marks the sign-in as done.
        MainLooper.idleUntil(login.get()::isFinishing);

        assertEquals(ann.userserial, PrefUtils.getprefUserSerial(app));
        // The stored session is checked against the backend: getuserinfo with that session must
        // answer with the same serial.
        assertEquals(ann.userserial, Backend.field(Backend.post("getuserinfo", "sessionid",
                PrefUtils.getprefSessionID(app)), "userserial"));
        ActivityController<MainActivity> main = open(MainActivity.class);
        assertEquals(app.getString(R.string.str_my_trips), text(main, R.id.fab_button));
    }

    @Test
    public void aWrongPasswordIsRefusedWithItsToastAndLeavesTheDemoUser() {
        new Backend.Member("ann@example.com", "secret1");
        ActivityController<LoginActivity> login = open(LoginActivity.class);
        type(login, R.id.enterNickname, "ann@example.com");
        type(login, R.id.enterPassword, "secret2");
        click(login, R.id.login_sendPostReq_button);

        MainLooper.idleUntil(() -> toastIs(app.getString(R.string.str_invalid_email_or_password)));
        // After the refused password both the serial and the session prefs still read "demo", and
        // the logged-in flag stays false.
        assertEquals("demo", PrefUtils.getprefUserSerial(app));
        assertEquals("demo", PrefUtils.getprefSessionID(app));
        assertFalse(PrefUtils.getPrefLoggedIn(app));
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void signOutFromTheDrawerKeepsTheUserOnNeverMindAndClearsItOnSignOut() {
        new Backend.Member("ann@example.com", "secret1");
        // Signs in directly through the auth call, without the login screen, then waits until the
        // serial pref holds 32 characters before Main opens.
        new ApiAuthWriteResponse().apiAuthWriteResponse("ann@example.com", "secret1");
        MainLooper.idleUntil(() -> PrefUtils.getprefUserSerial(app).length() == 32);
        final ActivityController<MainActivity> main = open(MainActivity.class);
        // Main's own user query fills the account table.
        MainLooper.idleUntil(() -> rows(HONKDBProvider.CONTENT_URI_ACCOUNT) == 1);
        String serial = PrefUtils.getprefUserSerial(app);
        String session = PrefUtils.getprefSessionID(app);

        // The first sign-out is declined with the negative button, which must leave the serial,
        // the session, the account row and the fab text as they were.
        click(main, R.id.drawer_logoff);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(serial, PrefUtils.getprefUserSerial(app));
        assertEquals(session, PrefUtils.getprefSessionID(app));
        assertEquals(1, rows(HONKDBProvider.CONTENT_URI_ACCOUNT));
        assertEquals(app.getString(R.string.str_my_trips), text(main, R.id.fab_button));

        click(main, R.id.drawer_logoff);
        assertEquals(app.getString(R.string.str_are_you_sure_you_wish_to_sign_out_),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_text_dialog)).getText().toString());
        // The positive button signs out: Main starts LoginActivity, and the serial, session,
        // logged-in flag and account table are all cleared.
        press(DialogInterface.BUTTON_POSITIVE);

        next(main, LoginActivity.class);
        assertEquals("", PrefUtils.getprefUserSerial(app));
        assertEquals("", PrefUtils.getprefSessionID(app));
        assertFalse(PrefUtils.getPrefLoggedIn(app));
        assertEquals(0, rows(HONKDBProvider.CONTENT_URI_ACCOUNT));
    }

    @Test
    public void signUpGoesFromTheLoginThroughTermsAndPrivacyAndResumesWhereItWasLeft() {
        ActivityController<LoginActivity> login = open(LoginActivity.class);
        click(login, R.id.btn_signup);
        ActivityController<Signup01pwdActivity> pwd = next(login, Signup01pwdActivity.class);
        type(pwd, R.id.enterNickname, "ann@example.com");
        type(pwd, R.id.enterPassword, "secret1");
        // A confirmation that differs from the password shows an alert with that message, and no
        // sign-up happens yet.
        type(pwd, R.id.enterPasswordConfirm, "secret2");
        click(pwd, R.id.login_sendPostReq_button);
        assertTrue(alertShown("Password and password confirmation don't match"));
        type(pwd, R.id.enterPasswordConfirm, "secret1");
        click(pwd, R.id.login_sendPostReq_button);

        // The welcome dialog appears once the backend has answered the sign-up; its positive
        // button leads to the terms screen.
        MainLooper.idleUntil(() -> textDialogTitle().equals(app.getString(R.string.str_welcome_to_otto)));
        press(DialogInterface.BUTTON_POSITIVE);
        ActivityController<Signup02termsActivity> terms = next(pwd, Signup02termsActivity.class);
        // The session the app stored already belongs to this email on the backend.
        assertEquals("ann@example.com", Backend.field(Backend.post("getuserinfo", "sessionid",
                PrefUtils.getprefSessionID(app)), "email"));

        // The app is left on the terms and started again: Main resumes the sign-up there.
        terms.pause().stop();
        // With the sign-up left on the terms, opening Main shows the resuming toast and starts the
        // terms screen again.
        ActivityController<MainActivity> main = open(MainActivity.class);
        assertEquals(app.getString(R.string.str_resuming_your_sign_up_to_otto), ShadowToast.getTextOfLatestToast());
        terms = next(main, Signup02termsActivity.class);
        // The terms are fetched from gettos directly, and the screen's body must show the same
        // text.
        final String tos = Backend.field(Backend.post("gettos"), "content");
        final ActivityController<Signup02termsActivity> shown = terms;
        MainLooper.idleUntil(() -> tos.equals(text(shown, R.id.tv_highline_body)));
        click(terms, R.id.btn_submit);
        // Submitting before the agree control is tapped gives a toast and starts no screen;
        // tapping btn_confirm first lets submit go on.
        assertEquals(app.getString(R.string.str_you_must_agree_to_the_terms), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(terms.get()).peekNextStartedActivity());
        click(terms, R.id.btn_confirm);
        click(terms, R.id.btn_submit);

        final ActivityController<Signup03privacyActivity> privacy = next(terms, Signup03privacyActivity.class);
        final String policy = Backend.field(Backend.post("getprivacy"), "content");
        MainLooper.idleUntil(() -> policy.equals(text(privacy, R.id.tv_highline_body)));
        click(privacy, R.id.btn_submit);
        assertEquals(app.getString(R.string.str_you_must_agree_to_the_privacy_), ShadowToast.getTextOfLatestToast());
        click(privacy, R.id.btn_confirm);
        click(privacy, R.id.btn_submit);
        // The privacy screen's Intent is taken directly instead of through next(), so
        // AccountInfoActivity is checked by name and by its SIGNUP mode, but not opened.
        Intent accountInfo = shadowOf(privacy.get()).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), accountInfo.getComponent().getClassName());
        assertEquals(AccountInfoActivity.SIGNUP, accountInfo.getStringExtra(AccountInfoActivity.ACTIVITY_MODE));
    }

    @Test
    public void signingUpWithARegisteredEmailIsToldSoAndGoesHome() {
        new Backend.Member("ann@example.com", "secret1");
        // another password: the email is taken; the same password: the member is welcomed back
        String[][] tries = {{"secret9", "Email already register."}, {"secret1", "Welcome back."}};
        // Each attempt uses a new sign-up screen; the text dialog's title tells the two answers
        // apart, and in both cases its positive button leads to Main.
        for (final String[] attempt : tries) {
            ActivityController<Signup01pwdActivity> pwd = open(Signup01pwdActivity.class);
            type(pwd, R.id.enterNickname, "ann@example.com");
            type(pwd, R.id.enterPassword, attempt[0]);
            type(pwd, R.id.enterPasswordConfirm, attempt[0]);
            click(pwd, R.id.login_sendPostReq_button);
            MainLooper.idleUntil(() -> textDialogTitle().equals(attempt[1]));
            press(DialogInterface.BUTTON_POSITIVE);
            next(pwd, MainActivity.class);
        }
    }

    @Test
    public void passwordResetRefusesAnEmptyEmailThenMailsANewPassword() {
        new Backend.Member("ann@example.com", "secret1");
        ActivityController<LoginActivity> login = open(LoginActivity.class);
        click(login, R.id.btn_password_reset);
        final ActivityController<ResetActivity> reset = next(login, ResetActivity.class);

        // Sending with the email field empty gives the contact toast and leaves the screen open.
        click(reset, R.id.btn_send_reset);
        MainLooper.idleUntil(() -> toastIs(app.getString(R.string.str_pwd_reset_please_contact_otto)));
        assertFalse(reset.get().isFinishing());

        type(reset, R.id.tv_email, "ann@example.com");
        click(reset, R.id.btn_send_reset);
        // With her registered email the screen finishes, the check-your-email toast shows, and the
        // server's last message to her starts with the new-password text.
        MainLooper.idleUntil(reset.get()::isFinishing);
        assertEquals(app.getString(R.string.str_please_check_your_email_and_spam_), ShadowToast.getTextOfLatestToast());
        assertTrue(server.lastSentTo("ann@example.com").startsWith("Your new password is"));
    }

    @Test
    public void verificationConfirmsThePhoneWithTheTextedCodeThenGoesOnToFacebook() {
        // The account-info step's save (adduserinfo, in ann()) texts the code; Resend is not tapped.
        Backend.Member ann = ann();
        final ActivityController<VerificationActivity> ver = open(VerificationActivity.class);
        // The screen shows the phone number that ann() saved.
        assertEquals("2015550123", text(ver, R.id.tv_phonenumber));
        // Waits until no progress dialog is showing before the texted code is read from the
        // server.
        MainLooper.idleUntil(() -> !busy());
        String texted = code(server.lastSentTo("2015550123"));

        // Picks a wrong five-digit code: "12345", or "54321" when "12345" is the texted code.
        type(ver, R.id.et_verification_code, texted.equals("12345") ? "54321" : "12345");
        click(ver, R.id.btn_submit);
        MainLooper.idleUntil(() -> !busy());
        // After the wrong code the backend still reports phoneconf "0" and the code field stays
        // visible.
        assertEquals("0", Backend.field(ann.post("getuserinfo"), "phoneconf"));
        assertEquals(View.VISIBLE, ver.get().findViewById(R.id.et_verification_code).getVisibility());

        type(ver, R.id.et_verification_code, texted);
        click(ver, R.id.btn_submit);
        // The right code shows the verified message, and the code field turns INVISIBLE.
        MainLooper.idleUntil(() -> text(ver, R.id.tv_phonecall_literal)
                .equals(app.getString(R.string.str_your_phone_number_has_been_successfully_verified)));
        assertEquals(View.INVISIBLE, ver.get().findViewById(R.id.et_verification_code).getVisibility());

        // She confirms her email from the mail, outside the app; Refresh finds it confirmed.
        ann.post("emailphoneverification", "smscode", code(server.lastSentTo("ann@example.com")));
        // code() takes the email confirmation code from the end of her last mail; with both phone
        // and email confirmed, Refresh moves on to the Facebook step.
        click(ver, R.id.btn_refresh);
        next(ver, SignupFacebookActivity.class);
        // The expected toast is str_congradulations_your_phone_number_and_ with each "email"
        // replaced by "phone".
        assertEquals(app.getString(R.string.str_congradulations_your_phone_number_and_).replace("email", "phone"),
                ShadowToast.getTextOfLatestToast());
    }

    /** EditInfoActivity opened by a button of the verification screen, once its loader has put the
     *  profile from the server (the value it edits, and the others it sends back) in place. */
    private ActivityController<EditInfoActivity> edit(int button, String shown) {
        // The verification screen is opened first because the edit screen is reached only through
        // one of its buttons.
        ActivityController<VerificationActivity> ver = open(VerificationActivity.class);
        click(ver, button);
        ActivityController<EditInfoActivity> edit = next(ver, EditInfoActivity.class);
        // the user query's answer fills the account table and restarts the loader
        MainLooper.idleUntil(() -> rows(HONKDBProvider.CONTENT_URI_ACCOUNT) == 1);
        ((AsyncTaskLoader<?>) edit.get().getLoaderManager().getLoader(0)).waitForLoader();
        // waitForLoader blocks until the background load is done, and the idle then delivers the
        // result that fills et_editinfo before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(edit, R.id.et_editinfo));
        return edit;
    }

    @Test
    public void editPhoneChecksThePasswordThenSavesTheNewNumber() {
        Backend.Member ann = ann();
        ActivityController<EditInfoActivity> edit = edit(R.id.btn_edit_phone, "2015550123");
        // a rotation keeps the screen on the phone
        edit.recreate();
        // Lets the recreated instance settle; edit.get() now returns that new instance, so the
        // typing below goes into it.
        shadowOf(Looper.getMainLooper()).idle();

        type(edit, R.id.et_editinfo, "2015550199");
        // A wrong password gives the incorrect-password toast at once; the right one saves and
        // returns to the verification screen.
        type(edit, R.id.et_password, "secret2");
        click(edit, R.id.btn_save);
        assertEquals(app.getString(R.string.str_password_incorrect), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_password, "secret1");
        click(edit, R.id.btn_save);

        next(edit, VerificationActivity.class);
        assertEquals(app.getString(R.string.str_your_phone_number_has_been_saved), ShadowToast.getTextOfLatestToast());
        // The new phone is on the backend, and the first name sent back with it is unchanged.
        assertEquals("2015550199", Backend.field(ann.post("getuserinfo"), "phone"));
        assertEquals("Ann", Backend.field(ann.post("getuserinfo"), "firstname"));
    }

    @Test
    public void editEmailRefusesAnInvalidAddressAndSavesAValidOne() {
        Backend.Member ann = ann();
        ActivityController<EditInfoActivity> edit = edit(R.id.btn_edit_email, "ann@example.com");
        type(edit, R.id.et_password, "secret1");
        // "ann.lee@example..com" has two dots in a row and is refused as invalid.
        type(edit, R.id.et_editinfo, "ann.lee@example..com");
        click(edit, R.id.btn_save);
        assertEquals(app.getString(R.string.str_email_is_invalid), ShadowToast.getTextOfLatestToast());

        type(edit, R.id.et_editinfo, "ann.lee@example.com");
        click(edit, R.id.btn_save);
        next(edit, VerificationActivity.class);
        // The new email is saved on the backend with the phone unchanged, a confirmation mail goes
        // to the new address, and both the SendFrom pref and the account row hold the new address.
        assertEquals("ann.lee@example.com", Backend.field(ann.post("getuserinfo"), "email"));
        assertEquals("2015550123", Backend.field(ann.post("getuserinfo"), "phone"));
        assertTrue(server.lastSentTo("ann.lee@example.com").startsWith("Your email confirmation code"));
        assertEquals("ann.lee@example.com", PrefUtils.getprefSendFrom(app));
        try (Cursor c = app.getContentResolver().query(HONKDBProvider.CONTENT_URI_ACCOUNT, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("ann.lee@example.com", c.getString(c.getColumnIndexOrThrow("email")));
        }
    }

    @Test
    public void facebookStepSavesTheHandedProfileThenCongratulationsLeadHome() {
        Backend.Member ann = ann();
        // The Facebook step is opened with CLEAR_TOP set on its Intent.
        Intent intent = new Intent(app, SignupFacebookActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final ActivityController<SignupFacebookActivity> fb = open(SignupFacebookActivity.class, intent);
        // nobody signed in to Facebook: the login is cancelled and nothing is saved
        click(fb, R.id.login_button);
        shadowOf(Looper.getMainLooper()).idle();
        // fbgetprofile answers with an empty url, so no profile was saved.
        assertEquals("", Backend.field(ann.post("fbgetprofile", "partnerserial", ann.userserial), "url"));

        // With a profile signed in, login saves its link on the backend and greets her by first
        // name.
        LoginManager.signInAs(new Profile("1017", "Ann", "Lee", Uri.parse("http://127.0.0.1:8765/ann.lee")));
        click(fb, R.id.login_button);
        MainLooper.idleUntil(() -> toastIs(app.getString(R.string.str_otto_knows_your_facebook_id)));
        assertEquals("Ann", text(fb, R.id.greeting));
        assertEquals("http://127.0.0.1:8765/ann.lee",
                Backend.field(ann.post("fbgetprofile", "partnerserial", ann.userserial), "url"));

        // Skip leads to the congratulations screen, whose submit button leads on to Main.
        click(fb, R.id.btn_skip);
        ActivityController<CongratulationsActivity> done = next(fb, CongratulationsActivity.class);
        click(done, R.id.btn_submit);
        next(done, MainActivity.class);
    }

    @Test
    public void theHubReadsTheSavedFacebookProfileSignsInToFacebookAndOpensItsFourScreens() {
        Backend.Member ann = ann();
        // The profile is stored on the backend and the Facebook session pref set to "Y" before the
        // hub opens, so the hub reads the profile on opening.
        ann.post("fbsaveprofile", "fb_id", "1017", "fb_url", "http://127.0.0.1:8765/ann.lee");
        PrefUtils.setPrefFacebookSessionActive(app, "Y");
        ActivityController<AccountAppinfoActivity> hub = open(AccountAppinfoActivity.class);
        MainLooper.idleUntil(() -> toastIs(app.getString(R.string.str_otto_knows_your_facebook_id_now)));
        // The hub has copied the saved link into the Facebook URL pref.
        assertEquals("http://127.0.0.1:8765/ann.lee", PrefUtils.getPrefFacebookURL(app));
        LoginManager.signInAs(new Profile("1017", "Ann", "Lee", Uri.parse("http://127.0.0.1:8765/ann.lee")));
        click(hub, R.id.login_button);
        MainLooper.idleUntil(() -> text(hub, R.id.greeting).equals("Ann"));
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.profilePicture).getVisibility());

        click(hub, R.id.btn_contacterideshare);
        assertEquals(ContactDorteRelActivity.class.getName(),
                shadowOf(hub.get()).getNextStartedActivity().getComponent().getClassName());
        // Privacy and how-to-use open the same activity; only the how-to-use button sets
        // PrefIsHow2Use, which is false before that tap and true after it.
        click(hub, R.id.btn_privacy);
        assertEquals(GeneralInfoHowToUseActivity.class.getName(),
                shadowOf(hub.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefUtils.getPrefIsHow2Use(app));
        click(hub, R.id.btn_howtouse);
        assertEquals(GeneralInfoHowToUseActivity.class.getName(),
                shadowOf(hub.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrefUtils.getPrefIsHow2Use(app));
        click(hub, R.id.btn_myaccount);
        final ActivityController<AccountInfoActivity> account = next(hub, AccountInfoActivity.class);
        // Account info fills its fields from the profile that ann() saved.
        MainLooper.idleUntil(() -> text(account, R.id.et_firstname).equals("Ann"));
        assertEquals("2015550123", text(account, R.id.et_phone));
    }

    @Test
    public void theCarIsReadAndSavedAndItsPhotoUploadedAndReturned() throws Exception {
        Backend.Member ann = ann();
        // The car is stored on the backend, then the user query fills the account table before the
        // car screen opens.
        ann.post("addcar", "plate", "ABC1234", "state", "NJ", "descr", "Blue Civic", "password", "secret1");
        new ApiUserQueryResponse_GetUserInfo().apiUserResponse(ann.sessionid, "");
        MainLooper.idleUntil(() -> rows(HONKDBProvider.CONTENT_URI_ACCOUNT) == 1);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();

        final ActivityController<AccountCarActivity> car = open(AccountCarActivity.class);
        MainLooper.idleUntil(() -> text(car, R.id.et_licplate).equals("ABC1234"));
        assertEquals("Blue Civic", text(car, R.id.et_car_description));
        Spinner state = (Spinner) car.get().findViewById(R.id.spin_state);
        // The state spinner shows the entry "NJ New Jersey" for the stored state NJ.
        assertEquals("NJ New Jersey", state.getSelectedItem().toString());

        type(car, R.id.et_licplate, "XY1");
        int toasts = ShadowToast.shownToastCount();
        click(car, R.id.btn_save);
        // The three-character plate "XY1" is refused without any toast, so the toast count stays
        // the same.
        assertEquals(toasts, ShadowToast.shownToastCount());
        type(car, R.id.et_licplate, "XYZ987");
        type(car, R.id.et_car_description, "Red Golf");
        // Selects the entry that starts with "NY"; if several did, the last one would stay
        // selected.
        for (int i = 0; i < state.getCount(); i++) {
            if (state.getItemAtPosition(i).toString().startsWith("NY")) {
                state.setSelection(i);
            }
        }
        // Runs the posted selection before the save.
        shadowOf(Looper.getMainLooper()).idle();
        click(car, R.id.btn_save);
        MainLooper.idleUntil(() -> toastIs(app.getString(R.string.str_your_vehicle_information_has_been_saved)));
        String saved = ann.post("getcar");
        assertEquals("XYZ987", Backend.field(saved, "plate"));
        // The backend stores the two-letter code "NY" from the selected entry.
        assertEquals("NY", Backend.field(saved, "state"));
        assertEquals("Red Golf", Backend.field(saved, "descr"));

        click(car, R.id.btn_smile_photo);
        ActivityController<SelfieActivity> camera = next(car, SelfieActivity.class);
        // SelfieActivity starts the image-capture Intent, and its result is delivered with a 40 by
        // 30 bitmap in the "data" extra.
        Intent shot = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        shadowOf(camera.get()).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        camera.pause().stop().destroy();
        // The car screen is brought back to the front after the camera screen is gone; the
        // photo-saved toast confirms the upload.
        car.start().resume();
        MainLooper.idleUntil(() -> toastIs(app.getString(R.string.str_photo_has_been_saved)));

        // The next visit asks get_user_photo for the car's photo: the one just taken.
        car.pause().stop().destroy();
        // get_user_photo gives the car photo's image_url, and reopening the car screen must store
        // that link in the car image pref.
        final String url = Backend.field(ann.post("get_user_photo", "type", "car"), "image_url");
        final ActivityController<AccountCarActivity> again = open(AccountCarActivity.class);
        MainLooper.idleUntil(() -> url.equals(PrefUtils.getPrefCarImageURL(app)));
        // Downloads the photo from that link and checks its 40 by 30 size, matching the bitmap
        // that was taken.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            assertEquals(40, photo.getWidth());
            assertEquals(30, photo.getHeight());
        }

        // A change of photo after the first asks for the password.
        click(again, R.id.btn_smile_photo);
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput)).setText("secret2");
        // A wrong password in the photo-change dialog, followed by the negative button, gives the
        // incorrect-password toast and starts no screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.str_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again.get()).peekNextStartedActivity());
    }
}
