/*
 * Shows nearby riders or drivers as pins on a Google map, and sends a tap on a pin's info window
 * to the matching partner screen. onCreate reads the level and mode extras, checks Google Play
 * services and location permissions, sends the settings and map-zoom requests, binds the views and
 * asks for the map; onMapReady then starts PollingVicinityService and builds the camera target
 * from the origin prefs that onLocationChanged writes. Server and database results come back as
 * EventBus events handled on the main thread: a list refresh runs queryForMarker, which turns
 * vicinity provider rows into markers and records each marker id with its serial in hm, and the
 * map-zoom response moves the camera. Marker and info-window clicks look the serial up in hm,
 * store it in prefs and pass it to navigateWhichWay. Most state shared with other screens lives in
 * PrefUtils; onPause unregisters this activity from the default EventBus, and onDestroy removes
 * its location updates and turns polling off.
 */
package com.dorterel.otto.handshake;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.io.HONKdbTripmapSerialUpdateService;
import com.dorterel.otto.modelinterfaces.ApiGetMapsizeResponse;
import com.dorterel.otto.modelinterfaces.ApiGetSettingsQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.modelinterfaces.ApiTripOwnerQueryResp_GetUsrFromTripmaps;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.models.Tripmapserial;
import com.dorterel.otto.services.GeoService;
import com.dorterel.otto.services.PollingVicinityService;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.ContactReserveActivity;
import com.dorterel.otto.ui.ConversationsActivity;
import com.dorterel.otto.ui.FlasherActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetMapsizeQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetSettingsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetmessageUnviewedCountResponseDone;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
import com.dorterel.otto.util.eventbus.ApiStartVicinityResponseDone;
import com.dorterel.otto.util.eventbus.ApiTripOwnerQueryRespDone_GetUsrFromTripmap;
import com.dorterel.otto.util.eventbus.ApiTripmapWriteResponseDone;
import com.dorterel.otto.util.eventbus.FragmentNearYouListRefresh;
import com.dorterel.otto.util.eventbus.PartnerInfoActivityRequestEvent;
import com.dorterel.otto.util.eventbus.RiderVsRiderEvent;
import com.dorterel.otto.util.eventbus.StartVicinityProgressStartEvent;
import com.dorterel.otto.util.eventbus.StopNearYouPollingEvent;
import com.dorterel.otto.util.eventbus.VicinityMapFABprofileEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.widget.FloatingActionButton;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
This is the map of your vicinity.
The markers shown depend upon the mode (rider or driver).
This has a fab for chat, which is hidden if no messages - see variable btn_SmsFAB
*/

