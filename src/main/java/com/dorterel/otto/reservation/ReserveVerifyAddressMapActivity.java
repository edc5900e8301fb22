/*
 * Shows a map with a pickup marker at the coordinates passed to this screen, and lets the rider
 * confirm that address by tapping the marker's info window. Confirming marks the address as
 * verified. If a pickup city was handed in, it also builds a trip record from stored preferences
 * and posts it as a sticky EventBus event. It then opens either the destination-confirm screen or
 * the fee screen, depending on the activity mode. Most state is shared with other screens through
 * PrefUtils preferences, including the map size set from the server's settings reply and the
 * GPS-inactive flag set by the location callbacks. When the bug-issue preference is on, user
 * actions are logged to Crashlytics as Espresso-style test steps.
 */
package com.dorterel.otto.reservation;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiGetSettingsQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiTripmapWriteResponse;
import com.dorterel.otto.models.TripmapPostData;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetSettingsQueryResponseDone;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the map's info-window and marker listener and as a LocationListener, so GPS status
 * changes arrive in onStatusChanged and onLocationChanged.
 */
public class ReserveVerifyAddressMapActivity
        extends MyActionBarActivity
        implements ActionBar.OnNavigationListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        LocationListener {


    protected static final String TAG_ERROR_DIALOG_FRAGMENT = "errorDialog";
    private static final String STATE_NAV = "nav";
    public static final String ACTIVITY_MODE = "activity_mode";
    /**
     * These three values match Android's LocationProvider status codes (0 out of service, 1
     * temporarily unavailable, 2 available), which onStatusChanged compares against.
     */
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 0;

    private static final String TAG = ReserveVerifyAddressMapActivity.class.getSimpleName();
    /**
     * Index-aligned with MAP_TYPES: position i names the map type at MAP_TYPES[i], so the two
     * arrays must be reordered together.
     */
    private static final int[] MAP_TYPE_NAMES = {
            R.string.normal,
            R.string.hybrid,
            R.string.satellite,
            R.string.terrain
    };
    private static final int[] MAP_TYPES = {
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN
    };

    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;

    private String activity_mode;
    public static final String RESERVETRIP = "reservetrip";
    private GoogleMap map = null;
    private String mySerial = "";
    private Marker marker;
    private String str_where = "";

    private String provider;
    private Location location;
    public static final String DROPOFF = "dropoff";
    public static final String PICKUP = "pickup";

    public static final String ST = "St";
    public static final String Y = "Y";
    public static final String DEMO = "demo";

    private Context context;
    public static final String B4_TRIPMAP_POST_DATA = "b4 TripmapPostData";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String NOW = "now";
    private Double dlat;
    private Double dlon;
    Geocoder geocoder;
    private double old_latitude;
    private double old_longitude;
    public static final String INITIALIZATION_OF = "initialization of";
    public static final String IN_NOT_RECURRING_IF = "in Not Recurring if()";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private boolean pref_bug_issue;

    /**
     * Logs the destroy only when the bug-issue preference is on, like the other diagnostic logging
     * in this class.
     */
    @Override
    protected void onDestroy()   {
        super.onDestroy();
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);

        // Read here and again in onResume, so a change made in settings takes effect when the user
        // comes back to this screen.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        context = this;

        // A fresh start reads mode and coordinates from the launching intent. A recreation reads
        // them from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
            if (extras == null) {
                activity_mode = "";
            } else {
                activity_mode = extras.getString(ACTIVITY_MODE);
                // Bundle.getDouble returns 0.0 for a missing key, so extras without lat/lon give a
                // marker at 0,0 rather than no marker.
                lat = extras.getDouble(LAT);
                lon = extras.getDouble(LON);
            }
        } else {
            activity_mode = savedInstanceState.getString(ACTIVITY_MODE);
            // Keys are present only if lat/lon were non-null when saved; otherwise the fields stay
            // null and onResume adds no marker.
            if (savedInstanceState.containsKey(LAT)) lat = savedInstanceState.getDouble(LAT);
            if (savedInstanceState.containsKey(LON)) lon = savedInstanceState.getDouble(LON);
        }
        // Read from the intent on every create, including recreation. getStringExtra yields null
        // when the extra is absent, which is the test PrePost_SavingData uses before posting a
        // trip.
        theOriginCity = getIntent().getStringExtra("pickupcity");

        GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

        // Sends a settings request with the stored session ID. An ApiGetSettingsQueryResponseDone
        // event is handled by onEventMainThread, which sets the map-size preference.
        ApiGetSettingsQueryResponse aGetSettings = new ApiGetSettingsQueryResponse();
        aGetSettings.apiGetSettingsQueryResponse(PrefUtils.getprefSessionID(getBaseContext()));

        // An empty or single-space stored level is replaced by "5": "" gives "5", " " gives "5",
        // and "2" stays "2".
        isLevelLevel(PrefUtils.getPrefLevel(getBaseContext()).length() == 0 ? "5" : PrefUtils.getPrefLevel(getBaseContext()).equals(" ") ? "5" : PrefUtils.getPrefLevel(getBaseContext()), INITIALIZATION_OF);

        // The map fragment is declared in this layout, so it must be inflated before
        // findFragmentById can return it.
        setContentView(R.layout.activity_verify_address_map);

        // When Play Services or OpenGL ES 2 is not available, map stays null, and onResume then
        // skips adding the marker.
        if (readyToGo()) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            map.setOnInfoWindowClickListener(this);
        }

    }

    /**
     * Order matters: the verified flag and saved data are in place before the trip is posted, and
     * the sticky post happens before the next screen starts.
     */
    private void PrePost_SavingData() {
        PrefUtils.setPrefAddressVerified(getBaseContext(), ReserveVerifyAddressMapActivity.Y);
        saveData();
        // Only the pickup and go-now destination screens hand over a pickup city: their trip is
        // built here and posted by the fee screen once a fee is chosen.
        if (theOriginCity != null) {
            requestTripmapWriteResponse(PrefUtils.getPrefLevel(getBaseContext()));
        }
        // Navigation comes last, so any sticky TripmapPostData is already held by EventBus when
        // the next activity starts.
        NavigateWhichWay();
    }

    /**
     * Wires the navigation drawer to the toolbar toggle. Every item first logs its click through
     * EspressoDrawerButtonClicked, then acts.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();

        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity instance and removes the
                // activities stacked above it instead of pushing a new one.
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
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Logging off replaces both user serial and session ID with "demo", the same value
                // as the DEMO constant. No screen change follows.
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
     * Only the RESERVETRIP mode goes to the destination-confirm screen. A null, empty or any other
     * mode goes to the fee screen.
     */
    private void NavigateWhichWay() {
//  ============================================================= Navigate based on reservation or on-demand

        Intent i;
        if (activity_mode != null && activity_mode.equals(RESERVETRIP)) {
            i = new Intent(getApplicationContext(), ReserveDestinationConfirmActivity.class);
        } else
            i = new Intent(getApplicationContext(), ReserveSuggestFeeActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

//  ======================================================================  EventBus Events Region ======================================================================

    public void onEventMainThread(ApiGetSettingsQueryResponseDone event) {
        // Runs on the main thread for each posted ApiGetSettingsQueryResponseDone while this
        // object is registered with EventBus, and maps a quoted number found in the reply to a
        // stored map-size string.
        String result = event.message;

        // The tests run top to bottom and the first match wins. A reply holding both "800" and
        // "100" stores "15". A non-empty reply with none of the values stores "16", while a null
        // or empty reply changes nothing.
        if (result == null || result.length() == 0) {
            // no settings received; keep the current map size
        } else if (result.contains("\"400000\"")) {
            PrefUtils.setPrefGoogleMapsize(getBaseContext(), "8");
        }//  400000 ^
        else if (result.contains("\"20000\"")) {
            PrefUtils.setPrefGoogleMapsize(getBaseContext(), "10");
        }//    20000 ^
        else if (result.contains("\"18000\"")) {
            PrefUtils.setPrefGoogleMapsize(getBaseContext(), "13");
        }//    18000 ^
        else if (result.contains("\"2400\"")) {
            PrefUtils.setPrefGoogleMapsize(getBaseContext(), "14");
        }//     2400 ^
        else if (result.contains("\"800\"")) {
            PrefUtils.setPrefGoogleMapsize(getBaseContext(), "15");
        }//      800 ^
        else if (result.contains("\"500\"")) {
            PrefUtils.setPrefGoogleMapsize(getBaseContext(), "16");
        }//      500 ^
        else if (result.contains("\"100\"")) {
            PrefUtils.setPrefGoogleMapsize(getBaseContext(), "18");
        }//      100 ^
        else
            PrefUtils.setPrefGoogleMapsize(getBaseContext(), "16");
    }

//  ======================================================================  EventBus Events Region ======================================================================

    @Override
    protected void onResume() {
        super.onResume();

        // The posted message is "photo" followed by TAG, that is
        // "photoReserveVerifyAddressMapActivity".
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

        // Refreshed on every resume so the Espresso logging follows the current preference.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {EspressoResume();}
        // Records this screen's simple class name as the last activity visited.
        PrefUtils.setPrefLastActivity(getBaseContext(), ReserveVerifyAddressMapActivity.class.getSimpleName());

        dlat = Double.valueOf("40.862906d");
        dlon = Double.valueOf("-74.021255d");

        // addMarker unboxes olat and olon, so the marker is added only when lat and lon hold values
        // and the map exists.
        olat = lat;
        olon = lon;

        String origin;
        origin = "origin";

        if (map != null && olat != null && olon != null) {
            addMarker(map, olat, olon, getString(R.string.str_pickup_location_colon), (origin != null) ? origin : getString(R.string.str_your_pickup_location));
        }

        showPrefEdits();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // itemPosition indexes MAP_TYPES directly: position 2 selects MAP_TYPE_SATELLITE, whose
        // label is R.string.satellite at the same index of MAP_TYPE_NAMES.
        map.setMapType(MAP_TYPES[itemPosition]);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only mode and coordinates survive recreation. Null coordinates are left out, and
        // onCreate checks containsKey before reading them back.
        savedInstanceState.putString(ACTIVITY_MODE, activity_mode);
        if (lat != null) savedInstanceState.putDouble(LAT, lat);
        if (lon != null) savedInstanceState.putDouble(LON, lon);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored values are already read in onCreate, so only the default restore is needed
        // here.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows Play Services' own error dialog for a recoverable status. The status travels in the
     * fragment arguments so it survives fragment recreation.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        static final String ARG_STATUS = "status";

        /**
         * Stores the status code under ARG_STATUS; onCreateDialog reads it back from getArguments.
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
            // Request code 0 is passed to the Play Services dialog builder.
            return GooglePlayServicesUtil.getErrorDialog(getArguments()
                    .getInt(ARG_STATUS), getActivity(), 0);
        }

        @Override
        public void onDismiss(DialogInterface dlg) {
            // Dismissing the dialog finishes the host activity, so a recoverable error ends this
            // screen just as the unrecoverable branches of readyToGo do. The null check covers a
            // fragment that is no longer attached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    // the marker is always placed at olat/olon; the lat/lon parameters are not used
    @SuppressWarnings("unused")
    private void addMarker(GoogleMap map, double lat, double lon, String _title, String _snippet) {

        olat.doubleValue();
        olon.doubleValue();

        // An empty title falls back to "Pickup Location:".
        String title = _title;
        if (title.equals("")) title = "Pickup Location:";
        // The marker's snippet is the stored origin preference, not the _snippet argument.
        map.addMarker(new MarkerOptions()
                .position(new LatLng(olat, olon))
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin))
                .snippet(PrefUtils.getPrefOrigin(getBaseContext()).toString())
        );
    }

    /**
     * Logs the message as an Espresso toast check, then shows it as a long toast on the
     * application context.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(),
                toastmsg,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the pickup marker's info window is the confirmation step that saves, posts and
        // navigates on.
        PrePost_SavingData();
    }

    /**
     * Keeps the last fix in old_latitude/old_longitude. A null location leaves the previous values
     * unchanged.
     */
    private void getCurrentLocation(Location lastKnownLocation) {

        if (lastKnownLocation != null) {
            old_latitude = lastKnownLocation.getLatitude();
            old_longitude = lastKnownLocation.getLongitude();
        }
    }

    /**
     * Builds a custom one-button dialog from alertdialog_text_dialog, with a title, a message and
     * a watched input field. "OK" only cancels it.
     */
    private void textDialogGPSTemp(String title, String dialogtext) {

        LayoutInflater li = LayoutInflater.from(getBaseContext());

        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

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
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EspressoAlertDialogButtonClicked("OK");
                        dialog.cancel();
                    }
                });

        // Kept in a field so onStatusChanged can check isShowing and avoid stacking a second GPS
        // dialog.
        alertDialogGPS = alertDialogBuilder.create();

        // AlertDialog creates its buttons only when shown, so the positive button's background can
        // be set here but not right after create().
        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

                Drawable background = getResources().getDrawable(R.color.btn_background);
                // set the background
                positiveButton.setBackground(background);

            }

        });

        // show it
        alertDialogGPS.show();

    }

    private void showPrefEdits() {
    }

    /**
     * Builds an update selection and values keyed by the session ID. With updtct fixed at 0,
     * insertData is then called on every pass.
     */
    private void saveData() {

        ContentResolver cr = getContentResolver();

        ContentValues values = new ContentValues();

        mySerial = PrefUtils.getprefSessionID(getBaseContext());

        values.put("userserial", mySerial);
        values.put("licstate", " ");

        // The session ID is placed straight into the SQL text between single quotes.
        str_where = "userserial = '" + mySerial + "'";
        int updtct = 0;
        if (updtct == 0) {insertData();}

    }

    private void insertData() {
    }

    /**
     * Collects departure, origin, destination and level data from preferences into a
     * TripmapPostData. It clears the stored destination and publishes the trip as a sticky
     * EventBus event.
     */
    private void requestTripmapWriteResponse(String level) {

        myLevel = level;
        Calendar mCalendar = new GregorianCalendar();
        ApiTripmapWriteResponse aTripmapWriteResponse = new ApiTripmapWriteResponse();

        TimeZone mTimeZone = mCalendar.getTimeZone();

        // The raw offset of the device's default time zone, in milliseconds, for example -18000000
        // for UTC-5.
        final int mGMTOffset = mTimeZone.getRawOffset();

        // Creates a Calendar instance for GMT (UTC).
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        // The formatter uses the device's default zone, not cal's GMT zone, so localTime is the
        // device offset in RFC 822 form, for example "-0500" or "+0100".
        DateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);

        GregorianCalendar calendar = new GregorianCalendar();

        String myHour = PrefUtils.getPrefDepartureHour(getBaseContext());
        String myMinute = PrefUtils.getPrefDepartureMinute(getBaseContext());
        String myDepartureDate = PrefUtils.getPrefDepartureDate(getBaseContext());
        // no departure hour set and not level 2: treat as a trip departing now
        if ((PrefUtils.getPrefDepartureHour(getBaseContext()).equals(" ")) && !PrefUtils.getPrefLevel(getBaseContext()).equals("2")) {
            // This branch runs when the stored departure hour is a single space and the level is
            // not "2". The trip becomes a "now" trip at level 5 with empty hour and minute, and
            // level "5" is saved as well.
            PrefUtils.setPrefDepartureHour(getBaseContext(), myHour);
            isLevelLevel(myLevel, IN_NOT_RECURRING_IF);
            myLevel = "5";
            myHour = "";
            myMinute = "";
            myDepartureDate = NOW;
            PrefUtils.setPrefLevel(getBaseContext(), "5");
        }
        // A departure date already stored as "now" also forces level "5", even when the branch
        // above was skipped.
        if (myDepartureDate.equals(NOW))
            myLevel = "5";


        isLevelLevel(myLevel, B4_TRIPMAP_POST_DATA);

        TripmapPostData tripmapPostData = new TripmapPostData();

        // An origin state stored as "St" is sent as two spaces, and any other state is sent as
        // stored. The pickup city is the value taken from the launching intent.
        tripmapPostData.addTripmapPostData(PrefUtils.getPrefOlat(getBaseContext()), PrefUtils.getPrefOlon(getBaseContext()), PrefUtils.getPrefRequestor(getBaseContext()), PrefUtils.getPrefDestination(getBaseContext()), myLevel, " ", myDepartureDate, myHour, myMinute, String.valueOf(localTime), PrefUtils.getPrefEditAddress1(getBaseContext()), PrefUtils.getPrefEditAddress2(getBaseContext()), theOriginCity, (PrefUtils.getPrefOriginState(getBaseContext()).equals(ST)) ? "  " : PrefUtils.getPrefOriginState(getBaseContext()), "", "");

        // The destination is cleared only after it has been copied into tripmapPostData, so the
        // next trip starts empty.
        PrefUtils.setPrefDestination(getBaseContext(), "");

        // postSticky keeps the latest TripmapPostData in EventBus, so a subscriber that registers
        // later, such as the screen opened next, still receives it.
        EventBus.getDefault().postSticky(tripmapPostData);
    }

    private void isLevelLevel(String _myLevel, String _where) {
    }

    @Override
    public void onBackPressed() {
        // The back press is logged before super.onBackPressed finishes the activity. The
        // transition is overridden after that so the reverse animation applies to the exit.
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main1, R.anim.close_next);
    } // onBackPressed

