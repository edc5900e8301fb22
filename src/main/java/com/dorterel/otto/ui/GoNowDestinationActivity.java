/*
 * Collects a pickup address (two street lines, city and a state spinner) plus a destination, then
 * leads to ReserveVerifyAddressMapActivity. Tapping btn_postriderequest sends the joined address
 * to ApiCheckAddressResponse. onEventMainThread handles the ApiCheckAddressResponseDone event: it
 * takes the sticky CheckAddressDatumModel, stores the first match in PrefUtils, calls saveData to
 * update the trip row in HONKDBProvider and navigates. The floating button skips that check and
 * goes straight through saveData and NavigateToVerifyAddress. Screen state is shared through
 * fields and PrefUtils, notably old_latitude/old_longitude, which become the map screen's LAT/LON
 * extras. Geocoder search methods fill locationNameList for an AlertDialogGeoFragment picker, and
 * the Espresso* helpers write replayable test steps to Crashlytics while the bug-issue preference
 * is on.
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
import com.dorterel.otto.modelinterfaces.ApiCheckAddressResponse;
import com.dorterel.otto.models.CheckAddressDatumModel;
import com.dorterel.otto.models.Possibles;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiCheckAddressResponseDone;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.AlertDialogGeoFragment;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GoNowDestinationActivity extends MyActionBarActivity {
    /**
     * Simple class name, used as the Flurry event name, the Crashlytics log tag, the last-activity
     * preference value and the content description in logged Espresso steps.
     */
    private static final String TAG = GoNowDestinationActivity.class.getSimpleName();

