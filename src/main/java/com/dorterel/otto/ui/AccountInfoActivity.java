/*
 * Loads the signed-in user's profile into a form and sends edits back. onCreate wires the fields
 * and the Save button and asks the server for the user; when the read-done event arrives,
 * showAccount copies the local account row into the form. Save runs ValidateScreenData, then
 * saveData writes prefs and the local row, then requestAPIAccountInfoWrite posts sticky data and
 * starts the write. The write-done event dismisses the progress dialog and leads on or closes.
 * activity_mode, fixed in onCreate, decides the title, the resume marker stored in onResume, and
 * where a save leads.
 */
package com.dorterel.otto.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiUserAccountInfoWriteResp_AddUserInfo;
import com.dorterel.otto.modelinterfaces.ApiUserQueryResponse_GetUserInfo;
import com.dorterel.otto.models.UserAccountInfoWritePostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.ValidPhoneNumber;
import com.dorterel.otto.util.eventbus.ApiUserAccountInfoWriteRespDone_AddUserInfo;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

/**
 * The basic profile: first and last name, phone, email, gender, smoking and a few words about
 * oneself. It shows what the server holds (read into the local account row), and Save sends the
 * seven values back. In sign-up mode (ACTIVITY_MODE "signup") MainActivity resumes here from
 * PrefLastActivity "AccountInfoActivitySignUp", and a save goes on to VerificationActivity, which
 * shows the phone and email saved here.
 */
public class AccountInfoActivity extends MyActionBarActivity {

    /**
     * The simple class name, AccountInfoActivity. It tags the analytics event and the logs, and
     * outside sign-up it is the resume marker that onResume stores.
     */
    private static final String TAG = AccountInfoActivity.class.getSimpleName();
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String SIGNUP = "signup";
    public static final String ACCOUNT_INFO_ACTIVITY_SIGN_UP = "AccountInfoActivitySignUp";
    /**
     * The single-letter codes written to the local row and sent to the server: "M" and "F" for
     * gender, "Y" and "N" for smoking.
     */
    public static final String MALE = "M";
    public static final String FEMALE = "F";
    public static final String SMOKER = "Y";
    public static final String NON_SMOKER = "N";

    /**
     * Read in onCreate and again in onResume. When true, clicks, toasts and lifecycle steps are
     * logged to Crashlytics as Espresso-style lines.
     */
    private boolean pref_bug_issue;
    private String activity_mode;

    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;

    private EditText et_firstname;
    private EditText et_lastname;
    private EditText et_phone;
    private EditText et_email;
    private EditText et_comments;
    private RadioButton rb_male;
    private RadioButton rb_female;
    private CheckBox cb_smokes;
    private Button btn_save;
    /**
     * Created in onCreate, shown when the write starts, and dismissed by either the write-done or
     * the Volley event.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        // Read before setContentView so the first lifecycle log can depend on it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        // A missing mode is " ", so the equals calls below never see null.
        activity_mode = getIntent().getStringExtra(ACTIVITY_MODE);
        if (activity_mode == null) {
            activity_mode = " ";
        }

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_account_info);

        et_firstname = (EditText) findViewById(R.id.et_firstname);
        et_firstname.addTextChangedListener(new EspressoTextWatcher(et_firstname));
        et_lastname = (EditText) findViewById(R.id.et_lastname);
        et_lastname.addTextChangedListener(new EspressoTextWatcher(et_lastname));
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new EspressoTextWatcher(et_phone));
        et_email = (EditText) findViewById(R.id.et_email);
        et_email.addTextChangedListener(new EspressoTextWatcher(et_email));
        et_comments = (EditText) findViewById(R.id.et_comments);
        et_comments.addTextChangedListener(new EspressoTextWatcher(et_comments));
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);
        cb_smokes = (CheckBox) findViewById(R.id.cb_smokes);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged first, so the click is recorded even when validation fails.
                EspressoButtonClicked(v);
                // Nothing is written unless every value passes.
                if (ValidateScreenData()) {
                    // saveData runs before the request, so the prefs and the local row already
                    // hold the new values while the write is in flight. Nothing here reverts them
                    // if the write fails.
                    saveData();
                    requestAPIAccountInfoWrite();
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Sign-up mode shows "Sign up Account Info (2/4)"; any other mode, including the " "
        // default, shows "My account".
        getSupportActionBar().setTitle(activity_mode.equals(SIGNUP) ? "Sign up Account Info (2/4)" : "My account");

        CreateDrawerList();

        // The dialog is built here in onCreate, before any Save click can show it; the user read
        // started below shows no progress.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_updating_your_profile));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // The reply fills the local account row, which showAccount then puts on the screen.
        requestAPIreadUser();
    }

    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle ties the drawer to the toolbar's navigation button, and syncState matches its
        // icon to the drawer's current state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP closes every screen above it,
                // this one included, rather than stacking a second copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Exit closes only this screen; the activities below it stay in the back stack.
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });
        ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(
                new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading here picks up a change made in SettingsActivity, which the drawer opens on
        // top of this screen.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onresume));
        }
        // MainActivity reopens the sign-up here when the app was left on this step.
        PrefUtils.setPrefLastActivity(getBaseContext(),
                activity_mode.equals(SIGNUP) ? ACCOUNT_INFO_ACTIVITY_SIGN_UP : TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    private void requestAPIreadUser() {
        new ApiUserQueryResponse_GetUserInfo().apiUserResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
    }

    /**
     * The event's contents are not used. The form is filled only from the local row, so it shows
     * whatever the row holds when the event arrives.
     */
    public void onEventMainThread(ApiUserQueryRespDone_GetUserInfo event) {
        showAccount();
    }

