/*
 * Runs the sign-in screen: it reads the username and password fields and sends them for
 * authentication, then acts on the text reply. The login button and the floating button both call
 * SubmitLogin. SubmitLogin checks the password length, shows the progress dialog and starts
 * ApiAuthWriteResponse. The ApiAuthWriteResponseDone handler then passes the reply to
 * resultReceived. A success stores a set of preferences and finishes the activity; a failure shows
 * a toast and writes DEMO into the stored serial, session id and password. Most state lives in
 * preferences through PrefUtils, and the pref_bug_issue flag decides whether Espresso-style lines
 * are logged to Crashlytics. The class also handles GPS status callbacks, and defines AsyncTask
 * helpers that post the session id with OkHttp to store a map size or rebuild the rider history
 * rows through a content provider.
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
import com.dorterel.otto.modelinterfaces.ApiAuthWriteResponse;
import com.dorterel.otto.modelinterfaces.ApiGetRiderHistoryQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiUserQueryResponse_GetUserInfo;
import com.dorterel.otto.models.GetRiderHistoryDatumModel;
import com.dorterel.otto.util.ClearPreferences;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiAuthWriteResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetRiderHistoryQueryRespDone;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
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
 * The activity is its own click listener, so one onClick dispatches every main-screen button by
 * view id. As a LocationListener it also receives GPS callbacks, which update the inactive-GPS and
 * map-or-list preferences.
 */
public class LoginActivity extends MyActionBarActivity implements View.OnClickListener, LocationListener {


    /**
     * This simple class name is used as the Flurry event name, as the Crashlytics log tag, inside
     * the FabricLogEvent text, and as the content description in the generated Espresso lines.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Set back to 0 each time resultReceived accepts a reply that is non-empty and contains no
     * "failed".
     */
    private int failedLoginCtr = 0;
    /**
     * Cleared in onCreate and raised by one for each accepted login reply, so it counts accepted
     * replies during the life of this instance.
     */
    private int msgCtr = 0;
    /**
     * Built once in SignUpStarting, called from onCreate, so it exists before any click can reach
     * SubmitLogin. SubmitLogin shows it; the result handler and onPause dismiss it.
     */
    private ProgressDialog progress;
    Activity activity;
    /**
     * Holds the outcome of the most recent password check. checkIsPasswordValid clears it before
     * each check, so a true from an earlier check does not carry over.
     */
    private boolean passwordChecked = false;
    private double old_latitude;
    private double old_longitude = 0;
    private Button btn_question;
    private Button btn_facebook_login;
    private Button btn_signout;
    private Button btn_manual_start;
    private Button btn_password_reset;
    private Button btn_test;
    private Button btn_test1;
    private Button btn_testme;
    private String results = "";
    private Button sendPostReqButton;
    private Button clearButton;
    private LocationManager locationManager;
    private String provider;
    private GoogleMap map;
    String jaResult = null;
    JSONArray jaresult = null;
    Gson gson = null;
    private GetRiderHistoryDatumModel getriderhistorydatummodel;
    private EditText usernameEditText;
    public final static String EMAIL = "email";
    public final static String PASSWORD = "password";
    public final static String SERIAL = "{\"serial\": [";
    public final static String SIGN_IN = "Sign In";
    /**
     * A reply containing this text anywhere, for example "login failed", is handled as a failed
     * login by resultReceived.
     */
    public final static String FAILED = "failed";
    /**
     * Written into the stored user serial, session id and password on sign-out, on drawer log-off
     * (serial and session only) and after a failed login.
     */
    public final static String DEMO = "demo";
    String myUserSerial = "";
    private static final String TAG_SERIAL = "serial";
    private static final String TAG_USERSERIAL = "userserial";
    private static final String TAG_SESSIONID = "sessionid";
    private EditText passwordEditText;
    public final static String N = "N";
    /**
     * The trailing space is part of the button label. The Espresso log line passes the same
     * constant, so the logged text matches what is shown on screen.
     */
    public final static String OK = "OK ";
    public final static String Y = "Y";



    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    public static final String DOWNLOAD = "/Download/";
    public static final String YES = "Yes";
    /**
     * Read in onCreate and again in onResume. Every Espresso helper checks it before writing to
     * Crashlytics, so turning the preference off stops that logging the next time the activity
     * resumes.
     */
    private boolean pref_bug_issue;