//  ======================================================================  GoogleMaps Events Region ======================================================================

    protected boolean readyToGo() {

        // Returns true only when Play Services reports SUCCESS and OpenGL ES is major version 2 or
        // later. Otherwise this screen is finished, or it ends when the error dialog is dismissed.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status == ConnectionResult.SUCCESS) {
            if (getVersionFromPackageManager(this) >= 2) {
                return (true);
            }

            Toast.makeText(this, R.string.no_maps, Toast.LENGTH_LONG).show();
            finish();
        } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            // A recoverable status shows the Play Services dialog instead of finishing at once.
            // ErrorDialogFragment's onDismiss then finishes the activity.
            ErrorDialogFragment.newInstance(status).show(getFragmentManager(), TAG_ERROR_DIALOG_FRAGMENT);
        } else {
            Toast.makeText(this, R.string.no_maps, Toast.LENGTH_LONG).show();
            finish();
        }

        return (false);
    }

    /**
     * Returns the major OpenGL ES version from the system features list, and 1 when it cannot be
     * found.
     */
    private static int getVersionFromPackageManager(Context context) {
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();

        if (featureInfos != null && featureInfos.length > 0) {
            for (FeatureInfo featureInfo : featureInfos) {
                // The OpenGL ES entry is the feature with a null name. The first one found decides
                // the result, and an undefined version counts as 1.
                if (featureInfo.name == null) {
                    if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                        return getMajorVersion(featureInfo.reqGlEsVersion);
                    } else {
                        return (1); // Lack of property -> OpenGL ES version 1
                    }
                }
            }
        }

        return (1);
    }

    private static int getMajorVersion(int glEsVersion) {
        // The major version sits in the upper 16 bits: 0x00020000 gives 2 and 0x00030001 gives 3.
        return ((glEsVersion & 0xffff0000) >> 16);
    }

    @Override
    public void onLocationChanged(Location location) {

        LatLng latlng = null;

        // Any new fix records the position and clears the GPS-inactive flag.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        latlng = new LatLng(latitude, longitude);

        getCurrentLocation(location);

        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);

    }

    @Override
    public void onProviderDisabled(String provider) {
        // called when the GPS provider is turned off (user turning off the GPS on the phone)
    }

    @Override
    public void onProviderEnabled(String provider) {
        // called when the GPS provider is turned on (user turning on the GPS on the phone)
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // called when the status of the GPS provider changes
        if (status == AVAILABLE) {
            // When GPS becomes available, the flag is cleared and the map-or-list preference is
            // reset to the default mode.
            PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
            PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
        } else {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), true);
            // A dialog opens only if none is already showing. Status 1 shows the "temporarily"
            // message and 0 shows the "currently" message; any other value only sets the inactive
            // flag.
            if ((status == TEMPORARILY_UNAVAILABLE) && (alertDialogGPS == null || !alertDialogGPS.isShowing())) {
                textDialogGPSTemp(getString(R.string.str_gps_global_positionion_system), getString(R.string.str_the_gps_is_temporarily));
            }
            if ((status == OUT_OF_SERVICE) && (alertDialogGPS == null || !alertDialogGPS.isShowing())) {
                textDialogGPSTemp(getString(R.string.str_gps_global_positionion_system), getString(R.string.str_the_gps_is_currently));
            }
        }
    }

    /**
     * Supplies the contents of marker info windows from one inflated infowindow_layout view, which
     * every marker shares.
     */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View view;

        public CustomInfoWindowAdapter() {
            // Inflated once and reused, so each getInfoContents call overwrites the same title and
            // subtitle views.
            view = getLayoutInflater().inflate(R.layout.infowindow_layout, null);
        }

        public void addMarker(GoogleMap map, double lat, double lon, String title, String snippet) {

            if (map != null) {
                // Stores the new marker in the outer activity's marker field. Nothing is added
                // when map is null.
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .title(title)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin))
                        .snippet(snippet)
                );

            }
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and asks getInfoContents for the inner
            // content.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // Records the marker whose window is being drawn in the activity's marker field.
            ReserveVerifyAddressMapActivity.this.marker = marker;

            String title = marker.getTitle();
            TextView tv_marker_title = (TextView) view.findViewById(R.id.tv_marker_title);
            if (title != null) {
                tv_marker_title.setText(title);
            } else {
                tv_marker_title.setText("");
            }

            String snippet = marker.getSnippet();
            TextView tv_marker_subtitle = (TextView) view.findViewById(R.id.tv_marker_subtitle);
            if (snippet != null) {
                tv_marker_subtitle.setText(snippet);
            } else {
                tv_marker_subtitle.setText("");
            }

            return view;
        }

    }