    /**
     * The account table holds the signed-in user's row; its " " placeholders show as empty fields.
     */
    private void showAccount() {
        String[] projection = {"firstname", "lastname", "phone", "email", "gender", "smokes", "comments"};
        Cursor cursor = getContentResolver().query(HONKDBProvider.CONTENT_URI_ACCOUNT, projection, null, null, null);
        // With no account row, moveToFirst returns false and the form keeps what it had.
        if (cursor.moveToFirst()) {
            // Columns 0 to 3 and 6 are trimmed, so the row must hold text in them, at least the "
            // " placeholder, rather than null.
            et_firstname.setText(cursor.getString(0).trim());
            et_lastname.setText(cursor.getString(1).trim());
            et_phone.setText(cursor.getString(2).trim());
            et_email.setText(cursor.getString(3).trim());
            // equals is called on the constant, so a null or " " gender or smokes value leaves
            // both buttons and the box unchecked instead of throwing.
            rb_male.setChecked(MALE.equals(cursor.getString(4)));
            rb_female.setChecked(FEMALE.equals(cursor.getString(4)));
            cb_smokes.setChecked(SMOKER.equals(cursor.getString(5)));
            et_comments.setText(cursor.getString(6).trim());
        }
        cursor.close();
    }

    /**
     * Names, phone and email are required; the first failing check alerts and returns false.
     */
    private boolean ValidateScreenData() {
        // Each field is trimmed first, so one holding only spaces counts as empty. For example, "
        // " fails here and shows the complete-all-fields alert before any format check.
        if (et_firstname.getText().toString().trim().length() == 0
                || et_lastname.getText().toString().trim().length() == 0
                || et_phone.getText().toString().trim().length() == 0
                || et_email.getText().toString().trim().length() == 0) {
            alert(getString(R.string.str_please_complete_all_fields));
            return false;
        }
        // Runs only once all four fields are non-empty. The phone is checked before the email, so
        // when both are invalid only the phone alert shows.
        if (!new ValidPhoneNumber().isPhoneNumber(et_phone.getText().toString().trim())) {
            alert(getString(R.string.str_phone_number_is_invalid));
            return false;
        }
        if (!EditInfoActivity.isValidEmailAddress(et_email.getText().toString().trim())) {
            alert(getString(R.string.str_email_is_invalid));
            return false;
        }
        return true;
    }

    private String gender() {
        // Male wins if both buttons are checked. With neither checked the result is " ", the same
        // placeholder that showAccount shows with no button checked.
        return rb_male.isChecked() ? MALE : rb_female.isChecked() ? FEMALE : " ";
    }

