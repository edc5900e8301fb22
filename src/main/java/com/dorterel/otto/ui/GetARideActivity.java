/*
 * Drives the ride-finding screen. onCreate wires the action buttons, the navigation drawer and two
 * floating buttons. Button clicks are gated on sign-in and registration preferences, and they
 * either open other activities or swap the button row for an embedded ride-request or
 * security-photo panel through setButtonsOrFragView. While the activity is resumed, background
 * results arrive as EventBus events on the main thread; they close progress dialogs, navigate, or
 * restore the buttons. Alongside this, a Google Play services client collects a short burst of
 * high-accuracy location fixes, writes each one to preferences and then stops itself. onResume
 * starts this cycle and onPause stops it, and its counters and flags survive rotation through the
 * saved-instance bundle.
 */
package com.dorterel.otto.ui;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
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
import com.dorterel.otto.zmainapp.VolleyApplication;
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
 * Serves as its own connection and location listener, so the client built in getGoogleApiClient
 * calls back into onConnected, onConnectionFailed and onLocationChanged on this instance.
 */
public class GetARideActivity extends MyActionBarActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Location request timing in milliseconds: updates are asked for every 2 seconds and accepted
     * as often as every 1 second.
     */
    private static final int INTERVAL = 2000;
    private static final int FASTESTINTERVAL = 1000;
    /**
     * Request code shared by the resolution flow in onConnectionFailed, the check in
     * onActivityResult and the dialog built by ErrorDialogFragment; all three must agree for a
     * resolved error to reconnect the client.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Argument key under which a connection error code is handed to the error dialog fragments.
     */
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Bundle keys written by onSaveInstanceState and read back by updateValuesFromBundle; each
     * value must use the same key on both sides or it silently falls back to its default.
     */
    private static final String KEYLOCCOUNTER = "locCnt";
    private static final String KEYLASTLOC = "lastloc";
    private static final String KEYGOOGLEERROR = "googleerror";
    private static final String KEYWANTLOCATIONS = "wantlocs";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    public static final String FB_FACEWEBMODAL_F_HREF = "fb://facewebmodal/f?href=";
    public static final String FRAGMENT_SECURITY_PHOTOS = "fragment_security_photos";
    /**
     * Number of fixes taken per burst; onLocationChanged counts down from it and
     * moreLocationsPlease resets to it.
     */
    private static final int NUMLOOKUPS = 3;
    private static final double HOMELAT = 40.8630294;
    private static final double HOMELON = -74.0214159;
    private static final String KEYDISTTOHOME = "disttohome";
    public static final String VISIBLE = "VISIBLE";
    public static final String DONE = "done";
    /**
     * Passed to setButtonsOrFragView to restore the button row; GONOW and FRAGMENT_SECURITY_PHOTOS
     * select the two panels instead.
     */
    public static final String BUTTON = "button";
    private static final String TAG = GetARideActivityOriginal.class.getSimpleName();
    /**
     * A password equal to this value is treated like DEMO, as not signed in, by the post-trip and
     * go-now buttons.
     */
    public static final String OTHER_12345 = "123456";
    public static final String GONOW = "gonow";
    public static final String DEMO = "demo";
    /**
     * Extra key telling NearYouVicinityActivity whether it runs for RIDER or DRIVER.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String RIDER = "rider";
    public static final String DRIVER = "driver";
    public static final String LIST = "list";
    public static final String LISTEDRIDES = "{\"listedrides\": []}";
    public static final String MAP = "map";
    public static final String ERRORDIALOG = "errordialog";
    Activity activity;
    /**
     * Null until built in onCreate or lazily in startLocationUpdates, and stays null whenever Play
     * services reports it is unavailable, so every use is guarded.
     */
    private GoogleApiClient mGoogleApiClient;
    private Button btn_postyourtrip;
    private Button btn_finddrivers;
    private Button btn_iddriver;
    private Button btn_connect_fragment;
    private Button btn_go_now;
    private TextView tv_fabImageValue;
    /**
     * Fixes still to take in the current burst; starts at NUMLOOKUPS and is carried across
     * rotation.
     */
    private int locCounter = NUMLOOKUPS;
    /**
     * Mirrors the bug-issue preference; when true, lifecycle steps and clicks are written to the
     * crash log. It is reread in onCreate and onResume.
     */
    private boolean pref_bug_issue = false;
    /**
     * Spinner shown while the profile query runs; either ApiFacebookQueryResponseDone or
     * VolleyReturnEvent dismisses it.
     */
    private ProgressDialog progress;
    private boolean pref_new_sms = true;
    private boolean gonow = false;
    private AlertDialog alertDialogIDrequired = null;
    private double distToHome = 0;
    /**
     * Most recent fix, possibly restored from the bundle; map reads it, so a fix must have arrived
     * or been restored before that call.
     */
    private Location mLastLocation = null;
    private LocationRequest mLocationRequest;
    /**
     * Whether more fixes are wanted; cleared once a burst completes, which stops onConnected from
     * requesting updates again on later resumes until moreLocationsPlease sets it.
     */
    private boolean wantLocations = true;
    /**
     * Set while a connection failure is being resolved or shown. While it is true,
     * startLocationUpdates does nothing and further failures are ignored. onActivityResult and
     * onDialogDismissed clear it.
     */
    private boolean mGoogleError = false;
    private boolean selfie2required = false;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;
    /**
     * Returns to MainActivity with CLEAR_TOP, so an existing MainActivity lower in the stack is
     * brought forward and the activities above it, including this one, are finished.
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
     * Floating button that starts the profile query; its parent later gets a widened touch area
     * for it.
     */
    private View fabButton;
    private View fab_home;
    /**
     * Starts the profile query; the reply arrives as ApiFacebookQueryResponseDone, which opens the
     * web view.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            requestAPIfbProfileQueryResponse();
        }
    };
    /**
     * Embedded ride-request and security-photo panels; setButtonsOrFragView shows at most one of
     * them at a time, and never together with the button row.
     */
    private View fragmentView;
    private View fragment_security_photos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        // Read before the first crash-log line so that check sees the current setting.
        pref_bug_issue = PrefUtils.getPrefBugIssue(this.getBaseContext());
        this.activity = activity;
        PrefUtils.setPrefFlasherHintShown(this.getBaseContext(), false);
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_getaride);
        // Restores the counters and the last fix before wantLocations is tested below, so a burst
        // finished before rotation does not build a client here.
        updateValuesFromBundle(savedInstanceState);
        if (wantLocations) {
            mGoogleApiClient = getGoogleApiClient();
        }
        // Resets per-visit preferences: map view, the just-DL photo flag off and go-now mode off.
        PrefUtils.setPrefShowMapOrList(this.getBaseContext(), "map");
        PrefUtils.setPrefJustDLphoto(this.getBaseContext(), false);
        PrefUtils.setPrefGonowMode(this.getBaseContext(), false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragmentView = findViewById(R.id.fragment_ride_request);
        fragment_security_photos = findViewById(R.id.fragment_security_photos);
        btn_postyourtrip = (Button) findViewById(R.id.btn_postyourtrip);
        btn_finddrivers = (Button) findViewById(R.id.btn_finddrivers);
        btn_iddriver = (Button) findViewById(R.id.btn_iddriver);
        btn_connect_fragment = (Button) findViewById(R.id.btn_connect_fragment);
        // The connect button and both panels start hidden; only the button row shows until
        // setButtonsOrFragView changes it.
        btn_connect_fragment.setVisibility(View.INVISIBLE);
        fragmentView.setVisibility(View.INVISIBLE);
        fragment_security_photos.setVisibility(View.INVISIBLE);
        // A demo password closes the screen, but finish only schedules the close, so the rest of
        // onCreate still runs and wires the views.
        if (PrefUtils.getprefPassword(this.getBaseContext()).equals(DEMO)) {
            alert(getString(R.string.str_please_sign_in_to_continue));
            finish();
        }
        tv_fabImageValue = (TextView) findViewById(R.id.tv_fabImageValue);
        btn_postyourtrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            EspressoButtonClicked(v);
                // Sign-in gate: a demo sender, a demo password or the OTHER_12345 password shows
                // the sign-in toast and closes the screen.
                if (PrefUtils.getprefSendFrom(getBaseContext()).equals(DEMO) ||
                        PrefUtils.getprefPassword(getBaseContext()).equals(DEMO) ||
                        PrefUtils.getprefPassword(getBaseContext()).equals(OTHER_12345)) {
                    alert(getString(R.string.str_please_sign_in_to_continue));
                    finish();
                } else {
                    // Registration gate: it passes when no ID is required and a non-empty square
                    // image is stored, or when the EDU flag is set on its own. For example,
                    // idrequired false with an empty image and EDU false fails, so the ID dialog
                    // appears instead.
                    if ((!PrefUtils.getPrefIdrequired(getBaseContext()) &&
                            PrefUtils.getPrefSquareImage(getBaseContext()) != null &&
                                    PrefUtils.getPrefSquareImage(getBaseContext()).length() != 0) ||
                                    PrefUtils.getPrefEDU(getBaseContext())) {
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
        // Labels and title follow the stored type being looked for: RIDER gives passenger wording,
        // and any other value gives driver wording.
        if (PrefUtils.getPrefTypeToFind(this.getBaseContext()).equals(RIDER)) {
            btn_finddrivers.setText(R.string.str_view_passengers);
            btn_iddriver.setText(R.string.str_id_your_passenger);
            getSupportActionBar().setTitle(R.string.str_get_a_passenger);
        } else {
            btn_finddrivers.setText(R.string.str_view_drivers);
            btn_iddriver.setText(R.string.str_id_your_driver);
            getSupportActionBar().setTitle(R.string.str_get_a_ride_share_a_taxi);
        }
        btn_connect_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            EspressoButtonClicked(v);
                // Go-now mode is stored before the event is posted, so receivers already see it
                // switched on.
                PrefUtils.setPrefGonowMode(getBaseContext(), true);
                EventBus.getDefault().post(new BtnConnectClickEvent(DONE));
                btn_connect_fragment.setVisibility(View.INVISIBLE);
            }
        });
        btn_iddriver = (Button) findViewById(R.id.btn_iddriver);
        // Clears the destination flasher text and records a vicinity mode that matches the type
        // being looked for.
        PrefUtils.setPrefDestFlasher(this.getBaseContext(), "");
        if (PrefUtils.getPrefTypeToFind(this.getBaseContext()).equals(RIDER)) {
            btn_iddriver.setText(R.string.str_id_your_passenger);
            PrefUtils.setPrefStartVicinityMode(this.getBaseContext(), RIDER);
        } else {
            btn_iddriver.setText(R.string.str_id_your_driver);
            PrefUtils.setPrefStartVicinityMode(this.getBaseContext(), DRIVER);
        }
        btn_iddriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            EspressoButtonClicked(v);
                ContentResolver cr2;
                cr2 = getBaseContext().getContentResolver();
                // Issues a delete with no selection on the provider's vicinity-clear URI before
                // the vicinity screen opens.
                cr2.delete(HONKDBProvider.CONTENT_URI_VICINITY_CLEAR, null, null);
                Intent i = new Intent(getApplicationContext(), NearYouVicinityActivity.class);
                PrefUtils.setPrefStartTripGuide(GetARideActivity.this.getBaseContext(), true);
                // The mode extra and the stored vicinity mode are always set to the same value.
                if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
                    i.putExtra(ACTIVITY_MODE, RIDER );
                    PrefUtils.setPrefStartVicinityMode(GetARideActivity.this.getBaseContext(), RIDER);
                } else {
                    i.putExtra(ACTIVITY_MODE, DRIVER );
                    PrefUtils.setPrefStartVicinityMode(GetARideActivity.this.getBaseContext(), DRIVER);
                }
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        btn_go_now = (Button) findViewById(R.id.btn_go_now);
        btn_go_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            EspressoButtonClicked(v);
                // Checks run in order: the block preference, the selfie requirement, sign-in, then
                // ID registration. Only when all of them pass is the ride-request panel shown in
                // place of the buttons.
                if (PrefUtils.getPrefGoNowBlock(VolleyApplication.getMyContext())) {
                    alert(getString(R.string.str_use_of_go_now_is_blocked_by_));
                } else {
                    if (PrefUtils.getPrefSelfieRequired(GetARideActivity.this.getBaseContext())) {
                        textDialogTemp(getString(R.string.str_selfie_photo), getString(R.string.str_these_featers_require_registration));
                        // Keeps the button row showing behind the selfie dialog.
                        hideGoNow();
                    } else {
                        if (PrefUtils.getprefSendFrom(getBaseContext()).equals(DEMO) ||
                                PrefUtils.getprefPassword(getBaseContext()).equals(DEMO) ||
                                PrefUtils.getprefPassword(getBaseContext()).equals(OTHER_12345)) {
                            alert(getString(R.string.str_please_sign_in_to_continue));
                            finish();
                        } else {
                            if ((!PrefUtils.getPrefIdrequired(getBaseContext()) && PrefUtils.getPrefSquareImage(getBaseContext()) != null &&
                                    PrefUtils.getPrefSquareImage(getBaseContext()).length() != 0) || PrefUtils.getPrefEDU(getBaseContext())) {
                                setButtonsOrFragView(GONOW);
                            } else {
                                textDialogTemp(getString(R.string.str_photo_id), getString(R.string.str_this_feature_requires_registration_with_driver_s_));
                            }
                        }
                    }
                }
            }
        });
        btn_finddrivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            EspressoButtonClicked(v);
                Intent i;
                if (PrefUtils.getPrefShowMapOrList(getBaseContext()).equals(LIST)) {
                    i = new Intent(getApplicationContext(), FindDriversActivity.class);
                } else {
                    i = new Intent(getApplicationContext(), FindDriversActivity.class);
                }
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        // Runs before the next lines because it assigns mDrawerList, which they read.
        CreateDrawerList();
        ImageView iv2;
        iv2 = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        // The drawer settings icon is an icon-font glyph drawn at action bar size in the secondary
        // color.
        Drawable iconSettings = new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary).actionBarSize();
        iv2.setImageDrawable(iconSettings);
        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Posted to the parent so it runs after layout, when the button's hit rect has real bounds
        // instead of being empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect r = new Rect();
                fabButton.getHitRect(r);
                // Grows the touch area by 25 pixels above and below; a 56-pixel-high button
                // becomes 106 pixels tall for touches routed through the parent.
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
        // On entry, a missing ID registration without EDU shows the ID dialog; otherwise a selfie
        // requirement shows the selfie dialog. At most one of the two opens.
        if (PrefUtils.getPrefIdrequired(getBaseContext()) && !PrefUtils.getPrefEDU(getBaseContext())) {
            textDialogTemp(getString(R.string.str_photo_id), getString(R.string.str_this_feature_requires_registration_with_driver_s_));
        } else if (PrefUtils.getPrefSelfieRequired(GetARideActivity.this.getBaseContext())) {
            textDialogTemp(getString(R.string.str_selfie_photo), getString(R.string.str_these_features_require_registration));
            hideGoNow();
        }
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * BUTTON restores the buttons. Any other value hides the four buttons first: GONOW then shows
     * the ride-request panel and removes the photo panel, while FRAGMENT_SECURITY_PHOTOS writes
     * the photo flag and shows the photo panel. An unknown value leaves both panels as they were,
     * with the buttons hidden.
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
                // GONE rather than INVISIBLE, so the photo panel takes no layout space while the
                // ride-request panel is shown.
                fragment_security_photos.setVisibility(View.GONE);

            } else if (_which.equals(FRAGMENT_SECURITY_PHOTOS)) {
                // Writes the just-DL photo flag before the photo panel is made visible.
                setWhichPhotosAreRequired();
                btn_go_now.setVisibility(View.INVISIBLE);
                fragmentView.setVisibility(View.INVISIBLE);
                fragment_security_photos.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restores the default layout, with both panels hidden and all four action buttons visible.
     * Both panel-finished events and the selfie checks use it.
     */
    private void hideGoNow() {
        fragmentView.setVisibility(View.INVISIBLE);
        fragment_security_photos.setVisibility(View.INVISIBLE);
        btn_go_now.setVisibility(View.VISIBLE);
        btn_iddriver.setVisibility(View.VISIBLE);
        btn_finddrivers.setVisibility(View.VISIBLE);
        btn_postyourtrip.setVisibility(View.VISIBLE);
    }


    /**
     * Links the drawer to the toolbar through the toggle. Each entry then opens an activity, logs
     * off or closes this screen.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Syncs the toggle icon with the drawer's current state before the toggle is installed as
        // the drawer listener.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            EspressoDrawerButtonClicked(v);
                // CLEAR_TOP returns to an existing MainActivity rather than stacking a new one on
                // top.
                Intent startIntent = new Intent(getApplicationContext(), MainActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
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
                // Logging off stores DEMO as both the user serial and the session id, and the
                // screen stays open.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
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
     * The flag is true only when neither selfie nor optional photos are required. For example,
     * selfie false with optional false gives true, while selfie true gives false whatever the
     * optional setting.
     */
    private void setWhichPhotosAreRequired() {
        if (!PrefUtils.getPrefSelfieRequired(this.getBaseContext()) && !PrefUtils.getPrefOptionalRequired(this.getBaseContext())) {
            PrefUtils.setPrefJustDLphoto(getBaseContext(), true);
        } else {
            PrefUtils.setPrefJustDLphoto(getBaseContext(), false);
        }
    }

    /**
     * Chooses where to go after the car query. A selfie requirement shows the dialog and the
     * button row, a LIST preference opens the list screen, and any other stored value opens the
     * map.
     */
    private void NavigationWhichWay() {
        if (PrefUtils.getPrefSelfieRequired(this.getBaseContext())) {
            textDialogTemp(getString(R.string.str_selfie_photo), getString(R.string.str_these_features_require_registration));
            hideGoNow();
        } else if (PrefUtils.getPrefShowMapOrList(getBaseContext()).equals(LIST)) {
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
     * Sends the query with an empty argument and then shows an indeterminate spinner; one of the
     * reply events dismisses it.
     */
    private void requestAPIfbProfileQueryResponse() {
        ApiFacebookQueryResponse API_facebook = new ApiFacebookQueryResponse();
        API_facebook.apiFacebookQueryResponse("");
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_facebook_ellipses));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
    }

    /**
     * The spinner may not exist when this event arrives, so it is checked before dismissing; the
     * web view screen opens either way.
     */
    public void onEventMainThread(ApiFacebookQueryResponseDone event) {
        if (progress != null) {
            progress.dismiss();
        }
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
     * Asks for the car data with the stored session id; the answer arrives as
     * ApiCarQueryResponseDone_GetCar and is routed by NavigationWhichWay.
     */
    private void requestCarQueryResponse() {
        ApiCarQueryResponse_GetCar API_car = new ApiCarQueryResponse_GetCar();
        API_car.apiCarResponse(PrefUtils.getprefSessionID(this.getBaseContext()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        // Reread on each resume, so a change to the preference made on another screen takes effect
        // in the crash logging here.
        pref_bug_issue = PrefUtils.getPrefBugIssue(this.getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }
        PrefUtils.setPrefLastActivity(getBaseContext(), GetARideActivityOriginal.class.getSimpleName());
        PrefUtils.setPrefJustDLphoto(this, false);
        PrefUtils.setPrefOrangeHintShown(this.getBaseContext(), false);
        // Turns the polling preference off and stops the polling service while this screen is in
        // front.
        PrefUtils.setPrefPollingVicinity(this.getBaseContext(), false);
        Intent i = new Intent(this, PollingVicinityService.class);
        this.stopService(i);
        try {
            // Sticky registration also delivers the latest sticky event of each subscribed type
            // right away; any registration exception is printed and otherwise ignored.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Reconnects the client that onPause disconnected, or requests updates again if it is
        // still connected.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        // Must run before disconnect, because stopLocationUpdates removes updates only while the
        // client is still connected.
        stopLocationUpdates();
        // onResume connects the client again through startLocationUpdates.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        try {
            // Events posted while the screen is paused are not delivered here; sticky ones can
            // still arrive on the next registerSticky.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, getString(R.string.str_onpause));
        }
    }

    /**
     * Store information for rotations, etc
     *
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A null last location is saved as null and restored as null.
        savedInstanceState.putInt(KEYLOCCOUNTER, locCounter);
        savedInstanceState.putParcelable(KEYLASTLOC, mLastLocation);
        savedInstanceState.putBoolean(KEYGOOGLEERROR, mGoogleError);
        savedInstanceState.putBoolean(KEYWANTLOCATIONS, wantLocations);
        savedInstanceState.putDouble(KEYDISTTOHOME, distToHome);
    }

    /**
     * Restores each value only when its key is present, so a missing key keeps the field's
     * default; a null bundle on a fresh start changes nothing.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(KEYLOCCOUNTER)) {
                locCounter = savedInstanceState.getInt(KEYLOCCOUNTER);
            }
            if (savedInstanceState.keySet().contains(KEYLASTLOC)) {
                mLastLocation = savedInstanceState
                        .getParcelable(KEYLASTLOC);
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
     * Long toast, also recorded as a toast check in the crash log when bug logging is on.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Same as alert but with a short toast.
     */
    public void alerts(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg,
                Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(ApiCarQueryResponseDone_GetCar event) {
        NavigationWhichWay();
    }


    /**
     * Closes the spinner only if it is showing. A message containing the no-connection text is
     * shown and closes the screen; other messages are ignored.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }
    }

    /**
     * The go-now flow has ended: clears the flag and brings the button row back.
     */
    public void onEventMainThread(GoNowEventDone event) {
        gonow = false;
        setButtonsOrFragView(BUTTON);
    }

    /**
     * The photo flow has ended: brings the button row back.
     */
    public void onEventMainThread(SecurityPhotoEventDone event) {
        setButtonsOrFragView(BUTTON);
    }

    /**
     * Logs the back press, then plays the reverse of the transition used when opening screens.
     */
    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Dismissing it clears the activity's error flag through onDialogDismissed, which needs the
     * host to be a GetARideActivity, or the cast fails.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // Requires an arguments bundle holding the code; the dialog's result returns under
            // REQUEST_RESOLVE_ERROR.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((GetARideActivity) getActivity()).onDialogDismissed();
        }
    }

    /**
     * If the package queried below is installed, the url is appended as-is, without encoding,
     * after FB_FACEWEBMODAL_F_HREF. If the lookup throws NameNotFoundException, the plain url is
     * parsed instead, and in both cases a view intent results.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri;
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse(FB_FACEWEBMODAL_F_HREF + url);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Shows a dialog with a title, a message and an input field whose typing is logged. The ID
     * button opens the security photo panel and Cancel only closes the dialog. Each call builds a
     * new dialog and replaces alertDialogIDrequired.
     */
    private void textDialogTemp(String title, String dialogtext) {
        // inflate the alertdialog_text_dialog layout
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        // Inflated with a null parent because the dialog supplies its own container.
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // use the inflated layout as the dialog view
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        final TextView tv_custom_dialog_title = (TextView) promptsView
                .findViewById(R.id.tv_custom_dialog_title);
        final TextView tv_text_dialog = (TextView) promptsView
                .findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        // set dialog message
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(R.string.str_id,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                EspressoAlertDialogButtonClicked("ID");
                                setButtonsOrFragView(FRAGMENT_SECURITY_PHOTOS);
                                dialog.cancel();
                            }
                        })
                .setNeutralButton(R.string.str_cancel_space,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                EspressoAlertDialogButtonClicked("Cancel ");
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        alertDialogIDrequired = alertDialogBuilder.create();
        // Dialog buttons exist only once the dialog is shown, so their backgrounds are set in the
        // show listener; ID and Cancel get the same color.
        alertDialogIDrequired
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                        Button positiveButton = ((AlertDialog) dialog)
                                .getButton(AlertDialog.BUTTON_POSITIVE);
                        Button neutralButton = ((AlertDialog) dialog)
                                .getButton(AlertDialog.BUTTON_NEUTRAL);
                        Drawable posButtonDrawable = getResources().getDrawable(
                                R.color.btn_background);
                        Drawable negButtonDrawable = getResources().getDrawable(
                                R.color.btn_background);
                        positiveButton.setBackground(posButtonDrawable);
                        neutralButton.setBackground(negButtonDrawable);
                    }
                });
        // show it
        alertDialogIDrequired.show();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A fresh request is built on each connection, including the direct call from
        // startLocationUpdates with a null hint. With neither location permission granted, no
        // updates are requested and no prompt is shown.
        mLocationRequest = com.google.android.gms.location.LocationRequest.create();
        mLocationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTESTINTERVAL);
        // Only request updates when they are wanted and a location permission has been granted
        if (wantLocations && ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED))) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs the suspension.
        Log.d(TAG, "GoogleAPIClient connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only the first failure acts until the flag is cleared. With a resolution, the system
        // flow starts and its result comes back to onActivityResult; if the intent cannot be sent,
        // the client tries to connect again. Without a resolution, an error dialog fragment shows
        // the code.
        if (!mGoogleError) {
            mGoogleError = true;
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    mGoogleApiClient.connect();
                }
            } else {
                // Uses MainActivity's error fragment class, passing the code under the same
                // argument key.
                MainActivity.ErrorDialogFragment dialogFragment = new MainActivity.ErrorDialogFragment();
                Bundle args = new Bundle();
                args.putInt(DIALOG_ERROR, result.getErrorCode());
                dialogFragment.setArguments(args);
                dialogFragment.show(this.getSupportFragmentManager(), ERRORDIALOG);
            }
        }
    }

    /**
     * Returns a client wired to this activity's callbacks when Play services reports SUCCESS.
     * Otherwise it shows the services error dialog, if one exists, and returns null, which the
     * callers check before using the client.
     */
    private GoogleApiClient getGoogleApiClient() {
        GoogleApiClient mGoogleApiClient;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google play services!");
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            return mGoogleApiClient;
        } else { //Google Play Services not available
            // Request code 0 for the dialog; onActivityResult acts only on REQUEST_RESOLVE_ERROR,
            // so this result is not handled here.
            int RQS_GooglePlayServices = 0;
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, RQS_GooglePlayServices);
            if (errorDialog != null) {
                errorDialog.show();
            }
            Log.d(TAG, "No google play services");
            return null;
        }
    }

    /**
     * Clears the error flag, so the next startLocationUpdates or connection failure is acted on
     * again.
     */
    public void onDialogDismissed() {
        mGoogleError = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result under this code clears the flag. Only resultCode -1, which is
        // Activity.RESULT_OK, connects the client, and only when it is neither connecting nor
        // connected already.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mGoogleError = false;
            if (resultCode == -1) {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Creates the Google API client if needed, then connects it or,
     * when already connected, requests location updates.
     */
    private void startLocationUpdates() {
        if (!mGoogleError) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = getGoogleApiClient();
            }
            // Rechecked because getGoogleApiClient can return null; the outcome of connect arrives
            // later in onConnected or onConnectionFailed.
            if (mGoogleApiClient != null && !mGoogleError) {
                if (!mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    // Already connected, so onConnected is called directly with a null hint to
                    // request updates again.
                    onConnected(null);
                }
            }
        }
    }

    private void stopLocationUpdates() {
        // Removes updates only while fixes are wanted and the client is connected.
        // onLocationChanged therefore calls this before clearing wantLocations, or the removal
        // would be skipped.
        if (wantLocations && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    /**
     * Haversine great-circle distance in km, rounded to one decimal. For example, (0,0) to (0,1)
     * gives Δλ ≈ 0.017453 rad, a ≈ 0.00007615, c ≈ 0.017453 and d ≈ 111.19, and rint(1111.9)/10
     * returns 111.2.
     */
    public double distance(double latA, double lonA, double latB, double lonB) {
        double R = 6371; // km or use R = 3960 to return in miles
        double φ1 = Math.PI * latA / 180;
        double φ2 = Math.PI * latB / 180;
        double Δφ = (latB - latA) * Math.PI / 180;
        double Δλ = (lonB - lonA) * Math.PI / 180;
        double a = Math.sin(Δφ / 2) * Math.sin(Δφ / 2) + Math.cos(φ1)
                * Math.cos(φ2) * Math.sin(Δλ / 2) * Math.sin(Δλ / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        return Math.rint(10.0 * d) / 10.0; // 1 dec place... in km
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix counts down the burst: with NUMLOOKUPS at 3, the third fix brings locCounter to
        // 0 and stops updates.
        locCounter--;
        mLastLocation = location;
        // The same latitude and longitude strings are written to both the default and the origin
        // preferences.
        PrefUtils.setPrefGPCdefaultLat(this.getBaseContext(), String.valueOf(mLastLocation.getLatitude()));
        PrefUtils.setPrefGPCdefaultLon(this.getBaseContext(), String.valueOf(mLastLocation.getLongitude()));
        PrefUtils.setPrefOlat(this.getBaseContext(), String.valueOf(mLastLocation.getLatitude()));
        PrefUtils.setPrefOlon(this.getBaseContext(), String.valueOf(mLastLocation.getLongitude()));
        // Updates are removed before wantLocations is cleared. Afterwards a resume sees the flag
        // false, so onConnected requests nothing until moreLocationsPlease runs.
        if (locCounter < 1) {
            stopLocationUpdates();
            wantLocations = false;
        }
    }

    /**
     * Sets the text of the TextView with the given id.
     */
    private void setTextView(int id, String j) {
        // Assumes the id names a TextView in the current layout.
        TextView view = (TextView) findViewById(id);
        view.setText(j);
    }

    /**
     * Sets a new update to happen
     */
    public void moreLocationsPlease(View view) {
        // Starts a new burst of NUMLOOKUPS fixes; the flag is set first so that onConnected will
        // request updates.
        wantLocations = true;
        locCounter = NUMLOOKUPS;
        startLocationUpdates();
        Log.d(TAG, "More locations please");
    }

    public void map(View view) {
        // Builds a geo URI from the last fix and targets the maps activity class named below. For
        // example, latitude 10.5 and longitude -3.25 give geo:10.5,-3.25.
        Uri uri = Uri.parse("geo:" + mLastLocation.getLatitude() + ","
                + mLastLocation.getLongitude());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the destroy step when bug logging is on.
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, getString(R.string.str_ondestroy));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * ESPRESSO lines
     */
    private void EspressoDrawerButtonClicked(View v) {
        // Logs two Espresso statements, opening the drawer and then clicking the entry, so the
        // crash log reads as replayable test steps; priority 6 is Log.ERROR.
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if (pref_bug_issue) {
            // Strips the app's id prefix from the full resource name, so a name ending in
            // id/drawer_home becomes drawer_home.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(6, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }
    private void EspressoButtonClicked(View v) {
        // The click statement matches the view by its id together with this screen's TAG as
        // content description.
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(6, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }
    private void EspressoEditText(EditText _edittext) {
        // Also logs the field's current text inside the typeText call.
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(6, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }
    private void EspressoBack() {
        // A back press followed by a one-second sleep, so a replayed test waits out the
        // transition.
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, "-                               :Espresso: pressBack();");
        }
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }
    private void EspressoResume() {
        // Marks the resume of this screen in the log as an Espresso comment line.
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, "-                               :Espresso: // onResume "+TAG);
        }
    }
    private void EspressoAlert(String toastmsg) {
        // Records a check that the given toast text is displayed.
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        // Records a click on the dialog button with this text, followed by a one-second sleep.
        if (pref_bug_issue) {
            Crashlytics.log(6, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }
}