//  ======================================================================  GoogleMaps Events Region ======================================================================

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default behavior of centering on the marker and opening
        // its info window.
        return false;
    }

    /**
     * Looks up a trip row by _id through the content provider and shows its origin as "city,
     * state", for example "Springfield, IL".
     */
    private void QueryTrip(int _key_id) {
        ContentResolver cr3 = VolleyApplication.getMyContext().getContentResolver();

        Cursor cursor3;
        String[] from = {"partnerserial", "expdatetime", "pickupaddress1", "pickupaddress2", "pickupcity", "pickupstate", "fee", "expdisplay", "ocity", "ostate"};

        // The id is placed into the selection string, not passed as a selection argument.
        String str_which = "_id = '" + _key_id + "'";
        cursor3 = cr3.query(HONKDBProvider.CONTENT_URI, from, str_which, null, null);
        int reccount = cursor3.getCount();
        if (reccount > 0) {
            cursor3.moveToFirst();
            // Only the first matching row is read, and only when the query returned at least one
            // row.
            tv_address.setText(cursor3.getString(cursor3.getColumnIndexOrThrow("ocity")) + ", " + cursor3.getString(cursor3.getColumnIndexOrThrow("ostate")));
            cursor3.close();
        }
    }

    /**
     * When bug-issue logging is on, a drawer click is logged as two Espresso steps: open the
     * drawer, then click the item by its short resource id.
     */
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");}
        if (pref_bug_issue) {
            // The resource name has its package prefix stripped, so
            // "com.dorterel.otto:id/drawer_home" is logged as "drawer_home".
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * The logged step also matches on a content description equal to TAG, to pick this screen's
     * view among others with the same id.
     */
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Logs the field's current text as a typeText step, so the log holds whatever the user
     * entered.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private void EspressoBack() {
        // A back press is logged as pressBack followed by a one-second sleep, giving a replayed
        // test time to change screens.
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");}
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");}
    }

    private void EspressoResume() {
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);}
    }

    private void EspressoAlert(String toastmsg) {
        // The toast text is logged as a display check, with the message placed inside quotes.
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");}
    }

    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");}
    }

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;

    private Bundle extras;

    /**
     * Overwritten in onCreate with the intent extra, which can be null.
     */
    private String theOriginCity = "";
    /**
     * Boxed so that null can mean "no coordinate". onSaveInstanceState and onResume both test for
     * that.
     */
    private Double lat;
    private Double lon;
    /**
     * Copied from lat and lon in onResume; addMarker places the marker from these two fields.
     */
    private Double olat;
    /**
     * Null until the first GPS dialog is built.
     */
    private AlertDialog alertDialogGPS = null;
    /**
     * Default level used until requestTripmapWriteResponse assigns the level passed to it.
     */
    String myLevel = "5";

    private Button btn_confirm_location;
    private Button btn_usethisaddress;

    /**
     * Starts at 0.0 while olat starts null; onResume overwrites both before any marker is added.
     */
    private Double olon = 0.0;

    private LocationManager locationManager;
    private TextView tv_address;
    private TextView tv_address_literal;
    private View fab_home;
    private View fabButton;


    /**
     * The only action taken on click is the Espresso log entry.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);

        }
    };

}
