/*
 * Collects a destination address for a ride or trip request, saves it to preferences and opens the
 * map screen that verifies it. onCreate wires the fields, state spinner, drawer and floating
 * button, restores saved address and city, and starts location updates from the best enabled
 * provider. Location callbacks keep old_latitude and old_longitude current. MySearchAction
 * geocodes either the typed text or the last stored position, builds one display line per match in
 * ExtractAddress, and offers them in an AlertDialogGeoFragment. Spinner state moves between the
 * listener, onResume and saveData through mPos and mSelection. Location updates are requested in
 * onCreate and onResume and removed in onPause.
 */
package com.dorterel.otto.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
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
import android.view.WindowManager;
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
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.LoginActivity;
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
 * Implements the geo dialog's listener so a picked row comes back through
 * OnAlertDialogActionSelected, and LocationListener so it can be passed straight to
 * requestLocationUpdates.
 */
public class ReserveDestinationConfirmActivity extends MyActionBarActivity implements AlertDialogGeoFragment.OnAlertDialogActionSelectedListener, LocationListener {

	private static final String TAG = ReserveDestinationConfirmActivity.class.getSimpleName();

	Activity activity;

	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Read in onCreate and read again on every onResume, so a change made in settings takes effect
	 * when the user returns; it gates each Crashlytics step log below.
	 */
	private boolean pref_bug_issue;

	/**
	 * mPos is the spinner index and mSelection the first two characters of the chosen entry; the
	 * listener writes both, readInstanceState reloads them from preferences, and
	 * writeInstanceState and saveData consume them.
	 */
	protected int mPos;
	protected String mSelection;
	private Location location;

	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	private ActionBarDrawerToggle actionBarDrawerToggle;

	/**
	 * The three status codes are compared in onStatusChanged and match the platform's
	 * LocationProvider values: 0 out of service, 1 temporarily unavailable, 2 available.
	 */
	public static final int TEMPORARILY_UNAVAILABLE = 1;
	public static final int OUT_OF_SERVICE = 0;
	public static final int AVAILABLE = 2;
	/**
	 * Upper bound on the number of matches asked of the geocoder in ActualSearchAction.
	 */
	static final int maxResults = 20;

	public static final String DIALOG_OK = "Yes";
	public static final String DIALOG_CANCEL = "No";
	public static final String OK = "OK";
	public static final String DEMO = "demo";
	public static final String RIDE = "ride";

	public final static String ACTIVITY_MODE = "activity_mode";
	public final static String RESERVEDESTINATION = "reservedestination";

	public static final String LAT = "lat";
	public static final String LON = "lon";

	/**
	 * Spinner entry meaning no state chosen; when it is the selection, an empty or blank state is
	 * stored instead.
	 */
	public static final String ST = "St";
	public static final int DEFAULT_POSITION = 0;

	public static final String TEST_TEST_TEST_TEST_TEST_TEST = "test test test test test test";
	public static final String DOWNLOAD = "/Download/";

	private Calendar now;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor = null;

	private ProgressDialog progress;
	AlertDialogGeoFragment dialog;

	protected ArrayAdapter<CharSequence> mAdapter;
	private Toolbar toolbar;

	EditText et_address1, et_address2;
	EditText et_city;
	TextView tv_leaving;
	Spinner spin_state;

	Button btn_search;
	EditText et_comments;