public static final int DEFAULT_POSITION = 0;
    public static final String RIDE = "ride";
    /**
     * Treated as the "no state chosen" value: MySearchAction leaves it out of the search text,
     * writeInstanceState turns it into an empty search state, and saveData writes two spaces
     * instead.
     */
    public static final String ST = "St";
    public static final String OK = "OK ";
    public static final String DEMO = "demo";
    public static final String PASSENGERS = "passengers";
    public static final String DRIVERS = "drivers";

    public static final String DESTINATION_FORMATED = "destination_formatted";

    public static final String DESTINATION = "destination";
    public static final String UNKNOWN = "unknown";
    public static final String DOWNLOAD = "/Download/";

    public static final String TEST_TEST_TEST_TEST_TEST_TEST = "test test test test test test";
    public static final String PICKUPCITY = "pickupcity";
    public static final int OUT_OF_SERVICE = 0;
    public static final int TEMPORARILY_UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Upper bound on the number of matches requested from Geocoder.getFromLocationName in
     * ActualSearchAction.
     */
    private static final int maxResults = 20;
    public static final String DIALOG_OK = "Yes";
    public static final String DIALOG_CANCEL = "No";

    private Button btn_postriderequest;
    private EditText et_address1;
    private EditText et_address2;
    private EditText et_city;
    private EditText et_destination;
    private TextView tv_leaving;
    private Spinner spin_state;

    private String myAddress;
    private Double origin_lat;
    private Double origin_long;
    /**
     * Shared position sent to the map screen as LAT/LON. setMyLocation, ExtractAddress, onResume
     * (when location is set) and onEventMainThread all overwrite it, so whichever ran last decides
     * where the map opens.
     */
    private double old_latitude;
    private double old_longitude;

    private List<Address> locationList;
    private List<String> locationNameList;
    private Double myDistance = 0.0;
    private Location location;

    private Calendar now;
    private int mDay = 0;
    private int mMonth = 0;
    private int mYear = 0;
    private SharedPreferences preferences;
    private Context context;
    private SharedPreferences.Editor editor = null;
    final CharSequence[] itemsOK = {DIALOG_OK, DIALOG_CANCEL};
    private Geocoder geocoder;
    private Activity activity;
    private String activity_mode;
    private Integer newLocLen = 0;
    private boolean et_address1_focused = false;
    private AlertDialogGeoFragment dialog;
    private ProgressDialog progress;
    private String mySerial;
    /**
     * Prefilled destination text from the launching intent's DESTINATION extra; on recreation the
     * extras are not read and this keeps its initial empty string.
     */
    private String mDestination = "";

    private String str_where;
    private boolean destSearchDone;
    private Bundle extras;
    private Button btn_clearall;

    private String ocity;
    private String oaddress;
    private String ostate;
    private Toolbar toolbar;
    private Button btn_privategroup;
    private Button btn_question;
    private Button btn_search;

    /**
     * Spinner position and two-character state code. The spinner listener and readInstanceState
     * write them; onResume, requestCheckAddressResponse, saveData and writeInstanceState read
     * them.
     */
    protected int mPos;
    protected String mSelection;
    protected ArrayAdapter<CharSequence> mAdapter;
    private String locationName;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;
    private AlertDialog alertDialogGPS = null;
    /**
     * Gates every Crashlytics step log; it is reread in onResume, so a change made in settings
     * takes effect when this screen returns.
     */
    private boolean pref_bug_issue;
    private View fabButton;
    /**
     * With FLAG_ACTIVITY_CLEAR_TOP an existing MainActivity in the task is brought forward and the
     * activities above it, this one included, are removed rather than a new copy being stacked.
     */
    View.OnClickListener fabHomeClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EspressoButtonClicked(view);
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.open_next1, R.anim.close_main);
                }
            };
    /**
     * Saves the form and opens the map screen directly, without the server address check that
     * btn_postriderequest performs.
     */
    View.OnClickListener fabClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EspressoButtonClicked(view);
                    saveData();
                    NavigateToVerifyAddress();
                }
            };
    private View fab_home;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent( TAG );  // records this activity
        // Read first because every Espresso* helper and Crashlytics call below tests this flag.
        pref_bug_issue=PrefUtils.getPrefBugIssue(getBaseContext());

        activity = activity;
        // When Play services report anything other than SUCCESS, the library's error dialog is
        // shown, but setup continues regardless.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if(status != ConnectionResult.SUCCESS){
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        }

        // On recreation the extras are skipped, so the destination field is not refilled from the
        // intent.
        if(savedInstanceState==null){
            extras=getIntent().getExtras();
            if(extras==null){
                mDestination= "";
            }else{
                mDestination = extras.getString(DESTINATION);
            }
        }
        // Every create starts with no origin state at position 0, whatever a previous visit
        // stored.
        PrefUtils.setPrefOriginState(getBaseContext(), "");
        PrefUtils.setPrefOriginStatePOS(getBaseContext(), 0);
        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_gonow_destination);

        //hide the keyboard
        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
        rootlayout.requestFocus();

        et_address1 = (EditText) findViewById(R.id.et_address1);
        et_address1.addTextChangedListener(new EspressoTextWatcher(et_address1));
        et_address2 = (EditText) findViewById(R.id.et_address2);
        et_address2.addTextChangedListener(new EspressoTextWatcher(et_address2));
        et_city = (EditText) findViewById(R.id.et_city);
        et_city.addTextChangedListener(new EspressoTextWatcher(et_city));
        et_destination = (EditText) findViewById(R.id.et_destination);
        et_destination.addTextChangedListener(new EspressoTextWatcher(et_destination));
        // Street and city fields always start empty here; only the destination is prefilled.
        et_address1.setText("");
        et_address2.setText("");
        et_city.setText("");
        et_destination.setText(mDestination);

        tv_leaving = (TextView) findViewById(R.id.tv_leaving);
        btn_postriderequest = (Button) findViewById(R.id.btn_postriderequest);

        /**State Spinner**/
        Spinner spinner = (Spinner) findViewById(R.id.spin_state);
        // Every entry in R.array.state_array must have at least two characters, because the
        // listener cuts the first two out as the state code.
        mAdapter = ArrayAdapter.createFromResource(
                this, R.array.state_array, android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mAdapter);
        AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this, mAdapter);
        spinner.setOnItemSelectedListener(spinnerListener);
        // setInitialState resets mPos and the search-state preferences; the spinner is then forced
        // to its first entry.
        setInitialState();
        Spinner state=(Spinner) findViewById(R.id.spin_state);
        state.setSelection(0);


        // Must run after tv_leaving and btn_postriderequest are looked up, since it rewrites their
        // labels in place.
        ReflectOnScreen();

        // setMyLocation reads this field for the location service, so it must be assigned before
        // the call at the end of onCreate.
        context = this;

        //clear fields
        btn_clearall = (Button) findViewById(R.id.btn_clearall);
        // Clears the three text fields and resets the stored origin state to two spaces at
        // position 0; the spinner's visible selection and mSelection are left unchanged.
        btn_clearall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                et_address1.setText("");
                et_address2.setText("");
                et_city.setText("");

                mPos = DEFAULT_POSITION;
                PrefUtils.setPrefOriginStatePOS(getBaseContext(), DEFAULT_POSITION);
                PrefUtils.setPrefOriginState(getBaseContext(), "  ");
            }
        });
        /**================= Action Bar Stuff ====================*/
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title depends on the type-to-find preference: "ride" gives the ride-request title,
        // any other value the trip-request title.
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDE)) {
            getSupportActionBar().setTitle(R.string.str_ride_request);
        } else {
            getSupportActionBar().setTitle(R.string.str_post_trip_request);
        }

        // Geocoder results are requested in English; getStateAbreviation later compares their
        // admin-area names with the statename column.
        geocoder = new Geocoder(this, Locale.ENGLISH);
        locationNameList = new ArrayList<String>();
        et_address1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Only starts the server check; saving and navigation happen later, in onEventMainThread.
        btn_postriderequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                et_address1_focused =false;

                requestCheckAddressResponse();
            }
        });

        LocationManager locationManager =
                (LocationManager) getSystemService(LOCATION_SERVICE);
        new Criteria();

        /**Navigation Drawer*/

        CreateDrawerList();
        // mDrawerList is assigned inside CreateDrawerList, and the drawer toggle there needs
        // toolbar, which is why that call comes after setSupportActionBar.
        final ImageView drawerSettingsIcon = (ImageView) mDrawerList.findViewById( R.id.drawer_settings_icon );
        drawerSettingsIcon.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

        fabButton = findViewById(R.id.fab_button);