    /**
     * Compared with the status value passed to onStatusChanged. The three values 0, 1 and 2 are
     * the same as Android's LocationProvider status constants.
     */
    public static final int OUT_OF_SERVICE = 0;

    public static final int TEMPORARILY_UNAVAILABLE = 1;

    public static final int AVAILABLE = 2;


    /**
     * The order of steps matters here. The debug flag is read before setContentView so the first
     * log line can be written. SignUpStarting builds the progress dialog before any listener that
     * could show it. Kotobaba runs only after both edit texts have been looked up, because it
     * writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FlurryAgent.logEvent(TAG);
        // Read user preference to pick up user directive to debug or not.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        // Records with "Y" that the login screen has been visited.
        PrefUtils.setPrefVisitLoginActivity(getBaseContext(), Y);
        msgCtr = 0;
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_login);

        // used to clear focus from various components.
        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
        rootlayout.requestFocus();

        activity = activity;

        /** Prepare the progress dialog */
        SignUpStarting();

        // The toolbar becomes the action bar, with home-as-up turned on and the welcome title set.
        // The drawer toggle below also needs this toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_welcome_to_otto);

        usernameEditText = (EditText)findViewById(R.id.enterNickname);
        usernameEditText.addTextChangedListener(new EspressoTextWatcher(usernameEditText));
        passwordEditText = (EditText)findViewById(R.id.enterPassword);
        passwordEditText.addTextChangedListener(new EspressoTextWatcher(passwordEditText));

        // This must stay after both findViewById calls above. Kotobaba calls setText on
        // usernameEditText and passwordEditText and would fail if it ran while they were still
        // null.
        Kotobaba();


        sendPostReqButton = (Button) findViewById(R.id.login_sendPostReq_button);
        sendPostReqButton.setOnClickListener(this);

