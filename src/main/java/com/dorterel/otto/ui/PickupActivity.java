/*
 * Collects a pickup address, or a destination when the origin flag is set, geocodes it, stores it,
 * and opens the verify-address map screen with its coordinates. The post button runs
 * MySearchAction, then ValidateScreenData, saveData and NavigateToVerifyAddress, in that order.
 * MySearchAction either reverse-geocodes the last stored device position or forward-geocodes the
 * typed address. Geocoder results pass through ExtractAddress, which adds display strings to
 * locationNameList and leaves the coordinates in old_latitude and old_longitude; the location
 * callbacks update those same fields. Much state is shared through PrefUtils preferences, so the
 * spinner listener, the search and saveData read and write the same origin-state keys, and the
 * Espresso helpers log user actions to Crashlytics while the bug-issue preference is on.
 */
package com.dorterel.otto.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.reservation.ReserveVerifyAddressMapActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.AlertDialogGeoFragment;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The pickup form's activity. It is also the LocationListener registered in onCreate, and it
 * receives the chosen index from the address-choice dialog.
 */
public class PickupActivity extends MyActionBarActivity
		implements AlertDialogGeoFragment.OnAlertDialogActionSelectedListener, LocationListener {

    public static final String DRIVERS = "drivers";
    public static final String DOWNLOAD = "/Download/";
    public static final String ST = "St";
    public static final String PASSENGERS = "passengers";
    public static final String UNKNOWN = "unknown";
    public static final String PICKUPCITY = "pickupcity";
    public static final String DIALOG_OK = "Yes";
    public static final String DIALOG_CANCEL = "No";
    public static final String RIDE = "ride";
    public static final String DEMO = "demo";
    public static final String OK = "OK ";
    /**
     * Upper bound on forward-geocoding matches requested in ActualSearchAction.
     */
    static final int maxResults = 20;
    private static final String TAG = PickupActivity.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    public static final String TEST_TEST_TEST_TEST_TEST_TEST = "test test test test test test";
    /**
     * Spinner index used whenever the origin state is reset, meaning the first entry of the state
     * array.
     */
    public static final int DEFAULT_POSITION = 0;
    /**
     * These values match the Android LocationProvider status codes that reach onStatusChanged: 0
     * is out of service, 1 is temporarily unavailable and 2 is available.
     */
    public static final int OUT_OF_SERVICE = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;

    private Button btn_postriderequest;
    TextView tv_leaving;

    private SharedPreferences.Editor editor = null;
    Spinner spin_state;
    /**
     * Spinner position of the selected state. The spinner listener writes it, and
     * readInstanceState restores it from the origin-state-position preference.
     */
    protected int mPos;
    private String mySerial;
    /**
     * The first two characters of the selected spinner item. saveData writes it to the pickupstate
     * column unless the stored state is "St".
     */
    protected String mSelection;
    final CharSequence[] itemsOK = {"Yes", "No"};
    Integer newLocLen = 0;

    Geocoder geocoder;
    /**
     * Display strings for geocoder results, with one entry per Address, either built by
     * ExtractAddress or a placeholder. A dialog position therefore indexes this list and
     * locationList alike.
     */
    List<String> locationNameList;
    List<Address> locationList;
    /**
     * Only setMyCurrentLocation sets this.
     */
    private boolean destSearchDone;

    private ProgressDialog progress;
    private Location location;

    /**
     * Coordinates of the Address last handled by ExtractAddress, or 0.0 when the geocoder reported
     * 0. They are copied into old_latitude and old_longitude.
     */
    private Double origin_lat;

    private Double origin_long;

    /**
     * Reset to 0.0 by each state lookup in getStateAbreviation.
     */
    private Double myDistance = 0.0;
    private String locationName = null;

    AlertDialogGeoFragment dialog;
    /**
     * Display string of the last address built by ExtractAddress. CurrentLocatonSearch stores it
     * as the origin.
     */
    private String myAddress;

    private int mDay = 0;
    private int mMonth = 0;
    private int mYear = 0;

    //for database
    private String str_where;

    EditText et_address1, et_address2, et_city, et_comments;
    private Button btn_question;
    private Button btn_clearall;

    private Button btn_privategroup;
    /**
     * Working coordinates shared by onLocationChanged, setMyLocation, ExtractAddress and the
     * intent that opens the verify screen. Whichever of these writes last supplies the coordinates
     * passed on.
     */
    private double old_latitude;
    private double old_longitude;
    /**
     * ExtractAddress fills these three. ostate first holds the geocoder's admin-area name,
     * getStateAbreviation replaces it with the state code, and saveData and ValidateScreenData
     * test its length.
     */
    private String ocity;
    private String ostate;
    private String oaddress;
    private String activity_mode;

    private Calendar now;
    private boolean et_address1_focused = false;

    /**
     * Cached in onCreate and refreshed in onResume. Every Espresso logging helper checks it before
     * writing to Crashlytics.
     */
    private boolean pref_bug_issue;

    /**
     * Kept so that onStatusChanged does not open a second GPS dialog while one is still showing.
     */
    private AlertDialog alertDialogGPS = null;

    Activity activity;
    /**
     * Assigned in onCreate before setMyLocation runs, because setMyLocation reads it to reach the
     * location service.
     */
    Context context;


    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    Button btn_search;

    private Bundle extras;

    private SharedPreferences preferences;

    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;


    private View fab_home;
    private View fabButton;
    protected ArrayAdapter<CharSequence> mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // for anylytics
        FlurryAgent.logEvent(TAG);
        // Read first, because the Espresso helpers called later in onCreate depend on it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        this.activity = activity;
        // For any Play Services status other than SUCCESS, the library's error dialog is shown
        // with request code 10, and setup carries on regardless.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        }

        // The origin state and its position are reset before the spinner is built, so a state left
        // from an earlier visit is not applied to this form.
        PrefUtils.setPrefOriginState(getBaseContext(), ""); //  for the search action
        PrefUtils.setPrefOriginStatePOS(getBaseContext(), DEFAULT_POSITION); //  for the search action

        if (pref_bug_issue)  Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_pickup);
        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
        rootlayout.requestFocus();

        et_address1 = (EditText) findViewById(R.id.et_address1);
        et_address1.addTextChangedListener(new EspressoTextWatcher(et_address1));
        et_address2 = (EditText) findViewById(R.id.et_address2);
        et_address2.addTextChangedListener(new EspressoTextWatcher(et_address2));
        et_city = (EditText) findViewById(R.id.et_city);
        et_city.addTextChangedListener(new EspressoTextWatcher(et_city));
        // The three address fields start empty. LoadPreferences would be the place to restore them
        // from preferences.
        et_address1.setText("");
        et_address2.setText("");
        et_city.setText("");
        et_comments = (EditText) findViewById(R.id.et_comments);
        et_comments.addTextChangedListener(new EspressoTextWatcher(et_comments));
        tv_leaving = (TextView) findViewById(R.id.tv_leaving);
        btn_postriderequest = (Button) findViewById(R.id.btn_postriderequest);

        // myOnItemSelectedListener keeps only the first two characters of each item as the state
        // code.
        Spinner spinner = (Spinner) findViewById(R.id.spin_state);
        mAdapter = ArrayAdapter.createFromResource(this,
                R.array.state_array, android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mAdapter);
        AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this,
                mAdapter);
        spinner.setOnItemSelectedListener(spinnerListener);
        setInitialState();

        Spinner spinnerState = (Spinner)  findViewById(R.id.spin_state);
        // Starts on the first state entry. onResume later moves the spinner to mPos.
        spinnerState.setSelection(0);

        // Must run after tv_leaving and btn_postriderequest are bound, because it rewrites their
        // texts.
        ReflectOnScreen();

        // Set here, before setMyLocation is called at the end of onCreate.
        context = this;
        btn_clearall = (Button) findViewById(R.id.btn_clearall);
        btn_clearall.setOnClickListener( new View.OnClickListener() {
            public void onClick(View arg0) {

                // Clear all empties the address fields and returns the state to position 0. The
                // comments field becomes a single space and the stored state becomes two spaces,
                // not empty strings.
                et_address1.setText("");
                et_address2.setText("");
                et_city.setText("");
                et_comments.setText(" ");
                mPos = 0;
                PrefUtils.setPrefOriginStatePOS( getBaseContext(), 0);
                PrefUtils.setPrefOriginState(getBaseContext(), "  ");

            }});
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title follows the type-to-find preference: "ride" gives the ride-request title, and
        // any other value gives the trip-request title.
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDE)) {
            getSupportActionBar().setTitle(R.string.str_ride_request);
        } else {
            getSupportActionBar().setTitle(R.string.str_post_trip_request);
        }

        // A single English-locale geocoder serves both search paths.
        geocoder = new Geocoder(this, Locale.ENGLISH);
        locationNameList = new ArrayList<String>();

        et_address1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        btn_postriderequest.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        EspressoButtonClicked(v);
                        et_address1_focused = false;
                        // The search runs first and only fills the origin coordinates. The verify
                        // screen is started once, below, after the save.
                        MySearchAction();

                        // A false result skips both the save and the navigation and shows a toast
                        // asking for a full address.
                        if (ValidateScreenData()) {
                            saveData();
                            NavigateToVerifyAddress();
                        } else {
                            alert(getString(R.string.str_please_correct_full_address));
                        }
                    }
                });
        // Getting LocationManager object
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with an empty Criteria and enabledOnly set to true returns the best
        // enabled provider. When none is enabled it returns null, and then no fix or updates are
        // requested.
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, true);
        // Everything below, including the drawer, both floating buttons and the initial location,
        // is set up only when fine or coarse location permission is already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (provider != null) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // A cached fix goes through the listener path, so the working and stored
                    // coordinates are filled before the first update arrives.
                    onLocationChanged(location);
                }
                // Updates come at most every 20000 ms with no minimum distance. onDestroy removes
                // them.
                locationManager.requestLocationUpdates(provider, 20000, 0, this);
            }
            CreateDrawerList();
            ImageView colorIndicator = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
            colorIndicator.setImageDrawable( new IconDrawable(this, Iconify.IconValue.fa_github)
                    .colorRes(R.color.secondary)
                    .actionBarSize());

            fabButton = findViewById(R.id.fab_button);

            // extend fab hit box
            final View parent = (View) fabButton.getParent();
            // Posted so it runs after layout, when getHitRect returns the button's real bounds.
            // The touch area grows by 25 px above and below, so a button spanning y 100 to 156
            // accepts touches from 75 to 181.
            parent.post(new Runnable() {
                public void run() {
                    Rect r = new Rect();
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

            // Uses the network provider's last fix, if there is one, after the cached fix from the
            // best provider above.
            setMyLocation();
            Kotobaba();
        }
    }

    /**
     * When a file named by str_bako exists in the Download folder under the app's files directory,
     * the comments field is prefilled with a fixed test string.
     */
    private void Kotobaba() {

        String baseDir = getFilesDir().getAbsolutePath();
        String fileName = getString(R.string.str_bako);
        File tempFile = new File(baseDir + DOWNLOAD +fileName);

        // marker file present: prefill comments with test text
        if (tempFile.exists()) {
            et_comments.setText(TEST_TEST_TEST_TEST_TEST_TEST);
        }

    }

    /**
     * Returns to MainActivity with CLEAR_TOP, so any activities stacked above an existing
     * MainActivity are removed.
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
     * Unlike the post button, this skips the search and validation and goes straight to saving and
     * navigating.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);
            saveData();
            NavigateToVerifyAddress();
        }
    };


    @Override
    public void OnAlertDialogActionSelected(int posn) {
        String mAddress = locationNameList.get(posn);
        PrefUtils.setPrefOrigin(getBaseContext(), mAddress);
        NavigateToVerifyAddress();
    }

    /**
     * Ends with finish(), so pressing back on the verify screen does not return here.
     */
    private void NavigateToVerifyAddress() {
        // When both fields are empty, the origin coordinates are taken from the last stored device
        // position and the origin label is set to the current-location string.
        if (et_address1.length() == 0 && et_city.length() == 0) {
            // With both the street and the city empty, the stored last device position becomes the
            // origin, labelled as the current location.
            PrefUtils.setPrefOlat(getBaseContext(), PrefUtils.getPrefLastLat(getBaseContext()));
            PrefUtils.setPrefOlon(getBaseContext(), PrefUtils.getPrefLastLon(getBaseContext()));
            PrefUtils.setPrefOrigin(getBaseContext(), getString(R.string.str_your_current_location));
        }
        showPrefs();
        Intent i = new Intent(getApplicationContext(), ReserveVerifyAddressMapActivity.class);
        // The city extra comes from the origin-city preference, last written by ExtractAddress or
        // saveData. LAT and LON carry the working coordinates: the last geocoded address or the
        // last device fix.
        i.putExtra(PICKUPCITY,  PrefUtils.getPrefOriginCity(getBaseContext()));
        i.putExtra(ReserveVerifyAddressMapActivity.LAT, old_latitude);
        i.putExtra(ReserveVerifyAddressMapActivity.LON, old_longitude);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        finish();


    }

    private void showPrefs() {
    }

    /**
     * Uses the current device coordinates as the origin. It clears the street field, copies the
     * working coordinates into origin_lat and origin_long, marks the search as done and stores the
     * coordinates through SetLatLon.
     */
    private void setMyCurrentLocation() {
        et_address1.setText("");
        origin_lat = old_latitude;
        origin_long = old_longitude;
        destSearchDone = true;
        SetLatLon();

    }


    /**
     * Links the drawer toggle to the toolbar, and syncState makes the toggle icon match the
     * drawer's current state. Each drawer entry logs the click when bug-issue logging is on, then
     * acts.
     */
    private void CreateDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager l = new LinearLayoutManager(this);
        l.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i;
                i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Log off writes demo into both the user serial and the session ID preferences.
                // saveData uses the session ID to choose which trip rows to update.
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
                Intent i;
                i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i;
                i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });


    }



    /**
     * Writes both origin coordinates as the string "0", the same string format that SetLatLon
     * uses.
     */
    private void SetPrefsLonLat() {
        PrefUtils.setPrefOlat(getBaseContext(), "0");
        PrefUtils.setPrefOlon(getBaseContext(), "0");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new FabricLogEvent("photo" +TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) EspressoResume();

        // Records this screen as the last activity in preferences.
        PrefUtils.setPrefLastActivity(getBaseContext(), PickupActivity.class.getSimpleName());

        // readInstanceState reloads mSelection and mPos from the origin-state preferences before
        // the spinner is repositioned.
        if (!readInstanceState(this)) {
            // No stored state: set up the Activity from scratch.
            setInitialState();
        }
        Spinner spinner = (Spinner) findViewById(R.id.spin_state);
        // For example, after Clear all, mPos is 0 and the spinner returns to the first state.
        spinner.setSelection( getSpinnerPosition());
        // When the location field holds a fix, its coordinates replace the working ones.
        if (location != null) {
            old_latitude = location.getLatitude();
            old_longitude = location.getLongitude();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Resets mPos and clears the search-state preferences. These are separate keys from the
     * origin-state keys that the spinner listener writes.
     */
    public void setInitialState() {
        // We set up our initial state here
        mPos = 0;
        PrefUtils.setPrefSearchState( getBaseContext(),  "" ); //  for the search action
        PrefUtils.setPrefSearchStatePOS( getBaseContext(), 0);
    }

    /**
     * Restores the spinner position and state code from the origin-state preferences, and returns
     * true in every case.
     */
    public boolean readInstanceState(Context _c) {

        mSelection = PrefUtils.getPrefOriginState(_c);
        mPos = PrefUtils.getPrefOriginStatePOS(_c);
        return true;
    }



    /**
     * Copies the selection into the search-state preferences. "St" counts as no state and is
     * stored as empty with position 0. Any other value is cut to its first two characters, so it
     * must be at least two characters long.
     */
    public boolean writeInstanceState(Context _c) {
        if (mSelection != null) {

            if (!mSelection.equals( ST)) {
                PrefUtils.setPrefSearchState( _c,  mSelection.substring(0, 2)); //  for the search action
                PrefUtils.setPrefSearchStatePOS( _c, mPos);
            }else{
                PrefUtils.setPrefSearchState( _c, ""); //  for the search action
                PrefUtils.setPrefSearchStatePOS( _c, 0);
            }
        }
        return true;
    }

    public int getSpinnerPosition(){
        return mPos;
    }
    public void setSpinnerPosition(int _pos){
        mPos = _pos;
    }

    public String getSpinnerSelection(){
        return mSelection;
    }
    public void setSpinnerSelection(String _selection ){
        mSelection = _selection;
    }

    /**
     * Restores the street and city fields from preferences. A stored value shorter than two
     * characters, such as a single space, leaves the field empty.
     */
    private void LoadPreferences(){
        et_address1.setText(PrefUtils.getPrefEditAddress1(getBaseContext()) != null  && PrefUtils.getPrefEditAddress1(getBaseContext()).length() > 1  ? PrefUtils.getPrefEditAddress1(getBaseContext()) : "");
        et_city.setText(PrefUtils.getPrefOriginCity(getBaseContext()) != null && PrefUtils.getPrefOriginCity(getBaseContext()).length() > 1  ? PrefUtils.getPrefOriginCity(getBaseContext()) : "");
    }


    /**
     * Adjusts labels to the mode. In ride mode, "drivers" becomes "passengers" in the leaving
     * text. When the origin flag is set, the origin string on the post button becomes the
     * destination string.
     */
    private void ReflectOnScreen() {
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDE)) {
            String temp =  String.valueOf(tv_leaving.getText());
            temp = temp.replace(DRIVERS, PASSENGERS);

            tv_leaving.setText(temp);
        }
        if (PrefUtils.getPrefOriginFlag(getBaseContext())) {
            String temp =  String.valueOf(btn_postriderequest.getText());
            temp = temp.replace(getString(R.string.str_origin), getString(R.string.str_destination));
            btn_postriderequest.setText(temp);
        }
    }

    /**
     * Logs the message as an Espresso toast check, then shows it as a long toast.
     */
    public void alert(String _toastmsg){
        EspressoAlert(_toastmsg);
        Toast.makeText(getApplicationContext(), _toastmsg, Toast.LENGTH_LONG).show();
    }
	
    
    
    /**
     * Builds "street, city, state" from the fields and the stored origin state, leaving the state
     * out when it is "St". For example, "12 Main St", "Dover" and "DE" give "12 Main St, Dover,
     * DE". Empty fields give ", , ", which counts as no address and leads to the current-location
     * search; anything else goes to the forward geocoder.
     */
    private void MySearchAction() {

        locationName = et_address1.getText() + ", " + et_city.getText().toString() + ", " + (ST.equals(PrefUtils.getPrefOriginState(getBaseContext()))? "" : PrefUtils.getPrefOriginState(getBaseContext()));
        if (locationName.equals(", , ") || locationName.equals(", , St") ){
            locationName = "";
        }

        if (locationName.equals("")) {

            CurrentLocatonSearch();

        } else {
            ActualSearchAction();
        }

        // The typed street is stored whichever search path ran.
        PrefUtils.setPrefEditAddress1(getBaseContext(), String.valueOf(et_address1.getText()));

    }

    /**
     * Reverse-geocodes the last stored device position into a single address.
     */
    private void CurrentLocatonSearch () {
        et_address1_focused = true;
        Double my_origin_lat = Double.parseDouble(PrefUtils.getPrefLastLat(getBaseContext()));
        Double my_origin_long = Double.parseDouble(PrefUtils.getPrefLastLon(getBaseContext()));
        // no stored position: fall back to the device location
        if (my_origin_lat == 0 || my_origin_long == 0) {
            setMyLocation();
            my_origin_lat = old_latitude;
            my_origin_long = old_longitude;
        }

        try {
            // Asks for one result. On IOException the stack trace is printed and locationNameList
            // keeps its previous entries, because the exception comes before the clear.
            locationList = geocoder.getFromLocation(my_origin_lat, my_origin_long, 1);
            locationNameList.clear();
            for( Address i: locationList )  {
                if (i.getFeatureName() == null) {
                    locationNameList.add(getString(R.string.str_unknown));
                } else {
                    ExtractAddress(i);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        String dialogTitle = getString(R.string.str_select_pickup_location_questionmark);
        hideKeyboard();
        // The dialog is offered only when a field has text. The last built address is then stored
        // as the origin.
        if (et_address1.length() > 0 || et_city.length() > 0) {
            showDialog(dialogTitle, locationNameList, locationList.size());
            PrefUtils.setPrefOrigin(getBaseContext(), myAddress);
        }
    }

    /**
     * Forward-geocodes locationName after a short toast showing the query, then rebuilds
     * locationNameList from the matches.
     */
    private void ActualSearchAction() {
        String dialogTitle = getString(R.string.str_select_pickup_location_questionmark);

        Toast.makeText(getApplicationContext(),
                getString(R.string.str_search_for_colon) + locationName,
                Toast.LENGTH_SHORT).show();

        if (locationName == null) {
            Toast.makeText(getApplicationContext(), "locationName == null", Toast.LENGTH_LONG).show();
        } else {

            try {
                // Up to maxResults (20) matches.
                locationList = geocoder.getFromLocationName(locationName, maxResults);
                if (locationList == null) {
                    Toast.makeText(getApplicationContext(), "locationList == null", Toast.LENGTH_LONG).show();
                } else if (!locationList.isEmpty()) {
                    locationNameList.clear();
                    for( Address i: locationList )  {
                        if (i.getFeatureName() == null) {
                            // A match without a feature name gets a placeholder, which keeps the
                            // positions aligned with locationList.
                            locationNameList.add(UNKNOWN);
                        } else {
                            ExtractAddress(i);
                        }
                    }

                    hideKeyboard();
                }

            } catch (IOException e) {
                // The failure toast repeats the query after the network-unavailable text.
                Toast.makeText(getApplicationContext(), getString(R.string.str_network_unavailable_or_) + locationName, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }

    }


    /**
     * Turns one Address into a display string, adds it to locationNameList and updates the origin
     * fields. The street is "subThoroughfare thoroughfare" when both exist, otherwise the feature
     * name. The locality is appended, and a full state name is replaced by its code.
     */
    private boolean ExtractAddress(Address _i) {
        String addr = "";
        myAddress = "";
        String distance_literal = "(m)";
        if (_i.getSubThoroughfare() != null && _i.getThoroughfare() != null) {
            addr = _i.getSubThoroughfare() + " " + _i.getThoroughfare();
        }
        if (addr.length() == 0) {
            addr = _i.getFeatureName();
        }
        oaddress = addr;
        // myAddress is a single space when no street could be built, and it stays a single space
        // after the locality step below.
        myAddress = addr != null && addr.length() > 0 ? addr : " ";
        if (_i != null && _i.getLocality() != null) {
            ocity = _i.getLocality().toString();
        } else ocity = "";

        if (_i != null && _i.getAdminArea() != null) {
            ostate = _i.getAdminArea().toString();
        }
        // For example, "12 Main St" with locality "Dover" gives "12 Main St, Dover".
        myAddress = addr != null && addr.length() > 0 ? addr + ", " + ocity : " ";

        // full state name: replace it with its abbreviation
        if (ostate != null && ostate.length() > 2) {
            // For example, admin area "Delaware" with a states row whose statecode is "DE" gives
            // "12 Main St, Dover, DE", and with no matching row it gives "12 Main St, Dover, ?".
            // An admin area of two characters or fewer is not added.
            myAddress = getStateAbreviation(myAddress, ostate, distance_literal);
        }
        if (_i != null && _i.getLatitude() != 0) {
            origin_lat = _i.getLatitude();
        } else {
            origin_lat = 0.0;
        }
        if (_i != null && _i.getLongitude() != 0) {
            origin_long = _i.getLongitude();
        } else {
            origin_long = 0.0;
        }

        // Written for every Address, so with several matches the last one's city remains.
        PrefUtils.setPrefOriginCity(getBaseContext(), ocity);


        // Removes empty segments left by a missing locality. For example, "12 Main St, , DE"
        // becomes "12 Main St DE".
        myAddress = myAddress.replace(",   ,", "");
        myAddress = myAddress.replace(",  ,", "");
        myAddress = myAddress.replace(", ,", "");
        
        // The coordinates of the last processed Address become the working ones passed to the
        // verify screen.
        old_latitude = origin_lat;
        old_longitude = origin_long;
        // The result is that of List.add on the list built in onCreate.
        return locationNameList.add(myAddress);

    }

    /**
     * Reads only the network provider's last known fix, and only with fine or coarse permission.
     * It stores the fix in the working coordinates and preferences through SetLatLon; with no fix,
     * nothing changes. It relies on the context field set in onCreate.
     */
    private void setMyLocation() {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (myLocation != null) {
                old_latitude = myLocation.getLatitude();
                old_longitude = myLocation.getLongitude();
                SetLatLon();
            }
        }

    }


    /**
     * Stored as strings, so a latitude of 51.5 becomes "51.5".
     */
    private void SetLatLon() {
        PrefUtils.setPrefOlat(getBaseContext(), String.valueOf(old_latitude));
        PrefUtils.setPrefOlon(getBaseContext(), String.valueOf(old_longitude));
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Closing the soft keyboard needs the window token of the focused view.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }



    /**
     * Copies the first _noOfItems strings into an array, so _noOfItems must not exceed the list
     * size. The title and the array go to AlertDialogGeoFragment under resource-named keys. This
     * activity implements the fragment's listener, whose OnAlertDialogActionSelected receives a
     * position.
     */
    void showDialog(String _title, List<String>_moveItems, int _noOfItems) {
        String [] mDialogArr = new String[_noOfItems];
        for (int i=0;i < _noOfItems;i++){
            mDialogArr[i] = _moveItems.get(i).toString();
        }

        Bundle b_alert = new Bundle();
        b_alert.putString( getString( R.string.str_alerttitle), _title);
        b_alert.putStringArray(getResources().getString(R.string.str_alertitems), mDialogArr);
        AlertDialogGeoFragment dialog = new AlertDialogGeoFragment();
        dialog.setArguments(b_alert);
        dialog.show(getFragmentManager(), getString(R.string.str_dialog_camelcase));
    }



    /**
     * Finds the states row for the full state name, ordered by distance, and appends the first
     * row's statecode to _s. It also sets ostate and the origin-state preference to that code.
     * With no row, ", ?" is appended instead. The cursor is closed on both branches.
     */
    private String getStateAbreviation(String _s, String _state,String _distance_literal) {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] {"statecode", "statename"};
        String which_state = "statename = ?";

        Cursor cursor = cr.query(HONKDBProvider.CONTENT_URI_STATES, projection, which_state, new String[] {_state}, "distance");

        myDistance = 0.0;
        String retString;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            retString =  _state != null && _state.length() > 0 ?  _s +  ", "  + cursor.getString( cursor.getColumnIndex( "statecode" )) : cursor + _state ;
            ostate = cursor.getString(cursor.getColumnIndex( "statecode" ));
            PrefUtils.setPrefOriginState(getBaseContext(), ostate);
            cursor.close();
        } else {
            retString =  _s + ", ?" ;
            cursor.close();
        }
        return retString;

    }

    
    
    /**
     * Updates the trip rows whose userserial equals the stored session ID with the form fields and
     * trip_status "b", then saves the fields to preferences. Nothing is written when the street
     * and city are empty and ostate is null or shorter than three characters, such as a two-letter
     * code.
     */
    private void saveData() {
        if (TextUtils.isEmpty(et_address1.getText()) && TextUtils.isEmpty(et_city.getText()) && (ostate == null || ostate.length() < 3)) {
            return;
        }
        ContentResolver cr1 = getContentResolver();
        ContentValues values1 = new ContentValues();
        mySerial = PrefUtils.getprefSessionID(getBaseContext());
        values1.put( "trip_status", "b" );
        values1.put( "pickupaddress1", String.valueOf(et_address1.getText()));
        values1.put( "pickupaddress2", String.valueOf(et_address2.getText()));
        values1.put( "pickupcity", String.valueOf(et_city.getText()));
        // A stored "St" state is written as two spaces. Otherwise the spinner's two-character code
        // is written.
        values1.put( "pickupstate", PrefUtils.getPrefOriginState(getBaseContext()).equals(ST) ? "  " : mSelection);
        values1.put( "pickupcomments", String.valueOf(et_comments.getText()));
        str_where = "userserial" + " = ?";
        cr1.update(HONKDBProvider.CONTENT_URI_TRIPS, values1, str_where, new String[] {mySerial});

        PrefUtils.setPrefEditAddress1(getBaseContext(),  et_address1.getText().toString() != null  ? et_address1.getText().toString() : " ");
        PrefUtils.setPrefEditAddress2(getBaseContext(),  et_address2.getText().toString() != null  ? et_address2.getText().toString() : " ");
        PrefUtils.setPrefOriginCity(getBaseContext(),  et_city.getText().toString() != null  ? et_city.getText().toString() : " ");
    }



    @Override
    public void onBackPressed() {
        // The back press is logged before super, and the closing transition is applied after it.
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }


    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        getCurrentLocation(location);
        PrefUtils.setPrefInactiveGPS(getBaseContext(), false);

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == AVAILABLE){
            PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
            PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
        } else {
            PrefUtils.setPrefInactiveGPS(getBaseContext(), true);
            switch (status) {
                case TEMPORARILY_UNAVAILABLE:
                    if (alertDialogGPS == null || !alertDialogGPS.isShowing()) textDialogGPSTemp(
                            getString(R.string.str_gps_global_positioning_system),
                            "The GPS is temporarily unavailable.");
                    break;
                case OUT_OF_SERVICE:
                    if (alertDialogGPS == null || !alertDialogGPS.isShowing()) textDialogGPSTemp(
                            getString(R.string.str_gps_global_positioning_system),
                            "The GPS is currently Out Of Service.");
                    break;
            }
        }
    }



    /**
     * Builds a dialog from a custom layout with the given title and text, and a single OK button
     * that cancels it. The dialog is kept in alertDialogGPS.
     */
    private void textDialogGPSTemp(String title, String dialogtext) {
        // inflate the dialog layout
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        // set the layout on the alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById( R.id.tv_custom_dialog_title );
        TextView tv_text_dialog = (TextView) promptsView.findViewById( R.id.tv_text_dialog );

        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("OK ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                EspressoAlertDialogButtonClicked( OK);
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        alertDialogGPS = alertDialogBuilder.create();

        // Dialog buttons exist only once the dialog is shown, so the positive button's background
        // is set here.
        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button negButton = ( (AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                Button posButton = ( (AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                Button nutButton = ( (AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEUTRAL);

                Drawable btnDrawable = getResources().getDrawable(R.color.btn_background);

                posButton.setBackground(btnDrawable);

            }
        });

        // show it
        alertDialogGPS.show();

    }



    /**
     * Copies the fix into the working coordinates and stores them as strings.
     */
    private void getCurrentLocation(Location location) {
        old_latitude = location.getLatitude();
        old_longitude = location.getLongitude();
        SetLatLon();

    }


    /**
     * Gates the post button. When it returns false, nothing is saved and a toast asks for a full
     * address.
     */
    private boolean ValidateScreenData () {
        boolean myReturn = false;

        if (et_address1.getText() != null
                        || ( TextUtils.isEmpty( et_address1.getText() ) && TextUtils.isEmpty( et_city.getText() ) && ostate.length() < 3 )
                        || ( et_address1.getText().toString().length() > 0 && et_city.getText().toString().length() > 0 && ostate.length() > 1 )
                        || ( et_address1.getText().toString().length() == 0 && et_city.getText().toString().length() == 0 && ostate.length() < 3 ) ) {
            myReturn = true;
        }


        return myReturn;

    }

    /**
     * When bug-issue logging is on, logs an open-drawer statement and then a click statement
     * naming the tapped entry's id.
     */
    private void EspressoDrawerButtonClicked(View _v) {
        if (pref_bug_issue)  Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        if (pref_bug_issue) {
            String IdAsString = _v.getResources().getResourceName( _v.getId());
            // Strips the package prefix from the resource name, e.g.
            // "com.dorterel.otto:id/btn_clearall" becomes "btn_clearall".
            IdAsString = IdAsString.replace("com.dorterel.otto" + ":id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+ IdAsString + ")).perform(click());");
        }
    }

    /**
     * Logs the click as a statement matching both a content description equal to TAG and the
     * view's id.
     */
    private void EspressoButtonClicked(View _v) {
        if (pref_bug_issue) {
            String IdAsString = _v.getResources().getResourceName( _v.getId());
            IdAsString = IdAsString.replace("com.dorterel.otto" + ":id/","");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " +
                            "onView(allOf(withContentDescription(" +"\""  + TAG + "\"" +  "),withId(R.id."+ IdAsString + "))).perform(click());");
        }
    }
    /**
     * Logs a typeText statement carrying the field's current text.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
        String IdAsString = _edittext.getResources().getResourceName( _edittext.getId());
        IdAsString = IdAsString.replace("com.dorterel.otto" + ":id/","");

        Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " +
                        "onView(withId(R.id."+ IdAsString + ")).perform(typeText(" +"\""  + _edittext.getText().toString() + "\"" +  "));");
        }
    }

    /**
     * Logs the back press followed by a one-second sleep statement.
     */
    private void EspressoBack() {
        if (pref_bug_issue)  Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        if (pref_bug_issue)  Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");

    }

    private void EspressoResume() {
        if (pref_bug_issue)  Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);

    }

    /**
     * Logs a check that a toast with this text is displayed.
     */
    private void EspressoAlert(String _toastmsg) {
        if (pref_bug_issue)  Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+ _toastmsg + "\");");

    }

    /**
     * Logs a click on the dialog button with this text, followed by a one-second sleep.
     */
    private void EspressoAlertDialogButtonClicked( String _buttonName ) {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(" + "\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");


    }




    /**
     * Spinner listener that stores the selected state in both the fields and the origin-state
     * preferences.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<CharSequence> mLocalAdapter;

        public myOnItemSelectedListener(Activity c,
                                        ArrayAdapter<CharSequence> adapter) {
            mLocalContext = c;
            mLocalAdapter = adapter;
        }

        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {



            mPos = pos;
            // Each item must be at least two characters long. Only its first two characters are
            // kept as the state code.
            mSelection = parent.getItemAtPosition(pos).toString().substring(0,2);
            PrefUtils.setPrefOriginState(getBaseContext(), parent.getItemAtPosition(pos).toString().substring(0, 2));
            PrefUtils.setPrefOriginStatePOS(getBaseContext(), pos);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

}