/** Need to expand the fabButton clickable area **/
        final View parent = (View) fabButton.getParent();
        parent.post(new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            @Override
            public void run() {
                final Rect r = new Rect();
                fabButton.getHitRect(r);
                // Rect values are in pixels, so the 25 added above and below is not scaled for
                // screen density.
                r.top -= 25; // increase top hit area
                r.bottom += 25; // increase bottom hit area
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });

        fabButton.setOnClickListener(fabClickListener);

        Utils.configureFab(fabButton);

        fab_home = findViewById( R.id.fab_home );
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab( fab_home );

       // Seeds old_latitude/old_longitude and the stored origin coordinates from the network
       // provider's last fix, when permission allows.
       setMyLocation();

        Kotobaba();

    }


    /** builds a path in the Download folder; the file itself is not used **/
    private void Kotobaba(){
        String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileName = getString(R.string.str_bako);
        File file = new File(baseDir + DOWNLOAD + fileName);
    }

    private void NavigateToVerifyAddress() {
        showPrefs();
        Intent i = new Intent(getApplicationContext(),
                ReserveVerifyAddressMapActivity.class);
        // The map screen gets the city, the formatted destination and its position as written by
        // ExtractAddress, saveData or onEventMainThread.
        i.putExtra(PICKUPCITY, PrefUtils.getPrefOriginCity(getBaseContext()));
        i.putExtra(DESTINATION_FORMATED, PrefUtils.getPrefDestination(getBaseContext()));
        i.putExtra(ReserveVerifyAddressMapActivity.LAT, old_latitude);
        i.putExtra(ReserveVerifyAddressMapActivity.LON, old_longitude);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        // finish() removes this screen from the back stack, so backing out of the map screen does
        // not return here.
        finish();
    }

    private void showPrefs() {
    }

    /**
     * Hooks the drawer toggle to the toolbar and gives each drawer row its click action; every row
     * first logs its Espresso steps.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle =
                new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        // syncState makes the toolbar icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        new LinearLayoutManager(this).setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(),
                        MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById( R.id.drawer_logon ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(),
                        LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        } );
        // Log off only resets the stored user serial and session ID to DEMO; the screen stays
        // open.
        mDrawerList.findViewById( R.id.drawer_logoff ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        } );

        // Exit finishes only this activity; the rest of the task is left as it is.
        mDrawerList.findViewById( R.id.drawer_exit ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                finish();
            }
        } );
        mDrawerList.findViewById( R.id.drawer_settings ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent( getApplicationContext(),
                        SettingsActivity.class );
                startActivity( i );
                overridePendingTransition( R.anim.open_next, R.anim.close_main );
            }
        } );

        mDrawerList.findViewById( R.id.drawer_mail ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent( getApplicationContext(),
                        ContactDorteRelActivity.class );
                startActivity( i );
                overridePendingTransition( R.anim.open_next, R.anim.close_main );
            }
        } );

    }

    @Override
    protected void onResume(){
        super.onResume();

        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
        pref_bug_issue=PrefUtils.getPrefBugIssue(getBaseContext());
        if(pref_bug_issue) {
            EspressoResume();
        }

        PrefUtils.setPrefLastActivity(getBaseContext(), GoNowDestinationActivity.class.getSimpleName());
        // Copies the stored origin state and position into mSelection/mPos, and the spinner is
        // then moved to that position.
        if(!readInstanceState(this)){
            setInitialState();
        }
        Spinner restoreSpinner;
        restoreSpinner=(Spinner) findViewById(R.id.spin_state);
        restoreSpinner.setSelection(getSpinnerPosition());

        // Only when location holds a fix does it overwrite the shared coordinates.
        if(location!=null) {
            old_latitude = location.getLatitude();
            old_longitude = location.getLongitude();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(pref_bug_issue){Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));}
    }
    /*************************** SAVING STATE ********************************/
    public void setInitialState () {
        mPos = DEFAULT_POSITION;
        PrefUtils.setPrefSearchState(getBaseContext(), "");
        PrefUtils.setPrefSearchStatePOS(getBaseContext(), 0);
    }

    /**
     * Pulls the origin state code and spinner position from preferences into mSelection and mPos,
     * then reports success.
     */
    public boolean readInstanceState(Context c) {
        mSelection = PrefUtils.getPrefOriginState(c);
        mPos = PrefUtils.getPrefOriginStatePOS(c);
        return true;
    }

    /**
     * Copies the current selection into the search-state preferences. "St" becomes an empty state
     * at position 0; any other value keeps its first two characters and mPos, so for example "IL"
     * at position 14 stores "IL" and 14. A null selection writes nothing, and a non-null one must
     * be at least two characters long.
     */
    public boolean writeInstanceState(Context c) {
        if(mSelection!=null) {
            if (!mSelection.equals(ST)) {
                PrefUtils.setPrefSearchState(c, mSelection.substring(0, 2));
                PrefUtils.setPrefSearchStatePOS(c, mPos);
            } else {
                PrefUtils.setPrefSearchState(c, "");
                PrefUtils.setPrefSearchStatePOS(c, 0);
            }
        }
        return true;
    }

    public int getSpinnerPosition() {
        return mPos;
    }

    public void setSpinnerPosition(int pos) {
        mPos = pos;
    }

    public String getSpinnerSelection() {
        return mSelection;
    }

    public void setSpinnerSelection(String selection) {
        mSelection = selection;
    }
    /*************************** SpinnerListerner ********************************/
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<CharSequence> mLocalAdapter;

        public myOnItemSelectedListener(Activity c, ArrayAdapter<CharSequence> ad) {
            mLocalContext = c;
            mLocalAdapter = ad;
        }

        /**
         * For an item whose text starts with "IL" at position 14, mPos becomes 14, mSelection and
         * the origin-state preference become "IL", and the origin position preference becomes 14.
         */
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
            mPos = pos;
            mSelection = parent.getItemAtPosition(pos).toString().substring(0, 2);
            PrefUtils.setPrefOriginState(getBaseContext(), parent.getItemAtPosition(pos).toString().substring(0, 2));
            PrefUtils.setPrefOriginStatePOS(getBaseContext(), pos);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            /* User didn't select anything */
        }

    }

    private void LoadPreferences() {
        et_address1.setText(PrefUtils.getPrefEditAddress1(getBaseContext()) != null && PrefUtils.getPrefEditAddress1(getBaseContext()).length() > 1
                ? PrefUtils.getPrefEditAddress1(getBaseContext()) : "");
        et_city.setText(PrefUtils.getPrefOriginCity(getBaseContext()) != null && PrefUtils.getPrefOriginCity(getBaseContext()).length() > 1
                ? PrefUtils.getPrefOriginCity(getBaseContext()) : "");
    }

    /**
     * Changes labels by text replacement. In ride mode the DRIVERS word in tv_leaving becomes
     * PASSENGERS, and when the origin flag is set the origin word on the request button becomes
     * the destination word. A label without those words stays as it is.
     */
    private void ReflectOnScreen() {
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDE)) {
            String temp = String.valueOf(tv_leaving.getText());
            temp = temp.replace(DRIVERS, PASSENGERS);
            tv_leaving.setText(temp);
        }
        if (PrefUtils.getPrefOriginFlag(getBaseContext())) {
            String temp = String.valueOf(btn_postriderequest.getText());
            temp = temp.replace(getString(R.string.str_origin), getString(R.string.str_destination));
            btn_postriderequest.setText(temp);
        }
    }

    /**
     * Logs the Espresso toast check before showing a long toast with the same text.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    /**
     * ============================= MY METHODS TO USE =========================
     */
    private void MySearchAction() {
        locationName = et_address1.getText() + ", " + et_city.getText().toString() + ", " + (ST.equals(PrefUtils.getPrefOriginState(getBaseContext())) ? "" : PrefUtils.getPrefOriginState(getBaseContext()));
        if (locationName.equals(", , ") || locationName.equals(", , " + ST)) {
            locationName = "";
        }
        if (locationName.equals("")) {
            CurrentLocatonSearch();
        } else {
            ActualSearchAction();
        }

        PrefUtils.setPrefEditAddress1(getBaseContext(), et_address1.getText().toString());
    }

    private void CurrentLocatonSearch() {

        et_address1_focused = true;
        Double lat = 0.0;
        Double lon = 0.0;
        // Stored last coordinates are tried first. A latitude or longitude of exactly 0.0 counts
        // as missing and falls back to the network provider's fix through setMyLocation.
        lat = Double.parseDouble(PrefUtils.getPrefLastLat(getBaseContext()));
        lon = Double.parseDouble(PrefUtils.getPrefLastLon(getBaseContext()));
        if(lat==0.0 || lon==0.0){
            setMyLocation();
            lat=old_latitude;
            lon=old_longitude;
        }
        //CurrentLocationSearch
        try {
            //Here 1 is the max number of location results to return
            locationList = geocoder.getFromLocation(lat, lon, 1);
            // Each address adds exactly one name, either the unknown label or the ExtractAddress
            // line, so the names stay aligned with locationList when showDialog takes
            // locationList.size().
            locationNameList.clear();
            for (Address i : locationList) {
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
        // With address and city both empty, the picker is skipped and the map screen opens at the
        // coordinates ExtractAddress just stored. Otherwise the picker is shown and the last
        // extracted address becomes the origin preference.
        if(et_address1.length()<=0 && et_city.length()<=0){
            NavigateToVerifyAddress();
        }else{
            showDialog(dialogTitle, locationNameList, locationList.size());
            PrefUtils.setPrefOrigin(getBaseContext(), myAddress);
        }

    }

    private void ActualSearchAction() {
        String dialogTitle = getString(R.string.str_select_pickup_location_questionmark);
        // The search text is shown before geocoding starts.
        Toast.makeText(getApplicationContext(), getString(R.string.str_search_for_colon) + locationName, Toast.LENGTH_SHORT).show();
        if (locationName == null){
            Toast.makeText(getApplicationContext(), "locationName == null", Toast.LENGTH_LONG).show();
        }
        else
        {
            try {
                //maxResults is the max number of location results to return
                locationList = geocoder.getFromLocationName(locationName, maxResults);
                // getFromLocationName may return null or an empty list; an empty list shows
                // nothing and leaves the screen as it is.
                if(locationList == null){
                    Toast.makeText(getApplicationContext(), "locationList == null", Toast.LENGTH_LONG).show();
                }
                else {
                    if (!locationList.isEmpty()) {
                        locationNameList.clear();
                        for (Address i : locationList) {
                            if (i.getFeatureName() == null) {
                                locationNameList.add(UNKNOWN);
                            } else {
                                ExtractAddress(i);
                            }
                        }
                        hideKeyboard();
                        // Same split as in CurrentLocatonSearch: empty address and city go
                        // straight to the map screen, otherwise the picker opens.
                        if(et_address1.length()<=0 && et_city.length()<=0){
                            NavigateToVerifyAddress();
                        }else {
                            showDialog(dialogTitle, locationNameList, locationList.size());
                        }
                    }
                }
            } catch (IOException e) {
                // Geocoder throws IOException when the network or its backing service is
                // unavailable; the message includes the text that was searched.
                Toast.makeText(getApplicationContext(), getString(R.string.str_network_unavailable_or_) + locationName, Toast.LENGTH_LONG).show();
                e.printStackTrace();

            }
        }

    }

    /**
     * Formats one geocoder Address into a display line, appends it to locationNameList, and
     * updates ocity/ostate, the origin city preference and old_latitude/old_longitude. For
     * example, subThoroughfare "12", thoroughfare "Main St", locality "Springfield" and admin area
     * "Illinois" give "12 Main St, Springfield". getStateAbreviation then appends the stored code,
     * such as ", IL", or ", ?" when no state row matches.
     */
    private boolean ExtractAddress(Address i) {
        myAddress = "";
        String distance_literal = "(m)";
        String addr;
        // Street number and street name are used only as a pair; if either is missing, the feature
        // name is used instead.
        if (i.getSubThoroughfare() != null && i.getThoroughfare() != null) {
            addr = (i.getSubThoroughfare() + " " + i.getThoroughfare());
        } else {
            addr = "";
        }

        if (addr.length() == 0) {
            addr = i.getFeatureName();
        }
        oaddress = addr;

        myAddress = addr != null && addr.length() > 0 ? addr : " ";

        if (i != null && i.getLocality() != null) {
            ocity = (i.getLocality().toString());
        } else {
            ocity = ("");
        }

        // ostate is not cleared when the admin area is missing, so it keeps the value from a
        // previously processed address.
        if (i != null && i.getAdminArea() != null) {
            ostate = (i.getAdminArea().toString());
        }

        myAddress = addr != null && addr.length() > 0 ? addr + ", " + ocity : " ";
        // Only admin areas longer than two characters are looked up, so a value that is already
        // two letters or fewer is not appended to the line.
        myAddress = (ostate != null && ostate.length() > 2) ?
                getStateAbreviation(myAddress, ostate, distance_literal) : myAddress;

        if (i != null && i.getLatitude() != 0.0) {
            origin_lat = (i.getLatitude());
        } else {
            origin_lat = 0.0;
        }
        if (i != null && i.getLongitude() != 0.0) {
            origin_long = (i.getLongitude());
        } else {
            origin_long = 0.0;
        }

        PrefUtils.setPrefOriginCity(getBaseContext(), ocity);

        // strip empty address parts
        try {
            // The widest pattern is removed first so a wide gap is taken out whole. For example,
            // an empty city with code IL gives "12 Main St, , IL", which becomes "12 Main St IL".
            myAddress = myAddress.replace(",   ,", "");
            myAddress = myAddress.replace(",  ,", "");
            myAddress = myAddress.replace(", ,", "");
        } catch (Exception ex) {
        }

        // These become the LAT/LON extras if NavigateToVerifyAddress follows, so with several
        // results the last address processed decides the map position.
        old_latitude = origin_lat;
        old_longitude = origin_long;
        // Returns the result of ArrayList.add, which is true.
        return locationNameList.add(myAddress);
    }

    /**
     * Uses only the network provider's last known fix and needs either fine or coarse location
     * permission. Without permission or a fix, the coordinates and the stored origin lat/lon stay
     * as they were.
     */
    private void setMyLocation() {
        LocationManager locmgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locmgr
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locmgr
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locmgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                old_latitude = location.getLatitude();
                old_longitude = location.getLongitude();
                // Copies the pair into the origin lat/lon preferences as strings.
                SetLatLon();
            }
        }
    }
    private void SetLatLon() {
        PrefUtils.setPrefOlat(getBaseContext(), String.valueOf(old_latitude));
        PrefUtils.setPrefOlon(getBaseContext(), String.valueOf(old_longitude));
    }
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Copies the first noOfItems names into an array and passes it, with the title, to
     * AlertDialogGeoFragment as arguments keyed by string resources. noOfItems must not exceed
     * moveItems.size().
     */
    void showDialog(String title, List<String> moveItems, int noOfItems) {
        String[] itemarr = new String[noOfItems];
        for (int i = 0; i < noOfItems; i++) {
            itemarr[i] = moveItems.get(i);
        }
        Bundle args = new Bundle();
        args.putString(getString(R.string.str_alerttitle), title);
        args.putStringArray(getResources().getString(R.string.str_alertitems), itemarr);
        AlertDialogGeoFragment dialog = new AlertDialogGeoFragment();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), getString(R.string.str_dialog_camelcase));
    }

    /**
     * Looks up the full state name in the states table and appends its statecode to the address.
     * Rows are ordered by the distance column and the first one is used. On a match, ostate and
     * the origin-state preference both become the code; with no match ", ?" is appended and ostate
     * keeps the full name.
     */
    private String getStateAbreviation(String myAddress, String state, String distance_literal) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = null;

        String[] prjStates = new String[]{"statecode", "statename"};
        String which_state = "statename = ?";
        cursor = cr.query(HONKDBProvider.CONTENT_URI_STATES, prjStates, which_state, new String[]{state}, "distance");//last param orders the records
        myDistance = 0.0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            myAddress = state != null && state.length() > 0 ? myAddress + ", " + cursor.getString(cursor.getColumnIndex("statecode")) : cursor + state;
            ostate = cursor.getString(cursor.getColumnIndex("statecode"));
            PrefUtils.setPrefOriginState(getBaseContext(), ostate);
            cursor.close();
        } else {
            myAddress = myAddress + ", ?";
            cursor.close();
        }

        return myAddress;
    }

    private void saveData() {
        if (!TextUtils.isEmpty(et_address1.getText()) ||
                !TextUtils.isEmpty(et_city.getText()) || (ostate != null && ostate.length() >= 3)) {

            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();

            // The session ID is matched against the userserial column, so every trip row holding
            // that value is updated with the same pickup fields.
            mySerial = PrefUtils.getprefSessionID(getBaseContext());

            values.put("trip_status", "b");
            values.put("pickupaddress1", String.valueOf(et_address1.getText()));
            values.put("pickupaddress2", String.valueOf(et_address2.getText()));
            values.put("pickupcity", String.valueOf(et_city.getText()));
            // A stored origin state of "St" is written as two spaces; otherwise mSelection is
            // written as the pickup state.
            values.put("pickupstate", PrefUtils.getPrefOriginState(getBaseContext()).equals(ST) ? "  " : mSelection);

            str_where = "userserial = ?";
            cr.update(HONKDBProvider.CONTENT_URI_TRIPS, values, str_where, new String[]{mySerial});
            PrefUtils.setPrefEditAddress1(getBaseContext(), et_address1.getText().toString() != null ? et_address1.getText().toString() : " ");
            PrefUtils.setPrefEditAddress2(getBaseContext(), et_address2.getText().toString() != null ? et_address2.getText().toString() : " ");
            PrefUtils.setPrefOriginCity(getBaseContext(), et_city.getText().toString() != null ? et_city.getText().toString() : " ");
        }
    }

    /*
    * ===================================================================
    *  APICall
    * ===================================================================
     */
    private void requestCheckAddressResponse() {
        ApiCheckAddressResponse aCheckAddress = new ApiCheckAddressResponse();
        String address = et_address1.getText().toString();
        if(et_address2.getText() != null && et_address2.length()>0) {
            address += ", " + et_address2.getText().toString();
        }
        if(et_city.getText() != null && et_city.length()>0) {
            address += ", " + et_city.getText().toString();
        }
        if(mSelection != null && mSelection.length()>0) {
            address += ", " + mSelection;
        }
        aCheckAddress.apiCheckAddressResponse(address);

    }

    // Called by EventBus when an ApiCheckAddressResponseDone event is posted
    public void onEventMainThread(ApiCheckAddressResponseDone event) {
        // The answer is read from the sticky CheckAddressDatumModel and removed in the same call,
        // so each answer is handled once.
        CheckAddressDatumModel checkaddressDatumModel = EventBus.getDefault().removeStickyEvent(CheckAddressDatumModel.class);

        // Only a valid value equal to "1" counts as accepted; null or any other value shows the
        // correction alert. An accepted answer is expected to carry at least one possible, and the
        // first one supplies the destination coordinates, city and state.
        if(checkaddressDatumModel.getValid() != null && checkaddressDatumModel.getValid().equals("1")){

            ArrayList<Possibles> possibles = new ArrayList<>(checkaddressDatumModel.getPossibles());
            PrefUtils.setPrefDlat(getBaseContext(), possibles.get(0).getLat());
            PrefUtils.setPrefDlon(getBaseContext(), possibles.get(0).getLon());
            // These replace the shared coordinates, so the map screen opens at the checked
            // destination rather than the pickup position.
            old_latitude = Double.valueOf(possibles.get(0).getLat());
            old_longitude = Double.valueOf(possibles.get(0).getLon());
            PrefUtils.setPrefDestination(getBaseContext(), et_destination.getText().toString());
            PrefUtils.setPrefGoNowDCity(getBaseContext(), possibles.get(0).getCity());
            PrefUtils.setPrefGoNowDState(getBaseContext(), possibles.get(0).getState());
            // The destination prefs (the destination typed, the checked position, city and state)
            // are written before validation, so they keep these values even when the screen data
            // is rejected.
            if(ValidateScreenData()){
                // saveData must come first, because NavigateToVerifyAddress finishes this screen.
                saveData();
                NavigateToVerifyAddress();
            }
            else {
                alert(getString(R.string.str_please_correct_full_address));
            }
        }
        else {
            alert(getString(R.string.str_please_correct_full_address));

        }
    }
    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();
        // The transition is set after super so it applies to the animation of this screen closing.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Shows a custom-layout dialog with the given title and text and a single OK button that
     * cancels it; the input field only gets the Espresso text watcher.
     */
    private void textDialogGPSTemp(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog= (TextView) promptsView.findViewById(R.id.tv_text_dialog);

        // Set Dialog Title
        tv_custom_dialog_title.setText(title);

        // Set Dialog Message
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

        // create alert dialog
        alertDialogGPS = alertDialogBuilder.create();

        // The buttons are fetched in the show listener because AlertDialog creates them as it is
        // shown.
        alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

                // Change the background of the positive button
                Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);
            }

        });
        // show it
        alertDialogGPS.show();
    }

    /**
     * The conditions are joined by OR and Java stops at the first true one, so whenever
     * et_address1 returns non-null text the result is true without the city or ostate tests being
     * evaluated.
     */
    private boolean ValidateScreenData() {
        boolean myReturn =false;
        if (et_address1.getText() != null ||

                (TextUtils.isEmpty(et_address1.getText())
                        && TextUtils.isEmpty(et_city.getText())
                        && ostate.length()<3)
                || (et_address1.getText().toString().length()>0
                && et_city.getText().toString().length()>0
                && ostate.length() > 1) || (et_address1.getText().toString().length()==0
                && et_city.getText().toString().length()==0
                && ostate.length() < 3)) {
            myReturn =true;
        }
        return myReturn;
    }


    /**
     * Logs an open-drawer step, then a click on the view by its resource name without the package
     * prefix; for example "com.dorterel.otto:id/drawer_home" becomes "drawer_home".
     */
    private void EspressoDrawerButtonClicked(View v) {
        if(pref_bug_issue){
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }
        if(pref_bug_issue){
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(click());");
        }
    }
    /**
     * Logs a click step that matches on both the content description TAG and the view id, with the
     * package prefix removed from the id.
     */
    private void EspressoButtonClicked(View v) {
        if(pref_bug_issue){
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\""+TAG+ "\"),withId(R.id."+IdAsString+"))).perform(click());");
        }
    }

    /**
     * Logs a typeText step for the field, carrying its current text.
     */
    private void EspressoEditText(EditText _edittext) {
        if(pref_bug_issue){

            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(typeText(\""+_edittext.getText().toString()+"\"));");
        }
    }
    /**
     * Logs a back press followed by a one-second sleep step, so the replayed test waits for the
     * transition.
     */
    private void EspressoBack() {
        if(pref_bug_issue){
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if(pref_bug_issue){
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Logs a marker naming this activity's resume, separating steps recorded on different visits.
     */
    private void EspressoResume(){
        if(pref_bug_issue){
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume "+TAG);
        }
    }
    /**
     * Logs a check that the given toast text is on screen; alert calls this before showing the
     * toast.
     */
    private void EspressoAlert(String toastmsg){
        if(pref_bug_issue){Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+toastmsg+"\");");}
    }

    /**
     * Logs a click on the dialog button with the given text, followed by a one-second sleep step.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");

        }
    }
}