	private Bundle extras;
	private String locationName;
	private View fab_home;
	List<Address> locationList;
	Geocoder geocoder;
	List<String> locationNameList;
	Context context;
	private String myAddress;
	private String oaddress;
	private String ocity;
	private String ostate;
	private Button btn_postriderequest;
	private Button btn_clearall;
	private String mySerial;
	private View fabButton;
	private String str_where;
	private String activity_mode;
	private Button btn_question;
	final CharSequence[] itemsOK = {DIALOG_OK, DIALOG_CANCEL};
	Integer newLocLen = 0;
	private Double myDistance = 0.0;
	private int mDay = 0;
	private int mMonth = 0;
	private int mYear = 0;
	private boolean destSearchDone;
	private Button btn_privategroup;
	private boolean et_address1_focused = false;
	/**
	 * origin_lat and origin_long hold the coordinates of the address most recently passed to
	 * ExtractAddress. old_latitude and old_longitude hold the device position, but ExtractAddress
	 * overwrites them too.
	 */
	private Double origin_lat;
	private Double origin_long;
	private double old_latitude;
	private double old_longitude;
	/**
	 * Kept so onStatusChanged can tell whether a GPS dialog is already on screen before opening
	 * another.
	 */
	private AlertDialog alertDialogGPS = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(TAG);

		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		activity = activity;

