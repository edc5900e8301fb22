/*
 * Drives three input rules under Robolectric by typing straight into EditText fields and clicking
 * the screen's button. The rules are the sign-up's email check, the Espresso-style logging of
 * typed text, and the phone check of the edit screen. Each test opens its screen through open(),
 * which keeps the controller that close() later pauses, stops and destroys. Backend is reset
 * before every test and stopped once after the class. Results are read back from Robolectric's
 * records of dialogs, log lines and toasts.
 */
package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The sign-up's email check, the phone check of "edit phone", and the Espresso log of typing. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndEditInfoChecksTest {

    /**
     * Set by open(). close() uses it after every test, so each test must open a screen first, or
     * close() meets null.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void backend() {
        Backend.fresh();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and click
     * listeners exist before the test types or clicks.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        controller = opened;
        return opened.get();
    }

    /**
     * setText still fires any TextWatcher on the field, as typing would, but sends no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpRefusesAnEmailWithoutADottedDomain() {
        Signup01pwdActivity activity = open(Signup01pwdActivity.class, null);
        // The email goes into the enterNickname field. 'ann@mail' has an @ but no dot after it, so
        // the click must raise the 'Email issue' alert.
        type(activity, R.id.enterNickname, "ann@mail");
        type(activity, R.id.enterPassword, "secret1");
        type(activity, R.id.enterPasswordConfirm, "secret1");
        activity.findViewById(R.id.login_sendPostReq_button).performClick();
        assertEquals("Email issue", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Clears the recorded dialogs so the next check sees only what the second click opens. The
        // passwords stay as typed, so only the email differs, and a ProgressDialog marks that the
        // send was started.
        ShadowDialog.reset();
        type(activity, R.id.enterNickname, "ann@mail.example");
        activity.findViewById(R.id.login_sendPostReq_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void typingIsLoggedAsAnEspressoStepWhenBugIssueIsOn() {
        Signup01pwdActivity activity = open(Signup01pwdActivity.class, null);
        // The preference is on only around this one setText, so just that typing is expected in
        // the log.
        PrefUtils.setPrefBugIssue(activity, true);
        type(activity, R.id.enterNickname, "ann@mail.example");
        PrefUtils.setPrefBugIssue(activity, false);
        boolean logged = false;
        // The loop ORs over every captured line, so one ERROR line ending in the exact Espresso
        // statement is enough, whatever precedes its colon.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.type == Log.ERROR && item.msg.endsWith(
                    ":Espresso: onView(withId(R.id.enterNickname)).perform(typeText(\"ann@mail.example\"));");
        }
        assertTrue(logged);
    }

    @Test
    public void editPhoneTakesATenDigitNumberAndRefusesAShortOne() {
        // Stores the same password that is later typed into et_password, so the two agree and the
        // phone number is left to decide the outcome.
        PrefUtils.setPrefPassword(RuntimeEnvironment.getApplication(), "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
                .putExtra("activity_mode", EditInfoActivity.PHONE);
        EditInfoActivity activity = open(EditInfoActivity.class, intent);
        String invalid = activity.getString(R.string.str_phone_number_is_invalid);
        type(activity, R.id.et_password, "secret1");

        // Five digits, short of ten, must draw the invalid-phone toast.
        type(activity, R.id.et_editinfo, "55501");
        activity.findViewById(R.id.btn_save).performClick();
        MainLooper.idleUntil(() -> true);
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());

        // Forgets the first toast, so the check below judges only what the second save shows.
        ShadowToast.reset();
        // Ten digits wrapped in brackets, a space and a dash; the test expects this formatting not
        // to count as invalid.
        type(activity, R.id.et_editinfo, "(201) 555-0199");
        activity.findViewById(R.id.btn_save).performClick();
        MainLooper.idleUntil(() -> true);
        assertNotEquals(invalid, ShadowToast.getTextOfLatestToast());
    }
}
