/*
 * Runs the first sign-up screen, where the user enters an email address and a password twice,
 * checks them, and asks the server to create the account. A submit tap on the login button or the
 * floating button runs ValidateScreenData, which shows the progress spinner and starts the
 * add-user request through the EventBus; the reply arrives in onEventMainThread on the main thread
 * and goes to checkSignUp, which picks a dialog title from the message text. The OK handler of
 * that dialog matches on the title to go to the main screen, close this screen, or call NextStep
 * toward the terms screen. Subscription is held only between onResume and onPause, and when the
 * bug-issue preference is on, most user actions are also logged to Crashlytics as Espresso test
 * statements.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.modelinterfaces.ApiAuthWriteResponse;
import com.dorterel.otto.modelinterfaces.ApiUserWriteResponse_AddUser;
import com.dorterel.otto.models.UserAddPostData;
import com.dorterel.otto.util.ClearPreferences;
import com.dorterel.otto.util.EmailValidation;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiAuthWriteResponseDone;
import com.dorterel.otto.util.eventbus.ApiUserWriteResponseDone_AddUser;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class Signup01pwdActivity extends MyActionBarActivity {
    private static final String TAG = Signup01pwdActivity.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String URL_WEBVIEW = "URL_WEBVIEW";
    private static final int CONTENT_VIEW_ID = 10101010;
    private EditText enterPassword;
    private EditText enterPasswordConfirm;
    private EditText enterEmail;
    /**
     * Mirrors the bug-issue preference; it gates every Crashlytics trace line and is re-read in
     * onResume so a change made in settings takes effect on return.
     */
    private boolean pref_bug_issue;
    private Toolbar toolbar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private View fabButton;
    Activity activity;
    /**
     * Built once in onCreate and reused: shown when a valid form is submitted and dismissed only
     * when the add-user reply event arrives.
     */
    ProgressDialog progress;
    Button login_sendPostReq_button, btn_question, btn_test, btn_test1;
    /**
     * Holds the body text of the latest text dialog, because the OK listener reads it after
     * textDialog has returned.
     */
    private String myDialogText = "";
    /**
     * Written by checkIsPasswordValid and also by isValidPassword as a side effect; its value is
     * reset at the start of each check.
     */
    private boolean passwordChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        // Read before setContentView so the trace line below can already be gated by it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = this;
        progress = new ProgressDialog(this);
        progress.setMessage("Creating your account");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_signup01_pwd);
        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
        // Gives the root layout focus ahead of the three text fields.
        rootlayout.requestFocus();

        enterPassword = (EditText) findViewById(R.id.enterPassword);
        enterPassword.addTextChangedListener(new EspressoTextWatcher(enterPassword));

        enterPasswordConfirm = (EditText) findViewById(R.id.enterPasswordConfirm);
        enterPasswordConfirm.addTextChangedListener(new EspressoTextWatcher(enterPasswordConfirm));

        // The email field is looked up under the enterNickname id of the layout.
        enterEmail = (EditText) findViewById(R.id.enterNickname);
        enterEmail.addTextChangedListener(new EspressoTextWatcher(enterEmail));

        // Must run after the three fields are bound, since it writes into them.
        Kotobaba();

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sign Up");

        login_sendPostReq_button = (Button) findViewById(R.id.login_sendPostReq_button);
        // Unlike the floating button, this button first clears the stored user preferences and
        // saves the typed email as the send-from address before validating.
        login_sendPostReq_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                ClearPreferences clearpref = new ClearPreferences();
                clearpref.clearUserPreferences(getBaseContext());
                PrefUtils.setPrefSendFrom(getBaseContext(), enterEmail.getText().toString());
                ValidateScreenData();
            }
        });

        // Must follow the toolbar setup, because the drawer toggle is tied to the toolbar.
        CreateDrawerList();
        ImageView settings = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        settings.setImageDrawable(
                new IconDrawable(this, Iconify.IconValue.fa_github)
                        .colorRes(R.color.secondary)
                        .actionBarSize());

        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Posted to the parent so it runs after layout, when getHitRect returns real bounds; run
        // earlier, the rect would be empty. The touch area grows 25 pixels up and down, so a hit
        // rect from 100 to 156 becomes 75 to 181.
        parent.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Rect r = new Rect();
                        fabButton.getHitRect(r);
                        r.top -= 25;
                        r.bottom += 25;
                        parent.setTouchDelegate(new TouchDelegate(r, fabButton));
                    }
                }
        );

        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);
    }

    /**
     * Validates without clearing preferences first, unlike the login button.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            ValidateScreenData();
        }
    };

    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Syncs the hamburger icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the front and closes the screens
                // stacked above it, rather than adding another copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Logging off only replaces the stored user serial and session id with the value
                // "demo"; this screen stays open.
                PrefUtils.setPrefUserSerial(getBaseContext(), "demo");
                PrefUtils.setPrefSessionID(getBaseContext(), "demo");
            }
        });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                finish();
            }
        });

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a log event whose name is this screen's tag prefixed with "photo".
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }

        PrefUtils.setPrefLastActivity(getBaseContext(), Signup01pwdActivity.class.getSimpleName());

        try {
            // Sticky registration also delivers the most recent sticky event of each subscribed
            // type, so a reply posted while the screen was paused still arrives on resume. Any
            // exception here is printed and ignored, leaving the screen running.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no reply event reaches this screen while it is not
        // in the foreground.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    /**
     * Prefills the form with fixed test credentials when a file named babakoto.txt exists under
     * Download in the app's files directory, and clears all three fields otherwise.
     */
    private void Kotobaba() {
        // Get the app's own files directory
        String baseDir = getFilesDir().getAbsolutePath();
        String fileName = "babakoto.txt";
        File file = new File(baseDir + "/Download/" + fileName);
        if (file.exists()) {
            enterEmail.setText("tester@mail.example");
            enterPassword.setText("PASSWORD_PLACEHOLDER");
            enterPasswordConfirm.setText("PASSWORD_PLACEHOLDER");
        } else {
            enterEmail.setText("");
            enterPassword.setText("");
            enterPasswordConfirm.setText("");
        }
    }

    /**
     * The checks run in order and at most one alert is shown. A bad email stops at the first
     * alert. With a good email, checkIsPasswordValid shows its own alert on a mismatch; if the two
     * entries match but are too short, the last branch shows the length alert. A mismatch fails
     * that last equality test, so no second alert appears.
     */
    private void ValidateScreenData() {
        if (!isValidEmailAddress(enterEmail.getText().toString())) {
            showAlert("Email issue", "Email address is invalid, please correct.");
        } else if (checkIsPasswordValid()) {
            // The spinner stays up until the add-user reply event dismisses it.
            progress.show();
            // set some defaults
            PrefUtils.setPrefTypeToFind(getBaseContext(), " ");
            PrefUtils.setPrefLevel(getBaseContext(), " ");
            PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
            PrefUtils.setPrefInit(getBaseContext(), "Y");

            // save the email address
            PrefUtils.setPrefSendFrom(getBaseContext(), enterEmail.getText().toString());

            RequestApiUserWRiteResponse();
        } else if (enterPassword.getEditableText().toString().equals(enterPasswordConfirm.getEditableText().toString())) {
            PasswordIssue();
        }
    }

    public static boolean isValidEmailAddress(String email) {
        boolean result = true;
        try {
            InternetAddress emailAddr = new InternetAddress(email);
            emailAddr.validate();
        } catch (AddressException ex) {
            result = false;
        }
        if (!EmailValidation.isEmail(email)) result = false;
        if (email.contains("..")) result = false;
        return result;
    }

    /**
     * The request data is posted as a sticky event before the add-user call, so any subscriber
     * that registers later can still read the latest email and password.
     */
    private void RequestApiUserWRiteResponse() {
        ApiUserWriteResponse_AddUser aAddUser = new ApiUserWriteResponse_AddUser();
        UserAddPostData useraddPostData = new UserAddPostData();
        useraddPostData.setEmail(enterEmail.getText().toString());
        useraddPostData.setPassword(enterPassword.getText().toString());
        EventBus.getDefault().postSticky(useraddPostData);
        aAddUser.apiUserAddResponse();
    }

    // This method will be called when a ApiUserWriteResponseDone_AddUser is posted
    public void onEventMainThread(ApiUserWriteResponseDone_AddUser event) {
        progress.dismiss();
        String message = event.message;
        // A message containing "Welcome to" becomes "Your ID has been created"; since that text
        // matches none of the keywords in checkSignUp, it takes the welcome branch.
        if (message.contains("Welcome to")) message = "Your ID has been created";
        checkSignUp(message);
    }

    /**
     * Sends the typed email and password to the auth call; its reply comes back through the
     * ApiAuthWriteResponseDone handler.
     */
    private void RequestApiAuthWriteResponse() {
        ApiAuthWriteResponse apiauthWriteResponse = new ApiAuthWriteResponse();
        apiauthWriteResponse.apiAuthWriteResponse(enterEmail.getText().toString(), enterPassword.getText().toString());
    }

    // This method will be called when a ApiAuthWriteResponseDone is posted
    public void onEventMainThread(ApiAuthWriteResponseDone event) {
        String message = event.message;
        checkSignUp(message);
    }

    /**
     * The keyword tests run in this order, so a message containing both "already_registered" and
     * "invalid" gets the "Welcome back." title. The titles matter later, because the OK handler in
     * textDialog branches on them.
     */
    private void checkSignUp(String _message) {
        if (_message.contains("already_registered")) {
            textDialog("Welcome back.", _message);
        } else if (_message.contains("email_unavailable")) {
            textDialog("Email already register.", _message);
        } else if (_message.contains("invalid")) {
            // Only the "invalid" case marks the welcome-back preference before the dialog opens.
            PrefUtils.setPrefWelcomeBack(getBaseContext(), "Y");
            textDialog("Email", _message);
        } else {
            textDialog(getString(R.string.str_welcome_to_otto), _message);
            // Only the welcome branch remembers the email as the last login email.
            PrefUtils.setPrefLastEmailLogin(getBaseContext(), enterEmail.getText().toString());
        }
    }

    /**
     * Saves the email and password to preferences and updates the registration counter before the
     * terms screen starts.
     */
    private void NextStep() {
        PrefUtils.setPrefSendFrom(getBaseContext(), enterEmail.getText().toString());
        PrefUtils.setPrefPassword(getBaseContext(), enterPassword.getText().toString());
        Intent i = new Intent(getApplicationContext(), Signup02termsActivity.class);
        setRegistration();
        startActivity(i);
    }

    /**
     * Only logs the click as a trace line; no other action follows.
     */
    public void onClick(View v) {
        EspressoButtonClicked(v);
    }

    /**
     * Falls back to 2 when the stored counter doesn't parse. Unless registration is already marked
     * "Yes", a counter of 2 or less is stored as "2": a stored "1" becomes "2", a stored "3"
     * stays, and "abc" parses as nothing and so also becomes "2".
     */
    private void setRegistration() {
        Integer currentRegistration = 2;
        try {
            currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        if ((!PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals("Yes")) && (currentRegistration <= 2))
            PrefUtils.setPrefRegistrationCtr(getBaseContext(), "2");
    }


    private void textDialog(final String title, String dialogtext) {
        // inflate the dialog layout
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Signup01pwdActivity.this);
        // set alertdialog_text_dialog.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);
        // The layout's input field is wired for tracing, although nothing here reads what is typed
        // into it.
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        // Saved in a field so the OK listener can test the body text; the title is captured
        // directly as a final parameter.
        myDialogText = dialogtext;
        // set dialog button
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("OK ",
                        new DialogInterface.OnClickListener() {
                            // Tests run in order and the first match decides. With an
                            // "email_unavailable" reply the title "Email already register." fails
                            // the "Welcome back." test but contains "register", so the main screen
                            // opens. It also contains "Email", but that test comes later. The
                            // "invalid" title "Email" closes this screen, and a title containing
                            // "Welcome" that matches nothing earlier moves on to the terms screen.
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked("OK ");
                                // This test reads the dialog body, not the title, so it acts on
                                // its own and may run before the title checks below.
                                if (myDialogText.contains("Email already register.")) {
                                    // go to main screen
                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    dialog.cancel();
                                    finish();
                                }
                                if (title.contains("Welcome back.")) {
                                    // go to main screen
                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    dialog.cancel();
                                    finish();
                                } else if (title.contains("register")) {
                                    // go to main screen
                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    dialog.cancel();
                                    finish();
                                } else if (title.contains("Email")) {
                                    dialog.cancel();
                                    finish();
                                } else if (title.contains("Welcome")) {
                                    NextStep();
                                }
                                // Runs after whichever branch was taken, so the dialog closes in
                                // every case.
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a long toast and also logs it as a toast-check trace line.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when both entries are equal and the password passes the length rule. A
     * mismatch shows its own alert. Equal entries that are too short return false with no alert,
     * and the caller then reports that case.
     */
    private boolean checkIsPasswordValid() {
        passwordChecked = false;
        if (!enterPassword.getEditableText().toString().equals(enterPasswordConfirm.getEditableText().toString())) {
            PasswordMismatch();
            passwordChecked = false;
        } else if (isValidPassword(enterPassword.getEditableText().toString())) {
            passwordChecked = true;
        }
        return passwordChecked;

    }

    /**
     * Matches only strings made entirely of ASCII letters and digits; the pattern uses *, so an
     * empty string matches too.
     */
    private boolean isValidPasswordChar(String pass) {
        String PASSWORD_PATTERN =
                "^[a-zA-Z0-9]*$"; // include alphanumeric
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(pass);
        return matcher.matches();
    }

    /**
     * Requires more than five characters, so "abcde" fails and "abcdef" passes.
     */
    private boolean isValidPassword(String pass) {
        boolean valid = true;
        if (pass != null && pass.length() > 5) {
            passwordChecked = true;
        } else {
            valid = false;
        }
        return valid;
    }

    private void PasswordIssue() {
        showAlert("Password issue", "Password must be a minimum length of 6.");
    }

    private void PasswordMismatch() {
        showAlert("Password issue", "Password and password confirmation don't match");
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Logs two trace lines, opening the drawer and then clicking the item, because a replayed test
     * has to open the drawer before an item can be tapped.
     */
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                    "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if (pref_bug_issue) {
            // Strips the package prefix from the resource name, so
            // "com.dorterel.otto:id/drawer_home" becomes "drawer_home".
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }


    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            // The trace line also matches on a content description equal to this screen's tag.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Logs the field's current text as a typeText step.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * The logged one-second sleep gives a replayed test time for the screen change after the back
     * press.
     */
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * The button name is logged with its trailing space, matching the OK label the dialog uses.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click());"
                    + " SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

}
