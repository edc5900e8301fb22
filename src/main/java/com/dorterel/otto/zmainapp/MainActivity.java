package com.dorterel.otto.zmainapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.handshake.FeedbackActivity;
import com.dorterel.otto.handshake.NearYouVicinityActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiGetFeedbackLockResponse;
import com.dorterel.otto.modelinterfaces.ApiGetPartnerLogoQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiGetRiderHistoryQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiHomeVerificationResponse;
import com.dorterel.otto.modelinterfaces.ApiServerMessageResponse;
import com.dorterel.otto.modelinterfaces.ApiSessionUpdateResponse;
import com.dorterel.otto.modelinterfaces.ApiUserQueryResponse_GetUserInfo;
import com.dorterel.otto.models.FeedbackLockDatumModel;
import com.dorterel.otto.models.HomeVerificationDatumModel;
import com.dorterel.otto.models.ServerMessageDatumModel;
import com.dorterel.otto.models.SessionUpdateDatumModel;
import com.dorterel.otto.services.PollingVicinityService;
import com.dorterel.otto.ui.AccountAppinfoActivity;
import com.dorterel.otto.ui.AccountInfoActivity;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.ConversationsActivity;
import com.dorterel.otto.ui.FeedbackSummaryActivity;
import com.dorterel.otto.ui.GeneralInfoHowToUseActivity;
import com.dorterel.otto.ui.GetARideActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.ui.MapActivity;
import com.dorterel.otto.reservation.ReserveMyTripActivity;
import com.dorterel.otto.ui.Signup01pwdActivity;
import com.dorterel.otto.ui.Signup02termsActivity;
import com.dorterel.otto.ui.Signup03privacyActivity;
import com.dorterel.otto.ui.SignupFacebookActivity;
import com.dorterel.otto.ui.VerificationActivity;
import com.dorterel.otto.util.ClearPreferences;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetFeedbackLockResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetPartnerLogoQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetRiderHistoryQueryRespDone;
import com.dorterel.otto.util.eventbus.ApiHomeVerificationResponseDone;
import com.dorterel.otto.util.eventbus.ApiServerMessageResponseDone;
import com.dorterel.otto.util.eventbus.ApiSessionUpdateResponseDone;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
import com.dorterel.otto.util.eventbus.LoggedInResponseEvent;
import com.dorterel.otto.util.eventbus.LoggingInResponseEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the Main activity.
 */

