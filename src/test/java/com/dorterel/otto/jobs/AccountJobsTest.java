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
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiAuthWriteResponse;
import com.dorterel.otto.ui.AccountInfoActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.ui.Signup01pwdActivity;
import com.dorterel.otto.ui.Signup02termsActivity;
import com.dorterel.otto.ui.Signup03privacyActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.ResetActivity;

import ifon.BackendServer;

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

/** Sign in, sign out, sign up and password reset, each from the screen that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void installedAndStartedOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        server = Backend.fresh();
        PrefUtils.setPrefFirstInstalled(app, false);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private <A extends Activity> ActivityController<A> open(Class<A> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
    }

    /** The screen that `from` started (not the system's permission request), opened from its
     *  Intent, `from` going to the background. */
    private static <A extends Activity> ActivityController<A> next(ActivityController<?> from, Class<A> screen) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(from.get()).getNextStartedActivity();
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        from.pause().stop();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void type(ActivityController<?> screen, int id, String text) {
        ((TextView) screen.get().findViewById(id)).setText(text);
    }

    private static void click(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
    }

    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The title of the app's own text dialog (alertdialog_text_dialog) on screen, or "". */
    private static String textDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(R.id.tv_custom_dialog_title);
        return title == null ? "" : title.getText().toString();
    }

    private static boolean alertShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows(android.net.Uri table) {
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void signInStoresTheSessionAndMainShowsMyTrips() {
        Backend.Member ann = new Backend.Member("ann@example.com", "secret1");
        ActivityController<LoginActivity> login = open(LoginActivity.class);
        type(login, R.id.enterNickname, "ann@example.com");
        type(login, R.id.enterPassword, "sec1");
        click(login, R.id.login_sendPostReq_button);
        assertEquals("Password must be a minimum length of 6.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.enterPassword, "secret1");
        click(login, R.id.login_sendPostReq_button);
        MainLooper.idleUntil(login.get()::isFinishing);

        assertEquals(ann.userserial, PrefUtils.getprefUserSerial(app));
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
        assertEquals("demo", PrefUtils.getprefUserSerial(app));
        assertEquals("demo", PrefUtils.getprefSessionID(app));
        assertFalse(PrefUtils.getPrefLoggedIn(app));
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void signOutFromTheDrawerClearsTheUserAndOpensTheLogin() {
        new Backend.Member("ann@example.com", "secret1");
        new ApiAuthWriteResponse().apiAuthWriteResponse("ann@example.com", "secret1");
        MainLooper.idleUntil(() -> PrefUtils.getprefUserSerial(app).length() == 32);
        final ActivityController<MainActivity> main = open(MainActivity.class);
        // Main's own user query fills the account table.
        MainLooper.idleUntil(() -> rows(HONKDBProvider.CONTENT_URI_ACCOUNT) == 1);

        click(main, R.id.drawer_logoff);
        assertEquals(app.getString(R.string.str_are_you_sure_you_wish_to_sign_out_),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_text_dialog)).getText().toString());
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
        type(pwd, R.id.enterNickname, "ann@@example.com");
        type(pwd, R.id.enterPassword, "secret1");
        type(pwd, R.id.enterPasswordConfirm, "secret1");
        click(pwd, R.id.login_sendPostReq_button);
        assertTrue(alertShown("Email address is invalid, please correct."));
        type(pwd, R.id.enterNickname, "ann@example.com");
        type(pwd, R.id.enterPasswordConfirm, "secret2");
        click(pwd, R.id.login_sendPostReq_button);
        assertTrue(alertShown("Password and password confirmation don't match"));
        type(pwd, R.id.enterPasswordConfirm, "secret1");
        click(pwd, R.id.login_sendPostReq_button);

        MainLooper.idleUntil(() -> textDialogTitle().equals(app.getString(R.string.str_welcome_to_otto)));
        press(DialogInterface.BUTTON_POSITIVE);
        ActivityController<Signup02termsActivity> terms = next(pwd, Signup02termsActivity.class);
        assertEquals("ann@example.com", Backend.field(Backend.post("getuserinfo", "sessionid",
                PrefUtils.getprefSessionID(app)), "email"));

        // The app is left on the terms and started again: Main resumes the sign-up there.
        terms.pause().stop();
        ActivityController<MainActivity> main = open(MainActivity.class);
        assertEquals(app.getString(R.string.str_resuming_your_sign_up_to_otto), ShadowToast.getTextOfLatestToast());
        terms = next(main, Signup02termsActivity.class);
        final String tos = Backend.field(Backend.post("gettos"), "content");
        final ActivityController<Signup02termsActivity> shown = terms;
        MainLooper.idleUntil(() -> tos.equals(text(shown, R.id.tv_highline_body)));
        click(terms, R.id.btn_submit);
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
        Intent accountInfo = shadowOf(privacy.get()).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), accountInfo.getComponent().getClassName());
        assertEquals(AccountInfoActivity.SIGNUP, accountInfo.getStringExtra(AccountInfoActivity.ACTIVITY_MODE));
    }

    @Test
    public void signingUpWithARegisteredEmailIsToldSoAndGoesHome() {
        new Backend.Member("ann@example.com", "secret1");
        // another password: the email is taken; the same password: the member is welcomed back
        String[][] tries = {{"secret9", "Email already register."}, {"secret1", "Welcome back."}};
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

        click(reset, R.id.btn_send_reset);
        MainLooper.idleUntil(() -> toastIs(app.getString(R.string.str_pwd_reset_please_contact_otto)));
        assertFalse(reset.get().isFinishing());

        type(reset, R.id.tv_email, "ann@example.com");
        click(reset, R.id.btn_send_reset);
        MainLooper.idleUntil(reset.get()::isFinishing);
        assertEquals(app.getString(R.string.str_please_check_your_email_and_spam_), ShadowToast.getTextOfLatestToast());
        assertTrue(server.lastSentTo("ann@example.com").startsWith("Your new password is"));
    }
}