    private String smokes() {
        // Unchecked always means "N"; unlike gender, smoking has no unset value.
        return cb_smokes.isChecked() ? SMOKER : NON_SMOKER;
    }

    /**
     * The phone and email go where VerificationActivity and the sign-in read them, and the
     * profile into the local account row.
     */
    private void saveData() {
        String phone = et_phone.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        // The phone goes to two prefs and the email to three. For example, editing the email here
        // also changes the last-login and send-from prefs, even in "My account" mode.
        PrefUtils.setPrefPhone(getBaseContext(), phone);
        PrefUtils.setPrefPhoneHold(getBaseContext(), phone);
        PrefUtils.setPrefLastEmailLogin(getBaseContext(), email);
        PrefUtils.setPrefEmailHold(getBaseContext(), email);
        PrefUtils.setPrefSendFrom(getBaseContext(), email);

        ContentValues values = new ContentValues();
        values.put("firstname", et_firstname.getText().toString().trim());
        values.put("lastname", et_lastname.getText().toString().trim());
        values.put("phone", phone);
        values.put("email", email);
        values.put("gender", gender());
        values.put("smokes", smokes());
        values.put("comments", et_comments.getText().toString().trim());
        // No selection is given, so the update URI alone picks the row. The keys are the same
        // column names that showAccount reads back.
        getContentResolver().update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values, null, null);
    }

    /**
     * The request takes its values from the sticky post data, posted first.
     */
    private void requestAPIAccountInfoWrite() {
        // The values are read from the form again rather than taken from saveData. Both trim the
        // same fields and use the same gender and smokes helpers, so the local row and the request
        // match.
        UserAccountInfoWritePostData useraccountinfoWritePostData = new UserAccountInfoWritePostData();
        useraccountinfoWritePostData.setFirstname(et_firstname.getText().toString().trim());
        useraccountinfoWritePostData.setLastname(et_lastname.getText().toString().trim());
        useraccountinfoWritePostData.setPhone(et_phone.getText().toString().trim());
        useraccountinfoWritePostData.setEmail(et_email.getText().toString().trim());
        useraccountinfoWritePostData.setGender(gender());
        useraccountinfoWritePostData.setSmokes(smokes());
        useraccountinfoWritePostData.setComment(et_comments.getText().toString().trim());
        // Posted before the request starts, so the sticky event already holds this data when the
        // request begins. Posting sticky replaces any earlier object of this type, so each save
        // sends only its own values.
        EventBus.getDefault().postSticky(useraccountinfoWritePostData);

        progress.show();
        new ApiUserAccountInfoWriteResp_AddUserInfo().apiUserAddAccountInfoWriteResponse();
    }

    /**
     * Saved: the sign-up goes on to verify the phone and email, "My account" closes.
     */
    public void onEventMainThread(ApiUserAccountInfoWriteRespDone_AddUserInfo event) {
        // Dismisses only a visible dialog, so nothing happens if it is already closed.
        if (progress.isShowing()) {
            progress.dismiss();
        }
        // The server's message is toasted in either mode before the screen moves on.
        alert(event.message);
        if (activity_mode.equals(SIGNUP)) {
            // This screen stays under VerificationActivity in the back stack, so Back returns to
            // it.
            Intent i = new Intent(getApplicationContext(), VerificationActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        } else {
            // Outside sign-up, a completed save closes the screen and returns to whatever opened
            // it.
            finish();
        }
    }

    /**
     * Only the no-connection message closes the screen.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
        // contains, not equals, so a message that wraps the no-connection text still matches. Any
        // other Volley error only dismisses the dialog and leaves the form open for another try.
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }
    }

    public void alert(String toastmsg) {
        if (pref_bug_issue) {
            // The logged line is an Espresso toast assertion with the message inserted between
            // quotes as it is.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
        // The toast uses the application context rather than this screen, so it still shows after
        // the finish calls that follow alert in the event handlers.
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            // Dropping the package prefix turns "com.dorterel.otto:id/btn_save" into "btn_save",
            // which the next line logs as R.id.btn_save under the content description TAG.
            // getResourceName needs the view to have an id resource.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }
}