@SuppressWarnings("ALL")
public class MainActivity extends MyActionBarActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * MAIL and MAIL1 hold the same text. MAIL1 is the value written as the verification request
     * when a reply or the verify-mail dialog sends the user on to VerificationActivity.
     */
    public static final String MAIL = "mail";
    public static final String MAIL1 = "mail";
    /**
     * These are verification codes that the home-verification handler compares, by exact equality,
     * with the verification field copied out of the parsed reply. Only the first matching branch
     * there acts, so their order in that handler matters.
     */
    public static final String VER_MISSING_SELFIE_IDREQUIRED = "ver_missing_selfie_idrequired";
    public static final String VER_MISSING_SELFIE = "ver_missing_selfie";
    public static final String VER_MISSING_EMAIL_PHONE = "ver_missing_email_phone";
    public static final String VER_MISSING_REQUIRED_ID = "ver_missing_required_id";
    public static final String VER_MISSING_OPTIONAL_ID = "ver_missing_optional_id";
    public static final String VER_MISSING_BASIC = "ver_missing_basic";
    /**
     * onCreate compares the stored last-activity preference with these same texts, written there
     * as literals, to choose which sign-up screen to reopen.
     */
    public static final String VERIFICATION_ACTIVITY = "VerificationActivity";
    public static final String ACCOUNT_INFO_ACTIVITY_SIGN_UP = "AccountInfoActivitySignUp";
    public static final java.lang.String SIGNUP_02_TERMS_ACTIVITY = "Signup02termsActivity";
    public static final java.lang.String SIGNUP_03_PRIVACY_ACTIVITY = "Signup03privacyActivity";
    public static final String VER_ERROR = "ver_error";
    /**
     * Used as the fixed title of textDialogOKverifyMail and, in the home-verification handler, as
     * text looked for in both the parsed message and the raw reply.
     */
    public static final String VERIFICATION_INCOMPLETE = "Verification incomplete";
    /**
     * Matched as raw substrings of the home-verification reply, so the spacing must match the
     * server's text exactly. For example, "\"session_valid\": \"1\"" matches, but the same pair
     * written with no space after the colon would not.
     */
    public static final String VERIFICATION_VER_FULL = "\"verification\": \"ver_full\"";
    public static final String VERIFICATION_VER_PROVISIONAL = "\"verification\": \"ver_provisional\"";
    public static final String SESSION_VALID_1 = "\"session_valid\": \"1\"";
    /**
     * Dialog button labels that differ only in spacing or wording. Each dialog hands its own label
     * to EspressoAlertDialogButtonClicked, so the logged withText(...) statement names that exact
     * text, spaces included.
     */
    public static final String CANCEL = " Cancel ";
    public static final String DEMO = "demo";
    public static final String DONE = "done";
    public static final String DOWNLOAD = "/Download/";
    public static final String FEEDBACKLOCK = "feedbacklock";
    public static final String MAP = "map";
    /**
     * N and Y are the flag values written to preferences here. StartOptions treats any init value
     * other than Y as a reason to clear stored data once: N from a back press or the drawer's exit
     * item, or the single space written at first install.
     */
    public static final String N = "N";
    public static final String NO = "No";
    public static final String NO1 = "No ";
    public static final String NO2 = "No  ";
    public static final String NO3 = " No ";
    /**
     * Marks a server-message reply with nothing to show. The server-message handler stays silent
     * for it instead of toasting a no-response warning.
     */
    public static final String NOENTRIES = "noentries";
    public static final String OK = " OK ";
    public static final String OK1 = " OK  ";
    public static final String OK2 = "  OK  ";
    public static final String OK3 = "   OK";
    public static final String OK4 = "OK ";
    public static final String OK5 = " OK";
    public static final String SETTINGS = "Settings";
    public static final String STARTSMS = "startsms";
    /**
     * Title that textDialogRegistration compares with its own title argument. A Yes tap in a
     * dialog with this title opens Signup01pwdActivity.
     */
    public static final String UN_REGISTERED_DEMO_USER = "un-Registered demo User";
    public static final String Y = "Y";
    public static final String YES = "Yes ";
    public static final String YES1 = " Yes";
    public static final String YES2 = " Yes ";

    /**
     * Simple class name, used as the Flurry event name, as the log tag, and inside every logged
     * Espresso-style statement.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    // Google Stuff
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Request code shared by startResolutionForResult and ErrorDialogFragment's error dialog.
     * onActivityResult reacts only to this code, and it is also the point where mGoogleError is
     * cleared.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Extra key under which the drawer's test item passes web_url to ConversationsActivity.
     */
    private static final String URL_WEBVIEW = "URL_WEBVIEW";
    /**
     * Every permission request in this class, whether camera, storage or location, uses this same
     * request code, so results cannot be told apart by their code.
     */
    private static final int PERMISSION_REQUEST = 0;
    /**
     * Fused-location timing in milliseconds: a 2000 ms preferred interval and at most one update
     * every 1000 ms. onLocationChanged removes updates after the first reading, and each onResume
     * asks again.
     */
    private static final int INTERVAL = 2000;
    private static final int FASTESTINTERVAL = 1000;
    /**
     * Extra key for the mode passed to started screens. SIGNUP, RIDER and DRIVER are three of its
     * values; FEEDBACKLOCK and VER_ERROR are passed the same way.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String SIGNUP = "signup";
    public static final String RIDER = "rider";
    public static final String DRIVER = "driver";
    private static final double HOMELAT = 40.8630294;
    private static final double HOMELON = -74.0214159;
    private static final int CONTENT_VIEW_ID = 10101010;

    private static final int NUMLOOKUPS = 10;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    Activity activity;
    private LinearLayout mDrawerList;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    /**
     * Keeps the drawer's parent view so that onResume can close the drawer. It is only set in
     * CreateDrawerList, which onCreate runs before any onResume.
     */
    private LinearLayout mDrawerListParentSave;
    private String str_signin = "Sign Out";
    /**
     * Root layout used as the anchor for every permission Snackbar. It is found in onCreate,
     * before onResume starts the permission chain.
     */
    private RelativeLayout mLayout;

    private Button btn_accountappinfo;
    private Button btn_chat;
    private Button btn_getapassenger;
    private Button btn_getaride;
    private Button btn_mytrips;
    private Button btn_shareataxi;
    /**
     * Its label is read by the click handlers as the sign-in state: a label equal to str_sign_in
     * means signed out. FABtitle sets the label from the length of the stored user serial.
     */
    private Button fabButton;
    private Button fab_button_touch;

    // Google Stuff
    private String str_no_google_play = "Google Play services is required for this app, otherwise results are unpredictable.";
    /**
     * Null when Google Play services were unavailable in onCreate. startLocationUpdates tries to
     * build it again on each resume, and stopLocationUpdates skips a null client.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationManager locationManager;
    private String provider;
    private GoogleMap map;

    private LocationRequest mLocationRequest;

    /**
     * Replaced whole by each parse that passes the character check in ParseHomeVerificationResult.
     * It is read by HomeVerification() and by the session-invalid branch of the home-verification
     * handler.
     */
    private HomeVerificationDatumModel homeverificationDatumModel;
    private ServerMessageDatumModel servermessageDatumModel = null;
    /**
     * Starts true. checkClickthru sets it from the server message's click-through value: "1" gives
     * true, and any other non-null value gives false. While it is false, most buttons and drawer
     * items do nothing when tapped, without any toast.
     */
    private boolean serverUninhibited = true;
    /**
     * Spinner shown by onResume while home verification is pending. It is dismissed by the
     * home-verification handler, by the Volley return handler, by the already-fully-verified
     * shortcut, or by the next onResume.
     */
    private ProgressDialog progress = null;
    /**
     * Starts as "Connecting ..."; after the first home-verification reply it becomes str_syncing,
     * so later resumes show that text instead.
     */
    private String progressTitle = "Connecting ...";
    /**
     * Filled only by HomeVerification() from the parsed reply. It stays null until the first
     * valid-session reply and is read only after HomeVerification() has returned true.
     */
    private String message;
    private String verification;
    /**
     * True while the Google Play dialog is open. onResume then skips its spinner and
     * home-verification request, and both of that dialog's buttons send the request themselves.
     */
    private boolean GPdialogShowing = false;
    /**
     * When true, the next tap on a guarded button or drawer item goes to Signup01pwdActivity
     * instead of its usual screen. That tap resets the flag, so only one tap is sent there.
     */
    private boolean forceSignUp = false;
    private Handler handler;

    /**
     * This and verMissingBasicShown decide whether the missing-basic dialog appears. On the first
     * such reply the flag is true, so the dialog shows and the flag becomes false. After that,
     * false || verMissingBasicShown is false once any of the three dialogs that set that flag has
     * been shown.
     */
    private boolean isNotFirstHomeVerification = true;
    private boolean verMissingBasicShown = false;
    /**
     * Captured in onCreate; clearMostSettingAndData deletes through it, so that method must not
     * run before onCreate reaches this assignment.
     */
    private ContentResolver crd;
    /**
     * Each counter limits its dialog to two showings per activity instance. The check is "at most
     * 1" before incrementing: a count of 0 shows the dialog and becomes 1, 1 shows it and becomes
     * 2, and 2 skips it.
     */
    private Integer dialogOKOnlyCtr = 0;
    private Integer dialogGPSsettingsCtr = 0;
    /**
     * Read again in onCreate and onResume. Every Espresso-style Crashlytics log in this class is
     * written only while it is true.
     */
    private boolean pref_bug_issue;
    /**
     * Passed as the URL_WEBVIEW extra when the drawer's test item opens ConversationsActivity.
     */
    private String web_url = "https://app.example/ifon/clearuserinfo.php";
    private boolean getpartnerlogo = false;
    private CardView card_drawer_logon;
    private CardView drawer_pjb_messages_cardview;
    private ImageButton ib_otto;
    SessionUpdateDatumModel sessionupdateDatumModel = null;
    private Location mLastLocation = null;
    private boolean wantLocations = true;

    /**
     * OnCreate
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework requires super.onCreate to run first, before any view or preference work
        // below.
        super.onCreate(savedInstanceState);
        // Logs a Flurry event named after this class on every creation.
        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        // Starts Crashlytics before the first Crashlytics.log call later in this method.
        Fabric.with(this, new Crashlytics());
        // Resets the total count of unviewed items to zero each time this screen is created.
        PrefUtils.setPrefUnviewedCountTotal(getBaseContext(), 0);

        // Runs before the layout is set. If it shows the Google Play dialog, that dialog sets
        // GPdialogShowing, which makes the next onResume skip its spinner and verification
        // request.
        checkGooglePlayServices();
        handler = new Handler();
        String myversion = getResources().getString(R.string.built);
        // Keeps the last four characters, e.g. "abc12345" gives "2345". A built string shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        myversion = myversion.substring(myversion.length() - 4, myversion.length());
        crd = getContentResolver();
        // Empties the account table on every creation of this screen.
        crd.delete(HONKDBProvider.CONTENT_URI_ACCOUNT_CLEAR, null, null);

        // FirstTimeInstalled writes all default preferences and ends by setting this flag false,
        // so it runs only once per preference store.
        if (PrefUtils.getPrefFirstInstalled(this)) {
            FirstTimeInstalled();
        }

        activity = activity;
        // Writes N as the login-visit flag on every creation of this screen.
        PrefUtils.setPrefVisitLoginActivity(getBaseContext(), N);
        // Clears the inactive-GPS flag. MissingServices reads this flag, and onLocationChanged
        // clears it again whenever a location arrives.
        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
        // An empty model, so HomeVerification() finds a null session and returns false until a
        // reply passes the parse check.
        homeverificationDatumModel = new HomeVerificationDatumModel();
        new FeedbackLockDatumModel();
        // Null when Play services are unavailable; see startLocationUpdates for the retry.
        mGoogleApiClient = getGoogleApiClient();

        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        // The layout must be set before any findViewById below; each one returns null until it is.
        setContentView(R.layout.activity_main);

        mLayout = (RelativeLayout) findViewById(R.id.rootlayout);
        // A second availability check. When Play services are missing, Google's own error dialog
        // is shown here with request code -1, besides any dialog checkGooglePlayServices has
        // already shown.
        int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (state == ConnectionResult.SUCCESS) {
            if (pref_bug_issue) {
                Crashlytics.log(Log.ERROR, TAG, "Google Play Services is installed.");
            }
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(state, this, -1);
            dialog.show();
        }

        fabButton = (Button) findViewById(R.id.fab_button);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Shows the up arrow; the drawer toggle built in CreateDrawerList uses it as the drawer
        // button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.str_otto));

        card_drawer_logon = (CardView) findViewById(R.id.card_drawer_logon);
        // The sign-in card starts visible; CreateDrawerList and then FABtitle set it from the
        // stored sign-in state.
        card_drawer_logon.setVisibility(View.VISIBLE);

        drawer_pjb_messages_cardview = (CardView) findViewById(R.id.drawer_pjb_messages_cardview);

        /*
        **************************************************
        **************************************************
        Get A Ride -- btn_getaride listener
        **************************************************
        **************************************************
        */
        btn_getaride = (Button) findViewById(R.id.btn_getaride);
        // Acts only while serverUninhibited is true, and only for a signed-in user whose send-from
        // value is not "demo" and whose password is neither of the two listed literals; anyone
        // else gets a toast. In that case a pending forceSignUp clears the user serial and opens
        // password sign-up; otherwise the requestor is set to "rider" and GetARideActivity opens.
        btn_getaride.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (serverUninhibited == true) {
                    if (!(fabButton.getText().toString().equals(getString(R.string.str_sign_in))) &&
                            !PrefUtils.getprefSendFrom(getBaseContext()).equals("demo") &&
                            !PrefUtils.getprefPassword(getBaseContext()).equals("demo") &&
                            !PrefUtils.getprefPassword(getBaseContext()).equals("123456")) {

                        if (serverUninhibited == true) {
                            if (forceSignUp == true) {
                                forceSignUp = false;
                                PrefUtils.setPrefUserSerial(getBaseContext(), "");
                                Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                            } else {
                                // The requestor preference is the only thing that tells this
                                // button from Get A Passenger, since both open GetARideActivity.
                                PrefUtils.setPrefRequestor(getBaseContext(), "rider");
                                Intent i = new Intent(getApplicationContext(), GetARideActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                            }
                        }
                    } else {
                        // ===== Option #0 ===== Sign-up == UnAuthorized
                        alert(getString(R.string.str_please_sign_in_to_continue));
                    }
                }
            }
        });

        /*
        **************************************************
        **************************************************
        Get A Passenger -- btn_getapassenger listener
        **************************************************
        **************************************************
        */

        btn_getapassenger = (Button) findViewById(R.id.btn_getapassenger);
        // Same checks as Get A Ride, but it stores "driver" as the requestor. Its forceSignUp path
        // opens sign-up without clearing the user serial.
        btn_getapassenger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (serverUninhibited == true) {
                    if (!(fabButton.getText().toString().equals(getString(R.string.str_sign_in))) &&
                            !PrefUtils.getprefSendFrom(getBaseContext()).equals("demo") &&
                            !PrefUtils.getprefPassword(getBaseContext()).equals("demo") &&
                            !PrefUtils.getprefPassword(getBaseContext()).equals("123456")) {
                        if (forceSignUp == true) {
                            forceSignUp = false;
                            Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        } else {
                            PrefUtils.setPrefRequestor(getBaseContext(), "driver");
                            Intent i = new Intent(getApplicationContext(), GetARideActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        }
                    } else {
                        // ===== Get a Passenger ===== UnAuthorized
                        alert(getString(R.string.str_please_sign_in_to_continue));
                    }
                }
            }
        });

        /*
        **************************************************
        **************************************************
        Otto (center small circle) -- ib_otto listener
        ===== How to use Otto
        **************************************************
        **************************************************
        */

        ib_otto = (ImageButton) findViewById(R.id.ib_otto);
        // When Honto() finds its file, the tap opens LocationTestActivity whatever the server or
        // sign-up state. Otherwise the usual serverUninhibited and forceSignUp checks apply.
        ib_otto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                if (Honto()) {
                    Intent i = new Intent(getApplicationContext(), LocationTestActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                } else {
                    if (serverUninhibited == true) {
                        if (forceSignUp == true) {
                            forceSignUp = false;
                            Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        } else {
                            // Marks the how-to-use flag before the guide screen opens.
                            PrefUtils.setPrefIsHow2Use(getBaseContext(), true);
                            Intent i;
                            if (Honto()) {
                                i = new Intent(getApplicationContext(), ReserveMyTripActivity.class);
                            } else
                                i = new Intent(getApplicationContext(), GeneralInfoHowToUseActivity.class);

                            startActivity(i);
                            overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        }
                    }
                }
            }
        });

        // The long press empties the logs table and opens LocationTestActivity, then goes through
        // the same server and sign-up checks as the tap.
        ib_otto.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                deleteLogs();

                Intent i = new Intent(getApplicationContext(), LocationTestActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);

                if (serverUninhibited == true) {
                    if (forceSignUp == true) {
                        forceSignUp = false;
                        i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    } else {
                        PrefUtils.setPrefIsHow2Use(getBaseContext(), true);
                        if (Honto())
                            IdDriverClicked();
                        else
                            i = new Intent(getApplicationContext(), GeneralInfoHowToUseActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
                // Returning false leaves the long press unconsumed, so the framework can still
                // deliver the ordinary click when the finger lifts.
                return false;
            }
        });

        /*
        **************************************************
        **************************************************
        Share a Taxi -- btn_shareataxi listener
        **************************************************
        **************************************************
        */

        btn_shareataxi = (Button) findViewById(R.id.btn_shareataxi);
        btn_shareataxi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (serverUninhibited == true) {
                }
            }
        });

        /*
        **************************************************
        **************************************************
        Account / app info -- btn_accountappinfo listener
        **************************************************
        **************************************************
        */

        btn_accountappinfo = (Button) findViewById(R.id.btn_accountappinfo);
        // Unlike the other main buttons, this one tests the sign-in state before
        // serverUninhibited. A signed-out user therefore gets the toast even while the server
        // blocks taps, and a signed-in user gets nothing until serverUninhibited is true again.
        btn_accountappinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (fabButton.getText().toString().equals(getString(R.string.str_sign_in)) ||
                        PrefUtils.getprefSendFrom(getBaseContext()).equals("demo") ||
                        PrefUtils.getprefPassword(getBaseContext()).equals("demo") ||
                        PrefUtils.getprefPassword(getBaseContext()).equals("123456")) {
                    // ===== Option #1 ===== Sign-up == UnAuthorized
                    alert(getString(R.string.str_please_sign_in_to_continue));
                } else {
                    if (serverUninhibited == true) {
                        if (forceSignUp == true) {
                            forceSignUp = false;
                            Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        } else {
                            Intent i = new Intent(getApplicationContext(), AccountAppinfoActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        }
                    }
                }
            }
        });

        /*
        **************************************************
        **************************************************
        Chat -- btn_chat listener
        **************************************************
        **************************************************
        */

        btn_chat = (Button) findViewById(R.id.btn_chat);
        // Chat has no forceSignUp branch: a signed-in, non-demo user goes straight to
        // ConversationsActivity.
        btn_chat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (serverUninhibited == true) {
                    if (fabButton.getText().toString().equals(getString(R.string.str_sign_in)) ||
                            PrefUtils.getprefSendFrom(getBaseContext()).equals("demo") ||
                            PrefUtils.getprefPassword(getBaseContext()).equals("demo") ||
                            PrefUtils.getprefPassword(getBaseContext()).equals("123456")) {
                        // ===== Option #1 ===== Sign-up == UnAuthorized
                        alert(getString(R.string.str_please_sign_in_to_continue));
                    } else {
                        Intent i = new Intent(getApplicationContext(), ConversationsActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
            }
        });

        /*
        **************************************************
        **************************************************
        My Trips -- btn_mytrips listener
        **************************************************
        **************************************************
        */

        btn_mytrips = (Button) findViewById(R.id.btn_mytrips);
        // Applies the same sign-in checks as the other buttons, then defers to MyTripsClicked,
        // which repeats them and adds the serverUninhibited and forceSignUp branches.
        btn_mytrips.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (serverUninhibited == true) {
                    if (fabButton.getText().toString().equals(getString(R.string.str_sign_in)) ||
                            PrefUtils.getprefSendFrom(getBaseContext()).equals("demo") ||
                            PrefUtils.getprefPassword(getBaseContext()).equals("demo") ||
                            PrefUtils.getprefPassword(getBaseContext()).equals("123456")) {
                        // ===== Option #1 ===== Sign-up == UnAuthorized
                        alert(getString(R.string.str_please_sign_in_to_continue));
                    } else {
                        MyTripsClicked();
                    }
                }
            }
        });


        // Must run before mDrawerList is used on the next line. FABtitle and onResume also rely on
        // the fields it sets.
        CreateDrawerList();

        ImageView iv = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        // Builds an Iconify font-awesome icon tinted with the secondary colour at action-bar size
        // and puts it on the drawer's settings row.
        Drawable drawable = new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize();
        iv.setImageDrawable(drawable);
        // ----------- fabButton -----------
        fabButton.setOnClickListener(fabClickListener);

    /*  ------ resume an unfinished sign-up ------*/
        String lastScreen = PrefUtils.getPrefLastActivity(getBaseContext());
        // Reopens the sign-up step named by the stored last screen, with a toast.
        // AccountInfoActivity is opened in signup mode. An empty or unmatched value leaves the
        // user on this screen.
        if (lastScreen.equals("Signup02termsActivity")) {
            ResumingSignUpAlert();
            Intent i = new Intent(getApplicationContext(), Signup02termsActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        } else if (lastScreen.equals("Signup03privacyActivity")) {
            ResumingSignUpAlert();
            Intent i = new Intent(getApplicationContext(), Signup03privacyActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        } else if (lastScreen.equals("AccountInfoActivitySignUp")) {
            ResumingSignUpAlert();
            Intent i = new Intent(getApplicationContext(), AccountInfoActivity.class);
            i.putExtra(ACTIVITY_MODE, SIGNUP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        } else if (lastScreen.equals("VerificationActivity")) {
            ResumingSignUpAlert();
            Intent i = new Intent(getApplicationContext(), VerificationActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    private void ResumingSignUpAlert() {
        alert(getString(R.string.str_resuming_your_sign_up_to_otto));
    }

    /**
     * Has three outcomes. A signed-out label opens LoginActivity. A signed-in, non-demo user goes,
     * server permitting, to sign-up or to FeedbackSummaryActivity. A signed-in label with
     * demo-like credentials gets the sign-in toast.
     */
    private void MyTripsClicked() {
        if (fabButton.getText().toString().equals(getString(R.string.str_sign_in))) {
            forceSignUp = false;
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        } else if (!(fabButton.getText().toString().equals(getString(R.string.str_sign_in))) &&
                !PrefUtils.getprefSendFrom(getBaseContext()).equals("demo") &&
                !PrefUtils.getprefPassword(getBaseContext()).equals("demo") &&
                !PrefUtils.getprefPassword(getBaseContext()).equals("123456")) {
            if (serverUninhibited == true) {
                if (forceSignUp == true) {
                    forceSignUp = false;
                    Intent intent2 = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                } else {
                    // Empties the trips table each time, just before FeedbackSummaryActivity is
                    // opened.
                    ContentResolver cr3 = getBaseContext().getContentResolver();
                    cr3.delete(HONKDBProvider.CONTENT_URI_MYTRIPS, null, null);
                    Intent i = new Intent(getApplicationContext(), FeedbackSummaryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        } else {
            alert(getString(R.string.str_please_sign_in_to_continue));
        }
    }

    /**
     * Empties the vicinity table, turns on the trip guide, and opens NearYouVicinityActivity in
     * rider or driver mode, storing the same mode as the start vicinity mode.
     */
    private void IdDriverClicked() {
        ContentResolver cr2 = getBaseContext().getContentResolver();
        cr2.delete(HONKDBProvider.CONTENT_URI_VICINITY_CLEAR, null, null);

        Intent i = new Intent(getApplicationContext(), NearYouVicinityActivity.class);
        PrefUtils.setPrefStartTripGuide(getBaseContext(), true);

        // Only the exact text "rider" picks rider mode. Any other value, including the single
        // space written at first install, falls to driver.
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
            i.putExtra(ACTIVITY_MODE, RIDER);
            PrefUtils.setPrefStartVicinityMode(getBaseContext(), RIDER);
        } else {
            i.putExtra(ACTIVITY_MODE, DRIVER);
            PrefUtils.setPrefStartVicinityMode(getBaseContext(), DRIVER);
        }

        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Treats the user as signed in exactly when the stored serial is 32 characters long; "" or
     * "demo" counts as signed out. It sets the button label, the stored sign-in literal that
     * CreateDrawerList and SignOutClicked read, and which drawer card (logon or logoff) is
     * visible.
     */
    private void FABtitle() {
        if (fabButton != null) {
            if (PrefUtils.getprefUserSerial(getBaseContext()).length() == 32) {
                fabButton.setText(R.string.str_my_trips);
                PrefUtils.setPrefSigninLiteral(getBaseContext(), getString(R.string.str_sign_out));

                mDrawerList.findViewById(R.id.card_drawer_logon).setVisibility(View.GONE);
                mDrawerList.findViewById(R.id.card_drawer_logoff).setVisibility(View.VISIBLE);
            } else {
                fabButton.setText(getString(R.string.str_sign_in));
                PrefUtils.setPrefSigninLiteral(getBaseContext(), getString(R.string.str_sign_in));

                mDrawerList.findViewById(R.id.card_drawer_logon).setVisibility(View.VISIBLE);
                mDrawerList.findViewById(R.id.card_drawer_logoff).setVisibility(View.GONE);
            }
        }
    }

    /*
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
                                            DRAWER
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
    */

    private void CreateDrawerList() {
        // Must run after setSupportActionBar, because the toggle is bound to the toolbar;
        // syncState then sets the drawer icon to match the drawer's current state.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        final LinearLayout mDrawerListParent = (LinearLayout) findViewById(R.id.include_drawview);
        mDrawerListParentSave = mDrawerListParent;
        LinearLayoutManager mLinearLayoutManagerPjb = new LinearLayoutManager(this);
        mLinearLayoutManagerPjb.setOrientation(LinearLayoutManager.VERTICAL);

        // Sets the first card state from the last stored literal; FABtitle later in onResume
        // corrects it from the serial.
        if (PrefUtils.getPrefSigninLiteral(getBaseContext()).equals(getString(R.string.str_sign_out))) {
            mDrawerList.findViewById(R.id.card_drawer_logon).setVisibility(View.GONE);
            mDrawerList.findViewById(R.id.card_drawer_logoff).setVisibility(View.VISIBLE);
        } else {
            mDrawerList.findViewById(R.id.card_drawer_logon).setVisibility(View.VISIBLE);
            mDrawerList.findViewById(R.id.card_drawer_logoff).setVisibility(View.GONE);
        }
        // The home card is hidden; if reached, its item only closes the drawer.
        mDrawerList.findViewById(R.id.card_drawer_home).setVisibility(View.GONE);
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                mDrawerLayout.closeDrawer(mDrawerListParent);
            }
        });

        mDrawerList.findViewById(R.id.card_drawer_exit).setVisibility(View.VISIBLE);
        // Exit starts the launcher's home screen and finishes this activity. Without a pending
        // forceSignUp it also sets init to N, so the next StartOptions clears stored data, and
        // calls callFacebookLogout.
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                ExitToMainScreen();
                finish();

                if (forceSignUp == true) {
                    forceSignUp = false;
                    Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                } else {
                    PrefUtils.setPrefInit(getBaseContext(), N);
                    callFacebookLogout(getBaseContext());
                    finish();
                }
            }
        });

        // Settings follows the usual drawer pattern: nothing while serverUninhibited is false,
        // password sign-up once if forceSignUp is set, and SettingsActivity otherwise.
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                if (serverUninhibited == true) {
                    if (forceSignUp == true) {
                        forceSignUp = false;
                        Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    } else {
                        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
            }
        });

        // The mail item checks only serverUninhibited, not forceSignUp, before opening
        // ContactDorteRelActivity.
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                if (serverUninhibited == true) {
                    Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            }
        });

        // The sign-in item opens LoginActivity unless a pending forceSignUp sends the tap to
        // password sign-up.
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                if (serverUninhibited == true) {
                    if (forceSignUp == true) {
                        forceSignUp = false;
                        Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    } else {
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
            }
        });

        // The sign-out item defers to SignOutClicked, which decides from the stored literal
        // whether to confirm or to open the login screen.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                if (serverUninhibited == true) {
                    if (forceSignUp == true) {
                        forceSignUp = false;
                        Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    } else {
                        SignOutClicked();
                    }
                }
            }
        });

        // Opens ConversationsActivity carrying web_url under the URL_WEBVIEW key.
        mDrawerList.findViewById(R.id.drawer_test).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                if (serverUninhibited == true) {
                    if (forceSignUp == true) {
                        forceSignUp = false;
                        Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    } else {
                        Intent i = new Intent(getApplicationContext(), ConversationsActivity.class);
                        i.putExtra(URL_WEBVIEW, web_url);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
            }
        });

        // The flags clear the whole task, so this activity is removed from the back stack and Back
        // in MapActivity does not return here.
        mDrawerList.findViewById(R.id.drawer_http).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                if (serverUninhibited == true) {
                    if (forceSignUp == true) {
                        forceSignUp = false;
                        Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    } else {
                        Intent i = new Intent(getApplicationContext(), MapActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
            }
        });
    }

    private void SignOutClicked() {
        // Only when FABtitle() stored the sign-out literal (a signed-in user) does this ask for
        // confirmation; the data is cleared when it is given. Otherwise it opens the login screen.
        if (PrefUtils.getPrefSigninLiteral(getBaseContext()).equals(getString(R.string.str_sign_out))) {
            textSignOutDialog(" ", getString(R.string.str_are_you_sure_you_wish_to_sign_out_));
        } else {
            // The four-character "demo" serial keeps FABtitle showing Sign In. A "demo" session
            // also makes onResume skip its spinner and home-verification request.
            PrefUtils.setPrefUserSerial(getBaseContext(), "demo");
            PrefUtils.setPrefSessionID(getBaseContext(), "demo");
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    /**
     * Empties the data tables and resets the listed preferences first, then lets ClearPreferences
     * clear the user preferences. The sign-out dialog and the session-invalid reply both use this.
     */
    private void setLogOut() {
        clearMostSettingAndData();
        ClearPreferences clearpref = new ClearPreferences();
        clearpref.clearUserPreferences(getBaseContext());
    }

    /*
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
                                            OPTIONS
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
    */

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        // The floating button's label shows either Sign In or My Trips. A pending forceSignUp
        // clears the serial and stored data before opening sign-up; otherwise MyTripsClicked picks
        // login, trips or a toast from that same label.
        public void onClick(View v) {
            EspressoButtonClicked(v);
            if (serverUninhibited == true) {
                if (forceSignUp == true) {
                    forceSignUp = false;
                    PrefUtils.setPrefUserSerial(getBaseContext(), "");
                    clearMostSettingAndData();
                    Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                } else {
                    MyTripsClicked();
                }
            }
        }
    };

    /*
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
                                            STARTING OPTIONS
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
    */

    private void StartOptions() {

        // Any init value other than Y clears stored data and then stores Y, so later resumes skip
        // the clear. For example, after a back press stores N, the next StartOptions clears once.
        if (PrefUtils.getPrefInit(getBaseContext()).equals(Y) == false) {
            clearMostSettingAndData();
        }

        if (PrefUtils.getPrefInit(getBaseContext()).equals(Y) == false)
            PrefUtils.setPrefInit(getBaseContext(), Y);

        // Only the exact value "No" marks the password as not needed; any other value, including
        // an empty one, marks it needed. First install writes "No", so it overrides the true that
        // FirstTimeInstalled stores.
        if (PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals(NO))
            PrefUtils.setPrefPasswordNeeded(getBaseContext(), false);
        else
            PrefUtils.setPrefPasswordNeeded(getBaseContext(), true);
    }

    /*
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
                                            OPTIONS
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
    */

    private void checkGooglePlayServices() {
        // Records Play services availability in a preference. When they are missing, the dialog is
        // shown at most once across launches because of the NoGPshown preference, and
        // str_no_google_play becomes DONE so this instance does not check again.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status == ConnectionResult.SUCCESS)
            PrefUtils.setPrefNoGoogleplay(getBaseContext(), false);
        else {
            PrefUtils.setPrefNoGoogleplay(getBaseContext(), true);
            if (str_no_google_play.equals(DONE) == false) {
                if (PrefUtils.getPrefNoGPshown(getBaseContext()) == false) {
                    PrefUtils.setPrefNoGPshown(getBaseContext(), true);
                    textDialogGooglePlay(getString(R.string.str_google_play_services_not_installed), getString(R.string.str_gps_not_installed_otto_requires));
                }
                str_no_google_play = DONE;
            }
        }
    }

    /**
     * Deletes the trips, partner, recipient, SMS and account tables through crd and resets
     * counters, the level, terms, privacy, image-changed flags and the requirement flags. crd must
     * already be set by onCreate.
     */
    private void clearMostSettingAndData() {
        crd.delete(HONKDBProvider.CONTENT_URI_MYTRIPS_CLEAR, null, null);
        crd.delete(HONKDBProvider.CONTENT_URI_PARTNER_CLEAR, null, null);
        crd.delete(HONKDBProvider.CONTENT_URI_RECIPIENT_CLEAR, null, null);
        crd.delete(HONKDBProvider.CONTENT_URI_SMS_CLEAR, null, null);
        crd.delete(HONKDBProvider.CONTENT_URI_ACCOUNT_CLEAR, null, null);
        PrefUtils.setPrefFailedLoginCtr(getBaseContext(), "0");
        PrefUtils.setPrefLevel(getBaseContext(), " ");
        // The default mode comes from a resource, and the map-or-list choice is then copied from
        // that default.
        PrefUtils.setPrefDefaultMode(getBaseContext(), getResources().getString(R.string.debug_list_or_map_default));
        PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
        PrefUtils.setPrefTOS(getBaseContext(), "");
        PrefUtils.setPrefPrivacy(getBaseContext(), "");
        PrefUtils.setPrefUserImageChanged(getBaseContext(), false);
        PrefUtils.setPrefCarImageChanged(getBaseContext(), false);
        PrefUtils.setPrefIsHow2Use(getBaseContext(), true);
        // Also deletes the whole SMS table through the application context's resolver, in addition
        // to the SMS_CLEAR delete above.
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        cr2.delete(HONKDBProvider.CONTENT_URI_SMS, null, null);
        PrefUtils.setPrefDestFlasher(getBaseContext(), "");
        PrefUtils.setPrefUnviewedCountTotal(getBaseContext(), 0);
        PrefUtils.setPrefIdrequired(getBaseContext(), false);
        PrefUtils.setPrefSelfieRequired(getBaseContext(), false);
        PrefUtils.setPrefOptionalRequired(getBaseContext(), false);
    }

    /*
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
                                            OnRESUME
    *****************************************************************************************
    *****************************************************************************************
    *****************************************************************************************
    */

    @Override
    protected void onResume() {
        // onResume does its steps in this order: permission chain, stop polling, EventBus
        // registration, location start, server requests, network and GPS dialogs, verification,
        // option init, drawer close and label.
        super.onResume();
        // Posts a log event whose name is "photo" followed by the class name.
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }

        // Starts the permission chain: camera, then reading storage, then writing storage.
        // Location is checked on the next line as well, so its request can be made both there and
        // from the chain.
        permissionCameraPreview(mLayout);
        permissionAccessFineLocation();
        // While this screen is in front, the vicinity polling flags are cleared and
        // PollingVicinityService is stopped.
        PrefUtils.setPrefPollingActive(getBaseContext(), false);
        PrefUtils.setPrefPollingVicinity(getBaseContext(), false);
        Intent i = new Intent(this, PollingVicinityService.class);
        stopService(i);

        try {
            // Registers before any request below is sent, so their replies reach the handlers.
            // registerSticky also delivers the latest sticky event of each handled type at once.
            // An exception here, such as one from registering twice, is only printed.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception ee) {
            try {
                ee.printStackTrace();
            } catch (Exception eee) {
                eee.printStackTrace();
            }
        }

        // Connects the location client, or requests updates at once if it is already connected.
        startLocationUpdates();

        PrefUtils.setPrefFlasherHintShown(getBaseContext(), false);

        if (Honto() == false)
            PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);
        PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);

        // Asks for the server message on every resume. Its reply can change serverUninhibited and
        // so whether taps act.
        requestApiServerMessageResponse();

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        String mTitle = getString(R.string.str_otto);

        // With no network, MissingServices shows the no-internet dialog, whose OK closes this
        // screen, plus any Google Play or GPS notice.
        if (isNetworkAvailable() == false)
            MissingServices();

        if (isNetworkAvailable() == true) {
            // Define Location Manager
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            // With a network but the GPS provider off, records that GPS is missing and offers the
            // location settings; this dialog shows at most twice per instance.
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (enabled == false) {
                PrefUtils.setPrefNoGPS(getBaseContext(), true);
                textDialogGPSSettings(getString(R.string.str_gps_services), getString(R.string.str_do_you_want_to_change_your_gps_settings));
            } else
                PrefUtils.setPrefNoGPS(getBaseContext(), false);
        }

        // The spinner and verification request are skipped while the Google Play dialog is up or
        // when the session is "demo". A first-install session of "" is not "demo", so it still
        // sends the request.
        if ((GPdialogShowing == false) && (PrefUtils.getprefSessionID(getBaseContext()).equals("demo") == false)) {
            progress = new ProgressDialog(this);
            progress.setMessage(progressTitle);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // show() can throw when the window cannot be attached; that only skips the spinner,
            // and the request is still sent.
            try {
                progress.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestApiHomeVerificationResponse();
        }

        // Kotobaba may make the sign-in and messages cards visible; FABtitle at the end of
        // onResume then sets the sign-in card again from the serial.
        Kotobaba();
        // ------------- Set Options -------------
        StartOptions();
        // Closes the drawer in case it was left open before the activity was paused.
        mDrawerLayout.closeDrawer(mDrawerListParentSave);

        // ----------------------------------------------------------------------------
        // -- Request session update
        // ----------------------------------------------------------------------------
        requestApiSessionUpdateResponse();

        // ----------------------------------------------------------------------------
        // -- Request feedback lock state
        // ---------------------------------------------------------------------------
        requestApiGetFeedbackLockResponse();

        // Runs last so the label and drawer cards match the serial left after StartOptions. Later
        // sign-ins update it again through LoggedInResponseEvent.
        FABtitle();

    }

    /*
**************************************************
**************************************************
Home Verification -  apiGetPartnerLogoQueryResponse
**************************************************
**************************************************
*/
    private void requestApiGetPartnerLogoQuerResponse() {
        // Sends the stored session id; the reply arrives as ApiGetPartnerLogoQueryResponseDone.
        String aSessionID = PrefUtils.getprefSessionID(getBaseContext());
        ApiGetPartnerLogoQueryResponse aPartnerLogoQuery = new ApiGetPartnerLogoQueryResponse();

        aPartnerLogoQuery.apiGetPartnerLogoQueryResponse(aSessionID);
    }

    public void onEventMainThread(ApiGetPartnerLogoQueryResponseDone event) {

        // Shows the raw result as a toast only while Honto()'s file exists.
        if (Honto() == true)
            alert("Logo result: " + event.message);

        // The logo is loaded only when the URL has the scheme and host of the app's server (the
        // http_getpartnerlogo setting) and contains "logo". Otherwise ib_otto keeps its current
        // image.
        Uri server = Uri.parse(getString(R.string.http_getpartnerlogo));
        if ((event.message.contains(server.getScheme() + ":")) &&
                (event.message.contains(server.getHost())) &&
                (event.message.contains("logo"))) {

            StringBuilder sb = new StringBuilder();
            sb.append(event.message);
            String myStr = sb.toString().replace(" ", "%20");

            // Picasso loads the URL in the background into the centre button, showing the merge
            // drawable until the image arrives.
            Picasso.with(getBaseContext())
                    .load(event.message)
                    .placeholder(R.drawable.merge)
                    .into(ib_otto);
        }
    }

    /*
    **************************************************
    **************************************************
    Home Verification -  apiHomeVerificationResponse
    **************************************************
    **************************************************
    */

    private void requestApiHomeVerificationResponse() {

        // Once the preference records full verification, no server call is made: the ID, photo and
        // selfie flags are cleared, the user query is sent, and the spinner is dismissed here
        // because no reply will do it.
        if (PrefUtils.getPrefVerFull(getBaseContext()) == false) {
            String aSessionID = PrefUtils.getprefSessionID(getBaseContext());
            ApiHomeVerificationResponse aHomeVerification = new ApiHomeVerificationResponse();

            aHomeVerification.apiHomeVerificationResponse(aSessionID);
        } else {
            PrefUtils.setPrefIdrequired(getBaseContext(), false);
            PrefUtils.setPrefJustDLphoto(getBaseContext(), false);
            PrefUtils.setPrefSelfieRequired(getBaseContext(), false);
            requestApiUserQueryResponse();
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

        }
    }

    /**
     * Handles the verification reply. First it uses raw substring tests for session, full and
     * provisional state. Then it parses the reply into the model, and HomeVerification() picks a
     * single action from the verification code. It always ends by sending the user query.
     */
    public void onEventMainThread(ApiHomeVerificationResponseDone event) {

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        // Later resumes show the syncing text on the spinner.
        progressTitle = getString(R.string.str_syncing);

        if (event.message.contains(SESSION_VALID_1)) {
            if (event.message.contains(VERIFICATION_VER_FULL)) {
                PrefUtils.setPrefVerFull(getBaseContext(), true);
            } else if (event.message.contains(VERIFICATION_VER_PROVISIONAL)) {
                PrefUtils.setPrefVerFull(getBaseContext(), false);
                PrefUtils.setPrefIdrequired(getBaseContext(), false);
                PrefUtils.setPrefJustDLphoto(getBaseContext(), false);
                PrefUtils.setPrefSelfieRequired(getBaseContext(), false);
            }
            // The partner logo is only asked for when the session is valid.
            requestApiGetPartnerLogoQuerResponse();
        } else {
            // An invalid session clears the stored serial, so the next FABtitle call shows Sign
            // In.
            PrefUtils.setPrefUserSerial(getBaseContext(), "");
        }
        // Must run before HomeVerification(), which reads the model this parse produces.
        ParseHomeVerificationResult(event.message);

        // HomeVerification() and the else branch below both read homeverificationDatumModel. Until
        // a parse passes the quote and colon count, it is the empty model made in onCreate.
        if (HomeVerification() == true) {
            // Only the first matching code acts. For example, ver_missing_selfie_idrequired sets
            // both the ID and selfie flags, while ver_missing_selfie sets only the selfie flag.
            if (verification.equals(VER_MISSING_SELFIE_IDREQUIRED)) {
                PrefUtils.setPrefIdrequired(getBaseContext(), true);
                PrefUtils.setPrefSelfieRequired(getBaseContext(), true);
            } else if (verification.equals(VER_MISSING_SELFIE)) {
                PrefUtils.setPrefSelfieRequired(getBaseContext(), true);
            } else if (verification.equals(VER_MISSING_REQUIRED_ID)) {
                PrefUtils.setPrefIdrequired(getBaseContext(), true);
            } else if (verification.equals(VER_MISSING_OPTIONAL_ID)) {
                PrefUtils.setPrefOptionalRequired(getBaseContext(), true);
            } else if (verification.equals(VER_MISSING_BASIC)) {
                // Set Password Needed
                PrefUtils.setPrefPasswordNeeded(getBaseContext(), true);
                forceSignUp = false;
                // On the first missing-basic reply this is true || anything, so the dialog shows
                // and the flag is cleared. Later replies show it again only while
                // verMissingBasicShown is still false.
                if (isNotFirstHomeVerification || (verMissingBasicShown == false)) {
                    isNotFirstHomeVerification = false;
                    textVerMissingBasicDialog(getString(R.string.str_basic_information_missing), getString(R.string.str_please_complete_missing_information));
                }
            } else if (message.equals("Verification incomplete") && verification.equals(VER_MISSING_EMAIL_PHONE)) {
                PrefUtils.setPrefPasswordNeeded(getBaseContext(), false);
                PrefUtils.setPrefVerificationRequest(getBaseContext(), MAIL1);
                textDialogOKverifyMail(getString(R.string.str_you_have_not_completed_the_email_verification_));
            } else if (verification.equals(VER_ERROR)) {
                textVerErrorDialog(getString(R.string.str_verification_error), getString(R.string.str_please_contact_otto));
            } else if (event.message.contains(VERIFICATION_INCOMPLETE) && event.message.contains(VER_MISSING_EMAIL_PHONE)) {
                PrefUtils.setPrefPasswordNeeded(getBaseContext(), false);
                textDialogOKverifyMail(getString(R.string.str_you_have_not_completed_the_email_verification_));
            }
        } else {
            // Reached when the session is not "1". After a successful parse getSessionValid() is
            // never null; if no parse has ever succeeded it is null, which is not "0".
            if ("0".equals(homeverificationDatumModel.getSessionValid())) {
                PrefUtils.setPrefPasswordNeeded(getBaseContext(), true);
            }
        }

        if (message != null) {
        }

        // ----------------------------------
        // User Query
        // ----------------------------------
        requestApiUserQueryResponse();
    }

    /**
     * Returns true only when the model's session value equals "1". As a side effect it copies the
     * model's message and verification into the fields that the handler's branches compare.
     */
    private Boolean HomeVerification() {
        Boolean b = false;
        if (homeverificationDatumModel.getSessionValid() != null) {
            if (homeverificationDatumModel.getSessionValid().equals("1")) {
                message = homeverificationDatumModel.getMessage();
                verification = homeverificationDatumModel.getVerification();
                b = true;
            }
        }
        return b;
    }

    /**
     * A finished sign-in refreshes the button label and drawer cards from the new serial.
     */
    public void onEventMainThread(LoggedInResponseEvent event) {
        FABtitle();
    }

    public void onEventMainThread(LoggingInResponseEvent event) {
    }

    /*
    **************************************************
    **************************************************
    Feedback lock
    **************************************************
    **************************************************
    */
    private void requestApiGetFeedbackLockResponse() {
        // Sends the stored session id; the reply arrives as ApiGetFeedbackLockResponseDone.
        String aSessionID = PrefUtils.getprefSessionID(getBaseContext());
        ApiGetFeedbackLockResponse aGetFeedbackLockResponse = new ApiGetFeedbackLockResponse();

        aGetFeedbackLockResponse.apiGetFeedbackLockResponse(aSessionID);
    }

    /**
     * Any "y" or "Y" anywhere in the reply opens FeedbackActivity in feedback-lock mode. For
     * example, "Y" opens it, "N" does not, and so does any longer text that contains either
     * letter.
     */
    public void onEventMainThread(ApiGetFeedbackLockResponseDone event) {
        if ((event.message.contains("y")) || (event.message.contains("Y"))) {
            Intent i = new Intent(getApplicationContext(), FeedbackActivity.class);
            i.putExtra(ACTIVITY_MODE, FEEDBACKLOCK);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);

        }
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause. Events posted while paused reach these handlers only
        // if they were posted sticky, when the next onResume calls registerSticky.
        EventBus.getDefault().unregister(this);

        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

        // Removes location updates so none arrive while the screen is paused.
        stopLocationUpdates();
    }


    /*
    **************************************************
    **************************************************
    Session update -- apiSessionUpdateResponse
    **************************************************
    **************************************************
    */

    private void requestApiSessionUpdateResponse() {
        // Sends the stored session id; the reply arrives as ApiSessionUpdateResponseDone.
        String aSessionID = PrefUtils.getprefSessionID(getBaseContext());
        ApiSessionUpdateResponse aSessionUpdate = new ApiSessionUpdateResponse();

        aSessionUpdate.apiSessionUpdateResponse(aSessionID);
    }

    /**
     * A reply containing "done" comes with a sticky SessionUpdateDatumModel, which this handler
     * removes and reads. A reply containing "noentries" opens AccountInfoActivity. Any other reply
     * is toasted first and then opens the same screen.
     */
    public void onEventMainThread(ApiSessionUpdateResponseDone event) {
        Log.d(getClass().getSimpleName(), "---- ApiSessionUpdateResponseDone");
        if (event.message.contains("done")) {
            // removeStickyEvent both returns the posted model and removes it, so a later
            // registerSticky does not deliver it again.
            SessionUpdateDatumModel sessionupdateDatumModel = EventBus.getDefault().removeStickyEvent(SessionUpdateDatumModel.class);
            // Only the exact value "1" sets the go-now block; nothing in this class sets it back
            // to false.
            if (sessionupdateDatumModel.getGo_now_block() != null) {
                if (sessionupdateDatumModel.getGo_now_block().length() > 0) {
                    if (sessionupdateDatumModel.getGo_now_block().equals("1")) {
                        PrefUtils.setPrefGoNowBlock(getBaseContext(), true);
                    }
                }
            }
            // The server-message request and the logout are alternatives. A pending server message
            // ("1") takes priority, and the invalid-session check ("0") runs only when there is
            // none.
            if (sessionupdateDatumModel.getServerMessage() != null &&
                    sessionupdateDatumModel.getServerMessage().length() > 0 &&
                    sessionupdateDatumModel.getServerMessage().equals("1")) {
                requestApiServerMessageResponse();
            } else if (sessionupdateDatumModel.getSessionidValid() != null &&
                    sessionupdateDatumModel.getSessionidValid().length() > 0 &&
                    sessionupdateDatumModel.getSessionidValid().equals("0")) {
                // Clears data and preferences and then shows Sign In on the floating button
                // without waiting for FABtitle.
                setLogOut();
                Button fabButtonText = (Button) findViewById(R.id.fab_button);
                fabButtonText.setText(getString(R.string.str_sign_in));
            }
        } else if (event.message.contains("noentries")) {
            // A "noentries" reply opens AccountInfoActivity with no toast.
            PositiveHomeVerificationAction();
        } else {
            alert(event.message);
            PositiveHomeVerificationAction();
        }
    }

    /**
     * Opens AccountInfoActivity without an ACTIVITY_MODE extra, unlike the sign-up paths, which
     * pass SIGNUP.
     */
    private void PositiveHomeVerificationAction() {
        Intent i = new Intent(getApplicationContext(), AccountInfoActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_next1, R.anim.close_main);
    }

    /*
    **************************************************
    **************************************************
    GetRiderHistory Service -- apiGetRiderHistoryResponse
    **************************************************
    **************************************************
    */

    @SuppressWarnings("unused")
    private void requestApiGetRiderHistoryQueryResponse() {
        String aSessionID = PrefUtils.getprefSessionID(getBaseContext());
        ApiGetRiderHistoryQueryResponse aGetRiderHistory = new ApiGetRiderHistoryQueryResponse();

        // Sends the session id with an empty second argument; the matching reply handler does
        // nothing.
        aGetRiderHistory.apiGetRiderHistoryResponse(aSessionID, "");
    }

    public void onEventMainThread(ApiGetRiderHistoryQueryRespDone event) {
        // ----- do not do anything.
    }

    /*
    **************************************************
    **************************************************
    User
    **************************************************
    **************************************************
    */

    private void requestApiUserQueryResponse() {
        String aSessionID = PrefUtils.getprefSessionID(getBaseContext());
        ApiUserQueryResponse_GetUserInfo aUser = new ApiUserQueryResponse_GetUserInfo();
        // Sends the session id with an empty second argument; ApiUserQueryRespDone_GetUserInfo is
        // received here but not acted on.
        aUser.apiUserResponse(aSessionID, "");
    }

    public void onEventMainThread(ApiUserQueryRespDone_GetUserInfo event) {
    }

    /*
    **************************************************
    **************************************************
    All Volley Return Events
    **************************************************
    **************************************************
    */

    public void onEventMainThread(VolleyReturnEvent event2) {
        // Every Volley return dismisses the spinner first, so a failed request does not leave it
        // spinning.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // Replies containing "[]", such as an empty JSON array, are not toasted; any other text is
        // shown as a long toast.
        if (event2.message.contains("[]") == false)
            alert(event2.message);

        // A message containing the internet-unavailable text also opens the no-internet dialog,
        // whose OK closes this screen.
        if (event2.message.contains(getString(R.string.str_internet_connecton_unavailable)) == true) {
            MainActivity.this.textDialogNoInternet(getString(R.string.str_internet_connection), event2.message);
            return;
        }
    }

    /*
    **************************************************
    **************************************************
    ServerMessage  --  apiServerMessageResponse
    **************************************************
    **************************************************
    */
    private void requestApiServerMessageResponse() {
        String aSessionID = PrefUtils.getprefSessionID(getBaseContext());
        ApiServerMessageResponse aServerMessage = new ApiServerMessageResponse();

        // Sends the stored session id; the reply arrives as ApiServerMessageResponseDone.
        aServerMessage.apiServerMessageResponse(aSessionID);
    }

    public void onEventMainThread(ApiServerMessageResponseDone event) {
        // A "done" reply comes with a sticky ServerMessageDatumModel, which this handler removes.
        // Its click-through value sets serverUninhibited, and its text and image fill the message
        // dialog. "noentries" is silent; anything else gets a no-response toast.
        if (event.message.contains("done")) {
            ServerMessageDatumModel servermessageDatumModel = EventBus.getDefault().removeStickyEvent(ServerMessageDatumModel.class);
            // The click-through value must be applied before the dialog opens; it decides whether
            // later taps act.
            checkClickthru(servermessageDatumModel.getClickthru());
            textDialog(getString(R.string.str_otto_website_server_message), servermessageDatumModel.getText(), servermessageDatumModel.getImage());

        } else if (event.message.contains(NOENTRIES) == false) {
            alert(getString(R.string.str_no_response_from_server_please_try_));
        }
    }

    /**
     * Leaves serverUninhibited as it was when the value is null; only a non-null value changes it.
     */
    private void checkClickthru(String clickThru) {
        if (clickThru != null) {
            if (clickThru.equals("1")) {
                this.serverUninhibited = true;
            } else {
                this.serverUninhibited = false;
            }
        }
    }

    private void ParseHomeVerificationResult(String _result) {

        // Counts characters first so that short or non-JSON replies skip Gson entirely.
        Map<Character, Integer> counts = getCharFreq(_result);
        Integer iQuotes = counts.get('"');
        Integer iColon = counts.get(':');
        // Parsing needs more than three double quotes and at least one colon. For example, {"a":1}
        // has two quotes and is skipped, while {"a":"b"} has four quotes and one colon and is
        // parsed. A skipped reply leaves the previous model in place.
        if (iQuotes == null ||
                iColon == null ||
                iQuotes <= 3 ||
                iColon <= 0) {
        } else {
            Gson gson = new Gson();
            try {
                GsonBuilder builder = new GsonBuilder();
                // With this setting only fields marked @Expose in HomeVerificationDatumModel are
                // read from the reply; serializeNulls affects only output, not parsing.
                builder.excludeFieldsWithoutExposeAnnotation();
                builder.serializeNulls();
                gson = builder.create();
                homeverificationDatumModel = gson.fromJson(_result.toString(), HomeVerificationDatumModel.class);
            } catch (JsonParseException e) {
                // Malformed JSON that passes the character-count test is treated like a skipped
                // message and leaves homeverificationDatumModel as it was.
                return;
            }
            // The session value comes from the raw substring test rather than the parsed field:
            // "1" when the exact SESSION_VALID_1 text appears, and "0" otherwise.
            if (_result.toString().contains(SESSION_VALID_1)) {
                homeverificationDatumModel.setSessionValid("1");
            } else {
                homeverificationDatumModel.setSessionValid("0");
            }
        }
    }

    /**
     * Counts each character of s; null gives an empty map, whose get returns null. For example,
     * "a\"b\"" gives a:1, b:1 and the double quote:2.
     */
    static public Map<Character, Integer> getCharFreq(String s) {
        Map<Character, Integer> charFreq = new HashMap<Character, Integer>();
        if (s != null) {
            for (final char c : s.toCharArray()) {
                Integer count = charFreq.get(c);
                charFreq.put(c, count == null ? 1 : count + 1);
            }
        }
        return charFreq;
    }

    //------------------------------------------------//
    //------------ Comprehensive alert    ------------//
    //------------------------------------------------//
    // ----------- 01 - textDialogRegistration
    // ----------- 02 - textDialog
    // ----------- 03 - textDialogOK
    // ----------- 03.1 - textDialogOKverifyMail
    // ----------- 04 - textDialogGooglePlay
    // ----------- 05 - textVerErrorDialog
    // ----------- 06 - textDialogNoInternet
    // ----------- 07 - textDialogGPSSettings
    //------------------------------------------------//


    public void alert(String toastmsg) {
        // Logs the toast text for Espresso and shows a long toast through the application context,
        // so it works from any handler here.
        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    // ----------- 01 - textDialogRegistration -----------
    private void textDialogRegistration(final String title, String dialogtext) {
        // The title decides what Yes does. For the registration-incomplete title, the stored
        // counter picks the screen: 2 password, 3 terms, 4 privacy, 5 account info in signup mode,
        // 6 verification with startsms, and 7 Facebook sign-up. Other values, such as "0" from
        // first install, open nothing.
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(YES,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                EspressoAlertDialogButtonClicked(YES);
                                dialog.cancel();
                                if (title.equals(UN_REGISTERED_DEMO_USER)) {
                                    Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                } else if (title.equals(getString(R.string.str_sign_in_required))) {
                                } else if (title.equals(getString(R.string.str_your_registration_is_incomplete))) {
                                    // parseInt throws NumberFormatException if the stored counter
                                    // is not a whole number.
                                    Integer myRegistrationCtr = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
                                    if (myRegistrationCtr == 2) {
                                        Intent i = new Intent(getApplicationContext(), Signup01pwdActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    } else if (myRegistrationCtr == 3) {
                                        Intent i = new Intent(getApplicationContext(), Signup02termsActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    } else if (myRegistrationCtr == 4) {
                                        Intent i = new Intent(getApplicationContext(), Signup03privacyActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    } else if (myRegistrationCtr == 5) {
                                        Intent i = new Intent(getApplicationContext(), AccountInfoActivity.class);
                                        i.putExtra(ACTIVITY_MODE, SIGNUP);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    } else if (myRegistrationCtr == 6) {
                                        PrefUtils.setPrefVerificationRequest(getBaseContext(), STARTSMS);
                                        Intent i = new Intent(getApplicationContext(), VerificationActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    } else if (myRegistrationCtr == 7) {
                                        Intent i = new Intent(getApplicationContext(), SignupFacebookActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                    }
                                }
                            }
                        }
                )
                .setNegativeButton(NO1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(NO1);
                                dialog.cancel();
                            }
                        }
                );

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                // Resources.getDrawable on a colour resource returns a ColorDrawable, which then
                // paints the positive button's background.
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        // show it
        alertDialog.show();
    }

    // ----------- 02 - textDialog -----------
    private void textDialog(String title, String dialogtext, String imageurl) {
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_sysmsg_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        ImageView iv_image = (ImageView) promptsView.findViewById(R.id.iv_image);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        // Only a URL longer than ten characters is loaded. For example, null or "" shows the
        // photo-missing image directly, and a failed load shows the same image.
        if (imageurl != null && imageurl.length() > 10) {
            Picasso.with(getBaseContext())
                    .load(imageurl)
                    .placeholder(R.drawable.photo_loading)
                    .error(R.drawable.photo_missing)
                    .into(iv_image);
        } else {
            Picasso.with(getBaseContext())
                    .load(R.drawable.photo_missing)
                    .placeholder(R.drawable.photo_loading)
                    .error(R.drawable.photo_missing)
                    .into(iv_image);
        }

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK4,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK4);
                                dialog.cancel();
                            }
                        })
        ;

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();
    }

    // ----------- 03 - textDialogOK -----------
    private void textDialogOKonly(String title, String dialogtext) {

        // Shown at most twice per activity instance, as described at dialogOKOnlyCtr; the text
        // field in this layout is hidden.
        if (dialogOKOnlyCtr <= 1) {
            ++dialogOKOnlyCtr;
            View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_sysmsgtext_dialog, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);

            EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            userInput.setVisibility(View.INVISIBLE);
            TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
            TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
            tv_custom_dialog_title.setText(title);
            tv_text_dialog.setText(dialogtext);

            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton(OK5,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    EspressoAlertDialogButtonClicked(OK5);
                                    dialog.cancel();
                                }
                            })
            ;

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button negativeButton = ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEGATIVE);
                    Button positiveButton = ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_POSITIVE);
                    Button neutralButton = ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEUTRAL);

                    Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                    positiveButton.setBackground(positiveButtonDrawable);

                }
            });
            alertDialog.show();
        }
    }

    // ----------- 03.1 - textDialogOKverifyMail -----------
    private void textDialogOKverifyMail(String dialogtext) {
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_sysmsg_dialog, null);
        // The inflated view gets a transparent background before it is put in the dialog.
        promptsView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        // The title is always VERIFICATION_INCOMPLETE, whatever the caller passes. OK sets the
        // verification request to mail and opens VerificationActivity.
        tv_custom_dialog_title.setText(VERIFICATION_INCOMPLETE);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK);

                                dialog.cancel();
                                Intent i = new Intent(getApplicationContext(), VerificationActivity.class);
                                PrefUtils.setPrefVerificationRequest(getBaseContext(), MAIL1);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
                            }
                        })
        ;

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();
    }

    // ----------- 04 - textDialogGooglePlay -----------
    private void textDialogGooglePlay(String title, String dialogtext) {
        // Sets the flag before showing anything, so onResume skips the verification request while
        // this dialog is up. The dialog cannot be cancelled, so one of its two buttons must clear
        // the flag again.
        this.GPdialogShowing = true;
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(YES1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(YES1);

                                // Yes clears the no-Google-Play preference, opens the store page
                                // and then sends the home-verification request that onResume
                                // skipped; No sends the same request without opening the store.
                                dialog.cancel();
                                PrefUtils.setPrefNoGoogleplay(getBaseContext(), false);
                                GPdialogShowing = false;
                                callMarketPlace();
                                requestApiHomeVerificationResponse();
                            }
                        }
                )
                .setNegativeButton(NO2,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(NO2);

                                GPdialogShowing = false;
                                dialog.cancel();
                                requestApiHomeVerificationResponse();
                            }
                        }
                )
        ;

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        // show it
        alertDialog.show();
    }

    // ----------- 05 - textVerMissingBasicDialog -----------
    private void textVerMissingBasicDialog(String title, String dialogtext) {
        // Sets the flag that stops further missing-basic dialogs once isNotFirstHomeVerification
        // is false. OK opens AccountInfoActivity in signup mode.
        verMissingBasicShown = true;
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_web_member, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK1);

                                // The screen is started before the dialog is cancelled; the intent
                                // does not depend on the dialog's state.
                                Intent i = new Intent(getApplicationContext(), AccountInfoActivity.class);
                                i.putExtra(ACTIVITY_MODE, SIGNUP);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                dialog.cancel();
                            }
                        })
        ;

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();
    }

    // ----------- 05 - textVerErrorDialog -----------
    private void textVerErrorDialog(String title, String dialogtext) {
        // Sets the same flag as the missing-basic dialog, so after this dialog a later
        // missing-basic reply does not show that dialog again. OK opens the contact screen in
        // ver_error mode.
        verMissingBasicShown = true;
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_sysmsg_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("  OK  ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked("  OK  ");

                                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                                i.putExtra(ACTIVITY_MODE, VER_ERROR);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                dialog.cancel();
                            }
                        })
        ;

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();
    }

    // ----------- 06 - textSignOutDialog -----------
    private void textSignOutDialog(String title, String dialogtext) {
        // Also sets verMissingBasicShown. Confirming signs out, and Never Mind only closes the
        // dialog.
        verMissingBasicShown = true;
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_sysmsg_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(R.string.str_sign_out_lower,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(getString(R.string.str_sign_out_lower));
                                // Clears data and user preferences first, then writes an empty
                                // serial, so the serial ends up empty whatever ClearPreferences
                                // left.
                                setLogOut();

                                PrefUtils.setPrefUserSerial(getBaseContext(), "");

                                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(R.string.str_never_mind,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked("Never Mind");
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();
    }

    public void callMarketPlace() {
        try {
            // Tries the store app's market: link first. If no app can handle it,
            // ActivityNotFoundException falls back to the web page. Request code 1 is not acted on
            // in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, // open google
                            // play
                            Uri.parse("market://details?id=com.google.android.gms")),
                    1);
        } catch (ActivityNotFoundException anfe) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")),
                    1);
        }
    }

    // ----------- 07 - textDialogNoInternet -----------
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
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK3,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK3);
                                dialog.cancel();
                                // OK both closes the dialog and finishes this activity.
                                finish();
                            }
                        })
        ;

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();
    }

    /**
     * Yes clears the no-Google-Play preference and opens the system location settings; No only
     * closes the dialog.
     */
    @SuppressWarnings("unused")
    private void textDialogGPSSettings1(String title, String dialogtext) {
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_sysmsg_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);


        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(YES2,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(YES2);
                                dialog.cancel();

                                PrefUtils.setPrefNoGoogleplay(getBaseContext(), false);

                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                overridePendingTransition(R.anim.open_next, R.anim.close_main);

                            }
                        })
                .setNegativeButton(NO3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EspressoAlertDialogButtonClicked(NO3);
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(
                        AlertDialog.BUTTON_NEUTRAL);

                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);

            }
        });
        alertDialog.show();
    }

    // ----------- 07 - textDialogGPSSettings -----------
    private void textDialogGPSSettings(String title, String dialogtext) {
        // Shown at most twice per activity instance, counted like dialogOKOnlyCtr. It is built
        // with the activity as context, and Settings opens the system location settings.
        if (dialogGPSsettingsCtr <= 1) {
            ++dialogGPSsettingsCtr;
            View promptsView = LayoutInflater.from(this).inflate(R.layout.alertdialog_sysmsgtext_dialog, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);

            EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
            userInput.setVisibility(View.INVISIBLE);
            TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
            TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
            tv_custom_dialog_title.setText(title);
            tv_text_dialog.setText(dialogtext);

            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton("Settings",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    EspressoAlertDialogButtonClicked("Settings");
                                    dialog.cancel();
                                    // Settings clears the no-Google-Play preference before opening
                                    // the location source settings screen.
                                    PrefUtils.setPrefNoGoogleplay(getBaseContext(), false);

                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.open_next, R.anim.close_main);

                                    // --- CANCEL ---
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(CANCEL,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    EspressoAlertDialogButtonClicked(CANCEL);
                                    dialog.cancel();
                                }
                            }
                    );

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button negativeButton = ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEGATIVE);
                    Button positiveButton = ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_POSITIVE);
                    Button neutralButton = ((AlertDialog) dialog).getButton(
                            AlertDialog.BUTTON_NEUTRAL);

                    Drawable negativeButtonDrawable = getResources().getDrawable(R.color.btn_background);
                    Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                    Drawable neutralButtonDrawable = getResources().getDrawable(R.color.btn_background);

                    negativeButton.setBackground(negativeButtonDrawable);
                    positiveButton.setBackground(positiveButtonDrawable);
                    neutralButton.setBackground(neutralButtonDrawable);

                }
            });
            // show it
            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Each EspressoBack call logs a back press and a one-second sleep, so the log records that
        // pair twice.
        EspressoBack();
        EspressoBack();

        // N makes the next StartOptions clear stored data again.
        PrefUtils.setPrefInit(getBaseContext(), N);

        overridePendingTransition(R.anim.open_main, R.anim.close_next);

        // finish() is called directly rather than the default back handling, after the exit
        // animation is set.
        finish();
    }

    private void Kotobaba() {
        // Builds the path from the app's files folder, "/Download/" and the str_bako resource, the
        // same path Honto() checks.
        String baseDir = getFilesDir().getAbsolutePath();
        String fileName = getString(R.string.str_bako);
        File file = new File(baseDir + DOWNLOAD + fileName);
        boolean exists = file.exists();
        if (exists) {
            PrefUtils.setPrefFirstUserPhoto(getBaseContext(), 8888);
            PrefUtils.setPrefFirstCarPhoto(getBaseContext(), 8888);

            // When the file exists, the sign-in and messages cards are made visible and both
            // first-photo preferences are set to 8888.
            card_drawer_logon.setVisibility(View.VISIBLE);
            drawer_pjb_messages_cardview.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns whether the file exists, writing the two first-photo preferences each time it does.
     * Every call touches the app's files folder.
     */
    private boolean Honto() {
        String baseDir = getFilesDir().getAbsolutePath();
        String fileName = getString(R.string.str_bako);
        File file = new File(baseDir + DOWNLOAD + fileName);
        boolean exists = file.exists();
        if (exists) {
            PrefUtils.setPrefFirstUserPhoto(getBaseContext(), 8888);
            PrefUtils.setPrefFirstCarPhoto(getBaseContext(), 8888);
            return true;
        } else {
            return false;
        }
    }

    public static void callFacebookLogout(Context context) {
    }

    /**
     * Uses the application context from VolleyApplication. No active network, or one that is not
     * connected, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) VolleyApplication
                .getMyContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts a VolleyReturnEvent carrying the internet-unavailable text, which the Volley return
     * handler here would toast; _purpose is not used.
     */
    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }

    /**
     * onResume calls this only without a network, so the first check there always shows the
     * no-internet dialog. Then the show mode is reset to its default and at most one notice
     * follows: Google Play missing, then inactive GPS, then GPS off.
     */
    private void MissingServices() {
        if (isNetworkAvailable() == false) {
            textDialogNoInternet(getString(R.string.str_no_internet_connection), getString(R.string.str_internet__try_otto));
        }

        PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));

        // Google Play Services not available
        if (PrefUtils.getPrefNoGooglePlay(getBaseContext())) {
            // The Google Play dialog is skipped once init is Y; either way the once-flag becomes
            // DONE.
            if (PrefUtils.getPrefInit(getBaseContext()).equals(Y) == false) {
                textDialogGooglePlay(getString(R.string.str_google_play_services_not_installed), getString(R.string.str_gps__without_it_otto));
            }
            str_no_google_play = DONE;
        } else if (PrefUtils.getPrefInactiveGPS(getBaseContext())) {
            // Both GPS notices use the OK-only dialog, so together they show at most twice per
            // activity instance.
            textDialogOKonly(getString(R.string.str_no_gps_services_are_active), getString(R.string.str_gps_global_positioning_servers_are_not_running_or_not_running_properlyl_));

        } else if (PrefUtils.getPrefNoGPS(getBaseContext())) {
            textDialogOKonly(getString(R.string.str_no_gps_services_are_active), getString(R.string.str_gps_global_positioning_servies_are_not_running_if_));
        }
    }

    /**
     * Writes a default for every listed preference. Text fields get " ", "" or N, the photos get
     * 8888, and the password is "demo". Init gets " " and registration gets "No", which
     * StartOptions then reads.
     */
    private void FirstTimeInstalled() {

        PrefUtils.setPrefJustDLphoto(this, false);
        PrefUtils.setPrefAccountGenerationid(this, N);
        PrefUtils.setPrefAccountImage(this, " ");
        PrefUtils.setPrefAcctFromDB(this, false);
        PrefUtils.setPrefAddressVerified(this, " ");
        PrefUtils.setPrefCarGenerationid(this, N);
        PrefUtils.setPrefCarImage(this, N);
        PrefUtils.setPrefCarImageChanged(this, false);
        PrefUtils.setPrefCarPhoto(this, "");
        PrefUtils.setPrefConversationSort(this, "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        // The install stamp has the form yyyyMMdd_HHmmss: eight date digits, an underscore, then
        // six time digits in the device's time zone.
        PrefUtils.setPrefDateFirstInstalled(this, currentDateandTime);
        PrefUtils.setPrefDCity(this, " ");
        PrefUtils.setPrefDepartureDate(this, " ");
        PrefUtils.setPrefDepartureHour(this, " ");
        PrefUtils.setPrefDepartureMinute(this, " ");
        PrefUtils.setPrefDestCity(this, " ");
        PrefUtils.setPrefDestination(this, " ");
        PrefUtils.setPrefDestState(this, " ");

        PrefUtils.setPrefDlat(this, " ");
        PrefUtils.setPrefDlon(this, " ");
        PrefUtils.setPrefEditAddress1(this, " ");
        PrefUtils.setPrefEditAddress2(this, " ");
        PrefUtils.setPrefEditCity(this, " ");
        PrefUtils.setPrefEditsHappened(this, " ");
        PrefUtils.setPrefEditState(this, " ");
        PrefUtils.setPrefEditUseCurrentGeo(this, false);

        PrefUtils.setPrefFacebookID(this, N);
        PrefUtils.setPrefFacebookSessionActive(this, N);
        PrefUtils.setPrefFacebookURL(this, N);
        PrefUtils.setPrefFirstCarPhoto(this, 8888);
        PrefUtils.setPrefFirstnameHold(this, "");
        PrefUtils.setPrefFirstUserPhoto(this, 8888);
        PrefUtils.setPrefGeneralinfoTitle(this, " ");

        PrefUtils.setPrefGoogleMapsize(this, " ");
        PrefUtils.setPrefInactiveGPS(this, false);

        PrefUtils.setPrefInit(this, " ");
        PrefUtils.setPrefIntroductionHold(this, "");
        PrefUtils.setPrefIsHow2Use(this, false);
        PrefUtils.setPrefLastActivity(this, "");
        PrefUtils.setPrefLastAuthSessionid(this, N);
        PrefUtils.setPrefLastLat(this, "40.7142700");
        PrefUtils.setPrefLastLon(this, "-74.0059");
        PrefUtils.setPrefLastnameHold(this, "");
        PrefUtils.setPrefLevel(this, " ");
        PrefUtils.setPrefLoggedIn(this, false);
        PrefUtils.setPrefNoGoogleplay(this, false);
        PrefUtils.setPrefNoGPS(this, false);
        PrefUtils.setPrefNotifications(this, false);

        PrefUtils.setPrefOlat(this, " ");
        PrefUtils.setPrefOldGeneralinfoTitle(this, " ");
        PrefUtils.setPrefOlon(this, " ");
        PrefUtils.setPrefOrigin(this, " ");
        PrefUtils.setPrefOriginCity(this, " ");
        PrefUtils.setPrefOriginState(this, " ");
        PrefUtils.setPrefOriginStatePOS(this, 0);

        PrefUtils.setPrefPassword(this, "demo");
        PrefUtils.setPrefPasswordNeeded(this, true);

        PrefUtils.setPrefPhone(this, " ");
        PrefUtils.setPrefPhoneHold(this, "");
        PrefUtils.setPrefPrivacy(this, " ");
        PrefUtils.setPrefProfilePhotoPath(this, "");
        PrefUtils.setPrefRecurringValue(this, " ");

        PrefUtils.setPrefRegistrationComplete(this, NO);
        PrefUtils.setPrefRegistrationCtr(this, "0");
        PrefUtils.setPrefRequestor(this, " ");

        PrefUtils.setPrefSearchCity(this, "");
        PrefUtils.setPrefSearchState(this, "");
        PrefUtils.setPrefSearchStatePOS(this, 0);

        PrefUtils.setPrefSendFrom(this, "");
        PrefUtils.setPrefSessionID(this, "");
        // The default mode is set to map first, and the map-or-list choice is then copied from it.
        PrefUtils.setPrefDefaultMode(getBaseContext(), MAP);
        PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));

        PrefUtils.setPrefSMSlastWho(this, false);
        PrefUtils.setPrefSmsPartnerName(this, " ");
        PrefUtils.setPrefSmsPartnerSerial(this, " ");
        PrefUtils.setPrefSmsPartnerURL(this, " ");
        PrefUtils.setPrefTOS(this, " ");
        PrefUtils.setPrefTripmapserial(this, " ");
        PrefUtils.setPrefTypeToFind(this, " ");
        PrefUtils.setPrefUserImageChanged(this, false);
        PrefUtils.setPrefUserSerial(this, "");

        PrefUtils.setPrefVisitLoginActivity(this, N);
        PrefUtils.setPrefWelcomeBack(this, N);
        PrefUtils.setPrefWhichCamera(this, "");
        PrefUtils.setPrefDestFlasher(getBaseContext(), "");
        // Cleared last, so onCreate calls this method again until all the writes above have been
        // made.
        PrefUtils.setPrefFirstInstalled(this, false);

    }

    /**
     * Returns the first non-loopback address found, in the order NetworkInterface lists them, and
     * that address may be IPv6. It returns null when none is found or any exception occurs.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Empties the logs table through the application context's resolver.
     */
    private void deleteLogs() {
        ContentResolver cr3 = VolleyApplication.getMyContext().getContentResolver();
        cr3.delete(HONKDBProvider.CONTENT_URI_LOGS_CLEAR, null, null);
    }

    /**
     * Shows Google Play's error dialog for the code stored in its arguments under DIALOG_ERROR.
     * The public no-argument constructor lets the framework rebuild it after a configuration
     * change.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // getArguments() must hold DIALOG_ERROR, as onConnectionFailed sets it; the dialog's
            // result returns with REQUEST_RESOLVE_ERROR.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only LocationTestActivity has a flag to clear. MainActivity's is cleared in
            // onActivityResult.
            if (getActivity() instanceof LocationTestActivity) {
                ((LocationTestActivity) getActivity()).onDialogDismissed();
            }
        }
    }

    /**
     * Logs an open-drawer statement and then a click on the view. The id name is stripped of its
     * package prefix, e.g. "com.dorterel.otto:id/drawer_mail" becomes "drawer_mail".
     */
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * Logs a click statement that matches the view by both the TAG content description and its
     * stripped id.
     */
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Logs a typeText statement with the field's current text inserted as it is.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Logs a back press followed by a one-second sleep statement.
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

    /**
     * Logs a toast check with the toast text inserted as it is.
     */
    @SuppressWarnings("unused")
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * Logs a dialog button click by its label text, followed by a one-second sleep statement.
     */
    @SuppressWarnings("unused")
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /*
    ******************************************************************************************************
    ******************************************************************************************************
    ***********************************************  Start Google ****************************************
    ******************************************************************************************************
    ******************************************************************************************************
    */


    @Override
    public void onConnected(Bundle bundle) {

        // The client calls this once it connects, and startLocationUpdates calls it with null when
        // the client is already connected. A new high-accuracy request is built on every call.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL); // Update location every two seconds
        mLocationRequest.setFastestInterval(FASTESTINTERVAL);

        // Updates are requested only when fine or coarse location is granted. Otherwise nothing
        // happens until a later onResume tries again.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores both coordinates as decimal strings through String.valueOf, e.g. -74.5 is stored
        // as "-74.5".
        PrefUtils.setPrefLastLat(getBaseContext(), location.getLatitude() == 0 ? String.valueOf(location.getLatitude()) : String.valueOf(location.getLatitude()));
        PrefUtils.setPrefLastLon(getBaseContext(), location.getLongitude() == 0 ? String.valueOf(location.getLongitude()) : String.valueOf(location.getLongitude()));
        // Any location reading shows that positioning works, so the inactive-GPS flag is cleared.
        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
        Log.e(TAG , "lat:"+PrefUtils.getPrefLastLat(getBaseContext()) + " Lon:"+PrefUtils.getPrefLastLon(getBaseContext()));

        // Stop Updates, get a fix only once.
        stopLocationUpdates();
    }

    /**
     * Once set, later connection failures are ignored and startLocationUpdates does nothing, until
     * onActivityResult receives REQUEST_RESOLVE_ERROR and clears it.
     */
    private boolean mGoogleError = false;

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only the first failure is handled. A failure with a resolution starts Google's
        // resolution screen; one without a resolution shows ErrorDialogFragment.
        if (!mGoogleError) {
            mGoogleError = true;
            // Error, try to resolve it.
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // When the resolution intent cannot be sent, the client simply tries to
                    // connect again.
                    mGoogleApiClient.connect();
                }
            } else {
                // Show a localized error dialog.
                ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
                // The error code travels in the fragment's arguments so the dialog can be rebuilt
                // from them.
                Bundle args = new Bundle();
                args.putInt(DIALOG_ERROR, result.getErrorCode());
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), "errordialog");
            }
        }
    }

    /**
     * Builds a location-services client with this activity as both connection and failure
     * listener. It returns null when Play services are unavailable.
     */
    private GoogleApiClient getGoogleApiClient() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        GoogleApiClient client = null;
        if (resultCode == ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google play services!");
            client = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        else {
            int RQS_GooglePlayServices = 0;
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, RQS_GooglePlayServices);
            Log.d(TAG, "No google play services");
        }

        return client;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the error flag for this request code. Only a RESULT_OK answer reconnects, and
        // only if the client is neither connecting nor connected.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mGoogleError = false;
            if (resultCode == RESULT_OK &&
                    !mGoogleApiClient.isConnecting() &&
                    !mGoogleApiClient.isConnected())
                mGoogleApiClient.connect();
        }
    }

    /**
     * Does nothing while mGoogleError is set. Otherwise it retries building the client, then
     * either connects, in which case onConnected follows later, or calls onConnected right away.
     */
    private void startLocationUpdates() {
        if (!mGoogleError) {
            if (mGoogleApiClient == null)
                mGoogleApiClient = getGoogleApiClient();
            if (mGoogleApiClient != null && !mGoogleError) {
                if (!mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    onConnected(null);
                }
            }
        }
    }

    /**
     * Removing updates from a client that is not connected throws IllegalStateException, which is
     * caught and printed here.
     */
    private void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the launcher's home screen in a new task, so the user leaves the app without going
     * back through this activity.
     */
    private void ExitToMainScreen() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    // -------------------------------------------------------------------
	/*
	 * Requesting multiple permissions. If the app does not have the
	 * permission then the user will be prompted to grant permissions
	 */
    private void permissionCameraPreview(RelativeLayout preview) {
        // The chain moves on without waiting for answers: granted camera goes straight to the
        // read-storage check, and a request for camera also continues to it.
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            permissionReadExternalStorage();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Requests the Camera permission. If the permission has been denied
     * previously, a SnackBar will prompt the user to grant the permission,
     * otherwise it is requested directly.
     */
    private void requestCameraPermission() {

        // After an earlier denial, an indefinite Snackbar asks again when OK is tapped, and the
        // chain moves on at once. Without an earlier denial the permission is requested directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {

            Snackbar.make(mLayout, "Camera access is required for security purposes.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
                }
            }).show();
            permissionReadExternalStorage();

        } else {
            Snackbar.make(mLayout,
                    "Permission is not available. Requesting camera permission.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST);
            permissionReadExternalStorage();
        }
    }

    /**
     * Granted read access moves on to the write check; otherwise the read request is made first.
     */
    private void permissionReadExternalStorage() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            permissionWriteExternalStorage();
        } else {
            requestReadExternalStoragePermission();
        }
    }

    /**
     * Requests the read ImageURI permission. If the permission has been denied
     * previously, a SnackBar will prompt the user to grant the permission,
     * otherwise it is requested directly.
     */
    private void requestReadExternalStoragePermission() {

        // Both branches go on to the write-storage check right after showing the Snackbar or
        // sending the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            Snackbar.make(mLayout, "Requesting Read External Storage permission to read your Saved photos.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                }
            }).show();
            permissionWriteExternalStorage();

        } else {
            Snackbar.make(mLayout,
                    "Permission is not available. Requesting permission to read your Saved photos.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
            permissionWriteExternalStorage();
        }
    }

    /**
     * Granted write access ends the chain here; the location check runs separately from onResume.
     */
    private void permissionWriteExternalStorage() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
        } else {
            requestWriteExternalStoragePermission();
        }
    }

    /**
     * Requests the Write ImageURI permission. If the permission has been denied
     * previously, a SnackBar will prompt the user to grant the permission,
     * otherwise it is requested directly.
     */
    private void requestWriteExternalStoragePermission() {

        // Only the rationale branch goes on to the location check; the direct-request branch stops
        // after asking.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Snackbar.make(mLayout, "Requesting Read External Storage permission to write your Saved photos.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                }
            }).show();
            permissionAccessFineLocation();

        } else {
            Snackbar.make(mLayout,
                    "Permission is not available. Requesting permission to write your photos.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        }
    }

    /**
     * Asks only when fine location is not yet granted.
     */
    private void permissionAccessFineLocation() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
        } else {
            requestAccessFineLocationPermission();
        }
    }

    /**
     * Requests the AccessFineLocation permission. If the permission has been
     * denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestAccessFineLocationPermission() {

        // After an earlier denial the request waits for the Snackbar's OK; otherwise it is sent at
        // once with a short notice.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            Snackbar.make(mLayout, "Requesting Access Fine Location permission to access your location.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
                }
            }).show();

        } else {
            Snackbar.make(mLayout,
                    "Permission is not available. Requesting permission to access your location.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST);
        }
    }
}
