/*
 * Runs the screen from which a user looks for a ride or a passenger. onCreate reads stored
 * preferences through PrefUtils, wires buttons that either open other activities or swap the
 * button panel for one of two embedded panels (ride request or security photos), and builds the
 * navigation drawer. The activity is registered on EventBus between onResume and onPause, so
 * results from Facebook, car and Volley requests and the go-now and photo "done" events steer
 * navigation on the main thread. A Google API client asks for fused location updates while
 * resumed, writes each fix to preferences and removes updates once a counter runs out. The
 * counter, last fix and client flags are carried across recreation in the saved-instance bundle.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.handshake.NearYouVicinityActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiCarQueryResponse_GetCar;
import com.dorterel.otto.modelinterfaces.ApiFacebookQueryResponse;
import com.dorterel.otto.services.PollingVicinityService;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiCarQueryResponseDone_GetCar;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.BtnConnectClickEvent;
import com.dorterel.otto.util.eventbus.BtnConnectVisibilityEvent;
import com.dorterel.otto.util.eventbus.GoNowEventDone;
import com.dorterel.otto.util.eventbus.SecurityPhotoEventDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

/**
 * Implements the Google API connection and failure callbacks and the location listener itself, so
 * the same instance is passed to the client builder and to requestLocationUpdates.
 */
