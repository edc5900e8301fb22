/*
 * Runs one test per row of screens(): the runner passes each row's seven values to the
 * constructor, which keeps them in final fields. signedUp() prepares every run. It grants the
 * network permissions, sets GPS as the row asks, resets Backend and creates a member, then stores
 * that member's serial, session, email and password in the preferences. The test builds the screen
 * from an Intent and checks that it reached RESUMED. It then compares the toolbar title and looks
 * for one layout text and any WebView's URL. Last, it clicks the row's button when there is one
 * and waits on the main looper for a dialog with the expected title.
 */
package com.dorterel.otto.ui;

import static com.dorterel.otto.ScreenText.shows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.handshake.ActiveTrip_MilesActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.ResetActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;

/**
 * Opens each start, sign-up and account screen from its Intent, as a user whose sign-up left a
 * session on the backend, and checks that it resumes with its title and its layout's texts on
 * screen; where a button of the screen opens one of the shared dialogs, it opens it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartAccountScreensTest {

    /**
     * Stored as the Facebook URL preference, and the exact address any WebView on a screen must
     * have loaded last.
     */
    private static final String PROFILE_URL = "http://127.0.0.1:8765/profile";

    /**
     * The name joins the screen class and the GPS flag. This tells apart the two MainActivity
     * rows: GPS on expects the VERIFICATION_INCOMPLETE dialog, and GPS off expects the
     * GPS-services one.
     */
    @Parameters(name = "{0} {6}")
    public static Collection<Object[]> screens() {
        // screen, activity_mode extra, title (a string id or a text; null: no toolbar), a text of
        // its layout that shows (0: none), a button that opens a dialog (0: none, the dialog comes by
        // itself), the dialog's title (null: no dialog), GPS off
        return Arrays.asList(new Object[][]{
                {SplashPermissionsActivity.class, null, "Checking app permissions.", R.string.la_terms_of_service, 0, null, false},
                {MainActivity.class, null, R.string.str_otto, R.string.la_get_a_ride, 0, MainActivity.VERIFICATION_INCOMPLETE, false},
                {MainActivity.class, null, R.string.str_otto, R.string.la_get_a_ride, 0, R.string.str_gps_services, true},
                {LoginActivity.class, null, R.string.str_welcome_to_otto, R.string.str_sign_up,
                        R.id.btn_question, R.string.str_why_facebook_login, false},
                {Signup01pwdActivity.class, null, "Sign Up", R.string.la_create_your_account, 0, null, false},
                {Signup02termsActivity.class, null, "Sign Up", R.string.la_i_agree_to_the_terms, 0, null, false},
                {Signup03privacyActivity.class, null, "Privacy / Sign up", R.string.la_i_agree_to_the_privacy_policy, 0, null, false},
                {GeneralInfoHowToUseActivity.class, null, "About", R.string.str_dorterel_inc_the_parent_company, 0, null, false},
                {SignupFacebookActivity.class, null, "Sign up", R.string.la_log_in_with_facebook, 0, null, false},
                {VerificationActivity.class, null, "Sign up Verification (3/4)", R.string.la_verify_your_phone, 0, null, false},
                {VerificationConfirmActivity.class, null, "Sign Up (3/4)", R.string.la_verification_complete, 0, null, false},
                {EditInfoActivity.class, EditInfoActivity.PHONE, R.string.str_edit_phone, R.string.str_please_enter_your_new_phone,
                        0, null, false},
                {AccountAppinfoActivity.class, null, R.string.str_account_and_info, R.string.la_my_account,
                        R.id.btn_question, R.string.str_why_facebook_login, false},
                {CongratulationsActivity.class, null, R.string.str_contact_confirmation, R.string.la_congratulations_text, 0, null, false},
                {ContactDorteRelActivity.class, null, null, R.string.la_contact_literal, 0, null, false},
                {ResetActivity.class, null, R.string.str_reset_password, R.string.la_reset_literal, 0, null, false},
                {WebViewActivity.class, null, null, 0, 0, null, false},
                {AccountCarActivity.class, null, R.string.str_otto, R.string.la_car_photo,
                        R.id.btn_smile_photo, R.string.str_please_enter_your_password, false},
                // a screen of the trips area, for the shared alertdialog_web_member
                {ActiveTrip_MilesActivity.class, null, "Enjoy Your Ride ", 0, R.id.btn_submit, "End the Trip?", false},
        });
    }

    /**
     * One row of screens(). title and dialogTitle each hold either a string resource id (an
     * Integer) or literal text, and text() resolves them.
     */
    private final Class<? extends Activity> screen;
    private final String mode;
    private final Object title;
    private final int shownText;
    private final int dialogButton;
    private final Object dialogTitle;
    private final boolean gpsOff;

    /**
     * Parameters arrive by position, so the column order of screens() must match this list.
     */
    public StartAccountScreensTest(Class<? extends Activity> screen, String mode, Object title, int shownText,
                                   int dialogButton, Object dialogTitle, boolean gpsOff) {
        this.screen = screen;
        this.mode = mode;
        this.title = title;
        this.shownText = shownText;
        this.dialogButton = dialogButton;
        this.dialogTitle = dialogTitle;
        this.gpsOff = gpsOff;
    }

    @Before
    public void signedUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Normal permissions, which a device grants at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Only the row with gpsOff true turns the GPS provider off; every other row keeps it
        // enabled.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, !gpsOff);
        Backend.fresh();
        // The member's userserial and sessionid are copied into the preferences below, so screens
        // that read them meet a member the reset backend created.
        Backend.Member user = new Backend.Member("ann@example.com", "secret1");
        PrefUtils.setPrefFirstInstalled(context, false);
        PrefUtils.setPrefUserSerial(context, user.userserial);
        PrefUtils.setPrefSessionID(context, user.sessionid);
        PrefUtils.setPrefSendFrom(context, user.email);
        PrefUtils.setPrefPassword(context, "secret1");
        PrefUtils.setPrefFacebookURL(context, PROFILE_URL);
        PrefUtils.setPrefIsHow2Use(context, true);
        PrefUtils.setPrefFirstCarPhoto(context, 3);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void opensWithItsTextsAndDialog() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the EditInfoActivity row sets a mode; it goes under EditInfoActivity.ACTIVITY_MODE,
        // which the screen reads to choose its phone form.
        Intent intent = new Intent(context, screen);
        if (mode != null) {
            intent.putExtra(EditInfoActivity.ACTIVITY_MODE, mode);
        }
        // setup() drives create, start, resume and visible. A screen that finished itself or
        // stopped short during these steps would fail the two checks below.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

        // The lifecycle monitor records the last stage each activity reached; RESUMED shows setup
        // went all the way through.
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertFalse(activity.isFinishing());
        if (title != null) {
            // The cast assumes every row with a title is an AppCompatActivity with a support
            // action bar. Rows for screens without a toolbar pass null and skip this.
            assertEquals(text(activity, title), ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
        }
        if (shownText != 0) {
            // The decor view is the window's root, so shows() is handed every view on the screen.
            assertTrue(activity.getString(shownText) + " not shown",
                    shows(activity.getWindow().getDecorView(), activity.getString(shownText)));
        }
        // findViewById gives null on screens without R.id.webview, so only those holding one check
        // the loaded URL.
        View webView = activity.findViewById(R.id.webview);
        if (webView != null) {
            assertEquals(PROFILE_URL, shadowOf((WebView) webView).getLastLoadedUrl());
        }
        if (dialogTitle != null) {
            // A zero button leaves the dialog to open during setup, as on the MainActivity rows.
            // For LoginActivity, the click on btn_question must bring up the dialog titled
            // str_why_facebook_login.
            if (dialogButton != 0) {
                activity.findViewById(dialogButton).performClick();
            }
            // Held in a final local because the lambda below may capture only effectively final
            // values.
            final String expected = text(activity, dialogTitle);
            MainLooper.idleUntil(() -> dialogShows(expected));
        }
    }

    /**
     * An Integer is taken as a string resource id and resolved with getString; anything else must
     * be a String, or the cast throws. So R.string.str_otto becomes that resource's text, while
     * "Sign Up" is used as it is.
     */
    private static String text(Activity activity, Object text) {
        return text instanceof Integer ? activity.getString((Integer) text) : (String) text;
    }

    /**
     * Scans every dialog Robolectric recorded as shown and accepts only one still showing whose
     * tv_custom_dialog_title view holds exactly the text. A dialog without that view never
     * matches.
     */
    private static boolean dialogShows(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = (TextView) dialog.findViewById(R.id.tv_custom_dialog_title);
            if (dialog.isShowing() && titleView != null && title.equals(titleView.getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
