/*
 * Runs the sign-in screen. It wires the login, sign-up, sign-out and reset buttons plus a side
 * drawer, checks the password length, and posts the credentials as a multipart form on a
 * background task. A usable reply is parsed for a session ID and user serial, which are saved
 * through PrefUtils. Later requests, such as the map-size lookup and the user-info query, read the
 * session ID back from those preferences, so it must be stored before they run. An empty reply
 * resets the stored serial, session and password to the demo value and shows a toast. The activity
 * also listens for location status, showing at most one GPS dialog at a time, and when a
 * bug-report preference is on it writes user actions to Crashlytics as Espresso test statements.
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
import com.dorterel.otto.modelinterfaces.ApiGetRiderHistoryQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiUserQueryResponse_GetUserInfo;
import com.dorterel.otto.models.GetRiderHistoryDatumModel;
import com.dorterel.otto.util.PrefUtils;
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

/**
 * Acts as the click listener for the form buttons wired in onCreate, and as a LocationListener
 * whose callbacks update the GPS-related preferences.
 */
public class LoginActivity_Original extends MyActionBarActivity
        implements View.OnClickListener, LocationListener {

    /**
     * Multipart form field names for the login post; EMAIL carries whatever the username field
     * holds.
     */
    public static final String PASSWORD = "password";
    /**
     * The trailing space is part of the dialog button label, and the same string is passed to the
     * Espresso logger, so the logged withText matches the visible label.
     */
    public static final String OK = "OK ";
    public static final String EMAIL = "email";
    /**
     * Written into the serial, session and password preferences on sign-out, on drawer log-off and
     * after an empty login reply.
     */
    public static final String DEMO = "demo";
    public static final String SIGN_IN = "Sign In";
    private EditText usernameEditText;
    private EditText passwordEditText;
    private GetRiderHistoryDatumModel getriderhistorydatummodel;
    private Button sendPostReqButton;
    private Button clearButton;
    private boolean pref_bug_issue;
    Activity activity;


    private static final String TAG = LoginActivity_Original.class.getSimpleName();
    private Button btn_signout;
    private Button btn_password_reset;
    private Button btn_facebook_login;
    private Button btn_question;
    private Button btn_test;
    private Button btn_test1;
    private View fabButton;
    private ProgressDialog progress;
    /**
     * Set back to 0 after any non-empty login reply; the empty-reply branch compares it against
     * the failed_login_warning_threshold integer resource.
     */
    private int failedLoginCtr = 0;
    /**
     * Counts non-empty login replies since onCreate. Only the first one posts
     * LoggedInResponseEvent and sets the password-needed preference.
     */
    private int msgCtr = 0;
    /**
     * Holds the outcome of the most recent password length check; both checkIsPasswordValid and
     * isValidPassword write it.
     */
    private boolean passwordChecked = false;
    private double old_latitude;
    private double old_longitude = 0;
    private Button btn_manual_start;
    private Button btn_testme;
    private LocationManager locationManager;
    private String provider;
    private String results = "";
    String jaResult = null;
    JSONArray jaresult = null;
    Gson gson = null;
    private GoogleMap map;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Keys read from the login reply object, also used as multipart part names in the
     * rider-history request.
     */
    private static final String TAG_SESSIONID = "sessionid";
    private static final String TAG_USERSERIAL = "userserial";
    /**
     * Name of the array that the SERIAL prefix wraps around the raw login reply, so the reply is
     * read back as element 0 of this array.
     */
    private static final String TAG_SERIAL = "serial";
     String myUserSerial = "";



    /**
     * These three values equal the status codes that Android's LocationProvider passes to
     * onStatusChanged, so they can be compared directly with its status argument.
     */
    public static final int OUT_OF_SERVICE = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    /**
     * Subfolder of the app's internal files directory that Kotobaba checks for its marker file.
     */
    public static final String DOWNLOAD = "/Download/";
    public static final String YES = "Yes";
    /**
     * String flags stored in preferences, for example the visit-login and init flags.
     */
    public static final String Y = "Y";
    public static final String N = "N";

    /**
     * Keeps the last GPS status dialog so onStatusChanged can skip opening another while one is
     * still showing.
     */
    private AlertDialog alertDialogGPS = null;
    /**
     * Opening half of the wrapper built around the login reply; onPostExecute appends the reply
     * and then "]}" to close the array and object.
     */
    public static final String SERIAL = "{\"serial\": [";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        // Read before the first Crashlytics call below, because every logging helper tests this
        // field.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        PrefUtils.setPrefVisitLoginActivity(getBaseContext(), Y);

        // A new activity instance starts counting again, so the first successful reply seen here
        // posts the logged-in event.
        msgCtr = 0;
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));  }

        setContentView(R.layout.activity_login);

        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
        // Starts focus on the root layout rather than on an input field.
        rootlayout.requestFocus();
        activity = activity;
        // Creates the progress dialog that SubmitLogin shows, so this must run before any login
        // can be submitted or progress.show() would meet a null field.
        SignUpStarting();
        toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);//Setting  toolbar as the ActionBar with setSupportActionBar() call
        // setSupportActionBar has just installed the toolbar, which is what makes
        // getSupportActionBar usable here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_welcome_to_otto);



        usernameEditText = (EditText) findViewById(R.id.enterNickname);
        usernameEditText.addTextChangedListener(new EspressoTextWatcher(usernameEditText));


        passwordEditText = (EditText) findViewById(R.id.enterPassword);
        passwordEditText.addTextChangedListener(new EspressoTextWatcher(passwordEditText));
        // Writes into both input fields, so it has to come after they are looked up.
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
        // Links the toolbar's navigation icon to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        final LinearLayout mDrawerListParent = (LinearLayout) findViewById(R.id.include_drawview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);


        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Each drawer item first logs its click through EspressoButtonClicked and then acts; this
        // one only closes the drawer.
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                mDrawerLayout.closeDrawer(mDrawerListParent);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Applies the registration counter rule before the screen closes, the same step
                // onPause runs.
                setRegistration();
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override       public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override       public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override       public void onClick(View v) {
                EspressoButtonClicked(v);
                // Starts a fresh copy of this same screen on top of the current one.
                Intent i = new Intent(getApplicationContext(), LoginActivity_Original.class);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override       public void onClick(View v) {
                EspressoButtonClicked(v);
                // Clears the logged-in flag and puts demo values in serial and session, but,
                // unlike the sign-out button, leaves the stored password and keeps the screen
                // open.
                PrefUtils.setPrefLoggedIn(getBaseContext(), false);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });
        mDrawerList.findViewById(R.id.drawer_test).setOnClickListener(new View.OnClickListener() {
            @Override       public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent intent = new Intent(getApplicationContext(),WebViewActivity.class);
                startActivity(intent);
            }
        });
        mDrawerList.findViewById(R.id.drawer_http).setOnClickListener(new View.OnClickListener() {
            @Override       public void onClick(View v) {
                // Only the Espresso log line is produced; no other action follows.
                EspressoButtonClicked(v);
            }
        });




        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Enlarge the touch area of the floating button vertically
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });
        // The floating button calls SubmitLogin directly, so it skips the network and
        // already-logged-in checks that the sign-in button performs.
        fabButton.setOnClickListener(fabClickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a logging event on the default EventBus each time the screen comes to the front.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        // Re-read on every resume so a change to the bug-report preference made while the screen
        // was in the background affects the logging helpers.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {EspressoResume(); }
        PrefUtils.setPrefLastActivity(getBaseContext(), LoginActivity_Original.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pref_bug_issue) {   Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause)); }
        // Runs the registration counter rule whenever the screen leaves the foreground.
        setRegistration();
        // Dismissing here keeps a spinner from staying attached to a screen that is no longer in
        // the foreground.
        if (progress != null)    progress.dismiss();
    }

    /**
     * Resets the stored registration counter to "1" while registration is not marked "Yes" and the
     * counter is 2 or below. For example, a stored "2" becomes "1", a stored "3" is left alone,
     * and a null or non-numeric value falls back to 1, which is then written as "1".
     */
    private void setRegistration()  {
        Integer currentRegistration = 1;
        try { currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
        } catch (NumberFormatException e) { e.printStackTrace(); }

        if ((!PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals(YES)) && (currentRegistration.intValue() <= 2)) {
            PrefUtils.setPrefRegistrationCtr(getBaseContext(), "1");
        }
    }

    View.OnClickListener fabClickListener = new View.OnClickListener()  {
        @Override
        public void onClick(View view)  {
            EspressoButtonClicked(view);
            SubmitLogin();
        }
    };

    /**
     * Dispatches on the clicked view's ID. Every branch first logs the click for Espresso replay.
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
            // Facebook login is not handled here.
        } else if (v.getId() == R.id.btn_signup) {
            // Offline, the sign-up and sign-in branches post the "connection unavailable" message
            // on the bus and close the screen instead of continuing.
            if (!isNetworkAvailable()) {
                apiNetworkUnAvailableMsg(getString(R.string.str_sign_up));
                finish();
                return;
            }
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
            // When the logged-in preference is already true, the sign-in button just closes the
            // screen without sending anything.
            if (!PrefUtils.getPrefLoggedIn(getBaseContext())) {
                SubmitLogin();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.btn_signout) {
            // Sign-out and a not-logged-in tap both close the screen; only the logged-in case
            // first resets the flag and stores demo serial, session and password.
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
     * Reads both fields, then either starts the network login or shows the minimum-length toast.
     * The password check reads the field again rather than using givenPassword.
     */
    private void SubmitLogin() {
        String givenUsername = usernameEditText.getEditableText().toString();
        String givenPassword = passwordEditText.getEditableText().toString();
        // Passes for 6 or more characters: "abc12" fails, "abc123" is sent.
        if (checkIsPasswordValid()) {
            progress.show();
            sendPostRequest(givenUsername, givenPassword);
        } else {
            PasswordIssue();
        }
    }

    private void sendPostRequest(final String givenUsername, final String givenPassword)    {
        // Declared inside the method so its callbacks can read givenUsername and givenPassword;
        // doInBackground runs off the main thread and onPostExecute back on it.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params)
            {
                String paramUsername = params[0];
                String paramPassword = params[1];
                // Sends a multipart form with the email and password parts to the URL held in the
                // http_auth string resource.
                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart(EMAIL, paramUsername)
                        .addFormDataPart(PASSWORD, params[1])
                        .build();
                Request request = new Request.Builder()
                    .url(getString(R.string.http_auth))
                        .post(requestBody)
                        .build();
                String s = null;
                try {
                    Response response = client.newCall(request).execute();
                    // The whole body is read into a string; IOException from the call or the read
                    // turns into a null result.
                    s = response.body().string();
                    response.body().close();
                } catch (IOException ioe) {
                    System.out.println(getString(R.string.str_internet_command_exception)+ioe);
                    ioe.printStackTrace();
                    s = null;
                }
                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (progress != null)
                    if (progress.isShowing())
                        progress.dismiss();
                // An empty or missing reply counts as a failed login: a toast explains why and the
                // stored credentials fall back to the demo value.
                if (result == null || result.length() == 0) {
                    WhichLoginError();
                    PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                    PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
                    PrefUtils.setPrefPassword(getBaseContext(), DEMO);
                    if (failedLoginCtr == getResources().getInteger(R.integer.failed_login_warning_threshold)) {
                        // No warning is shown yet for repeated failed logins.
                    }
                } else {
                    // Any non-empty reply resets the in-memory failure counter, even if the JSON
                    // parse below fails.
                    failedLoginCtr = 0; //  Need to reset since there was a successful attempt

                    // The raw reply is assumed to be a single JSON object. For example,
                    // {"sessionid":"a","userserial":"b"} becomes {"serial":
                    // [{"sessionid":"a","userserial":"b"}]}, and element 0 of "serial" is that
                    // object.
                    String s = SERIAL + result + "]}";
                    // The event is posted before the reply is parsed, so it goes out even when
                    // parsing then fails.
                    if (msgCtr==0) {
                        EventBus.getDefault().post(new LoggedInResponseEvent("done"));
                        PrefUtils.setPrefPasswordNeeded(getBaseContext(), true);
                    }
                    msgCtr = msgCtr + 1;
                    JSONObject c;
                    try {
                        // Both getString calls run before either preference is written, so a reply
                        // missing one key leaves serial and session untouched and goes to the
                        // error toast.
                        c = new JSONObject(s).getJSONArray(TAG_SERIAL).getJSONObject(0);
                        final String sessionid = c.getString(TAG_SESSIONID);
                        final String userserial = c.getString(TAG_USERSERIAL);
                        PrefUtils.setPrefUserSerial(getBaseContext(), userserial);
                        PrefUtils.setPrefSessionID(getBaseContext(), sessionid);
                        // Started only after the session ID is saved, because the map-size request
                        // reads it from preferences.
                        mapsizeRequest();
                        PrefUtils.setPrefPassword(getBaseContext(), givenPassword);
                        PrefUtils.setPrefLastEmailLogin(getBaseContext(), usernameEditText.getText().toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        WhichLoginError();
                        return;
                    }
                    // Reached only when both keys were present; a parse failure returned above and
                    // skips the registration rule, the user query and the preference resets below.
                    setRegistration();

                    // Also reads the session ID from preferences, which was just stored.
                    requestAPIreadUser();
                    if (progress != null)    progress.dismiss();
                    PrefUtils.setPrefFailedLoginCtr(getBaseContext(), "0");    //  Removing the number of failed attempts.
                    // Runs only when the stored send-from address differs from the typed username.
                    // It resets several per-user preferences and restores the map-or-list mode to
                    // the default mode; when the addresses match, none of this runs and the screen
                    // is not closed here.
                    if (!PrefUtils.getprefSendFrom(getBaseContext()).equals(givenUsername)) {
                        PrefUtils.setPrefTypeToFind(getBaseContext(), " ");
                        PrefUtils.setPrefWelcomeBack(getBaseContext(), N);
                        PrefUtils.setPrefFacebookSessionActive(getBaseContext(), N);
                        PrefUtils.setPrefLevel(getBaseContext(), " ");
                        PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
                        PrefUtils.setPrefInit(getBaseContext(), Y);
                        if (s!=null) {
                            // s is the SERIAL prefix (12 characters) plus the reply plus "]}" (2
                            // characters), so a reply shorter than 16 characters shows the error
                            // toast and a longer one closes the screen.
                            if (s.length() < 30) WhichLoginError();
                            else finish();
                        } else {
                            WhichLoginError();
                        }
                    }
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(givenUsername, givenPassword);
    }

    /**
     * Re-checks the password field to choose the message: too short gives the minimum-length text,
     * otherwise the generic invalid email or password text.
     */
    private void WhichLoginError() {
        if (!checkIsPasswordValid()) { // Password is too short
            alert(getString(R.string.str_password_must_be_at_least));
        } else { // Either password is wrong or email
            alert(getString(R.string.str_invalid_email_or_password));
        }
    }

    public void onEventMainThread(ApiUserQueryRespDone_GetUserInfo event) {

    }



    /**
     * Builds an info dialog from the shared text dialog layout, filling its title and body views;
     * the OK button only cancels it.
     */
    private void textDialog(String title, String dialogtext) {

        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView
                .findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        alertDialogBuilder.setCancelable(true).setPositiveButton(OK, // Put the OK button in the dialog
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EspressoAlertDialogButtonClicked(OK);
                        dialog.cancel();   // if this button is clicked, close the dialog
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog's buttons exist only once it is shown, so the positive button's background
        // has to be set in the show listener rather than right after create().
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {  // Used to change the colors of the DialogBox buttons
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

                // Loading a color resource as a drawable gives a plain color drawable used as the
                // button background.
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }
        });
        alertDialog.show();
    }


    // Prefills test credentials when the marker file exists in the app's own Download folder.
    private void Kotobaba()
    {
        // Looks for a file named by the str_bako resource under the internal files directory plus
        // DOWNLOAD, and fills the form only when it is present.
        String baseDir = getFilesDir().getAbsolutePath();
        String fileName = getString(R.string.str_bako);
        File file = new File(baseDir + DOWNLOAD + fileName);
        if (file.exists()){
            // Picks whichever of the two resource addresses is not the stored send-from address,
            // so successive runs alternate between them.
            if (PrefUtils.getprefSendFrom(getBaseContext()).equals(getString(R.string.str_pjb_email))) {
                usernameEditText.setText(R.string.str_peterj_email);
            } else {
                usernameEditText.setText(R.string.str_pjb_email);
            }
            passwordEditText.setText(R.string.str_kin);
            PrefUtils.setPrefFirstUserPhoto(getBaseContext(), 8888);
            PrefUtils.setPrefFirstCarPhoto(getBaseContext(), 8888);
        } else {
            // Without the marker file both fields start empty.
            usernameEditText.setText("");
            passwordEditText.setText("");
        }
    }
    /**
     * Every toast goes through here so it is also logged as an Espresso toast check.
     */
    public void alert(String mdata){
        EspressoAlert(mdata);
        Toast.makeText(getApplicationContext(), mdata, Toast.LENGTH_LONG).show();
    }

    /**
     * Same length check as SubmitLogin, but on success it opens the first sign-up screen after
     * applying the registration rule.
     */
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
     * Returns true for 6 or more characters and records the result in passwordChecked.
     */
    private boolean checkIsPasswordValid() {
        passwordChecked = false;
        if (isValidPassword(passwordEditText.getEditableText().toString())) {
            passwordChecked = true;
        }
        return passwordChecked;
    }

    /**
     * Accepts only ASCII letters and digits; because of the * quantifier an empty string also
     * matches.
     */
    private boolean isValidPasswordChar(String pass) {
        String PASSWORD_PATTERN = "^[a-zA-Z0-9]*$";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(pass);
        return matcher.matches();
    }

    /**
     * A null or 5-character password returns false; passwordChecked is set only on the true path.
     */
    private boolean isValidPassword(String pass) {

        boolean rValue = true;
        if (pass != null && pass.length() > 5) {
            passwordChecked = true;
        } else {
            rValue = false;
        }
        return rValue;
    }

    private void PasswordIssue() {
        alert("Password must be a minimum length of 6.");
    }

    /**
     * Sets up the indeterminate spinner reused for every login attempt on this screen.
     */
    private void SignUpStarting() {
        progress = new ProgressDialog(this);
        progress.setMessage("Sign in is in progress");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // A sticky post keeps this event on the bus so subscribers registering later still receive
        // it.
        EventBus.getDefault().postSticky(new LoggingInResponseEvent("done"));
    }

    /**
     * Starts the user-info query with the session ID saved by the login reply.
     */
    private void requestAPIreadUser() {
        ApiUserQueryResponse_GetUserInfo aUser = new ApiUserQueryResponse_GetUserInfo();
        aUser.apiUserResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
    }

    /**
     * Starts the rider-history query the same way, keyed by the stored session ID.
     */
    private void requestApiGetRiderHistoryQueryResponse() {
        ApiGetRiderHistoryQueryResponse aGetRiderHistory = new ApiGetRiderHistoryQueryResponse();
        aGetRiderHistory.apiGetRiderHistoryResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
    }

    public void onEventMainThread(ApiGetRiderHistoryQueryRespDone aGetRiderHistory) {
    }

      /**
       * Posts the stored session ID and turns the reply into a value for the map-size preference.
       */
      private void mapsizeRequest() {
        class MapSizeReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("sessionid", PrefUtils.getprefSessionID(getBaseContext()) )
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.carpool-service.example/ifon/getmapsize.php")
                        .post(requestBody) .build();
                String s = null;
                try {
                    Response response = client.newCall(request).execute();
                    s = response.body().string();
                    response.body().close();
                } catch (IOException ioe) {
                    System.out.println("Second Exception caz of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                    s = null;
                }
                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // An empty or failed reply leaves the preference unchanged.
                if (result != null && result.length() != 0) {
                    // The checks run in this order and the first match wins. Each value is tested
                    // with its surrounding quotes, so a reply holding "18000" does not match the
                    // "800" test. A reply holding "2400" and none of the earlier values stores
                    // "14".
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
                        // A non-empty reply matching none of the listed values gets "16", the same
                        // as the "500" case.
                        PrefUtils.setPrefGoogleMapsize(getBaseContext(), "16");
                    }
                }
            }
        }
        MapSizeReqAsyncTask MapSizeReqAsyncTask1 = new MapSizeReqAsyncTask();
        MapSizeReqAsyncTask1.execute();
    }


    /**
     * Posts the session ID and user serial, then stores the returned history rows in the content
     * provider.
     */
    private void RequestingGetRiderHistory() {
        class GetRiderHistoryAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params)  {
                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart(TAG_SESSIONID, PrefUtils.getprefSessionID(getBaseContext()) )
                        .addFormDataPart(TAG_USERSERIAL, PrefUtils.getprefUserSerial(getBaseContext()))
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.carpool-service.example/ifon/getriderhistory.php" )
                        .post(requestBody)
                        .build();
                String s = null;
                try {
                    Response response = client.newCall(request).execute();
                    s = response.body().string();
                    response.body().close();
                } catch (IOException ioe) {
                    System.out.println("Second Exception caz of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                    s = null;
                }
                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // getCharFreq returns an empty map for null, so both counts can be null and are
                // checked before use.
                Map<Character, Integer> counts = getCharFreq(result);
                Integer iQuotes = counts.get('"');
                Integer iColon = counts.get(':');

                // A missing or empty reply only shows a toast; the stored history is not touched.
                if (result == null || result.length() == 0) {
                    alert("POST not successful, invalid ");
                } else {
                    // Wraps the reply as the value of the key addPOJOtoDB reads. For example,
                    // [{"name":"a"}] contains neither pattern and becomes
                    // {"getriderhistorydatummodel":[{"name":"a"}]}.
                    String s = "{\"getriderhistorydatummodel\":" + result.replace("}]}","}").replace("}    }]","}]") + "}";

                    // Requires at least 4 double quotes and 1 colon, so a bare status string is
                    // not written to the database.
                    if (iQuotes != null && iColon != null && iQuotes.intValue() > 3 && iColon.intValue() > 0) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        builder.serializeNulls();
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
     * Counts each character of s. For example, a"b" gives a:1, b:1 and the quote character:2; null
     * gives an empty map.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
        if (s!=null) {
            for (char c : s.toCharArray()) {
                Character C = Character.valueOf(c);
                Integer count = charFreq.get(C);
                charFreq.put(C, count == null ? 1 : count + 1);
            }
        }
        return charFreq;
    }

    /**
     * Replaces the stored history with the rows of the wrapped array, copying each JSON field into
     * its column.
     */
    private void addPOJOtoDB(String results) {
        // The table is cleared before parsing, so a reply that fails to parse leaves it empty.
        clearData();
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();
        getriderhistorydatummodel = new GetRiderHistoryDatumModel();
        try {
            jaresult = new JSONObject(results).getJSONArray("getriderhistorydatummodel");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The same as i < length: one insert per array element.
        for(int i=0;i<= jaresult.length() -1;i++) {
            try {
                JSONObject oneObject = jaresult.getJSONObject(i);
                // One ContentValues object is reused, but all nine columns are written on every
                // pass, so nothing carries over from the previous row; a missing field becomes a
                // single space.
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

    /**
     * Deletes through a separate clear URI rather than the insert URI.
     */
    private void clearData() {
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        cr2.delete(HONKDBProvider.CONTENT_URI_COMMENT_HISTORY_CLEAR, null, null);
    }


    // LocationListener gets location change updates
    @Override
    public void onLocationChanged(Location location) {
        // Any location fix marks GPS as active again in preferences.
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        LatLng currentPosition = new LatLng(lat, lon);
        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
    }

    @Override
    public void onProviderDisabled(String provider) {
        alert("GPS unavailable.");
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /* Called when the provider status changes. */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // AVAILABLE clears the inactive flag and restores the default map-or-list mode; any other
        // status sets the flag, shows a toast and forces "list" mode.
        if (status == AVAILABLE) {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
            PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
        } else {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), true);
            alert("GPS unavailable.");
            PrefUtils.setPrefShowMapOrList(getBaseContext(), "list");
            // Only the two known non-available codes open a dialog, and only when no GPS dialog is
            // already showing; another status gets just the toast.
            if (status == TEMPORARILY_UNAVAILABLE) {
                if (alertDialogGPS == null || !alertDialogGPS.isShowing()) {
                    textDialogGPSTemp("GPS (Global Positioning System)", "The GPS is temporarily unavailable.");
                }
            }
            if (status == OUT_OF_SERVICE) {
                if (alertDialogGPS == null || !alertDialogGPS.isShowing()) {
                    textDialogGPSTemp("GPS (Global Positioning System)", "The GPS is currently Out Of Service.");
                }
            }
        }
    }

    /**
     * Same dialog shape as textDialog, but the dialog is kept in alertDialogGPS so onStatusChanged
     * can test whether it is still showing.
     */
    private void textDialogGPSTemp(String title, String dialogtext) {
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView
                .findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        alertDialogBuilder.setCancelable(true).setPositiveButton(" OK",new DialogInterface.OnClickListener() {
            // Put the OK button in the dialog
            public void onClick(DialogInterface dialog, int id) {
                EspressoAlertDialogButtonClicked(" OK");
                dialog.cancel();
            }
        });
        alertDialogGPS = alertDialogBuilder.create();
        alertDialogGPS.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }
        });
        alertDialogGPS.show();
    }



    /**
     * Keeps the last known coordinates; a null location leaves them unchanged.
     */
    private void getCurrentLocation(Location location2) {
        if (location2 != null) {
            old_latitude = location2.getLatitude();
            old_longitude = location2.getLongitude();
        }
    }

    // getActiveNetworkInfo()
    // Get the information for the current default data network
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No default network gives null, which counts as unavailable; a network that exists but is
        // not connected also returns false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void apiNetworkUnAvailableMsg(String _purpose) {
        // Posts the "connection unavailable" string from the application context as a
        // VolleyReturnEvent for whatever handles that event.
        String mReturn  = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

    /**
     * Same dialog shape as textDialog, except that tapping OK also closes the screen.
     */
    private void textDialogNoInternet(String title, String dialogtext) {
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        alertDialogBuilder.setCancelable(true).setPositiveButton(" OK",new DialogInterface.OnClickListener() {        // Put the OK button in the dialog
                    public void onClick(DialogInterface dialog, int id) {
                        EspressoAlertDialogButtonClicked(" OK");
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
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

    @Override
    public void onBackPressed() {
        // Logged before the system handles the back press.
        EspressoBack();
        super.onBackPressed();
    }

    /**
     * Logs a drawer-open step followed by a click on the view's ID.
     */
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());"); }
        // getResourceName returns a package-qualified name such as
        // com.dorterel.otto:id/btn_signup; stripping the prefix leaves btn_signup for the R.id
        // reference. The view must have a resource ID, or the lookup throws.
        if (pref_bug_issue) { String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(click());");
        }
    }



    /**
     * Logs a click matched by both this screen's TAG as content description and the view's ID, so
     * replay targets the view on this screen.
     */
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) { String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }
    /**
     * Logs a typeText step carrying the field's current text.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }
    /**
     * Logs the back press followed by a one-second sleep step.
     */
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (pref_bug_issue) { Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Emits a comment line marking where this screen resumed in the replay log.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }


    /**
     * Logs a toast check with the exact message passed to alert.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * Logs a click on the dialog button with this label, followed by a one-second sleep step.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

}