public class GetARideActivityOriginal extends MyActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = GetARideActivityOriginal.class.getSimpleName();
    public static final String FB_FACEWEBMODAL_F_HREF = "fb://facewebmodal/f?href=";
    Activity activity;
    private ProgressDialog progress;
    public static final String LIST = "list";
    public static final String MAP = "map";
    public static final String RIDER = "rider";
    public static final String DRIVER = "driver";
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String DONE = "done";
    private static final int REQUEST_RESOLVE_ERROR = 1001;  // Request code to use when launching the resolution activity
    private static final String DIALOG_ERROR = "dialog_error"; // Bundle key for the error code
    public static final String DEMO = "demo";
    /**
     * Fastest accepted update interval in milliseconds, passed to the LocationRequest in
     * onConnected.
     */
    private static final int FASTESTINTERVAL = 1000;
    private AlertDialog alertDialogIDrequired = null;
    /**
     * Exact VolleyReturnEvent message that onEventMainThread(VolleyReturnEvent) treats as success
     * and does not show as a toast.
     */
    public static final String LISTEDRIDES = "{\"listedrides\": []}";


    /**
     * Requested location update interval in milliseconds, twice FASTESTINTERVAL.
     */
    private static final int INTERVAL = 2000;
    /**
     * Start value of locCounter: the number of fixes taken before onLocationChanged removes the
     * updates.
     */
    private static final int NUMLOOKUPS = 3;
    /**
     * Bundle keys written in onSaveInstanceState and read back in updateValuesFromBundle; both
     * methods must use the same keys.
     */
    private static final String KEYLOCCOUNTER = "locCnt";
    private static final String KEYLASTLOC = "lastloc";
    private static final String KEYDISTTOHOME = "disttohome";
    private static final String KEYWANTLOCATIONS = "wantlocs";
    private static final String KEYGOOGLEERROR = "googleerror";

    public static final String ERRORDIALOG = "errordialog";
    private static final double HOMELAT = 40.8630294;
    private static final double HOMELON = -74.0214159;
    /**
     * Counts down once per fix in onLocationChanged; kept across recreation so a rebuilt screen
     * does not restart the count.
     */
    private int locCounter = NUMLOOKUPS;
    /**
     * When true, every Espresso* helper writes its line to the Crashlytics log; reread in both
     * onCreate and onResume, so a changed setting takes effect when the screen returns.
     */
    private boolean pref_bug_issue = false;
    private boolean pref_new_sms = true;
    private boolean gonow = false;
    /**
     * Null when Google Play services were unavailable when the client was built, so every use
     * checks for null first.
     */
    private GoogleApiClient mGoogleApiClient;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    public static final String GONOW = "gonow";
    public static final String BUTTON = "button";


    private double distToHome = 0.0;
    private Location mLastLocation = null;
    /**
     * Set false once enough fixes arrived; after recreation onCreate only builds the client when
     * this is still true, though startLocationUpdates builds one on demand in onResume.
     */
    private boolean wantLocations = true;
    private LocationRequest mLocationRequest;
    /**
     * True from the first handled connection failure until onActivityResult sees the resolution
     * result; while true, onConnectionFailed ignores further failures and startLocationUpdates
     * does not connect.
     */
    private boolean mGoogleError = false;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;
    private Button btn_finddrivers;
    private Button btn_go_now;
    private Button btn_iddriver;
    private Button btn_postyourtrip;
    private Button btn_connect_fragment;
    private View fabButton;
    private View fab_home;
    private TextView tv_fabImageValue;

    public static final String FRAGMENT_SECURITY_PHOTOS = "fragment_security_photos";
    /**
     * Compared with the message of a BtnConnectVisibilityEvent.
     */
    public static final String VISIBLE = "VISIBLE";
    /**
     * Ride-request panel, shown in place of the buttons when setButtonsOrFragView gets GONOW.
     */
    private View fragmentView;
    private View fragment_security_photos;
    private boolean selfie2required = false;
    public static final String OTHER_12345 = "123456";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);

        // Read before setContentView so the Crashlytics breadcrumb just below is written only when
        // the preference asks for it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        activity = activity;
        PrefUtils.setPrefFlasherHintShown(getBaseContext(), false);

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        setContentView(R.layout.activity_getaride);

        // Restores saved state first, because wantLocations decides on the next line whether a
        // client is built here.
        updateValuesFromBundle(savedInstanceState);
        if (wantLocations) {
            mGoogleApiClient = getGoogleApiClient();
        }

        // The map/list choice is reset to MAP each time the screen is created.
        PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);

        PrefUtils.setPrefJustDLphoto(getBaseContext(), false);
        PrefUtils.setPrefGonowMode(getBaseContext(), false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //  display hamburger icon with navigation
        fragmentView = (View) findViewById(R.id.fragment_ride_request);

        fragment_security_photos = (View) findViewById(R.id.fragment_security_photos);
        btn_postyourtrip = (Button) findViewById(R.id.btn_postyourtrip);
        btn_finddrivers = (Button) findViewById(R.id.btn_finddrivers);
        btn_iddriver = (Button) findViewById(R.id.btn_iddriver);
        btn_connect_fragment = (Button) findViewById(R.id.btn_connect_fragment);
        // The connect button and both panels start hidden, so the button panel is what the user
        // sees first.
        btn_connect_fragment.setVisibility(View.INVISIBLE);
        fragmentView.setVisibility(View.INVISIBLE);
        fragment_security_photos.setVisibility(View.INVISIBLE);

        // A stored password equal to DEMO shows a toast and finishes the activity; finish() does
        // not return early, so the rest of onCreate still runs before the activity closes.
        if (PrefUtils.getprefPassword(getBaseContext()).equals(DEMO)) {
            alert(getString(R.string.str_please_sign_in_to_continue));
            finish();
        }

        tv_fabImageValue = (TextView) findViewById(R.id.tv_fabImageValue);

        // Posting a trip first requires a signed-in user: the send-from value or password matching
        // DEMO, or the password matching OTHER_12345, finishes the screen. It then opens
        // GoNowActivity only when an ID is not required and a square image is stored and
        // non-empty, or the EDU flag is set; otherwise the photo-ID dialog is shown.
        btn_postyourtrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                if (PrefUtils.getprefSendFrom(getBaseContext()).equals(DEMO) || PrefUtils.getprefPassword(getBaseContext()).equals(DEMO) ||PrefUtils.getprefPassword(getBaseContext()).equals(OTHER_12345)) {
                    alert(getString(R.string.str_please_sign_in_to_continue));
                    finish();
                } else {

                    if ((!PrefUtils.getPrefIdrequired(getBaseContext()) && PrefUtils.getPrefSquareImage(getBaseContext()) != null && PrefUtils.getPrefSquareImage(getBaseContext()).length() != 0) || PrefUtils.getPrefEDU(getBaseContext())) {
                        Intent i = new Intent(getApplicationContext(), GoNowActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next1, R.anim.close_main);
                    } else {
                        textDialogTemp(getString(R.string.str_photo_id), getString(R.string.str_this_feature_requires_registration));
                    }
                }
            }

        });

        btn_iddriver = (Button) findViewById(R.id.btn_iddriver);
        // The labels and title follow the type to find: RIDER gives passenger wording, any other
        // value gives driver wording.
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
            btn_finddrivers.setText(R.string.str_view_passengers);
            btn_iddriver.setText(R.string.str_id_your_passenger);
            getSupportActionBar().setTitle(R.string.str_get_a_passenger);
        } else {
            btn_finddrivers.setText(R.string.str_view_drivers);
            btn_iddriver.setText(R.string.str_id_your_driver);
            getSupportActionBar().setTitle(R.string.str_get_a_ride_share_a_taxi);
        }

        // Connect switches go-now mode on, tells subscribers through a BtnConnectClickEvent
        // carrying DONE, then hides itself until it is made visible again.
        btn_connect_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                PrefUtils.setPrefGonowMode(getBaseContext(), true);
                EventBus.getDefault().post(new BtnConnectClickEvent(DONE));
                btn_connect_fragment.setVisibility(View.INVISIBLE);
            }
        });


        btn_iddriver = (Button) findViewById(R.id.btn_iddriver);
        PrefUtils.setPrefDestFlasher(getBaseContext(), "");
        // The vicinity start mode is stored to match the type to find before any button is
        // pressed; the ID button sets it again on click.
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
            btn_iddriver.setText(R.string.str_id_your_passenger);
            PrefUtils.setPrefStartVicinityMode(getBaseContext(), RIDER);
        } else {
            btn_iddriver.setText(R.string.str_id_your_driver);
            PrefUtils.setPrefStartVicinityMode(getBaseContext(), DRIVER);
        }
        btn_iddriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Deletes the rows behind the vicinity-clear URI with no selection before the
                // vicinity screen opens, then passes the mode to it both as an intent extra and as
                // a preference.
                ContentResolver contentResolver = getBaseContext().getContentResolver();
                contentResolver.delete(HONKDBProvider.CONTENT_URI_VICINITY_CLEAR, null, null);
                Intent i = new Intent(getApplicationContext(), NearYouVicinityActivity.class);  // VICINITY
                PrefUtils.setPrefStartTripGuide(getBaseContext(), true);
                if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
                    i.putExtra(ACTIVITY_MODE, "rider");
                    PrefUtils.setPrefStartVicinityMode(getBaseContext(), RIDER);
                } else {
                    i.putExtra(ACTIVITY_MODE, "driver");
                    PrefUtils.setPrefStartVicinityMode(getBaseContext(), DRIVER);
                }
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        // Go-now checks run in order: a required selfie shows the selfie dialog and restores the
        // button panel; then the same sign-in check as post-trip; then the photo-ID rule. Only
        // when all pass is the ride-request panel shown in place of the buttons.
        btn_go_now = (Button) findViewById(R.id.btn_go_now);
        btn_go_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Go-now mode is turned off here; only the connect button turns it on.
                PrefUtils.setPrefGonowMode(getBaseContext(), false);
                if (PrefUtils.getPrefSelfieRequired(getBaseContext())) {
                    textDialogTemp(getString(R.string.str_selfie_photo), getString(R.string.str_these_featers_require_registration));
                    hideGoNow();
                } else {
                    if (PrefUtils.getprefSendFrom(getBaseContext()).equals(DEMO) || PrefUtils.getprefPassword(getBaseContext()).equals(DEMO) || PrefUtils.getprefPassword(getBaseContext()).equals(OTHER_12345)) {
                        alert(getString(R.string.str_please_sign_in_to_continue));
                        finish();
                    } else {

                        if ((!PrefUtils.getPrefIdrequired(getBaseContext()) && PrefUtils.getPrefSquareImage(getBaseContext()) != null && PrefUtils.getPrefSquareImage(getBaseContext()).length() != 0) || PrefUtils.getPrefEDU(getBaseContext())) {
                            setButtonsOrFragView(GONOW);
                        } else {
                            textDialogTemp(getString(R.string.str_photo_id), getString(R.string.str_this_feature_requires_registration_with_driver_s_));
                        }
                    }
                }
            }
        });
        btn_finddrivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                EspressoButtonClicked(v);
                if (PrefUtils.getPrefShowMapOrList(getBaseContext()).equals(LIST)) {
                    i = new Intent(getApplicationContext(), FindDriversActivity.class);
                } else {
                    i = new Intent(getApplicationContext(), FindDriversActivity.class);
                }
                // Both list and map preferences lead to the drivers screen from this button.
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        // The drawer must be built here, because the next line reads mDrawerList, which
        // CreateDrawerList assigns.
        CreateDrawerList();

        ImageView test = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);


        //noinspection ResourceAsColor
        test.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary)
                .actionBarSize());

        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();

        // Enlarge the touch area of the fab button vertically
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });
        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

        // Startup check: a required photo ID without the EDU flag shows the ID dialog; only when
        // that does not apply is a required selfie checked, which shows the selfie dialog and
        // restores the button panel.
        if (PrefUtils.getPrefIdrequired(getBaseContext()) && !PrefUtils.getPrefEDU(getBaseContext())) {
            textDialogTemp(getString(R.string.str_photo_id), getString(R.string.str_this_feature_requires_registration_with_driver_s_));
        } else
            if (PrefUtils.getPrefSelfieRequired(getBaseContext())) {
                textDialogTemp(getString(R.string.str_selfie_photo), getString(R.string.str_these_features_require_registration));
                hideGoNow();
        }
        // Keeps the soft keyboard closed whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Switches between the button panel and the panels: BUTTON restores the buttons; any other
     * value hides all four buttons first. GONOW then shows the ride-request panel and removes the
     * photo panel from layout (GONE), while FRAGMENT_SECURITY_PHOTOS stores which photos are
     * needed and shows the photo panel. Any other string leaves the buttons hidden and the panels
     * as they were.
     */
    private void setButtonsOrFragView(String _which) {
        if (_which.equals(BUTTON)) {
            hideGoNow();
        } else {
            btn_go_now.setVisibility(View.INVISIBLE);
            btn_iddriver.setVisibility(View.INVISIBLE);
            btn_finddrivers.setVisibility(View.INVISIBLE);
            btn_postyourtrip.setVisibility(View.INVISIBLE);

            if (_which.equals(GONOW)) {
                fragmentView.setVisibility(View.VISIBLE);
                fragment_security_photos.setVisibility(View.GONE);
            }
            else if (_which.equals(FRAGMENT_SECURITY_PHOTOS)) {
                setWhichPhotosAreRequired();
                btn_go_now.setVisibility(View.INVISIBLE);
                fragmentView.setVisibility(View.INVISIBLE);
                fragment_security_photos.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restores the button panel: hides both embedded panels and makes all four main buttons
     * visible.
     */
    private void hideGoNow() {

        fragmentView.setVisibility(View.INVISIBLE);
        fragment_security_photos.setVisibility(View.INVISIBLE);
        btn_go_now.setVisibility(View.VISIBLE);
        btn_iddriver.setVisibility(View.VISIBLE);
        btn_finddrivers.setVisibility(View.VISIBLE);
        btn_postyourtrip.setVisibility(View.VISIBLE);
    }

    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // syncState sets the hamburger icon to match the drawer's current open or closed state;
        // the toggle is also installed as the drawer listener so it follows later slides.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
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
                // CLEAR_TOP returns to an existing MainActivity in the back stack and closes the
                // activities above it, this one included, instead of stacking another copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);

            }
        });
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Logging off writes DEMO into the user serial and session ID and stays on this
                // screen; the sign-in checks in the button handlers read other preferences.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Closes only this activity; the activities under it stay on the back stack.
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
    }

    /**
     * The just-DL-photo flag ends up true only when neither a selfie nor an optional photo is
     * required, so the photo panel then needs the driver's-license photo alone.
     */
    private void setWhichPhotosAreRequired() {
        if (PrefUtils.getPrefSelfieRequired(getBaseContext()) || PrefUtils.getPrefOptionalRequired(getBaseContext())) {
            PrefUtils.setPrefJustDLphoto(getBaseContext(), false);
        } else {
            PrefUtils.setPrefJustDLphoto(getBaseContext(), true);
        }
    }

    /**
     * Chooses where a finished car query leads: a required selfie blocks with the selfie dialog
     * and restores the buttons; otherwise a LIST preference opens FindDriversActivity and any
     * other value opens MapActivity.
     */
    private void NavigationWhichWay() {
        if (PrefUtils.getPrefSelfieRequired(getBaseContext())) {
            textDialogTemp(getString(R.string.str_selfie_photo), getString(R.string.str_these_features_require_registration));
            hideGoNow();
        } else
        if (PrefUtils.getPrefShowMapOrList(getBaseContext()).equals(LIST)) {
            Intent i = new Intent(getApplicationContext(), FindDriversActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        } else {
            Intent i = new Intent(getApplicationContext(), MapActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }


    /**
     * Home button: same navigation as the drawer's home entry, with a different enter animation.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);

        }
    };


    /**
     * Starts the Facebook profile query; the screen change happens later in
     * onEventMainThread(ApiFacebookQueryResponseDone).
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            requestAPIfbProfileQueryResponse();

        }
    };

    /**
     * Fires the query and then shows an indeterminate spinner; the spinner stays up until a done
     * event or a VolleyReturnEvent handler dismisses it. Each call replaces the progress field
     * with a new dialog.
     */
    private void requestAPIfbProfileQueryResponse() {
        //Facebook
        new ApiFacebookQueryResponse().apiFacebookQueryResponse("");
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_facebook_ellipses));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
    }

    /**
     * progress is created by requestAPIfbProfileQueryResponse; it is still null when the done event
     * reaches an instance that did not send the request, e.g. after recreation.
     */
    public void onEventMainThread(ApiFacebookQueryResponseDone event) {
        if (progress != null) {
            progress.dismiss();
        }
        // The web view opens whether or not a spinner was dismissed, so a sticky or late done
        // event can still open it.
        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    public void onEventMainThread(BtnConnectVisibilityEvent event) {
        if (event.message.equals(VISIBLE)) {
            btn_connect_fragment.setVisibility(View.INVISIBLE);
        } else {
            btn_connect_fragment.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the stored session ID to the car query.
     */
    private void requestCarQueryResponse() {
        ApiCarQueryResponse_GetCar aCar = new ApiCarQueryResponse_GetCar();
        aCar.apiCarResponse(PrefUtils.getprefSessionID(getBaseContext()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a FabricLogEvent whose name is "photo" followed by the class's simple name.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }
        // Records this screen as the last activity, clears the just-DL-photo and orange-hint
        // flags, and turns vicinity polling off, stopping its service while this screen is in
        // front.
        PrefUtils.setPrefLastActivity(getBaseContext(), GetARideActivityOriginal.class.getSimpleName());
        PrefUtils.setPrefJustDLphoto(this, false);
        PrefUtils.setPrefOrangeHintShown(getBaseContext(), false);
        PrefUtils.setPrefPollingVicinity(getBaseContext(), false);
        Intent i = new Intent(this, PollingVicinityService.class);
        stopService(i);
        try {
            // registerSticky also delivers the most recent sticky event of each subscribed type at
            // once, so a result posted while the screen was paused still reaches it. Any
            // exception, such as one from registering twice, is printed and ignored.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            }catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Done last, after the bus registration, so a fix arriving from a connected client finds
        // the screen ready.
        startLocationUpdates();


    }

    @Override
    protected void onPause() {
        // Updates are removed before super.onPause so no fix arrives while the screen is in the
        // background; an unregister failure is printed and ignored.
        stopLocationUpdates();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    @Override
    protected void onDestroy() {
        // Null when Play services were unavailable, so the disconnect is skipped then.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // Saves the location state; the Location is stored as a Parcelable and may be null.
        savedInstanceState.putInt(KEYLOCCOUNTER, locCounter);
        savedInstanceState.putParcelable(KEYLASTLOC, mLastLocation);
        savedInstanceState.putBoolean(KEYGOOGLEERROR, mGoogleError);
        savedInstanceState.putBoolean(KEYWANTLOCATIONS, wantLocations);
        savedInstanceState.putDouble(KEYDISTTOHOME, distToHome);
    }

    /**
     * Restores each value only when its key is present, so a missing key keeps the field's
     * default, for example locCounter stays at NUMLOOKUPS.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(KEYLOCCOUNTER)) {
                locCounter = savedInstanceState.getInt(KEYLOCCOUNTER);
            }
            if (savedInstanceState.keySet().contains(KEYLASTLOC)) {

                mLastLocation = savedInstanceState.getParcelable(KEYLASTLOC);
            }
            if (savedInstanceState.keySet().contains(KEYGOOGLEERROR)) {
                mGoogleError = savedInstanceState.getBoolean(KEYGOOGLEERROR);

            }
            if (savedInstanceState.keySet().contains(KEYWANTLOCATIONS)) {
                wantLocations = savedInstanceState.getBoolean(KEYWANTLOCATIONS);
            }
            if (savedInstanceState.keySet().contains(KEYDISTTOHOME)) {
                distToHome = savedInstanceState.getDouble(KEYDISTTOHOME);
            }
        }
    }

    private void Check4Login() {


    }

    /**
     * Long toast; alerts below is the short one. Both log the text first when the bug-issue
     * preference is on.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();

    }

    public void alerts(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT).show();

    }

    /**
     * A finished car query leads straight to the map or list screen, or to the selfie dialog.
     */
    public void onEventMainThread(ApiCarQueryResponseDone_GetCar event) {
        NavigationWhichWay();



    }

    /**
     * Dismisses a showing spinner first. A message containing the no-internet string is shown and
     * the screen finishes; a message equal to LISTEDRIDES is silent; any other text is shown as a
     * toast. For example "{\"listedrides\": []}" shows nothing, while any other JSON is toasted.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if ((progress != null) && (progress.isShowing())) {
            progress.dismiss();
        }
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))){
            alert(event.message);
            finish();
            return;
        }

        if (event.message.equals(LISTEDRIDES)) {
            //Everything ok so go on here.
        } else {
            alert(event.message);
        }
    }

    /**
     * Clears the go-now flag and returns to the button panel when the ride-request panel reports
     * it is done.
     */
    public void onEventMainThread(GoNowEventDone event) {
        gonow = false;
        setButtonsOrFragView(BUTTON);

    }

    /**
     * The photo panel's done event also returns to the button panel.
     */
    public void onEventMainThread(SecurityPhotoEventDone event) {
        setButtonsOrFragView(BUTTON);
    }

    @Override
    public void onBackPressed() {
            // The back press is logged before super, and the reverse animation pair is applied
            // after the activity starts finishing.
            EspressoBack();
            super.onBackPressed();
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }


    /**
     * Builds a view intent for a page: when the Facebook app's package is installed the URL is
     * appended to the same prefix as FB_FACEWEBMODAL_F_HREF so that app opens it; otherwise the
     * plain URL is used, leaving the choice of app to the system.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = null;
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (PackageManager.NameNotFoundException ignored) {
            uri = Uri.parse(url);
        }

        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        return i;

    }

    /**
     * Shows a cancelable dialog with the given title and text in a custom layout. Its ID button
     * opens the security-photos panel and its cancel button only closes the dialog. The dialog is
     * kept in alertDialogIDrequired, and each call replaces the field with a new dialog.
     */
    private void textDialogTemp(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GetARideActivityOriginal.this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // The watcher is attached to the layout's input field, which this dialog otherwise does
        // not read.
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));


        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(R.string.str_id,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked("ID");
                                setButtonsOrFragView(GetARideActivityOriginal.FRAGMENT_SECURITY_PHOTOS);
                                dialog.cancel();
                            }
                        })
                .setNeutralButton(R.string.str_cancel_space,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked("Cancel ");
                                dialog.cancel();

                            }
                        });

        // create alert dialog
        alertDialogIDrequired = alertDialogBuilder.create();


        // The buttons exist only once the dialog is shown, so their backgrounds are set in onShow;
        // loading a color resource as a drawable gives a plain color fill.
        alertDialogIDrequired.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button negativeButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
                Drawable positiveButtonDrawable = GetARideActivityOriginal.this.getResources().getDrawable(R.color.btn_background);
                Drawable neutralButtonDrawable = GetARideActivityOriginal.this.getResources().getDrawable(R.color.btn_background);

                positiveButton.setBackground(positiveButtonDrawable);
                neutralButton.setBackground(neutralButtonDrawable);
            }
        });
        alertDialogIDrequired.show();
    }

    /**
     * Builds a fresh high-accuracy request each time, asking for a fix about every 2000 ms but
     * accepting them as often as every 1000 ms. Called by the client after connect() and directly
     * by startLocationUpdates when the client is already connected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTESTINTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Each fix lowers locCounter, becomes mLastLocation, and is written to preferences as latitude
     * and longitude strings, clearing the inactive-GPS flag. From the default of 3, the third fix
     * brings the counter to 0, so updates are removed and wantLocations becomes false; a later
     * onResume requests updates again, and the next fix removes them at once because the counter
     * is already below 1.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(getClass().getSimpleName(), "----- onLocationChanged");
        locCounter--;
        mLastLocation = location;
        Log.d(getClass().getSimpleName(), "----- mLastLocation:" + mLastLocation.getLatitude() + ", " + mLastLocation.getLongitude());
        PrefUtils.setPrefLastLat(getBaseContext(), location.getLatitude()==0?String.valueOf(location.getLatitude()):String.valueOf(location.getLatitude()));
        PrefUtils.setPrefLastLon(getBaseContext(), location.getLongitude()==0?String.valueOf(location.getLongitude()):String.valueOf(location.getLongitude()));
        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
        Log.e(TAG, "lat:" + PrefUtils.getPrefLastLat(getBaseContext()) + " Lon:" + PrefUtils.getPrefLastLon(getBaseContext()));
        if (locCounter < 1) {
            stopLocationUpdates();
            wantLocations = false;

        }
    }

    /**
     * Handles only the first failure while mGoogleError is false. With a resolution, the
     * platform's resolution screen is started with REQUEST_RESOLVE_ERROR and its result comes back
     * in onActivityResult; if that intent cannot be sent, connect() is retried. Without one, an
     * error dialog fragment is shown with the error code under DIALOG_ERROR, and the flag stays
     * true, so startLocationUpdates no longer connects.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        if (mGoogleError == false) {
            mGoogleError = true;
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    mGoogleApiClient.connect();
                }
            } else {
                MainActivity.ErrorDialogFragment dialogFragment = new MainActivity.ErrorDialogFragment();
                Bundle args = new Bundle();
                args.putInt(DIALOG_ERROR, result.getErrorCode());
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), ERRORDIALOG);
            }
        }
    }


    /**
     * Returns a client with the location API and this activity as callbacks only when Play
     * services report SUCCESS; otherwise returns null after showing the platform's error dialog,
     * when one exists for that status.
     */
    private GoogleApiClient getGoogleApiClient() {
        int RQS_GooglePlayServices = 0;
        GoogleApiClient googleApiClient = null;
        boolean ok;
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resp == ConnectionResult.SUCCESS) {
            ok = true;
        } else {
            ok = false;
        }

        if (ok) {
            Log.d(TAG, "Google play services!");
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resp, this, RQS_GooglePlayServices);
            if (errorDialog != null) {
                errorDialog.show();
            }
            Log.d(TAG, "No google play services");
        }
        return googleApiClient;
    }

    /**
     * Any result for the resolution request clears mGoogleError; only RESULT_OK reconnects, and
     * only when the client is neither connected nor connecting, so a second connect is not
     * started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mGoogleError = false;
            if (resultCode == RESULT_OK) {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Skipped entirely while mGoogleError is true. Otherwise it builds the client when none exists
     * yet (null again when Play services are unavailable), then either starts connect(), which
     * later calls onConnected, or calls onConnected directly to request updates on a client that
     * is already connected.
     */
    private void startLocationUpdates() {
        Log.d(getClass().getSimpleName(), "----- startLocationUpdates");
        if (mGoogleError == false) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = getGoogleApiClient();
            }
            if (mGoogleApiClient != null) {
                if (mGoogleError == false) {
                    if (!mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    } else {
                        onConnected(null);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no client was built or it is not connected yet.
     */
    private void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Writes the drawer-open step and then the click on the tapped entry, as Espresso-style lines
     * in the Crashlytics log, only when the bug-issue preference is on.
     */
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }


        if (pref_bug_issue) {
            // Strips the package prefix from the resource name, e.g.
            // "com.dorterel.otto:id/drawer_home" becomes "drawer_home".
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * Logs a button click as an Espresso-style line that matches the view by this class's name as
     * content description and by the resource ID name without its package prefix.
     */
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" +    TAG   + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Logs typing into an edit text as an Espresso-style line that includes the field's current
     * text.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }
    /**
     * Logs a back press followed by a one-second sleep, as two Espresso-style lines.
     */
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }
    /**
     * Adds a comment line naming this screen to the Crashlytics log on resume.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }

    }
    /**
     * Logs a check that the given toast text is displayed, as an Espresso-style line.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * Logs a click on the dialog button with the given text, then a one-second sleep, on one
     * Espresso-style line.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: "+" onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }
}