		// If Play services report anything but SUCCESS, the library's error dialog is shown with
		// request code 10, and setup carries on either way.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();
		}

		if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));}
		// Must run before any findViewById call below, which would otherwise return null.
		setContentView(R.layout.activity_reserve_confirm_destination);

		RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
		// Requests focus for the root layout rather than for one of the text fields.
		rootlayout.requestFocus();

		et_address1 = (EditText) findViewById(R.id.et_address1);
		et_address1.addTextChangedListener(new EspressoTextWatcher(et_address1));
		et_address2 = (EditText) findViewById(R.id.et_address2);
		et_address2.addTextChangedListener(new EspressoTextWatcher(et_address2));
		et_city = (EditText) findViewById(R.id.et_city);
		et_city.addTextChangedListener(new EspressoTextWatcher(et_city));
		et_comments = (EditText) findViewById(R.id.et_comments);
		et_comments.addTextChangedListener(new EspressoTextWatcher(et_comments));
		tv_leaving = (TextView) findViewById(R.id.tv_leaving);
		btn_postriderequest = (Button) findViewById(R.id.btn_postriderequest);

		Spinner spinner = (Spinner) findViewById(R.id.spin_state);
		mAdapter = ArrayAdapter.createFromResource(this, R.array.state_array, android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(mAdapter);
		// Stores the picked position and two-character state prefix back into this activity.
		AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this, mAdapter);
		spinner.setOnItemSelectedListener(spinnerListener);
		// Clears the search-state preferences. The spinner is then put back on the first entry,
		// and LoadPreferences refills address and city.
		setInitialState();

		Spinner spinwhatstate = (Spinner) findViewById(R.id.spin_state);
		spinwhatstate.setSelection(DEFAULT_POSITION);
		LoadPreferences();

		// setMyLocation reads this field, so the assignment must stay ahead of the call at the end
		// of onCreate.
		context = this;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title depends on whether the stored type-to-find preference equals "ride".
		if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDE)) {
			getSupportActionBar().setTitle(R.string.str_post_ride_request);
		} else {
			getSupportActionBar().setTitle(R.string.str_post_trip_request);
		}

		// With an English locale the admin-area names come back in English, and
		// getStateAbreviation looks them up by exact statename.
		geocoder = new Geocoder(ReserveDestinationConfirmActivity.this, Locale.ENGLISH);
		locationNameList = new ArrayList<String>();

		et_address1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// Logs the step, saves the typed fields through saveData, then opens
		// ReserveVerifyAddressMapActivity with the mode and coordinate extras. CLEAR_TOP brings an
		// existing instance forward and closes the activities above it.
		btn_postriderequest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoButtonClicked(v);
				saveData();
				Intent i = new Intent(getApplicationContext(), ReserveVerifyAddressMapActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra(ACTIVITY_MODE, RESERVEDESTINATION);
				i.putExtra(LAT, 40.862906);
				i.putExtra(LON, -74.021255);
				startActivity(i);
				overridePendingTransition(R.anim.open_next1, R.anim.close_main);
			}
		});

		// getBestProvider with an empty Criteria and enabledOnly true returns null when no
		// provider is enabled, and then no updates are registered. The last known fix, if any, is
		// fed through onLocationChanged so the position fields are filled at once. Updates are
		// then asked for every 20000 ms with no minimum distance.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				onLocationChanged(location);
			}
			locationManager.requestLocationUpdates(provider, 20000, 0, this);
		}

		// Assigns mDrawerList, which the next lines use, and binds the toggle to the toolbar set
		// up above.
		CreateDrawerList();

		ImageView settingsImageView = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
		// Puts an Iconify font icon into the drawer's settings row, tinted with the secondary
		// colour at action-bar size.
		settingsImageView.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

		fab_home = findViewById(R.id.fab_home);
		fab_home.setOnClickListener(fabHomeClickListener);
		Utils.configureFab(fab_home);

		setMyLocation();
		Kotobaba();

		// Keeps the soft keyboard hidden when the screen opens, even though it holds editable
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * If a file named by str_bako exists in the app's own Download folder, the comments field is
	 * prefilled with the fixed test text.
	 */
	private void Kotobaba() {
		// The path is under the app's internal files directory, with "/Download/" and the
		// resource-named file appended, not under shared storage.
		String baseDir = getFilesDir().getAbsolutePath();
		String fileName = getString(R.string.str_bako);
		String myPath = baseDir + DOWNLOAD + fileName;
		File file = new File(myPath);
		if (file.exists()) {
			et_comments.setText(TEST_TEST_TEST_TEST_TEST_TEST);
		}
	}

	@Override
	public void OnAlertDialogActionSelected(int which) {
		// Whichever row was picked, control goes straight to NavigateToVerifyAddress; the index is
		// not consulted.
		NavigateToVerifyAddress();
	}

	private void NavigateToVerifyAddress() {
	}

	private void showPrefs() {
	}

	/**
	 * Empties the address field and uses the last device position as the origin, flagging the
	 * destination search as done.
	 */
	private void setMyCurrentLocation() {
		et_address1.setText("");
		origin_lat = old_latitude;
		origin_long = old_longitude;
		destSearchDone = true;
		SetLatLon();
	}

	private void CreateDrawerList() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		// syncState makes the toolbar's drawer icon match the drawer's current open or closed
		// state.
		actionBarDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
		mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and drops this screen and any
				// others above it.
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
				// Logging off only resets the stored user serial and session id to "demo"; the
				// screen stays open.
				PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
				PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
			}
		});

		mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				// Closes only this activity; whatever is beneath it on the back stack is shown.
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

	private void SetPrefsLonLat() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
		// Re-read here because the preference may have changed while another screen was in front.
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		if (pref_bug_issue) {EspressoResume();}
		// Records this screen's simple class name as the last activity visited.
		PrefUtils.setPrefLastActivity(getBaseContext(), ReserveDestinationConfirmActivity.class.getSimpleName());
		LocationManager resumeManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String resumeProvider = resumeManager.getBestProvider(new Criteria(), true);
		// Registers again for updates, which onPause removed.
		if (resumeProvider != null) {resumeManager.requestLocationUpdates(resumeProvider, 20000, 0, this);}
		// Address and city are refilled from the EditAddress1 and OriginCity preferences, which
		// saveData does not write, so text typed before leaving the screen is replaced on return.
		LoadPreferences();

		// readInstanceState always returns true, so this branch never calls setInitialState. mPos
		// comes from the OriginStatePOS preference that the spinner listener writes, and the
		// spinner is moved back to it.
		if (!readInstanceState(this)) {setInitialState();}
		Spinner restoreSpinner = (Spinner) findViewById(R.id.spin_state);
		restoreSpinner.setSelection(getSpinnerPosition());
		if (location != null) {
			old_latitude = location.getLatitude();
			old_longitude = location.getLongitude();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));}
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	//START Persist Spinner Data Block
	public void setInitialState() {
		// Resets only the SearchState preferences; the OriginState values that readInstanceState
		// reads are left as they are.
		mPos = 0;
		PrefUtils.setPrefSearchState(getBaseContext(), "");
		PrefUtils.setPrefSearchStatePOS(getBaseContext(), 0);
	}

	/**
	 * Loads selection and position from the OriginState preferences and reports success
	 * unconditionally.
	 */
	public boolean readInstanceState(Context c) {
		mSelection = PrefUtils.getPrefOriginState(c);
		mPos = PrefUtils.getPrefOriginStatePOS(c);
		return true;
	}

	/**
	 * A null selection writes nothing. The placeholder "St" stores an empty state and position 0.
	 * Any other selection stores its first two characters, so it must be at least two characters
	 * long, or substring throws StringIndexOutOfBoundsException.
	 */
	public boolean writeInstanceState(Context c) {
		if (mSelection != null) {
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

	/**
	 * Inner class, so it can write the outer activity's mPos and mSelection directly.
	 */
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		ArrayAdapter<CharSequence> mLocalAdapter;

		public myOnItemSelectedListener(Activity c, ArrayAdapter<CharSequence> ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			ReserveDestinationConfirmActivity.this.mPos = pos;
			// Keeps only the first two characters of the entry's text; an entry beginning "NJ"
			// gives "NJ". An entry shorter than two characters makes substring throw.
			ReserveDestinationConfirmActivity.this.mSelection = parent.getItemAtPosition(pos).toString().substring(0, 2);
			// Only the position is persisted, under OriginStatePOS, which is the value onResume
			// restores through readInstanceState.
			PrefUtils.setPrefOriginStatePOS(getBaseContext(), pos);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}

	}

	private void LoadPreferences() {
		// A stored value is used only if it is non-null and longer than one character, so null or
		// a single letter such as "A" leaves the field empty.
		et_address1.setText((PrefUtils.getPrefEditAddress1(getBaseContext()) != null && PrefUtils.getPrefEditAddress1(getBaseContext()).length() > 1 ? PrefUtils.getPrefEditAddress1(getBaseContext()) : ""));
		et_city.setText((PrefUtils.getPrefOriginCity(getBaseContext()) != null && PrefUtils.getPrefOriginCity(getBaseContext()).length() > 1 ? PrefUtils.getPrefOriginCity(getBaseContext()) : ""));
	}

	/**
	 * Records the toast as a test step before showing it for the long duration.
	 */
	public void alert(String toastmsg) {
		EspressoAlert(toastmsg);
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
	}

	private void MySearchAction() {
		// Builds "address, city, state". With both fields empty the result is ", , " or ", , St",
		// which the next check turns into an empty string and routes to CurrentLocatonSearch.
		// Empty fields with state "NJ" give ", , NJ", which is not cleared, so ActualSearchAction
		// geocodes that text.
		locationName = et_address1.getText() + ", " + et_city.getText().toString() + ", " + (PrefUtils.getPrefOriginState(getBaseContext()) == ST ? "" : PrefUtils.getPrefOriginState(getBaseContext()));
		if (locationName.equals(", , ") || locationName.equals(", , St")) {
			locationName = "";
		}
		if (locationName.equals("")) {
			CurrentLocatonSearch();
		} else {
			ActualSearchAction();
		}
	}

	private void CurrentLocatonSearch() {
		et_address1_focused = true;
		Double lat = 0.0, lon = 0.0;
		// The stored last latitude and longitude must be numeric strings, or parseDouble throws.
		lat = Double.parseDouble(PrefUtils.getPrefLastLat(getBaseContext()));
		lon = Double.parseDouble(PrefUtils.getPrefLastLon(getBaseContext()));
		// If either stored coordinate is exactly zero, the network provider's last fix is taken
		// instead, through the old_latitude and old_longitude fields.
		if (lat == 0 || lon == 0) {
			setMyLocation();
			lat = old_latitude;
			lon = old_longitude;
		}

		try {
			// Reverse geocoding asks for a single match. The name list is cleared first so only
			// entries for this search remain.
			locationList = geocoder.getFromLocation(lat, lon, 1);
			locationNameList.clear();
			// Each Address adds exactly one name, either "unknown" or the ExtractAddress line, so
			// locationList.size() equals the number of names passed to showDialog.
			for (Address i : locationList) {
				if (i.getFeatureName() == null) {
					locationNameList.add(getString(R.string.str_unknown));
				} else {
					ExtractAddress(i);
				}
			}
		} catch (IOException e) {
			// On IOException only the stack trace is printed; locationList and locationNameList
			// keep whatever they held.
			e.printStackTrace();
		}
		String dialogTitle = getString(R.string.str_select_pickup_location_questionmark);

		hideKeyboard();
		// With both address and city empty, no dialog is shown and control goes to
		// NavigateToVerifyAddress.
		if (et_address1.length() <= 0 && et_city.length() <= 0) {
			NavigateToVerifyAddress();
		} else {
			showDialog(dialogTitle, locationNameList, locationList.size());
		}

	}

	private void ActualSearchAction() {

		String dialogTitle = getString(R.string.str_select_pickup_location_questionmark);

		// Shows the text being searched before the geocoder call.
		Toast.makeText(getApplicationContext(), getString(R.string.str_search_for_colon) + locationName, Toast.LENGTH_SHORT).show();
		if (locationName != null) {
			try {
				// Forward geocoding returns up to maxResults matches. A null list gives a toast.
				// An empty list shows nothing at all.
				locationList = geocoder.getFromLocationName(locationName, maxResults);
				if (locationList == null) {
					Toast.makeText(getApplicationContext(), "locationList == null", Toast.LENGTH_LONG).show();
				} else if (!locationList.isEmpty()) {
					locationNameList.clear();
					for (Address i : locationList) {
						if (i.getFeatureName() == null) {
							locationNameList.add(getString(R.string.str_unknown));
						} else {
							ExtractAddress(i);
						}
					}
					hideKeyboard();
					if (et_address1.length() <= 0 && et_city.length() <= 0) {
						NavigateToVerifyAddress();
					} else {
						showDialog(dialogTitle, locationNameList, locationList.size());
					}

				}
			} catch (IOException e) {
				// The network toast includes the searched text.
				Toast.makeText(getApplicationContext(), getString(R.string.str_network_unavailable_or_) + locationName, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "locationName == null", Toast.LENGTH_LONG).show();
		}
	}

	private boolean ExtractAddress(Address i) {
		String addr;
		myAddress = "";
		String distance_literal = "(m)";
		// A street line needs both the house number and the street name; when either is missing,
		// the feature name is used in its place.
		if (i.getSubThoroughfare() != null && i.getThoroughfare() != null) {
			addr = i.getSubThoroughfare() + " " + i.getThoroughfare();
		} else {
			addr = "";
		}
		if (addr.length() == 0) {
			addr = i.getFeatureName();
		}
		oaddress = addr;

		myAddress = ((addr != null) && (addr.length() > 0)) ? addr : " ";

		ocity = "";
		if (i != null && i.getLocality() != null) {
			ocity = i.getLocality().toString();
		}

		// ostate keeps its previous value when the address has no admin area
		if (i != null && i.getAdminArea() != null) {
			ostate = i.getAdminArea().toString();
		}

		// Gives "addr, city", or a single space when there is no street or feature text.
		myAddress = ((addr != null) && (addr.length() > 0)) ? addr + ", " + ocity : " ";
		// Only a state name longer than two characters is looked up. getStateAbreviation then
		// replaces ostate with the short code, so a value carried into the next address is neither
		// looked up again nor appended.
		if (ostate != null) {
			if (ostate.length() > 2) {
				myAddress = getStateAbreviation(myAddress, ostate, distance_literal);
			}
		}
		// A zero latitude or longitude is treated as missing and stored as 0.0.
		if (i != null && i.getLatitude() != 0.0) {
			origin_lat = i.getLatitude();
		} else {
			origin_lat = 0.0;
		}
		if (i != null && i.getLongitude() != 0.0) {
			origin_long = i.getLongitude();
		} else {
			origin_long = 0.0;
		}

		try {
			// Removes empty comma segments, widest pattern first so a narrower pattern cannot
			// split a wider one. "12 Main St, , NJ", with no city, becomes "12 Main St NJ".
			myAddress = myAddress.replace(",   ,", "");
			myAddress = myAddress.replace(",  ,", "");
			myAddress = myAddress.replace(", ,", "");
		} catch (Exception e) {

		}

		// After a result list is built, these fields hold the coordinates of the last address
		// processed, not the device position.
		old_latitude = origin_lat;
		old_longitude = origin_long;

		// ArrayList.add returns true, so the result is true whenever the add succeeds.
		return (locationNameList.add(myAddress));

	}

	private void setMyLocation() {
		// Relies on the context field assigned in onCreate.
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Only the network provider's last fix is read; when it is null the stored position stays
		// as it was.
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			old_latitude = location.getLatitude();
			old_longitude = location.getLongitude();
			SetLatLon();
		}
	}

	private void SetLatLon() {
	}

	private void hideKeyboard() {
		// Does nothing when no view has focus.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	void showDialog(String title, List<String> moveItems, int listSize) {
		// listSize must not exceed moveItems.size(), or get throws IndexOutOfBoundsException.
		String[] dialogArr = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			dialogArr[i] = moveItems.get(i);
		}
		Bundle args = new Bundle();

		// The argument keys are string resources, so the dialog fragment has to read its bundle
		// with the same resource keys.
		args.putString(getString(R.string.str_alerttitle), title);
		args.putStringArray(getResources().getString(R.string.str_alertitems), dialogArr);

		AlertDialogGeoFragment dialog = new AlertDialogGeoFragment();
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), getString(R.string.str_dialog_camelcase));

	}

	private String getStateAbreviation(String myAddress, String state, String distance_literal) {

		// Find the abbreviation
		ContentResolver cr = getContentResolver();
		String[] projection = new String[]{"statecode", "statename"};
		String which_state = "statename = ?";
		// Queries the states table through the content provider for rows whose statename equals
		// the full name, sorted by the distance column, and reads the statecode of the first row.
		Cursor query = cr.query(HONKDBProvider.CONTENT_URI_STATES, projection, which_state, new String[]{state}, "distance");

		myDistance = 0.0;
		// A match appends ", " plus the code and stores the code in ostate. No match appends ",
		// ?". The cursor is closed on both paths.
		if (query.getCount() > 0) {
			query.moveToFirst();
			if (state != null && state.length() > 0) {
				myAddress += ", " + query.getString(query.getColumnIndex("statecode"));
			} else {
				myAddress = query + state;
			}
			ostate = query.getString(query.getColumnIndex("statecode"));
			query.close();
		} else {
			myAddress += ", ?";
			query.close();
		}

		return myAddress;

	}

	private void saveData() {

		// Where Clause
		str_where = "userserial" + " = " + "'" + mySerial + "'";

		PrefUtils.setPrefReserveDestAddress(getBaseContext(), (et_address1.getText().toString() != null) ? et_address1.getText().toString() : " ");
		PrefUtils.setPrefReserveDestAddress2(getBaseContext(), (et_address2.getText().toString() != null) ? et_address2.getText().toString() : " ");
		PrefUtils.setPrefReserveDestCity(getBaseContext(), (et_city.getText().toString() != null) ? et_city.getText().toString() : " ");
		// The placeholder "St" is stored as two spaces; otherwise the two-character selection is
		// stored.
		PrefUtils.setPrefReserveDestState(getBaseContext(), (ST.equals(mSelection)) ? "  " : mSelection);
	}

	@Override
	public void onBackPressed() {
		// The step is logged before super finishes the activity, and the reverse transition is
		// applied after it.
		EspressoBack();
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		new LatLng(lat, lng);
		// Stores the new fix as the device position and clears the inactive-GPS flag.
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

		// Any status other than AVAILABLE marks GPS inactive. Status 1 opens the temporary dialog
		// even when one is already showing. Status 0 opens the out-of-service dialog only if none
		// is showing. Status 2 opens nothing.
		if (status == AVAILABLE) {
			PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
		} else {
			PrefUtils.setPrefInactiveGPS(getBaseContext(), true);
			if (status == TEMPORARILY_UNAVAILABLE) {
				textDialogGPSTemp(getString(R.string.str_gps_global_positioning_system), getString(R.string.str_the_gps_is_temporarily));
			}
		}
		if (status == OUT_OF_SERVICE) {
			if (alertDialogGPS == null || !alertDialogGPS.isShowing()) {
				textDialogGPSTemp(getString(R.string.str_gps_global_positioning_system), getString(R.string.str_the_gps_is_currently));
			}
		}

	}

	private void textDialogGPSTemp(String string, String string2) {

		// Inflates the custom layout and fills in its title and message.
		LayoutInflater li = LayoutInflater.from(getBaseContext());
		View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ReserveDestinationConfirmActivity.this);
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

		final TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
		final TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
		tv_custom_dialog_title.setText(string);
		tv_text_dialog.setText(string2);

		// OK logs the step and cancels the dialog; setCancelable(true) also lets back or an
		// outside tap close it.
		alertDialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EspressoAlertDialogButtonClicked(OK);
				dialog.cancel();
			}
		});

		// create alert dialog
		alertDialogGPS = alertDialogBuilder.create();

		// The dialog's buttons exist only once it is shown, so the positive button is recoloured
		// in the show listener.
		alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
				Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
				Drawable d3 = getResources().getDrawable(R.color.btn_background);
				positiveButton.setBackground(d3);
			}
		});

		// show it
		alertDialogGPS.show();

	}

	private void getCurrentLocation(Location location) {

		// Records the latest fix as the device position that searches fall back to.
		old_latitude = location.getLatitude();
		old_longitude = location.getLongitude();
		SetLatLon();

	}

	/**
	 * Returns to an existing MainActivity, clearing the activities above it.
	 */
	View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			EspressoButtonClicked(view);
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(R.anim.open_next1, R.anim.close_main);
		}
	};

	/**
	 * Saves the typed fields before moving on to address verification.
	 */
	View.OnClickListener fabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			EspressoButtonClicked(view);
			saveData();
			NavigateToVerifyAddress();
		}
	};

	/**
	 * The Espresso helpers log a replayable test step to Crashlytics, and only when the bug-issue
	 * preference is on. The package id prefix is stripped from the resource name, so
	 * "com.dorterel.otto:id/btn_search" becomes "btn_search".
	 */
	private void EspressoDrawerButtonClicked(View v) {
		if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");}
		// getResourceName throws Resources.NotFoundException for a view without an id, so only
		// views with ids may be passed here.
		if (pref_bug_issue) {String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", ""); Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");}
	}

	private void EspressoButtonClicked(View v) {
		if (pref_bug_issue) {String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", ""); Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");}
	}

	private void EspressoEditText(EditText _edittext) {
		// Logs the field's current text inside a typeText step, so replaying it types the same
		// value.
		if (pref_bug_issue) {String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", ""); Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");}
	}

	private void EspressoBack() {
		if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");}
		// A one-second sleep step follows the back press so the replay waits for the transition.
		if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");}
	}

	private void EspressoResume() {
		if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);}
	}

	private void EspressoAlert(String toastmsg) {
		if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");}
	}

	private void EspressoAlertDialogButtonClicked(String _buttonName) {
		// The sleep is logged on the same line as the dialog click, so the replay pauses after
		// dismissing it.
		if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");}
	}
}