        // The field is named clearButton, but it is bound to btn_signup, and onClick sends that id
        // to the sign-up branch.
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
        // syncState makes the hamburger icon match the drawer's current open or closed state.
        // Registering the toggle as the drawer listener then keeps the icon in step as the drawer
        // slides.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        // Declared final so the anonymous home listener can capture it and close this drawer
        // panel.
        final LinearLayout mDrawerListParent =(LinearLayout) findViewById(R.id.include_drawview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Home only logs the click and closes the drawer; it starts no navigation.
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                mDrawerLayout.closeDrawer(mDrawerListParent);
            }
        });

        // The registration counter is reset before finishing, in the same way onPause does it.
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                setRegistration();
                finish();
            }
        });


        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });
        // Starts a new LoginActivity on top of this one rather than reusing the current screen.
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });
        // Writes DEMO only into the user serial and session id. Unlike btn_signout, it leaves the
        // logged-in flag and the stored password unchanged and does not finish the activity.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });

        mDrawerList.findViewById(R.id.drawer_test).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                startActivity(intent);
            }
        });
        mDrawerList.findViewById(R.id.drawer_http).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

            }
        });


        // FLOATING ACTION BUTTON
        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Posting the runnable delays it until after layout, when getHitRect returns real bounds;
        // before layout the rect would be empty. The hit area grows 25 pixels above and below. For
        // example, a hit rect with top 100 and bottom 156 becomes 75 to 181. A parent holds only
        // one TouchDelegate, so setting another on this parent would replace this one.
        parent.post(new Runnable() {
            public void run() {
                final Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });

        // fabClickListener is set in the instance initializer near the end of the class. That
        // block runs when the object is constructed, before onCreate, so the listener is never
        // null at this point.
        fabButton.setOnClickListener(fabClickListener);



    }


    /**
     * The debug flag is read again on every resume, so a change made in the settings screen takes
     * effect when the user comes back here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        // Read user preference to pick up user directive to debug or not.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }
        // Stores "LoginActivity" as the last activity visited.
        PrefUtils.setPrefLastActivity(getBaseContext(), LoginActivity.class.getSimpleName());


    }


    /**
     * Dismissing the progress dialog here keeps it from outliving the activity window when the
     * user leaves the screen while a login is still in progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

        setRegistration();


        if (progress != null)
            progress.dismiss();
    }


    /**
     * Puts the registration counter back to "1" when registration is not yet complete and the
     * counter is 2 or less. Examples: counter "2", not complete, becomes "1"; counter "3" stays
     * "3"; counter "abc" is treated as 1 and becomes "1"; once the complete flag is exactly "Yes",
     * nothing changes.
     */
    private void setRegistration() {

        int currentRegistration;

        /*
        * Read the registration instruction counter.
        */
        try {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text, so both
            // cases fall back to 1 in the catch block.
            currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(LoginActivity.this.getBaseContext()));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            currentRegistration = 1;
        }


        // reset the counter to 1 while it is at most 2 and registration is not complete.
        if (!PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals(YES)) {

            if (currentRegistration <= 2) {
                PrefUtils.setPrefRegistrationCtr(getBaseContext(), "1");
            }
        }

    }



    @Override
    public void onClick(View v) {

        // Each click is logged first, so the Espresso trace also records clicks on branches that
        // do nothing.
        EspressoButtonClicked(v);

        if (v.getId() == R.id.btn_question) {

            String whyFB = getString(R.string.str_why_fb);
            textDialog(getString(R.string.str_why_facebook_login), whyFB);
        }

        else if (v.getId() == R.id.btn_password_reset) {
            // The counter is reset before moving to the reset screen, just as it is before every
            // other exit from this activity.
            setRegistration();
            Intent i = new Intent(getApplicationContext(), ResetActivity.class);
            startActivity(i);
        }


        else if (v.getId() == R.id.btn_facebook_login) {

        }


        else if (v.getId() == R.id.btn_signup) {

            // Without a connection the activity posts the unavailable message and finishes. The
            // return stops the preferences from being cleared and the sign-up screen from opening.
            if (!isNetworkAvailable()) {

                apiNetworkUnAvailableMsg(getString(R.string.str_sign_up));
                finish();
                return;
            }
            /*
             * Let's clean up existing data so new user can be established.
             */
            ClearPreferences clearpref = new ClearPreferences();
            clearpref.clearUserPreferences(getBaseContext());
            Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
            setRegistration();
            startActivity(i);
            // This must come right after startActivity so the custom open and close animations
            // apply to that transition.
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
        } else if (v.getId() == R.id.login_sendPostReq_button) {
            // The same network check as sign-up. With no connection the activity finishes without
            // reading the fields.
            if (!isNetworkAvailable()) {

                apiNetworkUnAvailableMsg(SIGN_IN);
                finish();
                return;
            }
            SubmitLogin();
        }

        else if (v.getId() == R.id.btn_signout) {
            // check if authenticated.
            if (PrefUtils.getPrefLoggedIn(getBaseContext())) {
                // if authenticated, then clear all cached values and fields, so as to indicate logged out.
                PrefUtils.setPrefLoggedIn(getBaseContext(), false);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
                PrefUtils.setPrefPassword(getBaseContext(), DEMO);
                finish();
            } else {
                // Do nothing but finish. Can't be signed out if not signed in.
                finish();
            }
        }

    }

    /**
     * The field text is copied into givenUsername and givenPassword first, because
     * RequestApiAuthWriteResponse sends those fields rather than reading the views. Only the
     * password length is checked; the username is sent as it was typed.
     */
    private void SubmitLogin() {

        // Grab username and password text fields and load into String.
        givenUsername = usernameEditText.getEditableText().toString();
        givenPassword = passwordEditText.getEditableText().toString();

        if (checkIsPasswordValid()) {

            // Put up a progress dialog as this login info will be sent to server and that will take time.
            progress.show();
            // go RequestApiAuthWriteResponse with info to authenticate a user.
            RequestApiAuthWriteResponse();
        } else {
            PasswordIssue();
        }
    }

    /**
     * These hold the text from the last SubmitLogin call and start out empty.
     */
    private String givenUsername = "";
    private String givenPassword = "";

    /**
     * Sends the pair copied by SubmitLogin. The reply is handled by the ApiAuthWriteResponseDone
     * event method below.
     */
    private void RequestApiAuthWriteResponse() {
        // attempt to authenticate given username and password
        ApiAuthWriteResponse apiauthWriteResponse = new ApiAuthWriteResponse();
        apiauthWriteResponse.apiAuthWriteResponse(this.givenUsername, this.givenPassword);
    }



    /**
     * Under EventBus naming, this method is called on the main thread, so it can touch the dialog
     * and views directly. It dismisses the progress dialog and passes the message text on to
     * resultReceived.
     */
    public void onEventMainThread(ApiAuthWriteResponseDone event) {

        progress.dismiss();
        String message = event.message;
        resultReceived(message);


    }

    /**
     * Sorts the server reply into three cases. A null or empty reply, or one containing "failed",
     * gives an error toast and DEMO credentials. Exactly "done" stores the success preferences and
     * finishes. Any other non-empty text, such as "error", still resets the counters and requests
     * user info, and then shows the error toast.
     */
    private void resultReceived(String result) {


        Log.e(TAG, "result: " + result);
        //
        // Protection to stop progress bar and prevent IllegalArugmentException.
        //
        if (progress != null && progress.isShowing()) {
            // The isShowing check means a second dismiss call, such as the one just made by the
            // event handler, is skipped.
            progress.dismiss();
        }
        if ((result != null) && (result.length() != 0) && !(result.contains(FAILED))) {
            failedLoginCtr = 0;
            msgCtr = msgCtr + 1;

            setRegistration();
            // Asks for user info using the session id stored in preferences at the moment of this
            // call.
            requestAPIreadUser();
            if (progress != null) {
                progress.dismiss(); // dismiss the progressbar
            }
            PrefUtils.setPrefFailedLoginCtr(getBaseContext(), "0");
            // An exact match is required: "done " with a trailing space, or "Done", takes the
            // error branch even though it counted as a success above.
            if (result.equals("done")) {
                PrefUtils.setPrefTypeToFind(getBaseContext(), " ");
                PrefUtils.setPrefWelcomeBack(getBaseContext(),N);
                PrefUtils.setPrefFacebookSessionActive(getBaseContext(),N);
                PrefUtils.setPrefLevel(getBaseContext(), " ");
                // Returns the map-or-list choice to the user's default mode. onStatusChanged may
                // have forced it to "list".
                PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
                PrefUtils.setPrefInit(getBaseContext(), "Y");

                finish();



            } else {

                //
                // If server returned an JSON error message, then a problem has occurred and need to alert the user.
                WhichLoginError();
            }
        } else {

            // The toast is shown first, then DEMO overwrites the stored serial, session id and
            // password, so no earlier credentials are kept after a failed attempt.
            WhichLoginError();
            PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
            PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            PrefUtils.setPrefPassword(getBaseContext(), DEMO);
        }

    }
    /**
     * Reads the current password field again. A password shorter than 6 characters gets the length
     * message; anything else gets the invalid email or password message.
     */
    private void WhichLoginError() {

        if (!checkIsPasswordValid()) {
            alert(getString(R.string.str_password_must_be_at_least));
        } else {
            alert(getString(R.string.str_invalid_email_or_password));
        }


    }

    public void onEventMainThread(com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo event) {



    }

    /**
     * Builds a one-button message dialog from the shared alertdialog_text_dialog layout. It fills
     * the custom title and message views and closes on OK or on back.
     */
    private void textDialog(String title, String dialogtext) {

        // get alertdialog_text_dialog.xml view
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

        // set alertdialog_text_dialog.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        // set custom title
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        String tv_custom_dialog_title_text = title;

        // set custom message
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        String tv_text_dialog_text = dialogtext;

        tv_custom_dialog_title.setText(tv_custom_dialog_title_text);
        tv_text_dialog.setText(tv_text_dialog_text);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK);
                                dialog.cancel();
                            }
                        }
                );

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Dialog buttons exist only after the dialog is shown. That is why the positive button's
        // background is set in the show listener rather than on the builder; getButton would
        // return null before show().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);



                // Passing a color resource to getDrawable returns a plain color drawable, which
                // then becomes the OK button's background.
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();
    }

    // Prefill the login fields when a marker file exists in the app's own Download folder.
    private void Kotobaba() {

        // Builds the path as the app's files folder plus "/Download/" plus a file name taken from
        // resources.
        // DOWNLOAD carries both slashes because getAbsolutePath gives no trailing slash.
        final String baseDir = getFilesDir().getAbsolutePath();
        String fileName = getString(R.string.str_bako);
        File file = new File(baseDir + DOWNLOAD + fileName);
        // The marker file is looked up only inside the app's private files folder.
        if (file.exists()) {
            // When the stored send-from value equals the str_pjb_email resource, the username gets
            // the other preset address. Any other value, including an empty one, gets
            // str_pjb_email.
            if (PrefUtils.getprefSendFrom(getBaseContext()).equals(getString(R.string.str_pjb_email))) {

                usernameEditText.setText(R.string.str_peterj_email);
            } else {
                usernameEditText.setText(R.string.str_pjb_email);
            }

            passwordEditText.setText(R.string.str_kin);


            PrefUtils.setPrefFirstUserPhoto(getBaseContext(), 8888);
            PrefUtils.setPrefFirstCarPhoto(getBaseContext(), 8888);
        } else {
            // When the marker file is absent, both fields start out empty.
            usernameEditText.setText("");
            passwordEditText.setText("");
        }

    }

    /**
     * The toast uses the application context, so it stays on screen even if the activity finishes
     * right after, as several callers do. The Espresso line is written before the toast is shown.
     */
    public void alert(String toastmsg) {

        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(),
                toastmsg,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the sign-up screen only if the password passes the length rule; otherwise it shows the
     * length toast.
     */
    private void ValidateScreenData() {

        // Rule 1: validate password.
        if (checkIsPasswordValid()) {
            // validated, go to the next signup screen
            Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
            setRegistration();
            startActivity(i);
        } else {
            PasswordIssue();
        }
    }

    /**
     * Reads the password view directly rather than givenPassword, so it reflects the field's
     * current text. WhichLoginError depends on this when it runs after the server replies.
     */
    private boolean checkIsPasswordValid() {

        passwordChecked = false;
        final String password = passwordEditText.getEditableText().toString();
        if (isValidPassword(password)) {
            passwordChecked = true;


        }
        return passwordChecked;
    }


    /**
     * Matches letters and digits only. Because the pattern uses *, the empty string also matches.
     * Examples: "abc123" gives true, "abc-123" gives false, "" gives true.
     */
    private boolean isValidPasswordChar(String pass) {

        final String PASSWORD_PATTERN = "^[a-zA-Z0-9]*$";

        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(pass);

        return matcher.matches();
    }

    /**
     * A password needs more than 5 characters, which means at least 6. Examples: "abcde" gives
     * false, "abcdef" gives true, and null gives false.
     */
    private boolean isValidPassword(String pass) {
        boolean boo = true;
        if (pass != null && pass.length() > 5) {
            passwordChecked = true;
        } else {
            boo = false;
        }
        return boo;
    }

    /**
     * The wording matches the length rule in isValidPassword.
     */
    private void PasswordIssue() {

        alert("Password must be a minimum length of 6.");
    }

    /**
     * Sets the dialog up as an indeterminate spinner without showing it; SubmitLogin shows it
     * later.
     */
    private void SignUpStarting() {
        /** Prepare the progress dialog */
        progress = new ProgressDialog(this);
        progress.setMessage("Signing In");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // A sticky post stays stored in EventBus, so a subscriber that registers later still
        // receives this "done" event. It is posted again on every onCreate.
        EventBus.getDefault().postSticky(new LoggingInResponseEvent("done"));

    }

    /**
     * The first argument is the session id read from preferences at call time; the second argument
     * is an empty string.
     */
    private void requestAPIreadUser() {

        // Request the user info for the current session.
        ApiUserQueryResponse_GetUserInfo aUser = new ApiUserQueryResponse_GetUserInfo();
        aUser.apiUserResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
    }

    /**
     * Sends the current session id from preferences along with an empty second argument.
     */
    private void requestApiGetRiderHistoryQueryResponse() {

        // Request the rider history for the current session.
        ApiGetRiderHistoryQueryResponse aGetRiderHistory = new ApiGetRiderHistoryQueryResponse();
        aGetRiderHistory.apiGetRiderHistoryResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
    }

    public void onEventMainThread(ApiGetRiderHistoryQueryRespDone event) {

    }


    /**
     * doInBackground runs the blocking OkHttp call off the main thread. onPostExecute then runs on
     * the main thread and writes the preference.
     */
    private void mapsizeRequest() {


        class MapSizeReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                String result = null;

                OkHttpClient client = new OkHttpClient();

                // The only field in the multipart form is the session id from preferences.
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("sessionid", PrefUtils.getprefSessionID(getBaseContext()))
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.carpool.example/ifon/getmapsize.php")
                        .post(requestBody)
                        .build();

                try {

                    // execute is synchronous. OkHttp throws only for network-level failures, so an
                    // HTTP error page still arrives here as a body string and is matched like any
                    // other reply.
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    response.body().close();

                } catch (IOException ioe) {
                    System.out.println("Second Exception caz of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                    // A null result makes onPostExecute skip every branch, so the stored map size
                    // stays as it was.
                    result = null;

                }

                return result;
            }


            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);
                if (result != null && result.length() != 0) {

                    // The checks run in order and the first match wins. The surrounding quotes
                    // make each value match only as a whole quoted token. For example, a reply
                    // containing "2400" stores "14". A reply containing both "800" and "100"
                    // stores "15". A non-empty reply with none of the values stores "16".
                    if (result.contains("\"400000\"")) {

                        PrefUtils.setPrefGoogleMapsize(LoginActivity.this.getBaseContext(), "8");

                    }
                    else if  (result.contains("\"20000\"")) {

                        PrefUtils.setPrefGoogleMapsize(LoginActivity.this.getBaseContext(), "10");

                    }
                    else if  (result.contains("\"18000\"")) {

                        PrefUtils.setPrefGoogleMapsize(LoginActivity.this.getBaseContext(), "13");

                    }

                    else if  (result.contains("\"2400\"")) {

                        PrefUtils.setPrefGoogleMapsize(LoginActivity.this.getBaseContext(), "14");

                    }
                    else if  (result.contains("\"800\"")) {

                        PrefUtils.setPrefGoogleMapsize(LoginActivity.this.getBaseContext(), "15");

                    }
                    else if  (result.contains("\"500\"")) {

                        PrefUtils.setPrefGoogleMapsize(LoginActivity.this.getBaseContext(), "16");

                    }
                    else if  (result.contains("\"100\"")) {

                        PrefUtils.setPrefGoogleMapsize(LoginActivity.this.getBaseContext(), "18");

                    }
                    else
                    {
                        PrefUtils.setPrefGoogleMapsize(LoginActivity.this.getBaseContext(), "16");
                    }

                }

            }


        }

        MapSizeReqAsyncTask MapSizeReqAsyncTask1 = new MapSizeReqAsyncTask();
        MapSizeReqAsyncTask1.execute();


    }

    private void RequestingGetRiderHistory() {



        // Posts both the session id and the user serial. The reply is reshaped into a JSON object
        // and written row by row into the comment-history table.
        class GetRiderHistoryAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                String result = null;

                OkHttpClient client = new OkHttpClient();

                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("sessionid", PrefUtils.getprefSessionID(getBaseContext()))
                        .addFormDataPart("userserial", PrefUtils.getprefUserSerial(getBaseContext()))
                        .build();
                Request request = new Request.Builder()
                        .url("https://www.carpool.example/ifon/getriderhistory.php")
                        .post(requestBody)
                        .build();

                try {

                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    response.body().close();

                } catch (IOException ioe) {
                    System.out.println("Second Exception caz of HttpResponse :" + ioe);
                    ioe.printStackTrace();
                    result = null;

                }

                return result;
            }


            @Override
            protected void onPostExecute(String result) {

                Integer iQuotes = 0;
                Integer iColon = 0;
                super.onPostExecute(result);

                // getCharFreq accepts null, so counting before the null check below is harmless.
                Map<Character, Integer> counts = getCharFreq(result);

                // A character that never appears has no key, so get returns null. The null checks
                // below are needed because comparing a null Integer would throw during unboxing.
                iQuotes = counts.get('"');
                iColon = counts.get(':');


                if (result == null || result.length() == 0)
                    alert("POST not successful, invalid ");
                else {
                    String s;


                    // The two rewrites run in this order, and both run before the reply is wrapped
                    // under the getriderhistorydatummodel key. For example, [{"name":"a"}] becomes
                    // {"getriderhistorydatummodel":[{"name":"a"}]}.
                    if (result.contains("}]}")) {
                        result = result.replace("}]}", "}");
                    }
                    if (result.contains("}    }]")) {
                        result = result.replace("}    }]", "}]");
                    }


                    s = "{\"getriderhistorydatummodel\":" + result + "}";

                    // Rows are written only when the reply has more than 3 double quotes and at
                    // least one colon. For example, [{"a":"b"}] has 4 quotes and 1 colon and is
                    // stored, while [] has neither and leaves the table untouched.
                    if ((iQuotes != null) && (iColon != null) && (iQuotes > 3) && (iColon > 0)) {
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation();
                        builder.serializeNulls();
                        builder.create();


                        addPOJOtoDB(s);}
                }

            }


        }

        GetRiderHistoryAsyncTask getRiderHistoryReqAsyncTask = new GetRiderHistoryAsyncTask();
        getRiderHistoryReqAsyncTask.execute();


    }


    /**
     * Counts each character. For example, "a:a" gives a=2 and :=1. A null string gives an empty
     * map rather than an exception.
     */
    public static Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
        if (s != null) {
            char[] cs = s.toCharArray();
            for (char c : cs) {
                Character c1 = Character.valueOf(c);
                Integer count = charFreq.get(c1);
                charFreq.put(c1, count == null ? 1 : count + 1);
            }
        }
        return charFreq;
    }

    /**
     * The table is cleared before parsing. Each call therefore replaces all rows, and a reply that
     * fails to parse leaves the table empty.
     */
    private void addPOJOtoDB(String results) {

        clearData();

        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();

        getriderhistorydatummodel = new GetRiderHistoryDatumModel();

        try {
            // Fails unless the wrapped text holds a JSON array under this key; the catch block
            // then returns before any row is inserted.
            jaresult = new JSONObject(results).getJSONArray("getriderhistorydatummodel");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // One ContentValues object is reused for every row. Each key is put again on every pass,
        // so no value carries over from the previous row.
        for (int i = 0; i <= jaresult.length() -1; i++) {
            try {
                JSONObject oneObject = jaresult.getJSONObject(i);

                //  Store the returned JSON into content descriptors accessible by CursorLoader.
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
                // A bad element is skipped and the loop continues with the next index.
                e.printStackTrace();
            }

        }

    }
    private void clearData() {

        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        // Uses a separate clear URI with no selection or arguments; what gets removed is decided
        // by that URI in HONKDBProvider.
        cr2.delete(HONKDBProvider.CONTENT_URI_COMMENT_HISTORY_CLEAR, null, null);
    }

    /**
     * Any location update marks GPS as active again.
     */
    @Override
    public void onLocationChanged(Location location) {


        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        new LatLng(latitude, longitude);
        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);

    }

    /**
     * Turning off the provider only shows a toast; it does not change the inactive-GPS preference.
     */
    @Override
    public void onProviderDisabled(String provider) {
        alert("GPS unavailable.");
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * AVAILABLE clears the inactive flag and restores the default display mode. Any other status
     * sets the flag, shows a toast, forces "list" mode and shows at most one GPS dialog at a time.
     * For example, status 1 arriving twice while the first dialog is still showing gives only one
     * dialog.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == AVAILABLE) {
            PrefUtils.setPrefInactiveGPS(getBaseContext(),false);
            PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
        } else {
            PrefUtils.setPrefInactiveGPS(getBaseContext(),true);
            alert("GPS unavailable.");
            PrefUtils.setPrefShowMapOrList(getBaseContext(), "list");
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
     * The most recent GPS dialog, kept so onStatusChanged can tell whether one is already on
     * screen.
     */
    private AlertDialog alertDialogGPS = null;
    /**
     * Works like textDialog, but stores the dialog in alertDialogGPS so repeated status callbacks
     * do not stack dialogs. The button label " OK" starts with a space, and the Espresso log
     * repeats that exact label.
     */
    private void textDialogGPSTemp(String title, String dialogtext) {

        // get alertdialog_text_dialog.xml view
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

        // set alertdialog_text_dialog.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        // set custom title
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        String tv_custom_dialog_title_text = title;

        // set custom message
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        String tv_text_dialog_text = dialogtext;

        tv_custom_dialog_title.setText(tv_custom_dialog_title_text);
        tv_text_dialog.setText(tv_text_dialog_text);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(" OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                EspressoAlertDialogButtonClicked(" OK");
                                dialog.cancel();

                            }
                        }
                );

        alertDialogGPS = alertDialogBuilder.create();

        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);



                Drawable positiveButtonDrawable = LoginActivity.this.getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialogGPS.show();
    }


    /**
     * A null location is ignored, so the stored old coordinates keep their previous values.
     */
    private void getCurrentLocation(Location lastKnownLocation)
    {
        if (lastKnownLocation != null) {
            /*
            * Save the current lat and long as the old locations.
            */
            this.old_latitude = lastKnownLocation.getLatitude();
            this.old_longitude = lastKnownLocation.getLongitude();

        }
    }


    /**
     * Uses the application context. There must be an active network that is connected; airplane
     * mode, for example, gives a null active network and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = "";

        // Context here will work provided then application class 'VolleyApplication' is specified in AndroidManifest.xml
        // and implements getMyContext().

        mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);

        // Only posts the message as a VolleyReturnEvent; showing it is left to the event's
        // subscribers.
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));

    }

    /**
     * Same layout as textDialog, but pressing OK also finishes the activity.
     */
    private void textDialogNoInternet(String title, String dialogtext) {



        // get alertdialog_text_dialog.xml view
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

        // set alertdialog_text_dialog.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));


        // set custom title
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        String tv_custom_dialog_title_text = title;

        // set custom message
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        String tv_text_dialog_text = dialogtext;

        tv_custom_dialog_title.setText(tv_custom_dialog_title_text);
        tv_text_dialog.setText(tv_text_dialog_text);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(" OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                EspressoAlertDialogButtonClicked(" OK");
                                dialog.cancel();
                                finish();
                            }
                        }

                );

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);



                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();

    }


    @Override
    public void onBackPressed() {

        // Logged before super, because super.onBackPressed may finish the activity.
        EspressoBack();
        super.onBackPressed();

    }


    /**
     * All four are assigned in onCreate and then read by the drawer listeners set up there.
     */
    private Toolbar toolbar;
    private LinearLayout mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;


    /**
     * Writes two lines: one that opens the drawer, and one that clicks the view by its id with the
     * package prefix removed.
     */
    private void EspressoDrawerButtonClicked(View v) {

        // this espresso statement just opens the drawer with no name
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if (pref_bug_issue) {
            String idAsString = v.getResources().getResourceName(v.getId());
            idAsString = idAsString.replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + idAsString + ")).perform(click());");
        }
    }


    /**
     * Only when bug logging is on, this writes a line of Espresso test code to Crashlytics so the
     * session can be replayed as a test. The package prefix is removed, so
     * com.dorterel.otto:id/btn_question becomes btn_question.
     */
    private void EspressoButtonClicked(View v) {

        // The generated matcher also requires a content description equal to TAG, so the replayed
        // test expects the view to carry "LoginActivity" as its description.
        if (pref_bug_issue) {
            String idAsString = v.getResources().getResourceName(v.getId());
            idAsString = idAsString.replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + idAsString + "))).perform(click());");
        }
    }



    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String idAsString = _edittext.getResources().getResourceName(_edittext.getId());
            idAsString = idAsString.replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + idAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private View fabButton;

    View.OnClickListener fabClickListener;


    {
        // Instance initializers run during construction, before onCreate, so onCreate can attach
        // this listener. A tap submits the login directly, without the network check the sign-in
        // button performs.
        fabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                SubmitLogin();
            }
        };


    }


    /**
     * Writes a back press followed by a one-second sleep, so the replayed test pauses after going
     * back.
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
            // Writes a comment line that marks where the activity resumed in the recorded trace.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }


    private void EspressoAlert(String toastmsg) {


        if (pref_bug_issue) {
            // The toast text is embedded in the generated isToastMessageDisplayed line so the
            // replayed test checks the same message.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }


    private void EspressoAlertDialogButtonClicked(String _buttonName) {

        if (pref_bug_issue) {
            // The button label is passed through exactly, leading or trailing spaces included, so
            // the generated withText matcher matches the button as it is labeled.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }








}
