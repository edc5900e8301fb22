/*
 * Shows nearby drivers or riders as pins on a Google map and routes a tap on a pin's info window
 * to the matching follow-up screen. onCreate reads the level and mode from the intent, asks the
 * server for settings and a map zoom, requests location permissions, starts location updates and
 * wires the drawer and buttons. The map arrives later in onMapReady, which starts the polling
 * service, installs the info-window and click listeners and picks the camera target from stored
 * coordinates. Server replies and refresh signals come back as EventBus events handled in the
 * onEventMainThread methods, for example a list refresh makes queryForMarker redraw all pins from
 * the vicinity table. Most state shared with other screens goes through PrefUtils preferences,
 * such as the last tapped marker, the partner photo URL and the stored position. The hm table
 * links each pin's id to its serial so click handlers can find it.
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
import android.text.SpannableString;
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
import com.google.android.gms.common.api.GoogleApiClient;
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
import java.util.Map;
import java.util.Set;

public class MapVicinityActivityWas extends MyActionBarActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, ActionBar.OnNavigationListener, LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Key for the mode extra and saved state; callPartnerInfoActivity and the partner-info
     * launchers also reuse it to carry a serial rather than a mode.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String APP = "app";
    /**
     * Compared with the status argument of onStatusChanged(); 0, 1 and 2 are the same values as
     * the platform LocationProvider codes OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE and AVAILABLE.
     */
    public static final int AVAILABLE = 2;
    public static final String B4_TRIPMAP_POST_DATA = "b4 TripmapPostData";
    public static final int DEFAULT_POSITION = 0;
    public static final String DEMO = "demo";


    public static final String DRIVER = "driver";

    public static final String GMT = "GMT";
    public static final String INITIALIZATION_OF = "initialization of";
    public static final String IN_NOT_RECURRING_IF = "in Not Recurring if()";
    public static final String LINE = "line";

    public static final String LIST = "list";
    public static final String MAP = "map";

    public static final String NOW = "now";
    public static final String OK = "OK ";
    public static final int OUT_OF_SERVICE = 0;

    public static final String PARTNERSERIAL = "partnerserial";
    /**
     * Request code shared by the coarse and the fine location permission requests, so both results
     * come back with the value 0.
     */
    private static final int PERMISSION_REQUEST = 0;
    public static final String PICKUPCITY = "pickupcity";
    public static final String POSTED = "Posted";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    public static final String RIDER = "rider";
    /**
     * Used both as the extra's key and as its value when RiderVsRiderEvent opens the partner info
     * screen.
     */
    public static final String RIDERVSRIDER = "ridervsrider";
    public static final String SPACE = " ";
    public static final String ST = "St";
    private static final String STATE_NAV = "nav";
    public static final String STATUS = "status";
    /**
     * The fragment tag for the error dialog fragment.
     */
    protected static final String TAG_ERROR_DIALOG_FRAGMENT = "errorDialog";
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    /**
     * Intent extra key for the level; with no extras at all onCreate falls back to "5".
     */
    public static final String THE_LEVEL = "the_level";
    public static final String TYPE = "type";

    public static final String VISIBLE = "VISIBLE";
    public static final String Y = "Y";
    public static final String Z = "Z";
    /**
     * Parallel to MAP_TYPES: the name at index i labels the map type at the same index.
     */
    private static final int[] MAP_TYPE_NAMES = {
            R.string.normal, R.string.hybrid, R.string.satellite,
            R.string.terrain};
    /**
     * Indexed by the navigation item position, so positions 0 to 3 give normal, hybrid, satellite
     * and terrain; any other position throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN};
    /**
     * Also used as the Flurry event name in onCreate and as the Crashlytics log tag.
     */
    private static final String TAG = MapVicinityActivityWas.class.getSimpleName();
    private ViewGroup VGcontainer;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private String activity_mode;
    private FloatingActionButton btn_SmsFAB;
    private ImageButton btn_alternate_start;
    private Button btn_apply;
    private Button btn_clear;
    private Button btn_profile;
    private Button btn_usethisaddress;
    private CheckBox cb_flashing_sign;
    private LatLng confirmLoc;
    private Context context;
    private Bundle extras;
    private View fabButton;
    private ImageButton fab_button;
    private View fab_home;
    private View fab_profile;
    private Geocoder geocoder;
    private ImageButton ib_flasher;
    private ImageButton ib_list_ios;
    private boolean isNearYouPolling;
    private ImageView iv_info;
    private ImageView iv_thumb;
    /**
     * Pin whose serial equals the stored last-marker preference when addMarker drew it;
     * ApiStartVicinityResponseDone reopens its info window.
     */
    private Marker lastMarker;
    private LinearLayout linearLayout3;
    private LinearLayout ll_flasher;
    private Location location;
    private LocationManager locationManager;

    /**
     * Adapter for the {@link android.widget.SpinnerAdapter} with all the
     * {@link GoogleMap} map types.
     */
    protected ArrayAdapter<CharSequence> mAdapter;

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private GoogleApiClient mGoogleApiClient;
    private View mLayout;
    /**
     * Holds the currently selected map type as an int. Default is
     * <code>DEFAULT_POSITION</code> as it corresponds to the
     * {@link GoogleMap#MAP_TYPE_NORMAL} map type.
     */
    protected int mPos;
    private Bundle mSavedInstanceState;
    protected String mSelection;
    private Marker marker;
    private Hashtable<String, String> markers;
    private double old_latitude;
    private double old_longitude;
    private boolean pref_bug_issue;
    private String provider;
    private SpannableString ss_subtitle;
    private Toolbar toolbar;
    private TextView tv_address;
    private TextView tv_feedback_literal;
    private TextView tv_flasher_literal;
    private EditText tv_search_city;
    private View view;
    private View view_touch_controller;
    private View view_tv_hint;
    private View view_tv_hinttouch;
    /**
     * Set on the first onMapReady; it keeps the polling service from being started twice and
     * blocks camera moves before the map and confirmLoc exist.
     */
    private boolean isMapReady = false;
    /**
     * Holds the dialog built by textDialogGPSTemp or textDialogCampusLocation; onStatusChanged
     * checks it before building another.
     */
    private AlertDialog alertDialogGPS = null;
    private Boolean flashing_sign = false;
    private Boolean activityActive = true;
    /**
     * One-shot flag so the floating SMS button is built once, however many unviewed-count replies
     * arrive.
     */
    private boolean create_SmsFAB = true;
    private boolean wantLocations = true;
    private GoogleMap map = null;
    /**
     * Maps a marker id to the serial of the row it was drawn from; addMarker fills it and both
     * click handlers search it.
     */
    private HashMap<String, Tripmapserial> hm = new HashMap<>();
    private int fuseCtr = 0;
    private long defaultPERIOD = 5000;
    private String lastMapMarker = "";
    private String myLevel = "5";
    private String myPartnerserial = "";
    private String mySerial = "";
    private String myTitle = "";
    private String search_criteria = "";
    /**
     * Selection passed to the vicinity query; onCreate resets it to an empty string and
     * selectionCriteriaStrWhere() builds the filter.
     */
    private String str_where = "";
    private String the_level = "";
    private String theOriginCity = "";
    private String upperType = "";
    private Tripmapserial tripmapserial = null;
    /**
     * Camera zoom, 1.0 until the map-size reply replaces it; onSaveInstanceState and
     * onRestoreInstanceState carry it across recreation.
     */
    private float getmapsizeZoom = 1.0f;
    private Bundle myBundle = null;
    private String type = "";
    private String userSerial = "";
    /**
     * Shared photo URL: the info-window adapters and markerDBVicinityinfo all write this field.
     */
    String myurl = "";
    /**
     * Lets requestGetMapsizeResponse send its request once; onCreate sets it true and the call in
     * onCreate sets it false.
     */
    private boolean mFirstTime = true;
    private Double vicinityChecksum = 0.0;
    private Double vicinityChecksumPrior = 0.0;
    /**
     * Serial of the pin whose info window was tapped; the trip-owner reply overwrites it and
     * QueryRecipient uses it as a userserial.
     */
    private String mChosenTripmapSerial = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // Counts each creation of this screen as a Flurry event named by TAG.
        FlurryAgent.logEvent(TAG);
        mSavedInstanceState = savedInstanceState;
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        context = this;

        mFirstTime = true;

        // Clears the last tapped marker so no pin from an earlier visit is reopened as lastMarker.
        PrefUtils.setPrefLastMapMarker(context, "");
        upperType = "";
        fuseCtr = 0;
        str_where = "";

        // Extras are read only on a fresh launch. On recreation the_level keeps its empty default
        // and activity_mode is filled from preferences below, then replaced by
        // onRestoreInstanceState, which runs after onCreate.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
            if (extras == null) {
                the_level = "5";
            } else {
                // If extras exist but carry no level, the_level stays an empty string rather than
                // "5".
                if (extras.getString(THE_LEVEL) != null) {
                    the_level = extras.getString(THE_LEVEL);
                }
                activity_mode = extras.getString(ACTIVITY_MODE);
            }
        }
        // Fills activity_mode from the requestor preference when neither the intent nor the saved
        // state has set it.
        ensureActivityModeIsSet();

        myLevel = the_level;

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        getIntent();


        //Check GoogleApi
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        // Without Google Play services an error dialog is shown with request code 10, but creation
        // continues regardless.
        if (status != ConnectionResult.SUCCESS) {
            // Google Play Services are not available
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
                    this, requestCode);
            dialog.show();
        }

        ApiGetSettingsQueryResponse aGetSettings = new ApiGetSettingsQueryResponse();
        // Fire-and-forget request; its reply arrives as ApiGetSettingsQueryResponseDone.
        aGetSettings.apiGetSettingsQueryResponse(PrefUtils.getprefSessionID(getBaseContext()));

        // The content view is the anchor for the permission Snackbars shown by the request
        // methods.
        mLayout = findViewById(android.R.id.content);
        // Permission requests return before the user answers, so the grant checks below see only
        // the state at this moment.
        permissionInternet();      // Request Permssion

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        setContentView(R.layout.activity_map_vicinity);
        // Must run after setContentView, since the map fragment is looked up in that layout;
        // getMapAsync later calls onMapReady on the main thread.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        //Setup UI
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_verify_pickup_address);
        // Replaces the title set on the line above with the drivers or riders text chosen by the
        // type-to-find preference.
        setTitle();

        view_touch_controller = (View) findViewById(R.id.view_touch_controller);
        view_tv_hint = (View) findViewById(R.id.tv_hint);
        view_tv_hinttouch = (View) findViewById(R.id.tv_hinttouch);

        // Once either hint has been tapped, both hint views stay hidden on later visits.
        if (PrefUtils.getPrefOrangeHintShown(getBaseContext())) {
            view_tv_hint.setVisibility(View.INVISIBLE);
            view_tv_hinttouch.setVisibility(View.INVISIBLE);
            PrefUtils.setPrefOrangeHintShown(getBaseContext(), true);
        }

        // Which list to display
        if (PrefUtils.getPrefStartVicinityMode(getBaseContext()).equals(RIDER)) {
            tv_feedback_literal = (TextView) findViewById(R.id.tv_feedback_literal);
            tv_feedback_literal.setText(R.string.str_please_select_your_rider_or_taxishare_partner_from_);
        }

        //Read the maps started params
        requestGetMapsizeResponse();    // Read and put into getmapsizeZoom during onEvent();

        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the locatioin provider -> use
        Criteria criteria = new Criteria();
        // get the best provider (GPS or Network)
        String provider = locationManager.getBestProvider(criteria, true);


        // Initialize the location fields
        if (provider != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                onLocationChanged(location);
            }
        }

        // With neither location permission granted, this whole block is skipped, so buttons, the
        // flasher row and the drawer are only set up when the activity is created with a
        // permission already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates at most every 20000 ms with no minimum distance; onDestroy removes this
            // listener.
            if (provider != null) locationManager.requestLocationUpdates(provider, 20000, 0, this);

            btn_apply = (Button) findViewById(R.id.btn_apply);
            btn_clear = (Button) findViewById(R.id.btn_clear);
            tv_search_city = (EditText) findViewById(R.id.tv_search_city);
            tv_flasher_literal = (TextView) findViewById(R.id.tv_flasher_literal);
            btn_alternate_start = (ImageButton) findViewById(R.id.btn_alternate_start);

            ll_flasher = (LinearLayout) findViewById(R.id.ll_flasher);
            ib_flasher = (ImageButton) findViewById(R.id.ib_flasher);
            ib_list_ios = (ImageButton) findViewById(R.id.ib_list_ios);
            ib_list_ios.setOnClickListener(fabClickListener);
            fab_button = (ImageButton) findViewById(R.id.fab_button);
            fab_button.setOnClickListener(fabClickListener);
            linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);


            // Fetch or create sign
            if (PrefUtils.getPrefDestFlasher(getBaseContext()).toString().length() > 5 && PrefUtils.getPrefGoNowMode(getBaseContext()) == true) {
                ll_flasher.setVisibility(View.VISIBLE);
                ib_flasher.setVisibility(View.VISIBLE);
                tv_flasher_literal.setVisibility(View.VISIBLE);
            } else {
                ib_flasher.setVisibility(View.GONE);
                tv_flasher_literal.setVisibility(View.GONE);
                ll_flasher.setVisibility(View.GONE);
            }


            // After ensureActivityModeIsSet a null mode can remain only if the requestor
            // preference itself is null.
            if (activity_mode == null || activity_mode.equals(DRIVER)) {
                btn_alternate_start.setVisibility(View.VISIBLE);
            }

            createDrawerList();         // Setup drawer List

            btn_alternate_start = (ImageButton) findViewById(R.id.btn_alternate_start);
            btn_alternate_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                // Logs the tap as an Espresso step when bug reporting is on, before the screen
                // changes.
                EspressoButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), UnRegisteredDriverActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            });

            ib_flasher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                EspressoButtonClicked(v);

                // Passes the current mode on so the flasher screen knows whether it serves a
                // driver or a rider.
                Intent i = new Intent(getApplicationContext(), FlasherActivity.class);
                i.putExtra(ACTIVITY_MODE, activity_mode);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            });
        }

    } // end of void oncreate()


    /**
     * Builds the navigation drawer and its item listeners; each item first logs itself as an
     * Espresso step.
     */
    private void createDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close);
        // syncState draws the toggle icon for the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        new LinearLayoutManager(this).setOrientation(LinearLayoutManager.VERTICAL);


        // Home
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity and finishes every activity above
                // it in the task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });


        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });

        // Logging off writes the demo value into the stored user serial and session id and leaves
        // this screen open.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                // Finishes only this activity; onDestroy then stops location updates and polling.
                finish();
            }
        });

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });

    }


    /**
     * Runs once the map fragment has its GoogleMap; it starts polling, installs the info-window
     * adapter and click listeners, and computes the camera target confirmLoc used by
     * updateMapView.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        map = googleMap;

        // Only the first callback starts polling, so a repeated map ready does not send another
        // start.
        if(!isMapReady){
            initiateNearYouPolling(true);
        }
        isMapReady = true;

        if (map != null) {
            // Returning null from getInfoWindow keeps the default window frame and puts
            // getInfoContents' view inside it.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // A new row view is inflated on every call, so no state is kept between info
                    // windows.
                    View view = getLayoutInflater().inflate(R.layout.row_map_vicinity, null);

                    String title = marker.getTitle();
                    TextView tv_marker_title = ((TextView) view.findViewById(R.id.tv_marker_title));
                    if (title != null) {
                        tv_marker_title.setText(title);
                    } else {
                        tv_marker_title.setText("");
                    }

                    String snippet = marker.getSnippet();
                    String mSubtitle = null;
                    String mFeedback = null;
                    String mFeedbackNone = "Feedback: none";

                    TextView tv_marker_subtitle = ((TextView) view.findViewById(R.id.tv_marker_subtitle));
                    TextView tv_feedback = ((TextView) view.findViewById(R.id.tv_feedback));


                    //snippet
                    if (snippet != null) {
                        mSubtitle = snippet.substring(0, snippet.indexOf("\n") - 1);  // first part of snippet
                        mFeedback = snippet.substring(snippet.indexOf("\n") + 1);   // 2nd part of snippet

                        tv_marker_subtitle.setText(mSubtitle);
                        tv_feedback.setText(mFeedback);
                    } else {
                        tv_marker_subtitle.setText("");
                        tv_feedback.setText(mFeedbackNone);
                    }

                    ImageView iv_thumb = ((ImageView) view.findViewById(R.id.iv_thumb));


                    // Resize
                    myurl = PrefUtils.getPrefSmsPartnerURL(VolleyApplication.getMyContext());
                    // Spaces are encoded as %20 so Picasso gets a loadable URL.
                    myurl = myurl.replace(SPACE, "%20");

                    if (myurl != null && myurl.length() > 5) {
                        // Images are loaded only for URLs longer than 5 characters; onlyScaleDown
                        // shrinks larger photos to fit 123 by 165 pixels but leaves smaller ones
                        // as they are.
                        Picasso.with(VolleyApplication.getMyContext())
                                .load(myurl)
                                .resize(123, 165)
                                .onlyScaleDown()
                                .placeholder(R.drawable.photo_loading)
                                .error(R.drawable.photo_missing)
                                .into(iv_thumb);
                    }
                    return view;
                }
            });
        }


        Double olat = 0.0;
        Double olon = 0.0;
        olat = 0.0;
        olon = 0.0;
        // A single space is the stored "no position yet" value for olat/olon. In that case the
        // camera target stays at (0, 0), and with a location permission GPS updates start at the
        // fastest rate so onLocationChanged() writes real values. Any other stored value must
        // parse as a double.
        if ( " ".equals(PrefUtils.getPrefOlat(getBaseContext())) || " ".equals(PrefUtils.getPrefOlon(getBaseContext())) ) {
            locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        } else {
            olat = Double.valueOf(PrefUtils.getPrefOlat(getBaseContext()));
            olon = Double.valueOf(PrefUtils.getPrefOlon(getBaseContext()));

        }

        // Camera target for updateMapView; (0, 0) when no position had been stored yet.
        confirmLoc = new LatLng(olat, olon);

        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setCompassEnabled(false);


        // Event on marker click
        if (map != null) {
            // onMarkerClick returns false, so after it saves the serial the map still centers the
            // pin and opens its info window.
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // A tap on the info window, not on the pin, is what leads to another screen.
                    infoWindowMarkerClicked(marker);
                }
            });
        }

    }


    /**
     * Builds the toolbar title from the type-to-find preference: the drivers text for "driver",
     * the riders text for anything else.
     */
    private void setTitle() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(DRIVER)) {
            myTitle = getString(R.string.str_active_drivers_near_you);
        } else {
            myTitle = getString(R.string.str_riders_near_you);
        }

        getSupportActionBar().setTitle(myTitle);
    }

    /**
     * Copies the last fix from getCurrentLocation into the last-lat and last-lon preferences as
     * strings.
     */
    private void setLatLon() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        PrefUtils.setPrefLastLat(getBaseContext(), String.valueOf(old_latitude));
        PrefUtils.setPrefLastLon(getBaseContext(), String.valueOf(old_longitude));

    }


    /**
     * The settings reply is received here, but only its message is read and nothing is changed.
     */
    public void onEventMainThread(ApiGetSettingsQueryResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --ApiGetSettingsQueryResponseDone " + e.getMethodName());

        String message = event.message;
    }


    /**
     * Sets the polling pref to bactive before startService(), so the service reads it when it
     * starts; with false it stops. Starting a service that is already running delivers another
     * start command to it rather than creating a second instance.
     */
    public void initiateNearYouPolling(Boolean bactive) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // ** Start or stop the polling service that checks marker locations
        PrefUtils.setPrefPollingVicinity(getBaseContext(), bactive);

        Intent i = new Intent(this, PollingVicinityService.class);
        startService(i);

    }


    /**
     * Builds the red mail button at the top right, sized 40 with a 160 right and 56 top margin,
     * and opens the conversation list on tap.
     */
    private void createSMSfab() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());


        if (create_SmsFAB) {
            btn_SmsFAB = new FloatingActionButton.Builder(this)
                    .withDrawable(getResources().getDrawable(R.drawable.ic_email))
                    .withButtonColor(Color.RED)
                    .withGravity(Gravity.TOP | Gravity.RIGHT)
                    .withMargins(0, 0, 160, 56)  //right  //Top
                    .withButtonSize(40)

                    .create();

            btn_SmsFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(VolleyApplication.getMyContext(), ConversationsActivity.class);
                    startActivity(i);
                 }
            });

            create_SmsFAB = false;
        }
    }

    /**
     * createSMSfab must run before showSMSfab, which sets the visibility of the button it builds.
     */
    public void onEventMainThread(ApiGetmessageUnviewedCountResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --ApiGetmessageUnviewedCountResponseDone " + e.getMethodName());

        createSMSfab();

        showSMSfab(event);
    }

    /**
     * Any count other than "0" shows the mail button, and "0" hides it.
     */
    private void showSMSfab(ApiGetmessageUnviewedCountResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // Show/Hide  SMS button
        if (!event.message.equals("0")) {
            btn_SmsFAB.setVisibility(View.VISIBLE);
        } else {
            btn_SmsFAB.setVisibility(View.INVISIBLE);
        }

        // Save a copy of unviewed messages
        if (event.message != null && event.message.length() > 0) {
            PrefUtils.setPrefUnviewedCountTotal(VolleyApplication.getMyContext(), Integer.parseInt(event.message));
        }
    }


    /**
     * Reapplies the flasher-row rule used in onCreate and sets the alternate start button visible.
     */
    private void flasherORinfoVisible() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // Fetch or create sign
        if (PrefUtils.getPrefDestFlasher(getBaseContext()).toString().length() > 5 && PrefUtils.getPrefGoNowMode(getBaseContext()) == true) {
            ll_flasher.setVisibility(View.VISIBLE);
            ib_flasher.setVisibility(View.VISIBLE);
            tv_flasher_literal.setVisibility(View.VISIBLE);
        } else if ((activity_mode == null || !activity_mode.equals(RIDER))
                && !PrefUtils.getPrefNowChoice(getBaseContext()).toString().equals("taxi")
                && !PrefUtils.getPrefNowChoice(getBaseContext()).toString().equals("either")) {
            btn_alternate_start.setVisibility(View.VISIBLE);
        }
        btn_alternate_start.setVisibility(View.VISIBLE);
    }


    /**
     * The selected navigation position indexes MAP_TYPES, so position 2 gives the satellite map.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        map.setMapType(MAP_TYPES[itemPosition]);
        return true;
    }

    /**
     * Redraws every pin from the local vicinity table filtered by str_where. For each row it
     * builds a title and snippet and adds a marker through addMarker, which also records the
     * serial in hm.
     */
    private void queryForMarker() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        ContentResolver cr = getContentResolver();
        // Columns needed to build a pin: name, type, destination and feedback for the text,
        // coordinates for the position, userserial as its key and image_url.
        String[] projection = {"name", "image_url", "userserial", "_id", "feedback", "type", "latitude", "longitude", "destination"};
        Cursor cursor = cr.query(HONKDBProvider.CONTENT_URI_VICINITY, projection, str_where, null, null);

        Double olat = 0.0;
        Double olon = 0.0;
        olat = 0.0;
        olon = 0.0;

        // The map is cleared only when rows exist, so an empty result leaves the earlier pins on
        // screen.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            map.clear();
            while (!cursor.isAfterLast()) {

                olat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                olon = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                // The title starts as the name or "Unknown"; unless the type contains "line", it
                // gets " / " plus the capitalized type, so name "Ann" with type "rider" becomes
                // "Ann / Rider ".
                String title = "Unknown";
                if (cursor.getString(cursor.getColumnIndexOrThrow("name")) != null) {
                    title = cursor.getString(cursor.getColumnIndexOrThrow("name"));  //name
                }
                type = cursor.getString(cursor.getColumnIndexOrThrow(TYPE));
                userSerial = cursor.getString(cursor.getColumnIndexOrThrow("userserial"));

                if (!cursor.getString(cursor.getColumnIndexOrThrow(TYPE)).contains(LINE)) {
                    if (cursor.getString(cursor.getColumnIndexOrThrow(TYPE)) != null) {
                        //Space before capitalized word
                        if (cursor.getString(cursor.getColumnIndexOrThrow(TYPE)) != null) {
                            if (cursor.getString(cursor.getColumnIndexOrThrow(TYPE)).length() > 0) {
                                title = title + " / " + capitalize1stLetters(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
                            }
                        }
                    }
                }

                String subtitle;
                // The subtitle starts with "To: " or, when upperType is Line or Listline, the
                // carpool wording; a destination longer than 2 characters is appended.
                subtitle = "To: ";
                if (upperType.equals("Line") || upperType.equals("Listline")) {
                    subtitle = "Carpool Line to ";
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow("destination")).length() > 2) {
                    subtitle = subtitle + cursor.getString(cursor.getColumnIndexOrThrow("destination"));
                }

                if (!upperType.equals("Line") && !upperType.equals("Listline")) {
                    // Outside the line types, feedback longer than 2 characters is appended after
                    // its label; shorter feedback gives the no-feedback text.
                    if (cursor.getString(cursor.getColumnIndexOrThrow("feedback")).length() > 2) {
                        subtitle = subtitle + getString(R.string.str_lf_feedback_colon) + cursor.getString(cursor.getColumnIndexOrThrow("feedback"));
                    } else {
                        subtitle = subtitle + getString(R.string.str_lf_no_feedback_yet);
                    }
                }

                // A row is skipped only when both coordinates are exactly 0, so a row at latitude
                // 0 and longitude 5 still gets a pin.
                if (olat != 0 || olon != 0) {
                    addMarker(map, olat, olon, title, subtitle,
                            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("userserial")),
                            cursor.getString(cursor.getColumnIndexOrThrow("image_url")),
                            cursor.getString(cursor.getColumnIndexOrThrow(TYPE)),
                            cursor.getString(cursor.getColumnIndexOrThrow("destination"))
                    );
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Sends only while mFirstTime is still true, so after onCreate's call this has no effect.
        requestGetMapsizeResponse();
    }


    @Override
    protected void onPause() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // Handlers stop receiving events while paused; replies that arrive in the meantime are not
        // handled here.
        EventBus.getDefault().unregister(this);
        PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);

        super.onPause();

        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));

    }


    /**
     * Builds the SQL selection for the vicinity table from the level and the type-to-find
     * preference. The if chain maps "5", "1" and "2" to themselves, so myLevel ends equal to
     * the_level.
     */
    private void selectionCriteriaStrWhere() {
        // Adjust level
        myLevel = the_level;

        if (the_level.equals("5")) {
            myLevel = "5";
        } else if (the_level.equals("1")) {
            myLevel = "1";
        } else if (the_level.equals("2")) {
            myLevel = "2";
        }

        if (PrefUtils.getPrefTypeToFind(getBaseContext()).toString().equals(DRIVER)) {
            // Drivers match on the first six characters of type, so "Driver A" yields "Driver" and
            // matches; a shorter entry such as 'line' matches only a type of exactly that text.
            // The level is placed directly into the string.
            str_where = "level = '" + myLevel + "' AND Substr(type,1,6) IN('driver', 'Driver', 'DRIVER', 'line','take t', 'Take T','TAKE T', 'any t', 'Any t', 'ANY T' ) ";
        } else if (PrefUtils.getPrefTypeToFind(getBaseContext()).toString().equals(RIDER)) {
            // Riders match on the first five characters, so "rider now" yields "rider" and
            // matches.
            str_where = "level = '" + the_level + "' AND Substr(type,1,5) IN('rider', 'Rider', 'RIDER', 'line', 'take ', 'Take ','TAKE ', 'any t', 'Any t', 'ANY T' ) ";
        }
    }


    /**
     * After a start-vicinity reply, the info window of the last tapped pin is reopened if it was
     * redrawn, and the profile button event is posted.
     */
    public void onEventMainThread(ApiStartVicinityResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --ApiStartVicinityResponseDone " + e.getMethodName());

        // Click last marker processed
        if (lastMarker != null) {
            lastMarker.showInfoWindow();

            // Adjust fab_profile_button
            EventBus.getDefault().post(new VicinityMapFABprofileEvent(VISIBLE));
        }
    }

    public void onEventMainThread(StopNearYouPollingEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --StopNearYouPollingEvent " + e.getMethodName());

        // Stopping goes through initiateNearYouPolling(false), which writes the pref and sends the
        // service a start command.
        stopNearYouPolling();
    }


    private void stopNearYouPolling() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        initiateNearYouPolling(false);
    }

    public void onEventMainThread(StartVicinityProgressStartEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --StartVicinityProgressStartEvent " + e.getMethodName());
    }


    /**
     * Only a connection-unavailable message is acted on: the toast is shown and this activity
     * finishes.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // Saved so onRestoreInstanceState can replace the mode that onCreate took from
        // preferences.
        savedInstanceState.putString(ACTIVITY_MODE, activity_mode);
        // Reads the live camera zoom once the map is ready; before it, the last zoom is kept.
        if (map != null) {
            getmapsizeZoom = map.getCameraPosition().zoom;
        }
        savedInstanceState.putFloat("getmapsizeZoom", getmapsizeZoom);
    }

    /**
     * Runs after onCreate, so the restored mode and zoom override the values set there.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        activity_mode = savedInstanceState.getString(ACTIVITY_MODE);
        getmapsizeZoom = savedInstanceState.getFloat("getmapsizeZoom");
    }


    /**
     * Adds one pin colored by type: bright green for "rider", red for any type containing "line",
     * plain green for the rest. It stores the pin's serial in hm under the marker id and remembers
     * the pin as lastMarker when that serial matches the stored last marker.
     */
    private void addMarker(GoogleMap map, double lat, double lon, String title, String snippet, int _id, String _tripmapserial, String myurl, String _type, String _destination) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        String myLastMarker = PrefUtils.getPrefLastMapMarker(VolleyApplication.getMyContext());

        if (_type != null) {
            if (map != null) {
                if (_type.equals(RIDER) && activity_mode.equals(RIDER)) {
                    marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lon))
                            .title(title)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.greenbrightpin))
                            .snippet(snippet)
                    );
                } else if (_type.equals(RIDER)) {
                    marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lon))
                            .title(title)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.greenbrightpin))
                            .snippet(snippet)
                    );
                } else if (_type.contains(LINE)) {
                    marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lon))
                            .title(title)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin))
                            .snippet(snippet)
                    );
                } else {
                    marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lon))
                            .title(title)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.greenpin))
                            .snippet(snippet)
                    );
                }
                // A new Tripmapserial per pin, so each hm entry holds its own serial.
                tripmapserial = new Tripmapserial();
                tripmapserial.setTripmapserial(_tripmapserial);

                hm.put(marker.getId(), tripmapserial);
                // compareTo returning 0 means the strings are equal; a match lets the
                // start-vicinity reply reopen this pin's window.
                if (_tripmapserial.toString().compareTo(myLastMarker) == 0) {
                    lastMarker = marker;  //Store most recent marker processed
                }
            }
        }
    }


    /**
     * Saves the tapped pin's serial as the last marker so the next redraw can find it again
     * through addMarker, and posts the profile-button event.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // Adjust fab_profile_button
        EventBus.getDefault().post(new VicinityMapFABprofileEvent(VISIBLE));

        // Iterate over the hm hashtable to locate the marker clicked via marker ID
        Set<Map.Entry<String, Tripmapserial>> set = hm.entrySet();
        for (Map.Entry<String, Tripmapserial> me : set) {
            if (me.getKey().equals(marker.getId())) {
                PrefUtils.setPrefLastMapMarker(VolleyApplication.getMyContext(), me.getValue().getTripmapserial()); // Save Marker location
            }
        }
        return false;
    }


    /**
     * A tap on an info window requires a real sign-in: when the send-from or password preference
     * holds the demo value or the fixed literal, a toast appears and MainActivity opens. Otherwise
     * the pin's serial is stored and passed to navigateWhichWay.
     */
    private void infoWindowMarkerClicked(final Marker marker) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        mChosenTripmapSerial = "";

        // Check Signed-in
        if (PrefUtils.getprefSendFrom(VolleyApplication.getMyContext()).equals(DEMO) || PrefUtils.getprefPassword(VolleyApplication.getMyContext()).equals(DEMO) || PrefUtils.getprefPassword(VolleyApplication.getMyContext()).equals("123456")) {
            alert(getString(R.string.str_please_sign_in_to_continue));
            Intent i = new Intent(VolleyApplication.getMyContext(), MainActivity.class);
            startActivity(i);
        } else {

            // Iterate over the hm hashtable to locate the marker clicked via marker ID
            Set<Map.Entry<String, Tripmapserial>> set = hm.entrySet();

            for (Map.Entry<String, Tripmapserial> me : set) {

                if (me.getKey().equals(marker.getId())) {
                    PrefUtils.setPrefTripmapserial(VolleyApplication.getMyContext(), me.getValue().getTripmapserial());
                    mChosenTripmapSerial = me.getValue().getTripmapserial();

                    // The serial in hm came from the vicinity row's userserial column, which is
                    // what markerDBVicinityinfo matches on.
                    navigateWhichWay(mChosenTripmapSerial);
                }
            }
        }
    }


    /**
     * Opens partner info with the serial under the ACTIVITY_MODE key and the current mode under
     * the TYPE key; the receiving screen reads them that way.
     */
    private void callPartnerInfoActivity(String mChosenTripmapSerial) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        Intent i = new Intent(context, VicinityPartnerInfoActivity.class);
        i.putExtra(ACTIVITY_MODE, mChosenTripmapSerial);
        i.putExtra(TYPE, activity_mode);
        context.startActivity(i);
    }


    @Override
    public void onBackPressed() {
        EspressoBack();
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // Polling is stopped before the activity is finished by the default back handling.
        stopNearYouPolling();
        super.onBackPressed();

        // The map/list preference is written twice here, and the later write of the default mode
        // is the value that stays.
        PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);
        PrefUtils.setPrefSearchCity(getBaseContext(), "");
        PrefUtils.setPrefSearchState(getBaseContext(), "");
        PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));

        overridePendingTransition(R.anim.open_main, R.anim.close_next1);
    }


    /**
     * Shows a long toast and logs it as an Espresso toast check when bug reporting is on.
     */
    public void alert(String toastmsg) {

        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }


    /**
     * A null location leaves the previous old_latitude and old_longitude unchanged.
     */
    private void getCurrentLocation(Location lastKnownLocation) {

        if (lastKnownLocation != null) {
            old_latitude = lastKnownLocation.getLatitude();
            old_longitude = lastKnownLocation.getLongitude();
        }
    }

    /**
     * Each refresh event redraws all pins from the vicinity table.
     */
    public void onEventMainThread(FragmentNearYouListRefresh event) {
        queryForMarker();
    }

    // === Profile button =======================================================
    public void onEventMainThread(PartnerInfoActivityRequestEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --PartnerInfoActivityRequestEvent " + e.getMethodName());

        Intent i = new Intent(getApplicationContext(), VicinityPartnerInfoActivity.class);
        i.putExtra(TYPE, " ");
        i.putExtra(ACTIVITY_MODE, myPartnerserial);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    public void onEventMainThread(VicinityMapFABprofileEvent event) {
    }


    /**
     * Reached when navigateWhichWay posts this event for a driver tapping a rider pin; the serial
     * is taken from the event's toString() and stored before partner info opens in
     * rider-versus-rider form.
     */
    public void onEventMainThread(RiderVsRiderEvent event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --RiderVsRiderEvent " + e.getMethodName());

        myPartnerserial = event.toString();
        PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), myPartnerserial);

        Intent i = new Intent(context, VicinityPartnerInfoActivity.class);
        i.putExtra(RIDERVSRIDER, RIDERVSRIDER);
        i.putExtra(ACTIVITY_MODE, myPartnerserial);
        i.putExtra(TYPE, " ");
        context.startActivity(i);
    }


    /**
     * Keeps the upper 16 bits of a packed GL ES version, so 0x00030001 gives 3.
     */
    private static int getMajorVersion(int glEsVersion) {
        return (glEsVersion & 0xffff0000) >> 16;
    }


    /**
     * Stores the fix as strings in olat and olon, which onMapReady parses for the camera target,
     * and clears the inactive-GPS flag because a real position arrived.
     */
    @Override
    public void onLocationChanged(Location location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LatLng latLng = new LatLng(latitude, longitude);

        //update the old location fields
        getCurrentLocation(location);

        PrefUtils.setPrefOlat(getBaseContext(), String.valueOf(location.getLatitude()));
        PrefUtils.setPrefOlon(getBaseContext(), String.valueOf(location.getLongitude()));

        //*** Have found location, failure path (GPS timed out) will not come this way
        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
    }


    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }


    /**
     * Shows a dialog from the shared text-dialog layout with the given title and text; its only
     * button closes it. The dialog is kept in alertDialogGPS, which onStatusChanged checks.
     */
    private void textDialogGPSTemp(String title, String dialogtext) {
        // Input the title before calling

        // get prompts.xml view
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        // Required
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        // Enable Espresso
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        // Fill in title and text
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);

        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        // Set dialog message and OK
        alertDialogBuilder.setCancelable(true).setPositiveButton(
                OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        EspressoAlertDialogButtonClicked(OK);

                        dialog.cancel();  //  cancel is OK
                    }
                });


        // create alert dialog
        alertDialogGPS = alertDialogBuilder.create();
        // show it
        alertDialogGPS.show();

        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button mButton_Neg = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                // Colors the positive button with the btn_background color resource.
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }
        });
    }

    //########################  CampusLocation  ########################
    private void textDialogCampusLocation(String title, String dialogtext) {
        // get prompts.xml view

        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        // Required
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        // Enable Espresso
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        // Fill in title and text
        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);

        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        // Set dialog message and OK
        alertDialogBuilder
                .setCancelable(true).setPositiveButton(" OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        EspressoAlertDialogButtonClicked(" OK");

                        dialog.cancel();  //  cancel is OK
                    }
                });


        // create alert dialog
        alertDialogGPS = alertDialogBuilder.create();
        // show it
        alertDialogGPS.show();

        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button mButton_Neg = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }
        });
    }

    /**
     * Opens the reserve contact screen with an empty fees extra and a single space as type, the
     * same screen the GetMyTrips reply opens.
     */
    private void requestPartnerQueryResponse() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        Intent i = new Intent(getApplicationContext(), ContactReserveActivity.class);
        i.putExtra("fees", "");
        i.putExtra(TYPE, " ");
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }


    // -- request Mapsize ----------------------------------------------------------------------------
    private void requestGetMapsizeResponse() {
        // The request goes out only while mFirstTime is true; the reply is handled in the
        // ApiGetMapsizeQueryResponseDone method.
        if (mFirstTime) {    // *** Initialize
            ApiGetMapsizeResponse aMapsize = new ApiGetMapsizeResponse();
            aMapsize.apiGetMapsizeQueryResponse(PrefUtils.getprefSessionID(getBaseContext()), "6");             // Zoom

            mFirstTime = false;
        }
    }


    /**
     * The reply's message is parsed as the zoom, so "14" gives 14.0; a message that is not a
     * number throws NumberFormatException. Once the field holds -1, later replies leave it as it
     * is, and the camera is moved either way.
     */
    public void onEventMainThread(ApiGetMapsizeQueryResponseDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --ApiGetMapsizeQueryResponseDone " + e.getMethodName());

        if (getmapsizeZoom != -1) {
            getmapsizeZoom = Float.valueOf(event.message);
        }
        // *** Update view
        updateMapView();
    }


    /**
     * Needs the map and confirmLoc from onMapReady(), so a reply that comes earlier moves nothing.
     * setMyLocationEnabled(true) also needs a granted location permission, or the map throws a
     * SecurityException.
     */
    private void updateMapView() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        if (isMapReady) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(confirmLoc, getmapsizeZoom);     // ZOOM from database

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
            CameraUpdateFactory.zoomTo(getmapsizeZoom);
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Moves the camera to confirmLoc with a zoom argument of -1, once the map is ready.
     */
    private void updateMoveMapView() { // Move the map
        if (isMapReady) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(confirmLoc, -1);
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * The GetMyTrips reply opens the reserve contact screen with the same extras as
     * requestPartnerQueryResponse.
     */
    public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --ApiPartnerQueryRespDone_GetMyTrips " + e.getMethodName());

        Intent i = new Intent(getApplicationContext(), ContactReserveActivity.class);
        i.putExtra("fees", "");
        i.putExtra(TYPE, " ");
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);

    }


    /**
     * Looks up the trips row for a tripmapserial and stores its partnerserial as the SMS partner
     * serial; with no row the preference is left as it was.
     */
    @Deprecated
    private void queryPartnerSerial(String _key_id) {
        Boolean mFound = false;

        ContentResolver cr3 = VolleyApplication.getMyContext().getContentResolver();
        String[] projection = {"partnerserial"};
        String str_which = "tripmapserial = ?";
        Cursor query = cr3.query(HONKDBProvider.CONTENT_URI_TRIPS, projection, str_which, new String[]{_key_id}, null);

        if (query.getCount() > 0) {
            query.moveToFirst();
            PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), query.getString(query.getColumnIndex("partnerserial")));      // partnerserial

            query.close();
        }
    }


    /**
     * AVAILABLE clears the inactive-GPS flag and restores the default map/list mode. Any other
     * status marks GPS inactive, and for the two known outage codes a dialog is built only when an
     * earlier dialog exists and is not showing.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        if (status == AVAILABLE) {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
            PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
        } else {
            //***  Change global that state is inactive
            PrefUtils.setPrefInactiveGPS(getBaseContext(), true);

            if (status == TEMPORARILY_UNAVAILABLE) {
                if (alertDialogGPS != null && !alertDialogGPS.isShowing()) {
                    textDialogGPSTemp(getString(R.string.str_gps_global_positioning_system), getString(R.string.str_the_gps_is_temporarily_));
                }
            }
            if (status == OUT_OF_SERVICE) {
                if (alertDialogGPS != null && !alertDialogGPS.isShowing()) {
                    textDialogGPSTemp(getString(R.string.str_gps_global_positioning_system), getString(R.string.str_the_gps_is_currently_out_));
                }
            }
        }
    }

    /**
     * Acts only when the address-verified preference is "Y". Rewriting it to "Posted" means a
     * second write reply does not repeat the toast, the serial update or the navigation.
     */
    public void onEventMainThread(ApiTripmapWriteResponseDone event) {

        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --ApiTripmapWriteResponseDone " + e.getMethodName());

        // Move to main
        if (PrefUtils.getPrefAddressVerified(getBaseContext()).equals(Y)) {
            alert(getString(R.string.str_your_trip_has_been_posted));

            // Obtain a new tripmapserial to re-write the users database with
            Intent intent = new Intent(getApplicationContext(), HONKdbTripmapSerialUpdateService.class);
            startService(intent);

            PrefUtils.setPrefAddressVerified(getBaseContext(), POSTED);
            Intent i;
            // Both branches open MainActivity on top of a cleared stack; with a flashing sign the
            // trip-guide preference is also turned off.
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

    /**
     * Asks the server for the owner of a tripmapserial; the reply replaces mChosenTripmapSerial.
     */
    private void requestGetUserFromTripmaps(String _tripmapserial) {
        ApiTripOwnerQueryResp_GetUsrFromTripmaps aTripmapSerial = new ApiTripOwnerQueryResp_GetUsrFromTripmaps();
        aTripmapSerial.apiTripOwnerResponse(PrefUtils.getprefSessionID(getBaseContext()), _tripmapserial);
    }


    public void onEventMainThread(ApiTripOwnerQueryRespDone_GetUsrFromTripmap event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --ApiTripOwnerQueryRespDone_GetUsrFromTripmap " + e.getMethodName());

        mChosenTripmapSerial = event.message;
    }

    /**
     * Chooses the next screen for a tapped serial. The vicinity row's type decides: it is empty
     * with no row and "x" when type is null. Go-now mode or a type of exactly "line" or "listline"
     * opens partner info, a driver tapping a "rider" pin posts RiderVsRiderEvent, and all other
     * cases open WaitingForActivity.
     */
    private void navigateWhichWay(String partnerserial) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        // Uses the partner serial to choose between WaitingForActivity and VicinityPartnerInfoActivity
        String vicinity_type = markerDBVicinityinfo(partnerserial);

        // Partner name and photo preferences are filled from the partner table except for the list
        // types.
        if (vicinity_type.equals(LIST) || vicinity_type.equals("listline")) {
            // Fill in partner table data normally
        } else {
            markerDBPartnerinfo(partnerserial);
        }

        if (PrefUtils.getPrefGoNowMode(VolleyApplication.getMyContext())) {
            callPartnerInfoActivity(partnerserial);
        } else {
            if (vicinity_type.equals(LINE) || vicinity_type.equals("listline")) {
                callPartnerInfoActivity(partnerserial);
            } else {
                if (activity_mode.equals(DRIVER) && vicinity_type.equals(RIDER) ) {  // Driver icons show Drivers and Riders
                    PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), partnerserial);
                    EventBus.getDefault().post(new RiderVsRiderEvent(partnerserial));
                } else {                                    // Rider icons show Drivers
                    // The waiting screen gets the start-vicinity mode and the serial, and the
                    // serial is also saved as the partner being waited for.
                    Intent i = new Intent(VolleyApplication.getMyContext(), WaitingForActivity.class);
                    i.putExtra(ACTIVITY_MODE, PrefUtils.getPrefStartVicinityMode(VolleyApplication.getMyContext()));
                    i.putExtra(PARTNERSERIAL, partnerserial);
                    PrefUtils.setPrefWaiting4PartnerSerial(VolleyApplication.getMyContext(), partnerserial);
                    startActivity(i);
                }
            }
        }

    }

    /**
     * Builds the recipient request with an empty recipient serial and posts it as a sticky event,
     * so a subscriber that registers later still receives the latest value, then starts the
     * request; its reply feeds navigateWhichWay.
     */
    private void requestRecipientQueryResponse(String _tripmapserial) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --" + e.getMethodName());

        ApiRecipientQueryResponse_GetRecipient aRecipient = new ApiRecipientQueryResponse_GetRecipient();
        RecipientPostData recipientPostData = new RecipientPostData();
        recipientPostData.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));
        recipientPostData.setRecipientserial("");
        recipientPostData.setTripmapserial(_tripmapserial);
        EventBus.getDefault().postSticky(recipientPostData);

        aRecipient.apiRecipientResponse();
    }

    public void onEventMainThread(ApiRecipientQueryRespDone event) {
        StackTraceElement e = Thread.currentThread().getStackTrace()[2];
        Log.d(getClass().getSimpleName(), "-- --ApiRecipientQueryRespDone " + e.getMethodName());

        // initiate navigate to where
        navigateWhichWay(event.message);
    }

    /**
     * Reads the recipient row whose userserial equals mChosenTripmapSerial; the found serial is
     * only logged and is empty when there is no row.
     */
    private void QueryRecipient() {
        ContentResolver cr = getContentResolver();
        String[] projection = {"car_image_url", "userserial", "reservationstatus", "userstatus",
                "gender", "memberdate", "rating", "fulldescription", "comments", "firstname", "lastinitial", "smokes",       //user dependent data
                "phoneconf"};
        String which_state = "userserial = ?";  // Determined during infowindowMarkerClick event
        Cursor query = cr.query(HONKDBProvider.CONTENT_URI_RECIPIENT, projection, which_state, new String[]{mChosenTripmapSerial}, null);

        String partnerInfoSerial = "";
        if (query.getCount() > 0) {
            query.moveToFirst();
            partnerInfoSerial = query.getString(query.getColumnIndex("userserial"));
        }
        query.close();

        Log.d(getClass().getSimpleName(), "----- partnerInfoSerial: " + partnerInfoSerial);

    }

    // Espresso helpers: log test steps to Crashlytics when bug reporting is enabled
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");

        if (pref_bug_issue) {
            // Removing the package id prefix leaves the short id, so a resource name ending in
            // ":id/drawer_home" becomes drawer_home for the logged Espresso line.
            final String IdAsString = v.getResources().getResourceName(v.getId())
                    .replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");   // Button
        }

    }

    /**
     * Logs the click with the screen's content description and the view's short id, only when bug
     * reporting is on.
     */
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            final String IdAsString = v.getResources().getResourceName(v.getId())
                    .replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\")," +
                    "withId(R.id." + IdAsString + "))).perform(click());");      // Button
        }
    }

    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            final String IdAsString = _edittext.getResources().getResourceName(_edittext.getId())
                    .replace("com.dorterel.otto:id/", "");
            // Logs the field's current text as a typeText step.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");      // EditText
        }
    }


    /**
     * Logs a back press followed by a one-second wait for replay.
     */
    private void EspressoBack() {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");

        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }

    private void EspressoResume() {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
    }

    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");

    }

    /**
     * Logs a click on the dialog button with this label, followed by a one-second wait.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click());" + " SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }


    // =======================   capitalize1stLetters   ==============================
    private String capitalize1stLetters(String word) {
        String wordCapital = "";
        String[] wordSplit = word.split(SPACE);

        for (int i = 0; i < wordSplit.length; i++) {
            wordCapital = wordCapital + wordSplit[i].substring(0, 1).toUpperCase() + wordSplit[i].substring(1) + SPACE;
        }
        return wordCapital;
    }

    /**
     * Copies the first partner row's name and photo URL into the SMS partner preferences, using an
     * empty string for null columns; with no row the preferences are left as they were.
     */
    private void markerDBPartnerinfo(String _partnerserial) {
        ContentResolver cr1 = getContentResolver();
        String[] projection = {"partnerserial", "name", "image_url", "_id"};
        Cursor cursor1 = cr1.query(HONKDBProvider.CONTENT_URI_PARTNER, projection, "partnerserial = ? ", new String[]{_partnerserial}, null);
        if (cursor1.getCount() > 0) {
            cursor1.moveToFirst();

            PrefUtils.setPrefSmsPartnerName(VolleyApplication.getMyContext(), cursor1.getString(cursor1.getColumnIndexOrThrow("name")) != null ? cursor1.getString(cursor1.getColumnIndexOrThrow("name")) : "");
            PrefUtils.setPrefSmsPartnerURL(VolleyApplication.getMyContext(), cursor1.getString(cursor1.getColumnIndexOrThrow("image_url")) != null ? cursor1.getString(cursor1.getColumnIndexOrThrow("image_url")) : "");
        }
        cursor1.close();
    }

    /**
     * Returns the vicinity row's type for a userserial and stores the row's photo URL as the SMS
     * partner URL that the info windows read. With no row, nothing is stored and the empty type
     * goes back to navigateWhichWay.
     */
    private String markerDBVicinityinfo(String _partnerserial) {
        ContentResolver cr1a = getContentResolver();

        String vicinity_type = "";
        String[] projection = {"userserial", TYPE, "name", "image_url", "_id"};
        Cursor cursor1a = cr1a.query(HONKDBProvider.CONTENT_URI_VICINITY, projection, "userserial = ? ", new String[]{_partnerserial}, null);
        if (cursor1a.getCount() > 0) {
            cursor1a.moveToFirst();

            if (cursor1a.getString(cursor1a.getColumnIndexOrThrow(TYPE)) != null) {
                vicinity_type = cursor1a.getString(cursor1a.getColumnIndexOrThrow(TYPE));
            }else{
                vicinity_type = "x";
            }

            // The image URL is used only when the type column is not null; otherwise "x" is
            // stored.
            myurl = cursor1a.getString(cursor1a.getColumnIndexOrThrow(TYPE)) != null ? cursor1a.getString(cursor1a.getColumnIndexOrThrow("image_url")) : "x";
            String name;
            name = cursor1a.getString(cursor1a.getColumnIndexOrThrow(TYPE)) != null ? cursor1a.getString(cursor1a.getColumnIndexOrThrow("name")) : "";
            PrefUtils.setPrefSmsPartnerURL(this, myurl);

        }
        cursor1a.close();
        // Records the serial last looked up, whether or not a row was found.
        userSerial = _partnerserial;

        return vicinity_type;
    }

    /**
     * Checks the coarse location permission.
     * If it is granted, continues with the fine location check, otherwise it is requested.
     */
    private void permissionInternet() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Coarse location is granted, so the fine location check runs next.
            permissionAccessNetworkState();   // --> ACCESS_FINE_LOCATION
        } else {
            // Permission is missing and must be requested.
            requestInternetPermission();
        }
    }

    /**
     * Requests the coarse location permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestInternetPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(mLayout, "Requesting Access to Course Location permission.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission. The result will be received in onRequestPermissionResult().
                    ActivityCompat.requestPermissions(MapVicinityActivityWas.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST);
                }
            }).show();

            // requestPermissions returns before the user answers, so the fine location check runs
            // at once without waiting for the coarse result.
            permissionAccessNetworkState();

        } else {
            // Permission has not been granted yet. Request it directly.
            Snackbar.make(mLayout, "Permission is not available. Requesting permission for Access to Course Location.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST);
            permissionAccessNetworkState();
        }
    }

    /**
     * Requests fine location only when it is not yet granted.
     */
    private void permissionAccessNetworkState() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is missing and must be requested.
            requestAccessNetworkStatePermission();
        }
    }

    /**
     * After an earlier denial a Snackbar asks first and requests on OK; otherwise a short notice
     * is shown and the request goes out directly.
     */
    private void requestAccessNetworkStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(mLayout, "Requesting Access to Fine Location.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission. The result will be received in onRequestPermissionResult().
                    ActivityCompat.requestPermissions(MapVicinityActivityWas.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
                }
            }).show();
        } else {
            // Permission has not been granted yet. Request it directly.
            Snackbar.make(mLayout, "Permission is not available. Requesting permission Access to Fine Location.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
        }
    }

    private void ensureActivityModeIsSet() {
        if (activity_mode == null) {
            activity_mode = PrefUtils.getPrefRequestor(getBaseContext());   // activity mode is null when not set during a reserve
        }
    }

    /**
     * Public with a View argument so a layout can bind it as an onClick handler; hides both hint
     * views and saves that, so onCreate hides them on later visits.
     */
    public void clickTvHint(View v) {         //tv_hint
        v.setVisibility(View.INVISIBLE);     //Clicked on tv_hint to make hint and tvhinttouch disappear

        View view_tv_hinttouch = findViewById(R.id.tv_hinttouch);
        view_tv_hinttouch.setVisibility(View.INVISIBLE);
        PrefUtils.setPrefOrangeHintShown(getBaseContext(), true);
    }

    /**
     * Same as clickTvHint when started from the other hint view.
     */
    public void clickTvHintTouch(View v) { // tv_hinttouch
        v.setVisibility(View.INVISIBLE);      //Clicked on tv_hinttouch to make hint and tvhinttouch disappear

        View view_tv_hint = findViewById(R.id.tv_hint);
        view_tv_hint.setVisibility(View.INVISIBLE);
        PrefUtils.setPrefOrangeHintShown(getBaseContext(), true);
    }

    /**
     * Dialog fragment for a Google Play services error code stored in its arguments; dismissing it
     * finishes the host activity.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        static final String ARG_STATUS = "status";

        /**
         * Returns MapVicinityActivity's nested ErrorDialogFragment type with the status stored
         * under ARG_STATUS.
         */
        static MapVicinityActivity.ErrorDialogFragment newInstance(int status) {
            Bundle args = new Bundle();
            args.putInt(ARG_STATUS, status);
            MapVicinityActivity.ErrorDialogFragment result = new MapVicinityActivity.ErrorDialogFragment();
            result.setArguments(args);
            return result;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int status = getArguments().getInt(ARG_STATUS);

            return GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0);
        }

        @Override
        public void onDismiss(DialogInterface dlg) {
            // The activity can be gone when the dialog is dismissed, so finish is called only
            // while it is still attached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }


    /**
     * Info-window adapter that reuses one row view for every pin and records the shown pin in the
     * outer marker field.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View view = getLayoutInflater().inflate(R.layout.fragment_map_vicinity, VGcontainer, false);

        public CustomInfoWindowAdapter() {
            // Replaces the view made by the field initializer with the row layout that
            // getInfoContents fills.
            view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_map_vicinity, null);
        }

        @Override
        public View getInfoWindow(Marker maker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            String title;
            String snippet;

            MapVicinityActivityWas.this.marker = marker;

            title = marker.getTitle();
            TextView tv_marker_title = ((TextView) view.findViewById(R.id.tv_marker_title));
            if (title != null) {
                tv_marker_title.setText(title);
            } else {
                tv_marker_title.setText("");
            }


            snippet = marker.getSnippet();
            TextView tv_marker_subtitle = ((TextView) view.findViewById(R.id.tv_marker_subtitle));
            if (snippet != null) {
                tv_marker_subtitle.setText(snippet);
            } else {
                tv_marker_subtitle.setText("");
            }


            ImageView iv_thumb = ((ImageView) view.findViewById(R.id.iv_thumb));

            myurl = PrefUtils.getPrefSmsPartnerURL(VolleyApplication.getMyContext());

            // A missing URL or one containing "--" is replaced by a fixed default profile image
            // address.
            if (myurl == null || myurl.contains("--")) {                   // --missing
                myurl = "https://media.example/images/members/default_profile.jpg";
            }
            myurl = myurl.replace(" ", "%20");

            if (myurl != null && myurl.length() > 5) {
                Picasso.with(VolleyApplication.getMyContext())
                        .load(myurl)
                        .placeholder(R.drawable.photo_loading)
                        .error(R.drawable.photo_missing)
                        .into(iv_thumb);
            }

            TextView tv_marker_feedback = ((TextView) view.findViewById(R.id.tv_feedback));

            return view;
        }
    }

    /**
     * Shared by the list and fab buttons: turns the trip guide off and opens the near-you list
     * screen.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);

            PrefUtils.setPrefStartTripGuide(getBaseContext(), false);

            Intent i = new Intent(getApplicationContext(), NearYouVicinityActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    };


    /**
     * Starts GeoService each time the activity becomes visible; starting a running service only
     * delivers another start command.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // ** Start GeoService
        Intent is = new Intent(getApplicationContext(), GeoService.class);
        startService(is);
    }


    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));

        // Polling is stopped when the activity is destroyed, after the back-press stop when the
        // user leaves with back.
        stopNearYouPolling();
    }

}
