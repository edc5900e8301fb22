/*
 * Checks the account form in its two modes, each against a fresh backend with a signed-up member's
 * session saved in prefs. `open` starts the screen in a given mode and waits until the server's
 * copy of the profile fills the email field. In sign-up mode, saving sends the profile and starts
 * verification. In the other mode, an invalid email is refused with a toast, and a valid one is
 * saved before the screen finishes.
 */
package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

    /**
     * Recreated before each test so every test uses a new member with an empty profile.
     */
    private Backend.Member ann;

    @Before
    public void signedUp() {
        Backend.fresh();
        ann = new Backend.Member("ann@mail.example", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        // The screen's requests use the session saved in prefs, which makes them act as this
        // member.
        PrefUtils.setPrefSessionID(app, ann.sessionid);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private AccountInfoActivity open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class);
        intent.putExtra(AccountInfoActivity.ACTIVITY_MODE, mode);
        // `setup()` takes the activity through create, start and resume.
        final AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class, intent).setup().get();
        // The server's copy of the profile arrives first.
        MainLooper.idleUntil(() -> text(activity, R.id.et_email).equals("ann@mail.example"));
        return activity;
    }

    /**
     * Reads an EditText's current text by view id.
     */
    private static String text(AccountInfoActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets an EditText's text the way typing would leave it.
     */
    private static void type(AccountInfoActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpSendsTheProfileAndGoesOnToVerification() {
        final AccountInfoActivity activity = open(AccountInfoActivity.SIGNUP);
        // The sign-up mode saves its own screen name as the last activity.
        assertEquals("AccountInfoActivitySignUp", PrefUtils.getPrefLastActivity(activity));

        type(activity, R.id.et_firstname, "Ann");
        type(activity, R.id.et_lastname, "Lee");
        type(activity, R.id.et_phone, "2015550123");
        // Choosing female is expected to send gender `F`; the smoking option is left alone and is
        // expected to arrive as `N`.
        activity.findViewById(R.id.rb_female).performClick();
        activity.findViewById(R.id.btn_save).performClick();

        // Saving answers asynchronously, so the wait polls until some activity has been started.
        MainLooper.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VerificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reads the profile back from the backend as this member, to confirm what the screen sent.
        String profile = ann.post("getuserinfo");
        assertEquals("Ann", Backend.field(profile, "firstname"));
        assertEquals("F", Backend.field(profile, "gender"));
        assertEquals("N", Backend.field(profile, "smokes"));
        // VerificationActivity shows these two.
        assertEquals("2015550123", PrefUtils.getPrefPhoneHold(activity));
        assertEquals("ann@mail.example", PrefUtils.getprefSendFrom(activity));
    }

    @Test
    public void myAccountRefusesABadEmailThenSavesAndCloses() {
        // Any mode other than `SIGNUP`, here a single space, opens the screen as the member's own
        // account page.
        final AccountInfoActivity activity = open(" ");
        type(activity, R.id.et_firstname, "Ann");
        type(activity, R.id.et_lastname, "Lee");
        type(activity, R.id.et_phone, "2015550123");
        // A doubled `@` makes the address invalid.
        type(activity, R.id.et_email, "ann@@mail");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.str_email_is_invalid), ShadowToast.getTextOfLatestToast());
        // The first name is still empty on the server, which shows the invalid form was not sent.
        assertEquals("", Backend.field(ann.post("getuserinfo"), "firstname"));

        type(activity, R.id.et_email, "ann.lee@mail.example");
        activity.findViewById(R.id.btn_save).performClick();
        // In this mode a successful save finishes the screen rather than starting another one.
        MainLooper.idleUntil(activity::isFinishing);
        assertEquals("ann.lee@mail.example", Backend.field(ann.post("getuserinfo"), "email"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
