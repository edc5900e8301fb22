/*
 * Login screen for the app. The sign-in button or the floating button reads the email and password
 * fields and checks that the password has at least six characters. It then shows the spinner built
 * in onCreate and starts ApiAuthWriteResponse. The reply arrives through EventBus in
 * onEventMainThread, which hands it to resultReceived. That method parses the session id and user
 * serial into PrefUtils, then starts a background map-size request and the user-info query, both
 * of which read the stored session id back. PrefUtils is the shared state throughout: logout paths
 * write DEMO, and setRegistration trims the registration counter on pause and before several
 * exits.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiAuthWriteResponse;
import com.dorterel.otto.modelinterfaces.ApiGetRiderHistoryQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiUserQueryResponse_GetUserInfo;
import com.dorterel.otto.models.GetRiderHistoryDatumModel;
import com.dorterel.otto.util.ClearPreferences;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiAuthWriteResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetRiderHistoryQueryRespDone;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
import com.dorterel.otto.util.eventbus.LoggedInResponseEvent;
import com.dorterel.otto.util.eventbus.LoggingInResponseEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.ResetActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityApiAuthWrite extends MyActionBarActivity implements View.OnClickListener, LocationListener {

    /**
     * JSON keys read from the login reply once resultReceived has wrapped it under TAG_SERIAL.
     */
    private static final String TAG_SESSIONID = "sessionid";
    private static final String TAG_USERSERIAL = "userserial";
    private static final String TAG = LoginActivityApiAuthWrite.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String TAG_SERIAL = "serial";
    /**
     * Written into the user serial, session id and password preferences on logout and on a failed
     * login, so no earlier account values remain stored.
     */
    public static final String DEMO = "demo";
    public static final String DOWNLOAD = "/Download/";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String SIGN_IN = "Sign In";
    /**
     * Label of the positive button in textDialog. It is also logged verbatim, trailing space
     * included, so the Espresso line matches the button text.
     */
    public static final String OK = "OK ";
    /**
     * Compared with the registration-complete preference in setRegistration.
     */
    public static final String YES = "Yes";
    /**
     * N and Y are the flag strings this screen writes to PrefUtils, for example Y for having
     * visited this screen and N to reset the welcome-back and Facebook-session flags for a
     * different account.
     */
    public static final String N = "N";
    public static final String Y = "Y";
    /**
     * Same prefix that resultReceived builds inline to turn the login reply into a one-element
     * JSON array.
     */
    public static final String SERIAL = "{\"serial\": [";
    Activity activity;
    private Button sendPostReqButton;
    private Button clearButton;
    private Button btn_signout;
    private Button btn_facebook_login;
    private Button btn_password_reset;
    private Button btn_question;
    private Button btn_test;
    private Button btn_test1;
    private Button btn_testme;
    private Button btn_manual_start;
    private EditText usernameEditText;
    private EditText passwordEditText;

    /**
     * Same numbers as LocationProvider's status codes; onStatusChanged compares against
     * LocationProvider's own constants rather than these.
     */
    public static final int OUT_OF_SERVICE = 0; //  The GPS has stopped and will not become available again in the immediate future.
    public static final int TEMPORARILY_UNAVAILABLE = 1; // The GPS is not available temporarily, but is expected to be available in the immediate future.
    public static final int AVAILABLE = 2;          //  The GPS is now available for use.

    //  InActiveGPS
    private LocationManager locationManager;
    private String provider;
    private double old_latitude;
    private GoogleMap map;

    /**
     * Reset to 0 on each successful login in resultReceived.
     */
    private int failedLoginCtr = 0;
    /**
     * Counts successful login replies handled by this instance; only the first one posts
     * LoggedInResponseEvent. onCreate resets it to 0.
     */
    private int msgCtr = 0;
    /**
     * Debug flag from PrefUtils. When true, the Espresso helpers write replay lines to
     * Crashlytics. It is read in onCreate and again in onResume, so a change made while another
     * screen was open takes effect on return.
     */
    private boolean pref_bug_issue;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;
    private LinearLayout mDrawerList;
    /**
     * Set by checkIsPasswordValid and isValidPassword; holds the outcome of the last length check.
     */
    private boolean passwordChecked = false;
    /**
     * Created once by SignUpStarting during onCreate. SubmitLogin calls show() on it without a
     * null check, so it must exist before any login is submitted.
     */
    private ProgressDialog progress;
    private GetRiderHistoryDatumModel getriderhistorydatummodel;

    private double old_longitude = 0;
    private String results = "";
    String jaResult = null;
    JSONArray jaresult = null;
    Gson gson = null;
    String myUserSerial = "";
    /**
     * Last GPS status dialog. onStatusChanged checks whether it is still showing, so repeated
     * status changes do not stack dialogs.
     */
    private AlertDialog alertDialogGPS = null;
    /**
     * Credentials captured by SubmitLogin at submit time. resultReceived stores givenPassword and
     * compares givenUsername, so edits made while the request runs do not change them.
     */
    private String givenUsername = "";
    private String givenPassword = "";
    private View fabButton;


    /**
     * Builds the screen in a fixed order. The progress dialog comes first via SignUpStarting, and
     * the fields must be found before Kotobaba fills them. Each button then goes to onClick, and
     * each drawer item gets its own listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);

        // Read before the first Crashlytics call below, which it gates.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        // Records that this screen was visited, with Y as the flag value.
        PrefUtils.setPrefVisitLoginActivity(getBaseContext(), Y);
        msgCtr = 0;

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        setContentView(R.layout.activity_login);

        final RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
        rootlayout.requestFocus();

        activity = activity;

        // Must run before any click can reach SubmitLogin, because it creates the progress dialog.
        SignUpStarting();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_welcome_to_otto);

        usernameEditText = (EditText) findViewById(R.id.enterNickname);
        usernameEditText.addTextChangedListener(new EspressoTextWatcher(usernameEditText));
        passwordEditText = (EditText) findViewById(R.id.enterPassword);
        passwordEditText.addTextChangedListener(new EspressoTextWatcher(passwordEditText));

        // Runs after both fields are found, since it writes into them; it either pre-fills or
        // empties them.
        Kotobaba();

        sendPostReqButton = (Button) findViewById(R.id.login_sendPostReq_button);
        sendPostReqButton.setOnClickListener(this);

        clearButton = (Button) findViewById(R.id.btn_signup);
        clearButton.setOnClickListener(this);

        btn_signout = (Button) findViewById(R.id.btn_signout);
        btn_signout.setOnClickListener(this);

        btn_password_reset = (Button) findViewById(R.id.btn_password_reset);
        btn_password_reset.setOnClickListener(this);

        btn_facebook_login = (Button) findViewById(R.id.btn_facebook_login);
        btn_facebook_login.setOnClickListener(this);

        btn_question = (Button) findViewById(R.id.btn_question);
        btn_question.setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Aligns the toolbar icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        final LinearLayout mDrawerListParent = (LinearLayout) findViewById(R.id.include_drawview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each drawer handler logs the tap first, so the Crashlytics replay keeps the
                // user's order of actions.
                EspressoButtonClicked(v);
                mDrawerLayout.closeDrawer(mDrawerListParent);
            }
        });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Trims the registration counter before finish, as onPause also does.
                setRegistration();
                finish();
            }
        });

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Opens this same login activity again through a new intent.
                Intent i = new Intent(getApplicationContext(), LoginActivityApiAuthWrite.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                // Logs out locally only: the flag is cleared and the serial and session id are set
                // to DEMO. Unlike btn_signout, the stored password is kept and the screen stays
                // open.
                PrefUtils.setPrefLoggedIn(getBaseContext(), false);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });

        mDrawerList.findViewById(R.id.drawer_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                startActivity(intent);
            }
        });

        mDrawerList.findViewById(R.id.drawer_http).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
            }
        });

        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();  // parent view that receives the enlarged hit area
        // Posted so it runs after layout. Before layout, getHitRect would give an empty rectangle
        // and the enlarged area would be empty too.
        parent.post(new Runnable() {
            public void run() {
                Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;    //  Increase top hit area
                r.bottom += 25; //  Increase bottom hit area
                // The rectangle is in the parent's coordinates, as getHitRect returns it, which is
                // what a TouchDelegate set on the parent expects. A view holds one delegate, so
                // this replaces any earlier one.
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });

        // Uses fabClickListener, which submits the login directly.
        fabButton.setOnClickListener(fabClickListener);
    } // onCreate

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a FabricLogEvent, refreshes the debug flag and saves this class's
        // simple name as the last activity.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }

        PrefUtils.setPrefLastActivity(getBaseContext(), LoginActivityApiAuthWrite.class.getSimpleName());

    }

    /**
     * Leaving the screen trims the registration counter and closes the spinner, so it does not
     * stay attached to a paused activity.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

        setRegistration();

        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Resets the stored registration counter to "1" when registration is not complete and the
     * counter is 2 or less. A value that does not parse counts as 1. Examples: counter "2" with
     * completion other than "Yes" becomes "1"; counter "3" is left alone; completion "Yes" leaves
     * any counter alone.
     */
    private void setRegistration() {
        Integer currentRegistration = 1;
        try {
            // Integer.parseInt throws NumberFormatException on null as well, so a null counter
            // also falls back to 1.
            currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (!PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals(YES) && currentRegistration <= 2) {
            PrefUtils.setPrefRegistrationCtr(getBaseContext(), "1");
        }
    }

    /**
     * Shared handler for the screen's buttons, chosen by view id; every click is logged first.
     */
    @Override
    public void onClick(View v) {
        EspressoButtonClicked(v);
        if (v.getId() == R.id.btn_question) {
            String whyFB = getString(R.string.str_why_fb);
            textDialog(getString(R.string.str_why_facebook_login), whyFB);
        } else if (v.getId() == R.id.btn_password_reset) {
            setRegistration();
            Intent i = new Intent(getApplicationContext(), ResetActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.btn_facebook_login) {
            // Facebook login button has no action here
        } else if (v.getId() == R.id.btn_signup) {
            // Without a connection, the signup path posts the no-internet message through EventBus
            // and closes this screen instead of continuing.
            if (!isNetworkAvailable()) {
                apiNetworkUnAvailableMsg(getString(R.string.str_sign_up));
                finish();
                return;
            }

            // User preferences are wiped before signup, so the new account starts from empty
            // values.
            ClearPreferences clearpref = new ClearPreferences();
            clearpref.clearUserPreferences(getBaseContext());

            Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
            setRegistration();
            startActivity(i);
            overridePendingTransition(R.anim.open_main, R.anim.close_next);

        } else if (v.getId() == R.id.login_sendPostReq_button) {
            if (!isNetworkAvailable()) {
                apiNetworkUnAvailableMsg(SIGN_IN);
                finish();
                return;
            }

            // Preferences are cleared and a login is sent only when the user is not already logged
            // in; a logged-in user tapping sign in just closes the screen.
            if (!PrefUtils.getPrefLoggedIn(getBaseContext())) {
                ClearPreferences clearpref = new ClearPreferences();
                clearpref.clearUserPreferences(getBaseContext());

                SubmitLogin();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.btn_signout) {
            // Sign-out writes DEMO into the serial, session id and password, then closes the
            // screen; when already logged out it only closes.
            if (PrefUtils.getPrefLoggedIn(getBaseContext())) {
                PrefUtils.setPrefLoggedIn(getBaseContext(), false);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
                PrefUtils.setPrefPassword(getBaseContext(), DEMO);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Captures both fields, then either shows the spinner and sends the auth request or toasts the
     * length rule. The check reads the password field again rather than givenPassword; both hold
     * the same text at this moment. Example: "abc12" (5 characters) toasts, while "abc123" (6) is
     * sent.
     */
    private void SubmitLogin() {

        givenUsername = usernameEditText.getEditableText().toString();
        givenPassword = passwordEditText.getEditableText().toString();

        if (checkIsPasswordValid()) {
            progress.show();
            RequestApiAuthWriteResponse();
        } else {
            PasswordIssue();
        }
    }

    /**
     * Hands the captured credentials to ApiAuthWriteResponse. The reply comes back later as an
     * ApiAuthWriteResponseDone event, not as a return value.
     */
    private void RequestApiAuthWriteResponse() {
        ApiAuthWriteResponse apiauthWriteResponse = new ApiAuthWriteResponse();
        apiauthWriteResponse.apiAuthWriteResponse(givenUsername, givenPassword);
    }

    /**
     * Called by EventBus on the main thread when the auth request finishes, so dialogs and views
     * can be touched directly.
     */
    public void onEventMainThread(ApiAuthWriteResponseDone event) {
        progress.dismiss();
        String message = event.message;
        resultReceived(message);
    }

    /**
     * Treats a null, empty or FAILED-marked reply as a failed login: it toasts the reason and
     * writes DEMO into the stored identity. Otherwise it wraps the reply as the single element of
     * a serial array. It then stores the session id, user serial, password and email, and starts
     * the follow-up requests.
     */
    private void resultReceived(String result) {
        String s;
        // the result carries the session id, so only its length is logged
        Log.e(TAG, "result length: " + (result == null ? 0 : result.length()));

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        // FAILED is the marker defined by ApiAuthWriteResponse; a reply containing it anywhere
        // counts as a failure.
        if (result == null || result.length() == 0 || result.contains(ApiAuthWriteResponse.FAILED)) {
            WhichLoginError();
            PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
            PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            PrefUtils.setPrefPassword(getBaseContext(), DEMO);
            if (failedLoginCtr == getResources().getInteger(R.integer.failed_login_warning_threshold)) {
                ;
            }
        } else {
            failedLoginCtr = 0;
            // Example: the reply {"sessionid":"s1","userserial":"u1"} becomes {"serial":
            // [{"sessionid":"s1","userserial":"u1"}]}, so element 0 of the serial array is the
            // reply object itself.
            s = "{\"serial\": [" + result + "]}";

            mapsizeRequest();

            // Only the first successful reply on this instance posts LoggedInResponseEvent and
            // sets the password-needed flag.
            if (msgCtr == 0) {
                EventBus.getDefault().post(new LoggedInResponseEvent("done"));
                PrefUtils.setPrefPasswordNeeded(getBaseContext(), true);
            }
            msgCtr = msgCtr + 1;

            JSONObject c;
            try {
                // A reply that is not a single JSON object throws here. The catch then skips the
                // preference writes below, but the steps after the try still run.
                c = new JSONObject(s)
                        .getJSONArray(TAG_SERIAL)
                        .getJSONObject(0);

                String sessionid = c.getString(TAG_SESSIONID);
                String userserial = c.getString(TAG_USERSERIAL);

                PrefUtils.setPrefUserSerial(getBaseContext(), userserial);
                PrefUtils.setPrefSessionID(getBaseContext(), sessionid);

                PrefUtils.setPrefPassword(getBaseContext(), givenPassword);
                // The email is read from the field now, while the password stored above is the one
                // captured at submit.
                PrefUtils.setPrefLastEmailLogin(getBaseContext(), usernameEditText.getText().toString());

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            setRegistration();

            // Runs after the session id has been written above, since it reads that preference to
            // build its request.
            requestAPIreadUser();

            if (progress != null) {
                progress.dismiss();
            }

            // The stored failed-login counter is reset along with the in-memory one.
            PrefUtils.setPrefFailedLoginCtr(getBaseContext(), "0");

            // Runs only when the login email differs from the stored send-from address.
            // Per-account preferences are reset to defaults. The screen then closes if the wrapped
            // reply is at least 30 characters; otherwise a login error is shown. The wrapper adds
            // 14 characters, so the reply itself needs 16 or more. When the email matches, the
            // screen stays open.
            if (!PrefUtils.getprefSendFrom(getBaseContext()).equals(givenUsername)) {
                PrefUtils.setPrefTypeToFind(getBaseContext(), " ");
                PrefUtils.setPrefWelcomeBack(getBaseContext(), N);
                PrefUtils.setPrefFacebookSessionActive(getBaseContext(), N);
                PrefUtils.setPrefLevel(getBaseContext(), " ");
                PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
                PrefUtils.setPrefInit(getBaseContext(), "Y");

                if (s != null && s.length() >= 30) {
                    finish();
                } else {
                    WhichLoginError();
                }
            } // ! equate email
        } // -  result.length() != 0
    }

    /**
     * Picks the toast: the length rule when the password field has fewer than 6 characters,
     * otherwise the general invalid email or password message.
     */
    private void WhichLoginError() {
        if (!checkIsPasswordValid()) {
            alert(getString(R.string.str_password_must_be_at_least));
        } else {
            alert(getString(R.string.str_invalid_email_or_password));
        }
    }

    public void onEventMainThread(ApiUserQueryRespDone_GetUserInfo event) {

    }

    /**
     * Shows a cancelable dialog built from a custom layout, with the given title and body and a
     * single OK button that logs the tap and cancels the dialog.
     */
    private void textDialog(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivityApiAuthWrite.this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);

        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK);
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Button colouring waits for onShow because AlertDialog creates its buttons only when
        // shown; getButton returns null before then.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }

        });
        alertDialog.show();
    }

    /**
     * Pre-fills the login fields when a file, named by a string resource, exists in the Download
     * folder under the app's private files directory. Both photo preferences are then set to 8888.
     * Without the file, both fields are emptied. The chosen email alternates: if the stored
     * send-from address equals one resource address, the other one is used.
     */
    private void Kotobaba() {
        File file;
        String fileName;
        String baseDir;
        Boolean fileExists;

        baseDir = getFilesDir().getAbsolutePath();
        fileName = getString(R.string.str_bako);
        file = new File(baseDir + DOWNLOAD + fileName);
        fileExists = file.exists();

        if (fileExists) {
            if (PrefUtils.getprefSendFrom(getBaseContext()).equals(getString(R.string.str_pjb_email))) {
                usernameEditText.setText(R.string.str_peterj_email);
            } else {
                usernameEditText.setText(R.string.str_pjb_email);
            }

            passwordEditText.setText(R.string.str_kin);

            PrefUtils.setPrefFirstUserPhoto(getBaseContext(), 8888);
            PrefUtils.setPrefFirstCarPhoto(getBaseContext(), 8888);

        } else {
            usernameEditText.setText("");
            passwordEditText.setText("");
        }
    }

    /**
     * Every toast on this screen goes through here, so the Espresso replay log records it first.
     * It uses the application context, so the toast does not depend on this activity's window.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    private void ValidateScreenData() {
        if (checkIsPasswordValid()) {
            Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
            setRegistration();
            startActivity(i);
        } else {
            PasswordIssue();
        }
    }

    /**
     * Checks the password field as it is now and also leaves the result in passwordChecked.
     */
    private boolean checkIsPasswordValid() {
        passwordChecked = false;
        if (isValidPassword(passwordEditText.getEditableText().toString())) {
            passwordChecked = true;
        }
        return passwordChecked;
    }

    private boolean isValidPasswordChar(String pass) {
        final String PASSWORD_PATTERN = "^[a-zA-Z0-9]*$";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(pass);

        return matcher.matches();
    }

    /**
     * Applies the length rule only: at least 6 characters, with null counting as invalid.
     * Examples: "abcde" gives false, "abcdef" gives true.
     */
    private boolean isValidPassword(final String pass) {

        boolean result = true;
        if (pass != null && pass.length() > 5) {
            passwordChecked = true;
        } else {
            result = false;
        }
        return result;
    }

    private void PasswordIssue() {
        alert("Password must be a minimum length of 6.");
    }

    /**
     * Builds the indeterminate sign-in spinner without showing it. It also posts a sticky
     * LoggingInResponseEvent, which EventBus keeps and delivers to subscribers that register
     * later.
     */
    private void SignUpStarting() {
        progress = new ProgressDialog(this);
        progress.setMessage("Signing In");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        EventBus.getDefault().postSticky(new LoggingInResponseEvent("done"));

    }

    /**
     * Starts the user-info query with the stored session id. Its reply arrives as
     * ApiUserQueryRespDone_GetUserInfo, whose handler in this class takes no action.
     */
    private void requestAPIreadUser() {
        ApiUserQueryResponse_GetUserInfo aUser = new ApiUserQueryResponse_GetUserInfo();
        aUser.apiUserResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
    }

    private void requestApiGetRiderHistoryQueryResponse() {
        ApiGetRiderHistoryQueryResponse aGetRiderHistory = new ApiGetRiderHistoryQueryResponse();
        aGetRiderHistory.apiGetRiderHistoryResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
    }

    public void onEventMainThread(ApiGetRiderHistoryQueryRespDone event) {
    }

    /**
     * Posts the stored session id as a form field to the map-size endpoint on a background thread.
     * It then maps the reply to a map-size preference on the main thread in onPostExecute. An
     * IOException leaves the result null, and a null or empty reply leaves the preference
     * unchanged.
     */
    private void mapsizeRequest() {
        class MapSizeReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                String pResult = null;
                String url = "https://www.backend.example/ifon/getmapsize.php";

                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("sessionid",
                                (PrefUtils.getprefSessionID(getBaseContext()))
                        ).build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    pResult = response.body().string();
                    response.body().close();

                } catch (IOException ioe) {
                    System.out.println("Second Exception caz of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                }
                return pResult;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Each test looks for a quoted number, so "800" does not match inside "18000". The
                // first match in this order wins: a reply containing "2400" stores "14", and a
                // reply matching none stores "16".
                if (result != null && result.length() != 0) {

                    if (result.contains("\"400000\"")) {
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "8");

                    } else if (result.contains("\"20000\"")) {
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "10");

                    } else if (result.contains("\"18000\"")) {
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "13");

                    } else if (result.contains("\"2400\"")) {
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "14");

                    } else if (result.contains("\"800\"")) {
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "15");

                    } else if (result.contains("\"500\"")) {
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "16");

                    } else if (result.contains("\"100\"")) {
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "18");

                    } else {
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "16");
                    }
                }
            }
        }
        MapSizeReqAsyncTask MapSizeReqAsyncTask1 = new MapSizeReqAsyncTask();
        MapSizeReqAsyncTask1.execute();
    }

    /**
     * Posts the session id and user serial to the rider-history endpoint on a background thread.
     * On the main thread, it stores the returned list through addPOJOtoDB.
     */
    private void RequestingGetRiderHistory() {

        class GetRiderHistoryAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                String pResult = null;
                String url = "https://www.backend.example/ifon/getriderhistory.php";

                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("sessionid", (PrefUtils.getprefSessionID(getBaseContext())))
                        .addFormDataPart("userserial", (PrefUtils.getprefUserSerial(getBaseContext()))
                        ).build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                try {

                    Response response = client.newCall(request).execute();
                    pResult = response.body().string();
                    response.body().close();

                } catch (IOException ioe) {
                    System.out.println("Second Exception caz of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                }
                return pResult;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // getCharFreq returns an empty map for null, so the counts can be read before the
                // null check below; a character that never occurs gives a null count.
                Map<Character, Integer> counts = getCharFreq(result);

                Integer iQuotes = counts.get('"');
                Integer iColon = counts.get(':');

                if (result == null || result.length() == 0) {
                    alert("POST not successful, invalid ");
                } else {
                    // The reply is wrapped under getriderhistorydatummodel so addPOJOtoDB can read
                    // it as an array. Example: [{"name":"A"}] becomes
                    // {"getriderhistorydatummodel":[{"name":"A"}]}. The two replace calls rewrite
                    // closing brackets before wrapping.
                    String s = "{\"getriderhistorydatummodel\":" +
                            result.replace("}]}", "}").replace("}    }]", "}]") +
                            "}";

                    // Stores the reply only when it has more than 3 double quotes and at least one
                    // colon. For example, {"a":"b"} has 4 quotes and 1 colon and passes.
                    if ((iQuotes != null && iColon != null) && (iQuotes > 3 && iColon > 0)) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();  // @Expose
                        builder.serializeNulls();        //  null included in JSON
                        Gson gson = builder.create();

                        addPOJOtoDB(s);
                    }
                }

            }

        }
        GetRiderHistoryAsyncTask getRiderHistoryReqAsyncTask = new GetRiderHistoryAsyncTask();
        getRiderHistoryReqAsyncTask.execute();
    }

    /**
     * Counts each character of s. Example: "a:a" gives a=2 and ':'=1. Null gives an empty map.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<>();
        if (s == null) return charFreq;
        for (char c : s.toCharArray()) {
            Character cKey = c;  // boxed key
            Integer count = charFreq.get(cKey);
            charFreq.put(cKey, (count == null) ? 1 : count + 1);
        }
        return charFreq;
    }

    /**
     * Replaces the stored comment history: every row is deleted first, then one row is inserted
     * per element of the getriderhistorydatummodel array. If the text does not parse, the method
     * returns after the delete, leaving the table empty.
     */
    private void addPOJOtoDB(String results) {

        clearData();
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        // values used to build the row of select data
        ContentValues values = new ContentValues();

        getriderhistorydatummodel = new GetRiderHistoryDatumModel();

        try {
            jaresult = new JSONObject(results).getJSONArray("getriderhistorydatummodel");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // One ContentValues object is reused, and all nine keys are put again for each element, so
        // no value carries over from the previous row. A missing JSON field is stored as a single
        // space, and an element that is not an object is skipped without stopping the loop.
        for (int i = 0; i <= jaresult.length() - 1; i++) {
            try {
                JSONObject oneObject = jaresult.getJSONObject(i);

                values.put("type", oneObject.optString("triptype", " "));
                values.put("name", oneObject.optString("name", " "));
                values.put("comments", oneObject.optString("comment", " "));
                values.put("thumb", oneObject.optString("thumb", " "));
                values.put("comments_payment", oneObject.optString("commentp", " "));
                values.put("thumb_payment", oneObject.optString("thumbp", " "));
                values.put("status", oneObject.optString("status", " "));
                values.put("payment", oneObject.optString("amount", " "));
                values.put("completed_timestamp", oneObject.optString("completedtime", " "));
                cr2.insert(HONKDBProvider.CONTENT_URI_COMMENT_HISTORY, values);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearData() {
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        // Deletes through the clear URI with null selection and arguments.
        int deletedRows = cr2.delete(HONKDBProvider.CONTENT_URI_COMMENT_HISTORY_CLEAR, null, null);
    }

    /**
     * Any location fix marks GPS as active again in the preferences.
     */
    @Override
    public void onLocationChanged(Location location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LatLng latLng = new LatLng(latitude, longitude);

        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
    }

    @Override
    public void onProviderDisabled(String provider) {
        alert("GPS unavailable.");
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * AVAILABLE clears the inactive flag and restores the default map-or-list mode. Any other
     * status marks GPS inactive, toasts, and forces list mode. For temporarily unavailable or out
     * of service, it also opens a GPS dialog unless one is already showing.
     */
    @Override

    public void onStatusChanged(String provider, int status, Bundle extras) {

        if (status == LocationProvider.AVAILABLE) {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
            PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
        } else {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), true);
            alert("GPS unavailable.");

            PrefUtils.setPrefShowMapOrList(getBaseContext(), "list");

            if ((status == LocationProvider.TEMPORARILY_UNAVAILABLE) && (alertDialogGPS == null || !alertDialogGPS.isShowing())) {
                textDialogGPSTemp("GPS (Global Positioning System)", "The GPS is temporarily unavailable.");
            }

            if ((status == LocationProvider.OUT_OF_SERVICE) && (alertDialogGPS == null || !alertDialogGPS.isShowing())) {
                textDialogGPSTemp("GPS (Global Positioning System)", "The GPS is currently Out Of Service.");
            }
        }
    }

    /**
     * Same layout and styling as textDialog, but the dialog is kept in alertDialogGPS so
     * onStatusChanged can tell whether it is still showing.
     */
    private void textDialogGPSTemp(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());

        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivityApiAuthWrite.this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);

        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(" OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(" OK");
                                dialog.cancel();
                            }
                        });
        alertDialogGPS = alertDialogBuilder.create();

        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }

        });
        alertDialogGPS.show();
    }

    /**
     * Keeps the given coordinates; a null location leaves the earlier ones unchanged.
     */
    private void getCurrentLocation(Location location2) {
        if (location2 != null) {
            old_latitude = location2.getLatitude();
            old_longitude = location2.getLongitude();
        }
    }

    /**
     * True only when there is an active network and it reports connected; a null active network
     * means no connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts the no-internet text from resources as a VolleyReturnEvent; whichever subscriber
     * handles that event displays it.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn;
        mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

    /**
     * Like textDialog, except that OK also finishes this activity.
     */
    private void textDialogNoInternet(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());

        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivityApiAuthWrite.this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);

        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(" OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(" OK");
                                dialog.cancel();
                                finish();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }

        });
        alertDialog.show();
    }

    /**
     * Logs the back press to the replay log before the default handling.
     */
    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();

    }

    /**
     * When pref_bug_issue is set, the Espresso helpers write Crashlytics lines phrased as Espresso
     * test statements that mirror the user's actions. View ids become names by stripping the
     * package id prefix, so "com.dorterel.otto:id/btn_question" becomes "btn_question".
     */
    private void EspressoDrawerButtonClicked(View v) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if (pref_bug_issue) {
            final String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * The matcher also includes this class's TAG as the content description.
     */
    private void EspressoButtonClicked(View v) {

        if (pref_bug_issue) {
            final String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText(EditText _edittext) {

        if (pref_bug_issue) {
            final String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            // The logged line contains the field's current text.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }

    }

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

    private void EspressoAlertDialogButtonClicked(String _buttonName) {

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Floating button handler. Unlike the sign-in button, it goes straight to SubmitLogin without
     * checking the network or the logged-in flag and without clearing preferences.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            EspressoButtonClicked(arg0);
            SubmitLogin();

        }
    };
}