@SuppressWarnings("unused")
public class MapVicinityActivity extends MyActionBarActivity implements
    OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    ActionBar.OnNavigationListener, LocationListener,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Compared with the status int that LocationListener.onStatusChanged receives; together with
     * OUT_OF_SERVICE (0) and TEMPORARILY_UNAVAILABLE (1) these match the values of
     * LocationProvider's status constants.
     */
    public static final int AVAILABLE = 2;
    public static final String NOW = "now";
    public static final String VISIBLE = "VISIBLE";
    public static final String SPACE = " ";
    public static final int OUT_OF_SERVICE = 0;
    public static final int DEFAULT_POSITION = 0;
    public static final String THE_LEVEL = "the_level";
    public static final String PICKUPCITY = "pickupcity";
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final String B4_TRIPMAP_POST_DATA = "b4 TripmapPostData";
    public static final String ST = "St";
    public static final String POSTED = "Posted";
    /**
     * Intent extra key for the driver or rider mode on the way in. callPartnerInfoActivity and the
     * partner-info event handlers reuse the same key to carry a partner or tripmap serial to
     * VicinityPartnerInfoActivity, while the mode travels under TYPE.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String IN_NOT_RECURRING_IF = "in Not Recurring if()";
    /**
     * Label of the GPS dialog's positive button; the same string, trailing space included, is
     * written to the bug log when the button is pressed.
     */
    public static final String OK = "OK ";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String LIST = "list";
    public static final String MAP = "map";
    public static final String LINE = "line";
    public static final String DEMO = "demo";
    public static final String APP = "app";
    public static final String DRIVER = "driver";
    /**
     * Matched exactly, case included, against activity_mode, the start-vicinity pref, the
     * type-to-find pref and the vicinity row type, so a value such as "Rider" matches none of
     * those checks.
     */
    public static final String RIDER = "rider";
    public static final String GMT = "GMT";
    public static final String INITIALIZATION_OF = "initialization of";
    public static final String PARTNERSERIAL = "partnerserial";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    protected static final String TAG_ERROR_DIALOG_FRAGMENT = "errorDialog";

    private static final String STATE_NAV = "nav";

    /**
     * Simple class name, used as the log tag, as the Flurry event name logged in onCreate and as
     * the content description in the Espresso-style log lines.
     */
    private static final String TAG = MapVicinityActivity.class.getSimpleName();
    /**
     * Indexed by the dropdown position in onNavigationItemSelected and passed to
     * GoogleMap.setMapType, so only positions 0 to 3 are valid; position 4 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] MAP_TYPES = {1, 4, 2, 3};

    private View view;

    public static final String Z = "Z";
    /**
     * Address-verified pref value that lets ApiTripmapWriteResponseDone act; that handler then
     * replaces it with POSTED so a repeated event does nothing.
     */
    public static final String Y = "Y";

    /**
     * Value of the "ridervsrider" extra that the RiderVsRiderEvent handler adds, so
     * VicinityPartnerInfoActivity can tell the rider-versus-rider path from the other ways it is
     * opened.
     */
    public static final String RIDERVSRIDER = "ridervsrider";

    /**
     * Status 2 clears the inactive-GPS flag and puts the map-or-list pref back to the user's
     * default mode. Any other status sets the flag, and only 1 and 0 also raise a dialog, for
     * example 1 shows the temporarily-unavailable text. Other values only set the flag.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == AVAILABLE) {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
            PrefUtils.setPrefShowMapOrList(getBaseContext(),
                PrefUtils.getPrefDefaultMode(getBaseContext()));
        } else {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), true);

            // A message appears only when no dialog is on screen, so a status change never stacks
            // a second dialog on a visible one.
            if ((status == 1) && (alertDialogGPS == null
                || !alertDialogGPS.isShowing())) {
                textDialogGPSTemp(getString(R.string.str_gps_global_positioning_system),
                    getString(R.string.str_the_gps_is_temporarily_));
            }

            if ((status == 0) && (alertDialogGPS == null
                || !alertDialogGPS.isShowing())) {
                textDialogGPSTemp(getString(R.string.str_gps_global_positioning_system),
                    getString(R.string.str_the_gps_is_currently_out_));
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @SuppressWarnings("JavaDoc")
    private void textDialogGPSTemp(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
            this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
            .findViewById(R.id.editTextDialogUserInput);

        userInput.addTextChangedListener(new EspressoTextWatcher(
            userInput));

        TextView tv_custom_dialog_title = (TextView) promptsView
            .findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView
            .findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        alertDialogBuilder.setCancelable(true)
            .setPositiveButton(OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Writes an Espresso-style click line to Crashlytics when the bug-issue
                        // flag is on; nothing else depends on it.
                        EspressoAlertDialogButtonClicked(OK);

                        dialog.cancel();
                    }
                });
        // Overwrites any earlier dialog reference, so alertDialogGPS always points at the most
        // recently built GPS or location dialog.
        alertDialogGPS = alertDialogBuilder.create();
        // An AlertDialog's buttons exist only once it is shown, so the positive button's
        // background is set in the show listener rather than on the builder.
        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negButton = ((AlertDialog) dialog)
                    .getButton(AlertDialog.BUTTON_NEGATIVE);
                Button posButton = ((AlertDialog) dialog)
                    .getButton(AlertDialog.BUTTON_POSITIVE);
                Button neuButton = ((AlertDialog) dialog)
                    .getButton(AlertDialog.BUTTON_NEUTRAL);
                Drawable d = getResources().getDrawable(
                    R.color.btn_background);
                posButton.setBackground(d);
            }
        });
        alertDialogGPS.show();
    }

    /**
     * Wraps the Google Play services error dialog for a given status code in a DialogFragment.
     * Dismissing the dialog finishes the host activity, so this screen closes together with it.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        static final String ARG_STATUS = "status";

        /**
         * The status goes into the fragment arguments, which the framework keeps when it recreates
         * the fragment, so onCreateDialog can still read it afterwards.
         */
        static ErrorDialogFragment newInstance(int status) {
            Bundle args = new Bundle();
            args.putInt(ARG_STATUS, status);
            ErrorDialogFragment result = new ErrorDialogFragment();
            result.setArguments(args);
            return (result);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Asks Play services for the dialog that matches the stored status, with request code
            // 0.
            return GooglePlayServicesUtil.getErrorDialog(getArguments()
                    .getInt(ARG_STATUS),
                getActivity(), 0);
        }

        @Override
        public void onDismiss(DialogInterface dlg) {
            // getActivity returns null once the fragment is detached, so the finish call is
            // skipped in that case.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    // Permission request codes need to be < 256
    private static final int PERMISSION_REQUEST = 0;

    /**
     * Root content view, used as the anchor for the permission Snackbars.
     */
    private View mLayout;

    /**
     * Serial of the last marker whose info window was tapped. infoWindowMarkerClicked resets it to
     * "" on each tap, and the trip-owner response replaces it with the event message.
     */
    private String mChosenTripmapSerial = "";

    /**
     * Shared by ib_list_ios and fab_button: both clear the start-trip-guide pref and open
     * NearYouVicinityActivity with the forward animation.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            PrefUtils.setPrefStartTripGuide(getBaseContext(), false);

            Intent i = new Intent(getApplicationContext(),
                NearYouVicinityActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 2 of the current thread's stack trace is used to name the running method in the
        // debug log; the same two lines open many methods below.
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
                               "-- --" + e.getMethodName());
        FlurryAgent.logEvent(TAG);

        // Kept as a field for later use by the instance.
        mSavedInstanceState = savedInstanceState;

        // Read once here; every Crashlytics and Espresso-style log call in this class checks this
        // cached flag rather than the pref.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        context = this;

        // Lets requestGetMapsizeResponse send its request only once for each activity instance.
        mFirstTime = true;

        // Clears the remembered marker serial, so addMarker picks no marker from an earlier visit
        // as lastMarker until a click stores a new one.
        PrefUtils.setPrefLastMapMarker(context, "");

        // upperType drives the carpool-line wording in queryForMarker; it starts as "", which
        // gives the plain "To: " wording.
        upperType = "";
        fuseCtr = 0;

        str_where = "";

        // Extras are read only on a fresh start. On recreation the_level keeps its field default
        // of "", and activity_mode is filled from prefs below and then replaced by the saved value
        // in onRestoreInstanceState, which runs after onCreate.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();

            if (extras == null) {
                // With no extras at all the level is "5"; extras without THE_LEVEL leave the_level
                // at "".
                the_level = "5";
            } else {
                if (extras.getString(THE_LEVEL) != null) {
                    the_level = extras.getString(THE_LEVEL);
                }

                activity_mode = extras.getString(ACTIVITY_MODE);
            }
        }

        // An activity_mode still null after the extras falls back to the requestor pref.
        ensureActivityModeIsSet();

        // myLevel copies the level that selectionCriteriaStrWhere later binds into the vicinity
        // query.
        myLevel = the_level;

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                getString(R.string.str_oncreate_setcontentview));
        }

        getIntent();

        // If Play services are missing or out of date, the service's own error dialog is shown
        // with request code 10, and onCreate carries on regardless.
        int status = GooglePlayServicesUtil
            .isGooglePlayServicesAvailable(getBaseContext());

        if (status != ConnectionResult.SUCCESS) {
            Dialog dialog;
            int requestCode = 10;
            dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        }

        // Settings request for the current session; the reply comes back as
        // ApiGetSettingsQueryResponseDone.
        ApiGetSettingsQueryResponse aGetSettings =
            new ApiGetSettingsQueryResponse();
        aGetSettings.apiGetSettingsQueryResponse(PrefUtils
            .getprefSessionID(getBaseContext()));

        mLayout = findViewById(android.R.id.content);
        // The permission checks and their Snackbars run here, before the layout is set, and can
        // start both the coarse and the fine location requests.
        permissionInternet();

        setContentView(R.layout.activity_map_vicinity);
        //noinspection ResourceType
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later, on the main thread, through onMapReady; until then map is null
        // and isMapReady is false.
        mapFragment.getMapAsync(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_verify_pickup_address);
        // setTitle replaces the title set just above, choosing driver or rider wording from the
        // type-to-find pref.
        setTitle();

        view_touch_controller = findViewById(R.id.view_touch_controller);
        view_tv_hint = findViewById(R.id.tv_hint);
        view_tv_hinttouch = findViewById(R.id.tv_hinttouch);

        // Once the orange hint has been dismissed, via clickTvHint or clickTvHintTouch, both hint
        // views start hidden on later visits.
        if (PrefUtils.getPrefOrangeHintShown(getBaseContext())) {
            view_tv_hint.setVisibility(View.INVISIBLE);
            view_tv_hinttouch.setVisibility(View.INVISIBLE);
            PrefUtils.setPrefOrangeHintShown(getBaseContext(), true);
        }

        // In rider start mode the feedback label asks the user to choose a rider or taxishare
        // partner.
        if (PrefUtils.getPrefStartVicinityMode(getBaseContext()).equals(
            RIDER)) {
            tv_feedback_literal = (TextView) findViewById(R.id.tv_feedback_literal);
            tv_feedback_literal
                .setText(R.string.str_please_select_your_rider_or_taxishare_partner_from_);
        }

        // First call, so this sends the map-zoom request; the later call from queryForMarker does
        // nothing.
        requestGetMapsizeResponse();

        // getBestProvider with enabledOnly true returns only an enabled provider, or null. Its
        // last known fix is passed to onLocationChanged so the origin prefs hold a position before
        // onMapReady reads them.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null && (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                onLocationChanged(location);
            }
        }

        // Everything from here to the end of onCreate needs a coarse or fine location permission
        // at this moment. Without one the buttons below stay unbound, and their fields stay null.
        if (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager
            .PERMISSION_GRANTED) {
            // Updates from the best provider at most every 20 seconds with no minimum distance;
            // onDestroy removes them.
            if (provider != null) locationManager.requestLocationUpdates(provider, 20000, 0, this);

            btn_apply = (Button) findViewById(R.id.btn_apply);
            btn_clear = (Button) findViewById(R.id.btn_clear);
            tv_search_city = (EditText) findViewById(R.id.tv_search_city);
            tv_flasher_literal = (TextView) findViewById(R.id.tv_flasher_literal);
            btn_alternate_start = (ImageButton) findViewById(R.id.btn_alternate_start);
            ll_flasher = (LinearLayout) findViewById(R.id.ll_flasher);
            ib_flasher = (ImageButton) findViewById(R.id.ib_flasher);
            ib_list_ios = (ImageButton) findViewById(R.id.ib_list_ios);
            // The list button and the floating button share one listener, so both open the same
            // list screen.
            ib_list_ios.setOnClickListener(fabClickListener);

            fab_button = (ImageButton) findViewById(R.id.fab_button);

            fab_button.setOnClickListener(fabClickListener);

            linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);

            // The flasher row appears only when the destination-flasher pref is longer than 5
            // characters and go-now mode is on; otherwise all three flasher views are GONE and
            // take no space.
            if (PrefUtils.getPrefDestFlasher(getBaseContext()).toString().length() > 5
                && PrefUtils.getPrefGoNowMode(getBaseContext())) {
                ll_flasher.setVisibility(View.VISIBLE);

                ib_flasher.setVisibility(View.VISIBLE);
                tv_flasher_literal.setVisibility(View.VISIBLE);
            } else {
                ib_flasher.setVisibility(View.GONE);
                tv_flasher_literal.setVisibility(View.GONE);

                ll_flasher.setVisibility(View.GONE);
            }

            // A missing mode or driver mode shows the alternate-start button; in any other mode it
            // keeps the visibility set by the layout.
            if (activity_mode == null) {
                btn_alternate_start.setVisibility(View.VISIBLE);
            } else if (activity_mode.equals(DRIVER)) {
                btn_alternate_start.setVisibility(View.VISIBLE);
            }

            createDrawerList();

            // Finds the same view again before attaching its click listener, which opens
            // UnRegisteredDriverActivity.
            btn_alternate_start = (ImageButton) findViewById(R.id.btn_alternate_start);
            btn_alternate_start
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoButtonClicked(v);
                        Intent i = new Intent(getApplicationContext(),
                            UnRegisteredDriverActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next,
                            R.anim.close_main);
                    }
                });
            ib_flasher
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoButtonClicked(v);
                        Intent i = new Intent(getApplicationContext(),
                            FlasherActivity.class);
                        // FlasherActivity receives the current mode under the same ACTIVITY_MODE
                        // key this activity reads.
                        i.putExtra(ACTIVITY_MODE, activity_mode);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next,
                            R.anim.close_main);
                    }
                });
        }
    }

    /**
     * Attaches the drawer to the toolbar through ActionBarDrawerToggle, then gives each drawer
     * entry its own click handler. Each handler first writes the Espresso-style drawer log lines.
     */
    private void createDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this,
            mDrawerLayout, toolbar, R.string.drawer_open,
            R.string.drawer_close);
        // syncState sets the toolbar's drawer indicator to match whether the drawer is open.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EspressoDrawerButtonClicked(v);
                    Intent i = new Intent(getApplicationContext(),
                        MainActivity.class);
                    // CLEAR_TOP finishes every activity above an existing MainActivity in the
                    // task, this screen included, instead of stacking a new copy.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next1,
                        R.anim.close_main);
                }
            });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EspressoDrawerButtonClicked(v);
                    Intent i = new Intent(getApplicationContext(),
                        LoginActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next1,
                        R.anim.close_main);
                }
            });

        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EspressoDrawerButtonClicked(v);
                    // Log off only switches the stored user serial and session id to the demo
                    // values; the user stays on this screen.
                    PrefUtils.setPrefUserSerial(getBaseContext(),
                        DEMO);
                    PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
                }
            });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EspressoDrawerButtonClicked(v);
                    // Exit only finishes this activity; onDestroy then removes the location
                    // updates and turns polling off.
                    finish();
                }
            });

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EspressoDrawerButtonClicked(v);
                    Intent i = new Intent(getApplicationContext(),
                        SettingsActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next1,
                        R.anim.close_main);
                }
            });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EspressoDrawerButtonClicked(v);
                    Intent i = new Intent(getApplicationContext(),
                        ContactDorteRelActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next1,
                        R.anim.close_main);
                }
            });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        map = googleMap;

        // isMapReady is still false on the first call, so PollingVicinityService gets its start
        // command only once for this instance.
        if (!isMapReady) {
            initiateNearYouPolling(true);
        }

        isMapReady = true;

        if (map != null) {
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = getLayoutInflater().inflate(
                        R.layout.row_map_vicinity, null);
                    String subtitle;
                    String feedback;

                    String title = marker.getTitle();
                    TextView tv_marker_title = (TextView) v
                        .findViewById(R.id.tv_marker_title);

                    if (title != null) {
                        tv_marker_title.setText(title);
                    } else {
                        tv_marker_title.setText("");
                    }

                    // The snippet is split at its first newline: the text before it becomes the
                    // subtitle and the rest becomes the feedback line. For example "To: Main
                    // St\nFeedback: good" gives "To: Main St" and "Feedback: good".
                    subtitle = marker.getSnippet();
                    feedback = "Feedback: none";

                    TextView tv_marker_subtitle = (TextView) v
                        .findViewById(R.id.tv_marker_subtitle);
                    TextView tv_feedback = (TextView) v
                        .findViewById(R.id.tv_feedback);

                    if (subtitle != null) {
                        feedback = subtitle.substring(subtitle.indexOf("\n") + 1);
                        subtitle = subtitle.substring(0, subtitle.indexOf("\n"));

                        tv_marker_subtitle.setText(subtitle);
                        tv_feedback.setText(feedback);
                    } else {
                        tv_marker_subtitle.setText("");
                        tv_feedback.setText(feedback);
                    }

                    ImageView iv_thumb = (ImageView) v
                        .findViewById(R.id.iv_thumb);

                    // The thumbnail comes from the SMS partner URL pref, which
                    // markerDBVicinityinfo and markerDBPartnerinfo set. Spaces become %20 so the
                    // URL loads, for example "a b.jpg" becomes "a%20b.jpg".
                    myurl = PrefUtils.getPrefSmsPartnerURL(VolleyApplication
                        .getMyContext());
                    myurl = myurl.replace(SPACE, "%20");

                    // URLs of 5 characters or fewer are skipped. Picasso resizes to 123 by 165
                    // only when the image is larger, showing the loading drawable meanwhile and
                    // the missing-photo drawable on error.
                    if ((myurl != null) && (myurl.length() > 5)) {
                        Picasso.with(VolleyApplication.getMyContext())
                            .load(myurl).resize(123, 165).onlyScaleDown()
                            .placeholder(R.drawable.photo_loading)
                            .error(R.drawable.photo_missing).into(iv_thumb);
                    }

                    return (v);
                }
            });
        }

        // A single space in either origin pref means no stored origin. The camera target then
        // stays at (0, 0), and with a location permission GPS updates are requested with no
        // minimum time or distance so that onLocationChanged fills them in.
        Double olat = 0.0;
        Double olon = 0.0;
        if (" ".equals(PrefUtils.getPrefOlat(getBaseContext()))
            || " ".equals(PrefUtils.getPrefOlon(getBaseContext()))) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        } else {
            // Both origin prefs hold decimal strings here, as written by onLocationChanged.
            olat = Double.valueOf(PrefUtils.getPrefOlat(getBaseContext()));
            olon = Double.valueOf(PrefUtils.getPrefOlon(getBaseContext()));
        }

        PrefUtils.getPrefOrigin(getBaseContext()).toString();

        PrefUtils.getPrefOrigin(getBaseContext()).toString();

        // Camera target for updateMapView. Without stored origin prefs it stays at (0, 0), because
        // the GPS updates requested above arrive only after this line.
        confirmLoc = new LatLng(olat, olon);

        // The my-location button only appears once updateMapView has called setMyLocationEnabled.
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setCompassEnabled(false);

        if (map != null) {
            map.setOnMarkerClickListener(this);

            // A tap on an open info window, not on the pin, goes through infoWindowMarkerClicked,
            // which decides which screen to open.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
                @Override
                public void onInfoWindowClick(Marker marker){
                    infoWindowMarkerClicked(marker);
                }
            });
        }
    }

    @SuppressWarnings("JavaDoc")
    private void setTitle() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(DRIVER)) {
            myTitle = getString(R.string.str_active_drivers_near_you);
        } else {
            myTitle = getString(R.string.str_riders_near_you);
        }

        getSupportActionBar().setTitle(myTitle);
    }

    @SuppressWarnings("JavaDoc")
    private void setLatLon() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        PrefUtils.setPrefLastLat(getBaseContext(), String.valueOf(old_latitude));
        PrefUtils.setPrefLastLon(getBaseContext(),
            String.valueOf(old_longitude));
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(ApiGetSettingsQueryResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --ApiGetSettingsQueryResponseDone " + e.getMethodName());
        String message = event.message;
    }

    /**
     * Called with true only from onMapReady's first run, and with false through stopNearYouPolling
     * from the back key, onDestroy and StopNearYouPollingEvent.
     */
    @SuppressWarnings("SameParameterValue")
    public void initiateNearYouPolling(Boolean bactive) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        // Each call marks polling on or off and starts PollingVicinityService, which stops when it
        // is off. Starting a service that is already running delivers another start command to the
        // same instance rather than creating a second one.
        PrefUtils.setPrefPollingVicinity(getBaseContext(), bactive);

        Intent i = new Intent(this, PollingVicinityService.class);
        startService(i);
    }

    @SuppressWarnings("JavaDoc")
    private void createSMSfab() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        if (create_SmsFAB) {
            btn_SmsFAB = new FloatingActionButton.Builder(this)
                    .withDrawable(
                            getResources().getDrawable(R.drawable.ic_email))
                    .withButtonColor(Color.RED).withGravity(Gravity.TOP | Gravity.RIGHT)
                    .withMargins(0, 0, 160, 56).withButtonSize(40)
                    .create();

            btn_SmsFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens ConversationsActivity from the application context; no transition is
                    // set for this path.
                    Intent i = new Intent(VolleyApplication.getMyContext(),
                            ConversationsActivity.class);
                    startActivity(i);
                }
            });

            create_SmsFAB = false;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(
            ApiGetmessageUnviewedCountResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --"
                + "ApiGetmessageUnviewedCountResponseDone " + e.getMethodName());
        // The button has to exist before showSMSfab changes its visibility, so create always runs
        // first.
        createSMSfab();
        showSMSfab(event);
    }

    @SuppressWarnings("JavaDoc")
    private void showSMSfab(ApiGetmessageUnviewedCountResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        if (!event.message.equals("0")) {
            btn_SmsFAB.setVisibility(View.VISIBLE);
        } else {
            btn_SmsFAB.setVisibility(View.INVISIBLE);
        }

        if (event.message != null) {
            if (event.message.length() > 0) {
                PrefUtils
                    .setPrefUnviewedCountTotal(VolleyApplication.getMyContext(),
                        Integer.parseInt(event.message));
            }
        }
    }

    @SuppressWarnings("JavaDoc")
    private void flasherORinfoVisible() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        if (PrefUtils.getPrefDestFlasher(getBaseContext()).toString()
            .length() > 5
            && PrefUtils.getPrefGoNowMode(getBaseContext())) {
            ll_flasher.setVisibility(View.VISIBLE);

            ib_flasher.setVisibility(View.VISIBLE);
            tv_flasher_literal.setVisibility(View.VISIBLE);
        } else if (((activity_mode == null)
            || !activity_mode.equals(RIDER))
            && !PrefUtils.getPrefNowChoice(getBaseContext()).toString()
                .equals("taxi")
            && !PrefUtils.getPrefNowChoice(getBaseContext())
                .toString()
                .equals("either")) {
            btn_alternate_start.setVisibility(View.VISIBLE);
        }

        btn_alternate_start.setVisibility(View.VISIBLE);
    }

    /**
     * callback method for when an item in the navigation dropdown is selected.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        // Requires onMapReady to have run, since map is null before then.
        map.setMapType(MAP_TYPES[itemPosition]);

        return true;
    }

    /**
     * Returns the major portion of the version number.
     */
    private static int getMajorVersion(int glEsVersion) {
        // OpenGL ES versions keep the major number in the upper 16 bits, for example 0x00030001
        // masks to 0x00030000 and shifts to 3.
        return (glEsVersion & 0xffff0000) >> 16;
    }

    @SuppressWarnings("JavaDoc")
    private void queryForMarker() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"name", "image_url",
            "userserial", "_id", "feedback", "type", "latitude",
            "longitude", "destination"};
        Cursor cursor = cr.query(HONKDBProvider.CONTENT_URI_VICINITY,
            projection, str_where, str_where_args, null);
        String title = "";
        String subtitle = "";

        Double olat = 0.0;
        Double olon = 0.0;

        // Pins are cleared only when rows come back, so an empty result leaves the previous pins
        // on the map.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // map.clear() removes the markers, but hm is not emptied, so later lookups by marker
            // id also pass over entries from earlier refreshes.
            map.clear();

            while (!cursor.isAfterLast()) {
                olat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                olon = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));

                // A null name shows as "Unknown".
                if (cursor.getString(cursor.getColumnIndexOrThrow("name")) != null) {
                    title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                } else {
                    title = "Unknown";
                }

                type = cursor.getString(cursor.getColumnIndexOrThrow(TYPE));
                userSerial = cursor.getString(cursor
                    .getColumnIndexOrThrow("userserial"));

                // Types containing "line" keep the bare name; other non-empty types are appended
                // in title case. For example name "Ann" and type "any time" give "Ann / Any Time
                // ", with the trailing space that capitalize1stLetters leaves.
                if (!cursor.getString(cursor.getColumnIndexOrThrow(TYPE)).contains(
                    LINE)
                    && (cursor.getString(cursor
                    .getColumnIndexOrThrow(TYPE)) != null)
                    && (cursor.getString(
                    cursor.getColumnIndexOrThrow(TYPE)).length() > 0)) {
                    title = title + " / "
                        + capitalize1stLetters(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
                }

                String destLiteral = "To: ";

                // With upperType "Line" or "Listline" the destination reads as a carpool line and
                // no feedback is appended below.
                if (upperType.equals("Line") || upperType.equals("Listline")) {
                    destLiteral = "Carpool Line to ";
                }

                // Destinations of 2 characters or fewer are dropped, leaving only the literal, for
                // example "To: ".
                if (cursor.getString(cursor.getColumnIndexOrThrow("destination")).length() > 2) {
                    subtitle = destLiteral
                        + cursor.getString(cursor.getColumnIndexOrThrow("destination"));
                } else {
                    subtitle = destLiteral;
                }

                if (!upperType.equals("Line") && !upperType.equals("Listline")) {
                    // Feedback longer than 2 characters is appended after the feedback label
                    // string; shorter feedback gets the no-feedback-yet string instead.
                    if (cursor.getString(cursor.getColumnIndexOrThrow("feedback")).length() > 2) {
                        subtitle = subtitle
                            + getString(R.string.str_lf_feedback_colon)
                            + cursor.getString(cursor.getColumnIndexOrThrow("feedback"));
                    } else {
                        subtitle = subtitle
                            + getString(R.string.str_lf_no_feedback_yet);
                    }
                }

                // A row at exactly (0, 0) counts as having no position and gets no pin; (0, 5) is
                // still plotted.
                if ((olat != 0) || (olon != 0)) {
                    addMarker(
                        map,
                        olat,
                        olon,
                        title,
                        subtitle,
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor
                            .getColumnIndexOrThrow("userserial")),
                        cursor.getString(cursor
                            .getColumnIndexOrThrow("image_url")),
                        cursor.getString(cursor.getColumnIndexOrThrow(TYPE)),
                        cursor.getString(cursor.getColumnIndexOrThrow("destination")));
                }

                cursor.moveToNext();
            }
        }

        cursor.close();

        // mFirstTime is already false after onCreate, so this call sends no request.
        requestGetMapsizeResponse();
    }

    @Override
    protected void onPause() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        // Events posted while the activity is paused are not delivered to it, so list refreshes
        // and API replies in that time leave the map as it is.
        EventBus.getDefault().unregister(this);

        // Leaving this screen always records the map as the last view.
        PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);
        super.onPause();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                getString(R.string.str_onpause));
        }
    }

    /**
     * Extras of the launching intent, read only when there is no saved state.
     */
    private Bundle extras;

    @SuppressWarnings("JavaDoc")
    private void selectionCriteriaStrWhere() {
        myLevel = the_level;

        if (the_level.equals("5")) {
            myLevel = "5";
        } else if (the_level.equals("1")) {
            myLevel = "1";
        } else if (the_level.equals("2")) {
            myLevel = "2";
        }

        // Driver search matches on the first 6 characters of type, so "Take The Bus" gives "Take
        // T" and matches, and "driver2" gives "driver" and matches. 'line' matches only when the
        // whole type is "line", and any type starting "any t" also matches.
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).toString()
            .equals(DRIVER)) {
            str_where = "level = ?"
                + " AND (Substr(type,1,6) IN('driver', 'Driver', 'DRIVER', 'line',"
                + "'take t', 'Take T','TAKE T') OR Substr(type,1,5) IN('any t', 'Any t', 'ANY T' )) ";
            str_where_args = new String[]{myLevel};
        } else if (PrefUtils.getPrefTypeToFind(getBaseContext()).toString()
            .equals(RIDER)) {
            str_where = "level = ?"
                + " AND Substr(type,1,5) IN('rider', 'Rider', 'RIDER', 'line',"
                + " 'take ', 'Take ','TAKE ', 'any t', 'Any t', 'ANY T' ) ";
            str_where_args = new String[]{the_level};
        }
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(ApiStartVicinityResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --ApiStartVicinityResponseDone " + e.getMethodName());

        if (lastMarker != null) {
            lastMarker.showInfoWindow();
            EventBus.getDefault().post(new VicinityMapFABprofileEvent(VISIBLE));
        }
    }

    @SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
    public void onEventMainThread(StopNearYouPollingEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --StopNearYouPollingEvent " + e.getMethodName());
        stopNearYouPolling();
    }

    @SuppressWarnings("JavaDoc")
    private void stopNearYouPolling() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        initiateNearYouPolling(false);
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(StartVicinityProgressStartEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --StartVicinityProgressStartEvent " + e.getMethodName());
    }

    @SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
    public void onEventMainThread(VolleyReturnEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }
    }

    @SuppressWarnings("JavaDoc")
    private void getCurrentLocation(Location location) {
        if (location != null) {
            old_latitude = location.getLatitude();
            old_longitude = location.getLongitude();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        // Saving the mode lets onRestoreInstanceState put back the mode this instance was started
        // with, rather than the requestor pref that onCreate falls back to.
        savedInstanceState.putString(ACTIVITY_MODE, activity_mode);

        // getCameraPosition needs the map from onMapReady; before it, the last zoom is kept. The
        // zoom is saved so a recreated activity gets it back in onRestoreInstanceState.
        if (map != null) {
            getmapsizeZoom = map.getCameraPosition().zoom;
        }

        savedInstanceState.putFloat("getmapsizeZoom", getmapsizeZoom);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        activity_mode = savedInstanceState.getString(ACTIVITY_MODE);

        getmapsizeZoom = savedInstanceState.getFloat("getmapsizeZoom");
    }

    @SuppressWarnings("JavaDoc")
    private void addMarker(GoogleMap map, double lat, double lon,
                           String title, String snippet, int _id,
                           String _tripmapserial, String myurl, String _type,
                           String _destination) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        String myLastMarker = PrefUtils
            .getPrefLastMapMarker(VolleyApplication.getMyContext());

        // A null type or a null map adds nothing, not even an hm entry.
        if ((_type != null) && (map != null)) {
            if (_type.equals(RIDER) && activity_mode.equals(RIDER)) {
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon)).title(title)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.greenbrightpin))
                        .snippet(snippet));
            } else if (_type.equals(RIDER)) {
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon)).title(title)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.greenbrightpin))
                        .snippet(snippet));
            } else if (_type.contains(LINE)) {
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon)).title(title)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.redpin))
                        .snippet(snippet));
            } else {
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon)).title(title)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.greenpin))
                        .snippet(snippet));
            }

            tripmapserial = new Tripmapserial();
            tripmapserial.setTripmapserial(_tripmapserial);
            // hm is keyed by the map's marker id string, which is how the click handlers find the
            // serial again.
            hm.put(marker.getId(), tripmapserial);

            // An exact string match against the last-map-marker pref; that pref is cleared in
            // onCreate and set by onMarkerClick.
            if (_tripmapserial.toString().compareTo(myLastMarker) == 0) {
                lastMarker = marker;
            }
        }
    }

    // marker click: remember the tripmapserial of the clicked marker
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Shows the profile button, then stores the clicked marker's serial in the last-map-marker
        // pref. Returning false lets the map carry out its default click handling, centring on the
        // marker and opening its info window.
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        EventBus.getDefault().post(new VicinityMapFABprofileEvent(VISIBLE));
        Set<Map.Entry<String, Tripmapserial>> set = hm.entrySet();
        Iterator<Map.Entry<String, Tripmapserial>> i = set.iterator();

        while (i.hasNext()) {
            Map.Entry<String, Tripmapserial> me = i.next();

            if (me.getKey().equals(marker.getId())) {
                PrefUtils.setPrefLastMapMarker(VolleyApplication.getMyContext(),
                        me.getValue().getTripmapserial());
            }
        }

        return (false);
    }

    private class CustomInfoWindowAdapter implements
            GoogleMap.InfoWindowAdapter {
        private View view;

        public CustomInfoWindowAdapter() {
            view = getLayoutInflater().inflate(
                R.layout.fragment_map_vicinity, VGcontainer, false);
            view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_map_vicinity, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker argMarker) {
            // Stores the shown marker in the activity's shared marker field, the same field
            // addMarker writes.
            marker = argMarker;
            String title = marker.getTitle();
            TextView tv_marker_title = ((TextView) view
                .findViewById(R.id.tv_marker_title));

            if (title != null) {
                tv_marker_title.setText(title);
            } else {
                tv_marker_title.setText("");
            }

            String snippet = marker.getSnippet();
            TextView tv_marker_subtitle = ((TextView) view
                .findViewById(R.id.tv_marker_subtitle));

            if (snippet != null) {
                tv_marker_subtitle.setText(snippet);
            } else {
                tv_marker_subtitle.setText("");
            }

            ImageView iv_thumb = ((ImageView) view
                .findViewById(R.id.iv_thumb));

            myurl = PrefUtils.getPrefSmsPartnerURL(VolleyApplication
                .getMyContext());

            // A missing URL, or one containing "--", is replaced by a fixed default profile image
            // before spaces are encoded.
            if ((myurl == null) || myurl.contains("--")) {
                myurl = "https://media.example/images/members/default-profile.jpg";
            }

            myurl = myurl.replace(SPACE, "%20");

            if ((myurl != null) && (myurl.length() > 5)) {
                Picasso.with(VolleyApplication.getMyContext())
                    .load(myurl).placeholder(R.drawable.photo_loading)
                    .error(R.drawable.photo_missing).into(iv_thumb);
            }

            TextView view = ((TextView) this.view
                .findViewById(R.id.tv_feedback));

            return (this.view);
        }
    }

    private void callPartnerInfoActivity(String mChosenTripmapSerial) {
        // Opens VicinityPartnerInfoActivity with the serial under ACTIVITY_MODE and the mode under
        // TYPE. It starts from the context field, which holds this activity, so no new-task flag
        // is needed.
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        Intent i = new Intent(context,
            VicinityPartnerInfoActivity.class);

        i.putExtra(ACTIVITY_MODE, mChosenTripmapSerial);
        i.putExtra(TYPE, activity_mode);

        context.startActivity(i);
    }

    /**
     * Last image URL used by the info window adapters and markerDBVicinityinfo; each of them
     * overwrites it.
     */
    String myurl = "";

    @SuppressWarnings("JavaDoc")
    private void infoWindowMarkerClicked(Marker marker) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        Intent i;

        mChosenTripmapSerial = "";

        if (PrefUtils.getprefSendFrom(VolleyApplication.getMyContext()).equals(
            DEMO)
            || PrefUtils.getprefPassword(VolleyApplication.getMyContext())
            .equals(DEMO)
            || PrefUtils.getprefPassword(VolleyApplication.getMyContext())
            .equals("123456")) {
            alert(getString(R.string.str_please_sign_in_to_continue));
            i = new Intent(VolleyApplication.getMyContext(), MainActivity.class);
            startActivity(i);
        } else {
            Set<Map.Entry<String, Tripmapserial>> set = hm.entrySet();

            // hm keys are unique, so at most one entry matches and navigateWhichWay runs at most
            // once per tap.
            for (Map.Entry<String, Tripmapserial> me : set) {
                if (me.getKey().equals(marker.getId())) {
                    PrefUtils.setPrefTripmapserial(VolleyApplication.getMyContext(),
                            me.getValue().getTripmapserial());
                    mChosenTripmapSerial = me.getValue().getTripmapserial();
                    navigateWhichWay(mChosenTripmapSerial);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        EspressoBack();
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        stopNearYouPolling();

        super.onBackPressed();

        PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);
        PrefUtils.setPrefSearchCity(getBaseContext(), "");
        PrefUtils.setPrefSearchState(getBaseContext(), "");
        PrefUtils.setPrefShowMapOrList(getBaseContext(),
            PrefUtils.getPrefDefaultMode(getBaseContext()));

        // Called after super.onBackPressed has finished the activity, so it sets the exit
        // animation.
        overridePendingTransition(R.anim.open_main, R.anim.close_next1);
    }

    @SuppressWarnings("JavaDoc")
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG)
            .show();
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(FragmentNearYouListRefresh event) {
        // Each refresh event rebuilds all pins from the vicinity provider.
        queryForMarker();
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(PartnerInfoActivityRequestEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --PartnerInfoActivityRequestEvent " + e.getMethodName());

        Intent i = new Intent(getApplicationContext(),
            VicinityPartnerInfoActivity.class);
        i.putExtra(TYPE, " ");
        i.putExtra(ACTIVITY_MODE, myPartnerserial);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(VicinityMapFABprofileEvent event) {
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(RiderVsRiderEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --RiderVsRiderEvent " + e.getMethodName());

        myPartnerserial = event.toString();
        PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(),
                myPartnerserial);

        Intent i = new Intent(context,
            VicinityPartnerInfoActivity.class);

        i.putExtra("ridervsrider", RIDERVSRIDER);
        i.putExtra(ACTIVITY_MODE, myPartnerserial);
        i.putExtra(TYPE, " ");
        context.startActivity(i);
    }

    // Called when the location updates
    @Override
    public void onLocationChanged(Location location) {
        // Besides GPS updates, onCreate calls this directly with the last known fix. The origin
        // prefs written here are what onMapReady reads to place the camera.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LatLng latLng = new LatLng(latitude, longitude);

        getCurrentLocation(location);

        PrefUtils.setPrefOlat(getBaseContext(),
            String.valueOf(location.getLatitude()));
        PrefUtils.setPrefOlon(getBaseContext(),
            String.valueOf(location.getLongitude()));

        // A new fix shows GPS is working, so the inactive flag that onStatusChanged sets is
        // cleared.
        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @SuppressWarnings("JavaDoc")
    private void textDialogCampusLocation(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
            this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
            .findViewById(R.id.editTextDialogUserInput);

        userInput.addTextChangedListener(new EspressoTextWatcher(
            userInput));

        TextView tv_custom_dialog_title = (TextView) promptsView
            .findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView
            .findViewById(R.id.tv_text_dialog);

        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(
                        " OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                EspressoAlertDialogButtonClicked(" OK");
                                dialog.cancel();
                            }
                        });
        alertDialogGPS = alertDialogBuilder.create();
        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_NEGATIVE);
                Button posButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                Button neuButton = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_NEUTRAL);
                Drawable d = getResources().getDrawable(
                        R.color.btn_background);
                posButton.setBackground(d);
            }
        });
        alertDialogGPS.show();
    }

    @SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
    private void requestPartnerQueryResponse() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());

        Intent i = new Intent(getApplicationContext(),
            ContactReserveActivity.class);
        i.putExtra("fees", "");
        i.putExtra(TYPE, " ");
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Map zoom: starts at 1.0, is replaced by the server's map-size reply and survives recreation
     * through the saved state.
     */
    private float getmapsizeZoom = 1.0F;

    @SuppressWarnings("JavaDoc")
    private void requestGetMapsizeResponse() {
// Request the map zoom only the first time through
        if (mFirstTime) {
            ApiGetMapsizeResponse aMapsize =
                new ApiGetMapsizeResponse();
            // The reply comes back as ApiGetMapsizeQueryResponseDone, which sets the zoom and
            // moves the camera.
            aMapsize.apiGetMapsizeQueryResponse(PrefUtils
                .getprefSessionID(getBaseContext()), "6");
            mFirstTime = false;
        }
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(ApiGetMapsizeQueryResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --ApiGetMapsizeQueryResponseDone " + e.getMethodName());

        // A zoom of -1 is kept; any other value is replaced by the parsed message, for example
        // "14" gives 14.0f. A message that isn't a number makes Float.valueOf throw
        // NumberFormatException.
        if (getmapsizeZoom != -1) {
            getmapsizeZoom = Float.valueOf(event.message);
        }

        updateMapView();
    }

    @SuppressWarnings("JavaDoc")
    private void updateMapView() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        // Centres on confirmLoc, which is set only in onMapReady, so a mapsize response that
        // arrives earlier moves nothing. setMyLocationEnabled requires a location permission and
        // throws SecurityException without one.
        if (this.isMapReady) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngZoom(confirmLoc, getmapsizeZoom);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
            // The update zoomTo returns is not applied; the zoom reaches the map through
            // newLatLngZoom above.
            CameraUpdateFactory.zoomTo(getmapsizeZoom);
            map.moveCamera(cameraUpdate);
        }
    }

    @SuppressWarnings("JavaDoc")
    private void updateMoveMapView() {
        if (this.isMapReady) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngZoom(confirmLoc, -1.0F);
            map.moveCamera(cameraUpdate);
        }
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --ApiPartnerQueryRespDone_GetMyTrips " + e.getMethodName());

        Intent i = new Intent(getApplicationContext(),
            ContactReserveActivity.class);
        i.putExtra("fees", "");
        i.putExtra(TYPE, " ");
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    @Deprecated
    private void queryPartnerSerial(String _key_id) {
        ContentResolver cr3 = VolleyApplication.getMyContext().getContentResolver();
        String[] projection = new String[]{PARTNERSERIAL};
        String str_which = "tripmapserial = ?";
        Cursor query = cr3.query(HONKDBProvider.CONTENT_URI_TRIPS,
                projection, str_which, new String[]{_key_id}, null);

        if (query.getCount() > 0) {
            query.moveToFirst();
            PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(),
                    query.getString(query.getColumnIndex(PARTNERSERIAL)));
            query.close();
        }
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(ApiTripmapWriteResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --ApiTripmapWriteResponseDone " + e.getMethodName());

        if (PrefUtils.getPrefAddressVerified(getBaseContext()).equals(Y)) {
            alert(getString(R.string.str_your_trip_has_been_posted));

            Intent intent = new Intent(getApplicationContext(),
                HONKdbTripmapSerialUpdateService.class);
            startService(intent);

            PrefUtils.setPrefAddressVerified(getBaseContext(), POSTED);

            Intent i;

            if (flashing_sign) {
                i = new Intent(getApplicationContext(), MainActivity.class);
                PrefUtils.setPrefStartTripGuide(getBaseContext(), false);
            } else {
                i = new Intent(getApplicationContext(), MainActivity.class);
            }

            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    @SuppressWarnings("JavaDoc")
    private void requestGetUserFromTripmaps(String _tripmapserial) {
        ApiTripOwnerQueryResp_GetUsrFromTripmaps aTripmapSerial =
            new ApiTripOwnerQueryResp_GetUsrFromTripmaps();
        aTripmapSerial.apiTripOwnerResponse(PrefUtils
            .getprefSessionID(getBaseContext()), _tripmapserial);
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(ApiTripOwnerQueryRespDone_GetUsrFromTripmap event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --ApiTripOwnerQueryRespDone_GetUsrFromTripmap " + e.getMethodName());

        // Replaces the tapped serial with the event message.
        mChosenTripmapSerial = event.message;
    }

    private Button btn_apply;
    private EditText tv_search_city;
    private Button btn_clear;
    private boolean isNearYouPolling;
    private ImageView iv_info;
    private LinearLayout ll_flasher;
    private ImageButton ib_flasher;
    private ImageButton ib_list_ios;
    private View fabButton;
    private ImageButton fab_button;
    private TextView tv_flasher_literal;
    private ImageButton btn_alternate_start;
    private LinearLayout linearLayout3;
    private FloatingActionButton btn_SmsFAB;
    private Button btn_profile;
    private View fab_home;
    private View fab_profile;
    /**
     * True until createSMSfab has built the mail button once.
     */
    private boolean create_SmsFAB = true;
    private TextView tv_address;
    private TextView tv_feedback_literal;
    private CheckBox cb_flashing_sign;
    private boolean wantLocations = true;
    private ImageView iv_thumb;
    private Button btn_usethisaddress;
    /**
     * Camera target built in onMapReady and read by updateMapView and updateMoveMapView.
     */
    private LatLng confirmLoc;
    /**
     * Marker whose serial matched the last clicked one when pins were last built;
     * ApiStartVicinityResponseDone reopens its info window.
     */
    private Marker lastMarker;
    private Hashtable<String, String> markers;
    private Tripmapserial tripmapserial = null;
    private Bundle mSavedInstanceState;
    protected ArrayAdapter<CharSequence> mAdapter;
    protected String mSelection;
    protected int mPos;
    /**
     * Only read by the trip-write handler, and false unless set elsewhere in this class.
     */
    private Boolean flashing_sign = false;
    private boolean pref_bug_issue;
    /**
     * Holds this activity; used to start activities from inside listeners and event handlers.
     */
    private Context context;
    /**
     * Null until onMapReady; methods that touch it rely on isMapReady or run after that callback.
     */
    private GoogleMap map = null;
    /**
     * Position last saved by getCurrentLocation, written to prefs by setLatLon.
     */
    private double old_latitude;
    private double old_longitude;
    private int fuseCtr = 0;
    /**
     * Selection and bound arguments for the vicinity query; both stay at "" and null until
     * selectionCriteriaStrWhere sets them.
     */
    private String str_where = "";
    private String[] str_where_args = null;

    /**
     * Level from the launch extras, "5" when there were none.
     */
    private String the_level = "";
    private String theOriginCity = "";
    /**
     * Level bound into the vicinity query.
     */
    private String myLevel = "5";
    private String myPartnerserial = "";
    private String mySerial = "";
    private String search_criteria = "";
    /**
     * Selects the carpool-line wording in queryForMarker when it is "Line" or "Listline".
     */
    private String upperType = "";
    private Bundle myBundle = null;
    /**
     * True until the first map-size request has been sent.
     */
    private boolean mFirstTime = true;
    private Double vicinityChecksum = 0.0;
    private Double vicinityChecksumPrior = 0.0;
    private String myTitle = "";
    private String type = "";
    /**
     * "driver" or "rider" from the extras, the saved state or the requestor pref; addMarker and
     * navigateWhichWay call equals on it.
     */
    private String activity_mode;
    private String provider;
    /**
     * Set in onMapReady when no origin is stored, for the GPS updates requested there.
     */
    private LocationManager locationManager;

    @SuppressWarnings("JavaDoc")
    private void navigateWhichWay(String partnerserial) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        String type = markerDBVicinityinfo(partnerserial);

        if (!type.equals(LIST) && !type.equals("listline")) {
            markerDBPartnerinfo(partnerserial);
        }

        if (PrefUtils.getPrefGoNowMode(VolleyApplication.getMyContext())) {
            callPartnerInfoActivity(partnerserial);
        } else if (type.equals(LINE) || type.equals("listline")) {
            callPartnerInfoActivity(partnerserial);
        } else {
            if (activity_mode.equals(DRIVER) && type.equals(RIDER)) {
                PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(),
                        partnerserial);
                EventBus.getDefault().post(
                    new RiderVsRiderEvent(partnerserial));

            } else {
                Intent i = new Intent(VolleyApplication.getMyContext(),
                        WaitingForActivity.class);
                // WaitingForActivity gets the start-vicinity mode pref, not activity_mode, plus
                // the partner serial, which is also saved as the waiting-for serial pref.
                i.putExtra(ACTIVITY_MODE, PrefUtils.getPrefStartVicinityMode(VolleyApplication
                        .getMyContext()));
                i.putExtra(PARTNERSERIAL, partnerserial);
                PrefUtils.setPrefWaiting4PartnerSerial(VolleyApplication
                    .getMyContext(), partnerserial);
                startActivity(i);
            }
        }
    }

    @SuppressWarnings("JavaDoc")
    private void requestRecipientQueryResponse(String _tripmapserial) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --" + e.getMethodName());
        ApiRecipientQueryResponse_GetRecipient aRecipient =
            new ApiRecipientQueryResponse_GetRecipient();

        RecipientPostData recipientPostData = new RecipientPostData();
        recipientPostData.setSessionid(PrefUtils
            .getprefSessionID(getBaseContext()));
        recipientPostData.setRecipientserial("");
        recipientPostData.setTripmapserial(_tripmapserial);

        EventBus.getDefault().postSticky(recipientPostData);
        aRecipient.apiRecipientResponse();
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    public void onEventMainThread(ApiRecipientQueryRespDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(),
            "-- --ApiRecipientQueryRespDone " + e.getMethodName());

        navigateWhichWay(event.message);
    }

    @SuppressWarnings("JavaDoc")
    private void QueryRecipient() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"car_image_url", "userserial", "reservationstatus",
                "userstatus",
                "gender", "memberdate", "rating",
                "fulldescription", "comments", "firstname",
                "lastinitial", "smokes", "phoneconf"};

        String partnerInfoSerial = "";
        String which_state = "userserial = ?";

        Cursor query = cr.query(HONKDBProvider.CONTENT_URI_RECIPIENT,
                projection, which_state, new String[]{mChosenTripmapSerial}, null);

        if (query.getCount() > 0) {
            query.moveToFirst();
            partnerInfoSerial = query.getString(query
                .getColumnIndex("userserial"));
        }

        query.close();

        Log.d(getClass().getSimpleName(),
            "----- partnerInfoSerial: " + partnerInfoSerial);
    }

    private void EspressoDrawerButtonClicked(View v) {
        // These Espresso helpers write Espresso-style statements to Crashlytics only when
        // PREF_BUG_ISSUE is on, so the log reads as a test script. A resource name
        // "com.dorterel.otto:id/btn_apply" becomes "btn_apply".
        if (pref_bug_issue) {
            Crashlytics
                .log(Log.ERROR, TAG,
                    "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId())
                .replace("com.dorterel.otto:id/", "");
            Crashlytics
                .log(Log.ERROR, TAG,
                    "-                               :Espresso: onView(withId(R.id."
                        + IdAsString + ")).perform(click());");
        }
    }

    @SuppressWarnings("JavaDoc")
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId())
                .replace("com.dorterel.otto:id/", "");
            Crashlytics
                .log(Log.ERROR, TAG,
                    "-                               :Espresso: onView(allOf(withContentDescription(\""
                        + TAG
                        + "\"),withId(R.id." + IdAsString
                        + "))).perform(click());");
        }
    }

    @SuppressWarnings("JavaDoc")
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources()
                    .getResourceName(_edittext.getId())
                    .replace("com.dorterel.otto:id/", "");

            Crashlytics
                    .log(Log.ERROR,
                            TAG,
                            "-                               :Espresso: onView(withId(R.id."
                                    + IdAsString
                                    + ")).perform(typeText(\""
                                    + _edittext.getText().toString() + "\"));");
        }
    }

    @SuppressWarnings("JavaDoc")
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                "-                               :Espresso: pressBack();");
        }

        if (pref_bug_issue) {
            Crashlytics
                .log(Log.ERROR, TAG,
                    "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    @SuppressWarnings("JavaDoc")
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                "-                               :Espresso: // onResume "
                    + TAG);
        }
    }

    @SuppressWarnings("JavaDoc")
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                "-                               :Espresso: isToastMessageDisplayed(\""
                    + toastmsg + "\");");
        }
    }

    @SuppressWarnings("JavaDoc")
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics
                .log(Log.ERROR, TAG,
                    "-                               :Espresso:  onView(withText(\""
                        + _buttonName
                        + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    @SuppressWarnings("JavaDoc")
    private String capitalize1stLetters(String word) {
        String wordCapital = "";
        String[] wordSplit = word.split(SPACE);
        for (int i = 0; i < wordSplit.length; i++) {
            wordCapital = wordCapital + wordSplit[i].substring(0, 1).toUpperCase()
                    + wordSplit[i].substring(1) + SPACE;
        }
        return wordCapital;
    }

    @SuppressWarnings("JavaDoc")
    private void markerDBPartnerinfo(String _partnerserial) {
// Query db for partnerserial to get partner name and image url
        ContentResolver cr1 = getContentResolver();
        String[] projection = new String[]{PARTNERSERIAL, "name",
                "image_url", "_id"};
        String whichState = "partnerserial = ? ";
        Cursor cursor1 = cr1.query(HONKDBProvider.CONTENT_URI_PARTNER,
                projection, whichState, new String[]{_partnerserial}, null);

        if (cursor1.getCount() > 0) {
            cursor1.moveToFirst();
            PrefUtils.setPrefSmsPartnerName(VolleyApplication.getMyContext(),
                cursor1.getString(cursor1.getColumnIndexOrThrow("name")) != null ? cursor1
                    .getString(cursor1.getColumnIndexOrThrow("name"))
                    : "");
            PrefUtils.setPrefSmsPartnerURL(VolleyApplication.getMyContext(),
                cursor1.getString(cursor1.getColumnIndexOrThrow("image_url")) != null ? cursor1
                    .getString(cursor1
                        .getColumnIndexOrThrow("image_url"))
                    : "");
        }

        cursor1.close();
    }

    @SuppressWarnings("JavaDoc")
    private String markerDBVicinityinfo(String _partnerserial) {
// Query vicinity db by userserial to get the type and image url
        ContentResolver cr1a = getContentResolver();
        String type = "";
        String[] projection = new String[]{"userserial", "type", "name",
                "image_url", "_id"};
        String whichState = "userserial = ? ";
        Cursor cursor1a = cr1a.query(HONKDBProvider.CONTENT_URI_VICINITY,
                projection, whichState, new String[]{_partnerserial}, null);

        if (cursor1a.getCount() > 0) {
            cursor1a.moveToFirst();
            type = cursor1a
                .getString(cursor1a.getColumnIndexOrThrow("type")) != null ? cursor1a
                .getString(cursor1a.getColumnIndexOrThrow("type")) : "x";
            myurl = (cursor1a.getString(cursor1a
                .getColumnIndexOrThrow("type")) != null ? cursor1a
                .getString(cursor1a.getColumnIndexOrThrow("image_url")) : "x");

            if (cursor1a.getString(cursor1a.getColumnIndexOrThrow("type")) != null) {
                cursor1a.getString(cursor1a.getColumnIndexOrThrow("name"));
            }

            PrefUtils.setPrefSmsPartnerURL(this, myurl);
        }

        cursor1a.close();
        userSerial = _partnerserial;

        return type;
    }

    private String userSerial = "";
    private Boolean activityActive = true;
    private AlertDialog alertDialogGPS = null;

    private Marker marker;
    private ViewGroup VGcontainer;
    private Geocoder geocoder;

    private Location location;

    /**
     * Marker id to serial, filled by addMarker and read by onMarkerClick and
     * infoWindowMarkerClicked.
     */
    private HashMap<String, Tripmapserial> hm = new HashMap<String, Tripmapserial>();

    /**
     * Set on the first onMapReady; guards the one-time polling start and every camera move.
     */
    private boolean isMapReady = false;

    @SuppressWarnings("JavaDoc")
    private void permissionInternet() {
        // Check if the coarse location permission is already available.
        if (ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            permissionAccessNetworkState();
        } else {

            requestInternetPermission();
        }
    }

    @SuppressWarnings("JavaDoc")
    private void requestInternetPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.ACCESS_COARSE_LOCATION)) {
// Display a SnackBar with a button to request the missing permission.
            Snackbar.make(mLayout, "Requesting Access to Course Location permission.",
                    Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
// Request the permission
                        ActivityCompat.requestPermissions(MapVicinityActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSION_REQUEST);
                    }
                }).show();

            permissionAccessNetworkState();
        } else {
            Snackbar
                .make(mLayout,
                    "Permission is not available. Requesting permission for Access to Course Location.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                PERMISSION_REQUEST);

            permissionAccessNetworkState();
        }
    }

    @SuppressWarnings("JavaDoc")
    private void permissionAccessNetworkState() {
// Check if the fine location permission is already available.
        if (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {

            requestAccessNetworkStatePermission();
        }
    }

    /***
     * Requests the fine location permission.
     * If the user should be shown a rationale, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    @SuppressWarnings("JavaDoc")
    private void requestAccessNetworkStatePermission() {
        // Same pattern as the coarse request: a rationale Snackbar whose OK requests, or a direct
        // request with a short notice. Both use request code 0.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(mLayout, "Requesting Access to Fine Location.",
                    Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
// Request the permission
                        ActivityCompat.requestPermissions(MapVicinityActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST);
                    }
                }).show();
        } else {
            Snackbar
                .make(mLayout,
                    "Permission is not available. Requesting permission Access to Fine Location.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST);
        }
    }

    /**
     * Hides both hint views together and records that the hint was shown, so onCreate hides them
     * on later visits.
     */
    public void clickTvHint(View v) {
        v.setVisibility(View.INVISIBLE);
        View view_tv_hinttouch = findViewById(R.id.tv_hinttouch);
        view_tv_hinttouch.setVisibility(View.INVISIBLE);

        PrefUtils.setPrefOrangeHintShown(getBaseContext(), true);
    }

    /**
     * Same as clickTvHint, starting from the touch hint.
     */
    public void clickTvHintTouch(View v) {
        v.setVisibility(View.INVISIBLE);
        View view_tv_hint = findViewById(R.id.tv_hint);
        view_tv_hint.setVisibility(View.INVISIBLE);

        PrefUtils.setPrefOrangeHintShown(getBaseContext(), true);
    }

    private View view_touch_controller;
    private View view_tv_hint;
    private View view_tv_hinttouch;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;

    @Override
    protected void onStart() {
        super.onStart();
        // GeoService gets a start command on every onStart, including each return to this screen.
        Intent is = new Intent(getApplicationContext(), GeoService.class);
        startService(is);
    }

    @SuppressWarnings("JavaDoc")
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,
                getString(R.string.str_ondestroy));
        }

        // Polling is turned off on destroy, as on the back key.
        stopNearYouPolling();
    }

    private void ensureActivityModeIsSet() {
        // Falls back to the requestor pref only when neither the extras nor the saved state
        // supplied a mode.
        if (activity_mode == null) {
            activity_mode = PrefUtils.getPrefRequestor(getBaseContext());
        }
    }
}
