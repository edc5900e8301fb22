/*
 * Lets the user enter a trip destination and a departure date and time, geocodes the destination,
 * and writes the trip as a row through the app's content provider. The post button runs a geocoder
 * search: by the typed name inside a box around the last known position, or by the current
 * position when the field is empty. Matches go to AlertDialogGeoFragment, whose pick returns
 * through OnAlertDialogActionSelected; an empty result saves at once through FindAndSave. Dates
 * and times come back from SimpleDateTimePicker through DateTimeSet, with last_picker_btn
 * recording which picker was opened, and the chosen values plus a match level go into PrefUtils.
 * EventBus events, registered in onResume and dropped in onPause, fill the destination, switch to
 * departing now, close the screen when there is no network, and open PickupActivity once the trip
 * map write reports done.
 */
package com.dorterel.otto.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.handshake.NearYouVicinityActivity;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.io.HONKdbTripmapSerialUpdateService;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiTripmapWriteResponseDone;
import com.dorterel.otto.util.eventbus.ChosenDestinationEvent;
import com.dorterel.otto.util.eventbus.NowResponseEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.DateTimePicker;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.widget.SimpleDateTimePicker;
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is itself the listener for the geocoder result dialog, the date/time picker and
 * location updates, so those callbacks arrive in methods below and share this activity's fields.
 */
public class GoNowActivity extends MyActionBarActivity implements AlertDialogGeoFragment.OnAlertDialogActionSelectedListener, View.OnTouchListener, View.OnFocusChangeListener, DateTimePicker.OnDateTimeSetListener, LocationListener { 
	// static is a variable that is common
	// to all goNow objects
	public static final Integer BTN_DATE = 1;
	public static final Integer BTN_TIME = 3;
	// Dialog modes
	public static final String RIDER = "rider";
	public static final String DRIVER = "driver";
	/**
	 * Three-letter month labels that FormattedMonth puts on the date button.
	 */
	public static final String SEP = "Sep"; 
	public static final String APR = "Apr"; 
	public static final String JUN = "Jun"; 
	/**
	 * Placeholder labels the date and time buttons show until a value is picked; CheckDate and
	 * CheckTime compare against them.
	 */
	public static final String DATE = "Date"; 
	public static final String TIME = "Time";
	public static final String JAN = "Jan"; 
	public static final String FEB = "Feb"; 
	public static final String MAR = "Mar"; 
	public static final String MAY = "May"; 
	public static final String JUL = "Jul"; 
	public static final String AUG = "Aug";
	public static final String OCT = "Oct"; 
	public static final String NOV = "Nov"; 
	public static final String DEC = "Dec"; 
	/**
	 * Written to the address-verified preference once the trip write completes, so a later
	 * completion event no longer matches Y.
	 */
	public static final String POSTED = "Posted";
	public static final String DIALOG_OK = "Yes";
	public static final String DIALOG_CANCEL = "No";
	public static final String NOT_NOW = "Not now";
	public static final String LIST = "list";
	public static final String DEMO = "demo";
	public static final String ACTIVITY_MODE = "activity_mode";
	public static final String APP = "app";
	/**
	 * Y and N are the flag values for the recurring and address-verified preferences; R and A go
	 * into the type and trip_status columns of a new trip row.
	 */
	public static final String Y = "Y";
	public static final String N = "N";
	public static final String R = "R";
	/**
	 * NOW marks an immediate departure in eventString and departureDate, while NOW1 is the label
	 * the time button shows for that case.
	 */
	public static final String NOW = "now";
	public static final String A = "a";
	/**
	 * When the degrees-of preference equals this value, name searches are not limited to the
	 * bounding box.
	 */
	public static final String OTHER999 = "999";
	public static final String UNKNOWN = "unknown";
	public static final String NOW1 = "Now";
	/**
	 * Folder segment joined to the external storage path in Kotobaba.
	 */
	public static final String DOWNLOAD = "/Download/";
	// Private variables only this class can use
	private static final String TAG = GoNowActivity.class
			.getSimpleName();
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Caps both the geocoder name-search results and the number of previous destinations
	 * QueryTrips keeps.
	 */
	private static final int maxResults = 4;
	// UI elements
	private View fabButton;  
	private View fab_home;  
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private AlertDialogGeoFragment dialog; 
	/**
	 * Destination parts filled by ExtractAddress for each geocoded address and written into the
	 * trip row by insertData.
	 */
	private String daddress = "";
	private DrawerLayout mDrawerLayout;
	private EditText et_destination; 
	private LinearLayout mDrawerList;
	private CardView now_view; 
	private Toolbar toolbar;
	private String dcity = "";
	private String dstate = "";
	/**
	 * Set once a destination search or pick has happened; ValidateScreenData starts a search while
	 * it is still false.
	 */
	private boolean destSearchDone = false;
	/**
	 * Destination coordinates; null until an address is extracted or picked, and insertData writes
	 * 0.0 in place of null.
	 */
	private Double dest_lat;
	private Double dest_long;
	private String city = "";
	private String state = "";
	// location variables
	private Location location; // new Location object to store my location
	/**
	 * Device position, updated by location callbacks; CurrentLocatonSearch treats 0 in either
	 * value as no position yet.
	 */
	private double old_latitude;
	private double old_longitude;
	private Geocoder geocoder;
	/**
	 * Labels shown in the geocoder dialog, in the same order as locationList, with a text-only
	 * entry in front after a name search.
	 */
	private List<String> locationNameList; // location names from Geocoder class
	private String eventString = ""; // Now or Later event
	/**
	 * Raw geocoder results; the dialog position is mapped back into this list by
	 * OnAlertDialogActionSelected.
	 */
	private List<Address> locationList;
	private String locationName;
	private String myAddress = "";
	private Button btn_postriderequest;
	private Button btn_prev_destinations;
	private boolean firstTime = false;
	private Button btn_finddrivers;
	private Button btn_iddriver;
	private CheckBox cb_recurring;
	private LinearLayout not_now_view;
	// local variables for date
	private String departureDate = "";
	private String depatureHour = "";
	private String departureMinute = "";
	/**
	 * Today's date, month 1-based, taken in OnDateFromat to compare with the picked date.
	 */
	private int mDay = 0; // current date for comparison
	private int mMonth = 0;
	private int mYear = 0;
	/**
	 * Null until the box is toggled; checkSwitchValues turns null or empty into N before a row is
	 * written.
	 */
	private String recurringValue; // Y or N
	private int rows;
	// shared preferences
	private SharedPreferences preferences; // shared preferences
	final String DIALOG_TAG = "Your previous trips";
	/**
	 * Which picker opened last, BTN_DATE or BTN_TIME; it survives recreation through
	 * onSaveInstanceState and decides how DateTimeSet reads its date.
	 */
	private int last_picker_btn = 0;
	private String mySerial;
	private Calendar now;
	private TextView tv_last_edittext;
	private TextView tv_last_button;
	private Context context;
	private Bundle extras;
	private Double myDistance;
	private Boolean flashing_sign = false;
	private String degrees_of;
	private Boolean ride_checked = false;
	private Boolean taxi_checked = false;
	private Boolean either_checked = false;
	private String str_where;
	private SharedPreferences.Editor editor = null;
	/**
	 * Length of the string the last time AppendComma added a separator.
	 */
	private Integer newLocLen = 0;
	private final CharSequence[] itemsOK = { DIALOG_OK, DIALOG_CANCEL };
	/**
	 * Zero makes saveData insert a new trip; any other value tries an account update first.
	 */
	private Double currentPoint = 0.0;
	/**
	 * Half-width in degrees of the search square around the current position; calcBoundingBox adds
	 * and subtracts it.
	 */
	private double bounding_constant = .85;
	private double bounding_lowLeft_lat;
	private double bounding_lowLeft_long;
	private double bounding_upperRight_lat;
	private double bounding_upperRight_long;
	private String hintPrefix = "'Airport', 'Supermarket', '25th St', etc.<br />";

	private ProgressDialog progress;
	/**
	 * Cached bug-issue preference; while true, each Espresso helper writes a Crashlytics log line.
	 * It is read again in onResume.
	 */
	private boolean pref_bug_issue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, so this comes ahead
		// of super.onCreate and setContentView.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// Restores which picker was open so a DateTimeSet delivered after recreation formats the
		// right button.
		if (savedInstanceState != null) last_picker_btn = savedInstanceState.getInt("last_picker_btn");
		FlurryAgent.logEvent(TAG);
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		
		PrefUtils.setPrefFlasherHintShown(getBaseContext(), false);

		// Destination state from an earlier trip is cleared so the field and prefs start empty;
		// address verified starts as Y so onResume shows the save icon.
		daddress = "";
		PrefUtils.setPrefDestination(getBaseContext(),"");
		PrefUtils.setPrefOCity(getBaseContext(),"");
		PrefUtils.setPrefDestFlasher(getBaseContext(), "");
		PrefUtils.setPrefAddressVerified(getBaseContext(), Y);
		// Getting the status
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		// Showing status
		if(status!=ConnectionResult.SUCCESS){ // Google Play Services are not available
			// Google Play Services shows its own resolution dialog when it is missing or unusable;
			// the request code tags the result of that dialog.
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();
		}
		
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,	getString(com.dorterel.otto.R.string.str_oncreate_setcontentview));
			
		}
		setContentView(com.dorterel.otto.R.layout.activity_gonow);
		et_destination = (EditText) findViewById(com.dorterel.otto.R.id.et_address1);
		et_destination.setText("");
		btn_postriderequest = (Button) findViewById(com.dorterel.otto.R.id.btn_postriderequest);
		now_view = (CardView) this.findViewById(com.dorterel.otto.R.id.now_view);
		// Kotobaba replaces the text cleared just above with a string resource, so the field opens
		// filled in.
		Kotobaba();

		btn_prev_destinations = (Button) this
				.findViewById(com.dorterel.otto.R.id.btn_prev_destinations);
		// QueryTrips rebuilds prevDestinationStr on each click; an empty array, meaning no
		// matching trips, shows a toast instead of the list dialog.
		btn_prev_destinations.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoButtonClicked(v);
				QueryTrips();
				if (prevDestinationStr == null || prevDestinationStr.length <= 0) {
					alert(getString(com.dorterel.otto.R.string.str_no_previous_trips_found));
				} else {
					GoNowPrevDialogList alertListFragment = GoNowPrevDialogList
							.newInstance(getString(com.dorterel.otto.R.string.str_your_previous_destination_s),
								prevDestinationStr);
					alertListFragment.show(getFragmentManager(), DIALOG_TAG);
				}
			}
		});

		context = this;
		// Both buttons open the same picker widget; only the last_picker_btn value set before it
		// opens tells the two apart.
		btn_time = (Button) this.findViewById(com.dorterel.otto.R.id.btn_origin_time);
		btn_date = (Button) this.findViewById(com.dorterel.otto.R.id.btn_date_origin);
		
		btn_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NowOrTimePicker();
			}
		});

		btn_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NowOrDatePicker();
			}
		});

		// enable ActionBar app icon to behave as action to toggle nav drawer
		toolbar = (Toolbar) findViewById(com.dorterel.otto.R.id.toolbar);
		setSupportActionBar(toolbar);
	 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Location Manager for geocoder searches
		geocoder = new Geocoder(this, Locale.ENGLISH);
		// Names of the locations
		locationNameList = new ArrayList<String>();

		// locationList is cleared first so results from an earlier search cannot stop FindAndSave.
		// If the search leaves matches, the dialog pick saves the trip later; if it finds nothing
		// or throws, the trip is saved now with the coordinates already held. CheckDateTime fills
		// in today and the current time while the buttons still show their placeholders.
		btn_postriderequest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoButtonClicked(v);
				et_destination = (EditText) findViewById(com.dorterel.otto.R.id.et_address1);
				if (et_destination.getText() == null
						|| et_destination.getText().toString().equals("")) {
					alert(getString(com.dorterel.otto.R.string.str_a_destination_is_required));
				} else {
					locationList = null;
					ClickedFindDestination();
					CheckDateTime();
					if (locationList == null || locationList.isEmpty()) {
						FindAndSave();
					}
				}
			}
		});
 
		cb_recurring = (CheckBox) findViewById(com.dorterel.otto.R.id.cb_recurring);
		cb_recurring
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The checked state is kept as Y or N and read when a date is formatted
						// and when the row is written.
						recurringValue = isChecked ? Y : N;
					}
				});

		// Get the user's location from the "best" available provider
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Empty criteria with enabledOnly true pick the best provider that is enabled right now;
		// with none enabled no updates are requested and the position stays 0,0 until
		// CurrentLocatonSearch asks the network provider.
		Criteria criteria = new Criteria();
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			// A last known position, if there is one, sets the position and bounding box at once
			// instead of waiting up to 20 seconds for the first update.
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) { 
				onLocationChanged(location);
			}

			// Request updates every 20 seconds
			locationManager.requestLocationUpdates(provider, 1000 * 20, 0, this);
		}

		// The drawer has to exist before its settings icon is looked up below.
		CreateDrawerList();

		ImageView settingsIcon = (ImageView) mDrawerList
				.findViewById(com.dorterel.otto.R.id.drawer_settings_icon);
		settingsIcon.setImageDrawable(new IconDrawable(this,
				Iconify.IconValue.fa_github)
				.colorRes(com.dorterel.otto.R.color.secondary) 
				.actionBarSize());
		
        // Save button
		fabButton = findViewById(com.dorterel.otto.R.id.fab_button);
		// The touch delegate is set in a posted runnable because the button's hit rectangle is
		// only known after layout; the touch area grows 25 pixels above and below.
		final View parent = (View) fabButton.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				fabButton.getHitRect(r);
				r.top -= 25;
				r.bottom += 25;
				parent.setTouchDelegate(new TouchDelegate(r, fabButton));
			}
		});
		// The listener fields are set up with the instance, before onCreate runs, so they are
		// already assigned here.
		fabButton.setOnClickListener(fabClickListener);
		Utils.configureFab(fabButton);
		
		// HOME
		fab_home = findViewById(com.dorterel.otto.R.id.fab_home);
		fab_home.setOnClickListener(fabHomeClickListener);
		Utils.configureFab(fab_home);
		
		
		// When firstTime is set, the trip defaults to departing now: Now on the time button,
		// today's date, and the Now view state.
		if (firstTime) {
			eventString = NOW;
			JustNOW();
			When(eventString);
		}

		btn_finddrivers = (Button) this.findViewById(com.dorterel.otto.R.id.btn_finddrivers);
		btn_iddriver = (Button) this.findViewById(com.dorterel.otto.R.id.btn_iddriver);
		// The type-to-find preference sets the button labels and toolbar title; RIDER gives the
		// passenger strings.
		if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
			btn_finddrivers.setText(com.dorterel.otto.R.string.str_view_passengers);
			btn_iddriver.setText(com.dorterel.otto.R.string.str_id_your_passenger);
			getSupportActionBar().setTitle(com.dorterel.otto.R.string.str_get_a_passenger);
		} else {
			btn_finddrivers.setText(com.dorterel.otto.R.string.str_view_drivers);
			btn_iddriver.setText(com.dorterel.otto.R.string.str_id_your_driver);
			getSupportActionBar().setTitle("View Drivers");
		}
		btn_finddrivers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Intent i;
				if (PrefUtils.getPrefShowMapOrList(getBaseContext()).equals(LIST)) {
					i = new Intent(getApplicationContext(), FindDriversActivity.class);
				} else {
					i = new Intent(getApplicationContext(), FindDriversActivity.class);
				}
				startActivity(i);
				overridePendingTransition(com.dorterel.otto.R.anim.open_next, com.dorterel.otto.R.anim.close_main);
			}
		});
	
		// The vicinity mode is written here as well as on click, so it is set even if the button
		// is never pressed.
		btn_iddriver = (Button) this.findViewById(com.dorterel.otto.R.id.btn_iddriver);
		if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
			btn_iddriver.setText("ID Your Passenger");
			PrefUtils.setPrefStartVicinityMode(getBaseContext(),RIDER);
		} else {
			btn_iddriver.setText("ID Your Driver");
			PrefUtils.setPrefStartVicinityMode(getBaseContext(),DRIVER);
		}
		btn_iddriver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoButtonClicked(v);
				// Vicinity rows from earlier are deleted through the provider before the vicinity
				// screen starts, and the start-trip-guide preference is turned on.
				ContentResolver cr = getBaseContext().getContentResolver();
				cr.delete(HONKDBProvider.CONTENT_URI_VICINITY_CLEAR, null, null);
				// start vicinity activity
				Intent i = new Intent(getApplicationContext(),NearYouVicinityActivity.class);
				PrefUtils.setPrefStartTripGuide(getBaseContext(), true);

				if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER)) {
					i.putExtra(ACTIVITY_MODE, RIDER);
					PrefUtils.setPrefStartVicinityMode(getBaseContext(),RIDER);
				} else {
					i.putExtra(ACTIVITY_MODE, DRIVER); // vicinity for driver
					PrefUtils.setPrefStartVicinityMode(getBaseContext(),DRIVER);
				}
				startActivity(i);
				overridePendingTransition(com.dorterel.otto.R.anim.open_next, com.dorterel.otto.R.anim.close_main);
			}
		});
	} 
	 
	/**
	 * Builds a path under the Download folder of external storage using a file name from a string
	 * resource, and fills the destination field from another string resource.
	 */
	private void Kotobaba() {
		  
			String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
			String fileName = getString(com.dorterel.otto.R.string.str_bako);
			File file = new File(extStorageDirectory + DOWNLOAD + fileName);
			et_destination.setText(com.dorterel.otto.R.string.str_pjb_address);
	 
	}

	/**
	 * last_picker_btn is set before the picker opens because DateTimeSet reads it when the picker
	 * reports back.
	 */
	private void NowOrDatePicker() {
		last_picker_btn = BTN_DATE;
		SimpleDateTimePicker simpleDateTimePicker = SimpleDateTimePicker.make(
				getString(com.dorterel.otto.R.string.str_select_a_date),
						new Date(), GoNowActivity.this,
						getSupportFragmentManager());
		simpleDateTimePicker.show();
	}

	/**
	 * BTN_TIME makes DateTimeSet format hours and minutes instead of a date.
	 */
	private void NowOrTimePicker() {
		last_picker_btn = BTN_TIME;
		SimpleDateTimePicker simpleDateTimePicker = SimpleDateTimePicker.make(
				getString(com.dorterel.otto.R.string.str_select_a_time), 
						new Date(),
						GoNowActivity.this, getSupportFragmentManager());
		simpleDateTimePicker.show(); 
	}
 
	// //////////////////////////////////////////////////////
	// Clicked Find-Destination
	// //////////////////////////////////////////////////////
	private void ClickedFindDestination() {
		// Only forwards to MySearchAction; called by the post button and by ValidateScreenData.
		MySearchAction();
	}

	// //////////////////////////////////////////////////////
	/**
	 * Find and Save
	 */
	// //////////////////////////////////////////////////////
	private void FindAndSave() {
		// Writes the trip first, then stores the destination coordinates held at that moment for
		// later searches.
		saveData();
		SetPrefsLonLat();
	}

	/**
	 * Create the Drawer List
	 */
	private void CreateDrawerList() { 
		// The toggle is synced and registered as the drawer listener so the toolbar icon follows
		// the drawer's open state.
		mDrawerLayout = (DrawerLayout) findViewById(com.dorterel.otto.R.id.drawer); 
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				com.dorterel.otto.R.string.drawer_open, com.dorterel.otto.R.string.drawer_close); 
		actionBarDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
		mDrawerList = (LinearLayout) findViewById(com.dorterel.otto.R.id.drawerList);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		mDrawerList.findViewById(com.dorterel.otto.R.id.drawer_home).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						// Jump to MainActivity
						Intent i = new Intent(getApplicationContext(),
								MainActivity.class);
						// CLEAR_TOP brings back an existing MainActivity and closes the screens
						// above it, including this one.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						overridePendingTransition(com.dorterel.otto.R.anim.open_next,
								com.dorterel.otto.R.anim.close_main);
					}
				});
		
		mDrawerList.findViewById(com.dorterel.otto.R.id.drawer_logon).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						Intent i = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(i);
						overridePendingTransition(com.dorterel.otto.R.anim.open_next,
								com.dorterel.otto.R.anim.close_main);
					}
				});
		mDrawerList.findViewById(com.dorterel.otto.R.id.drawer_logoff).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						// Logoff functionality
						PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
						PrefUtils.setPrefSessionID(getBaseContext(),DEMO);
					}
				});
		mDrawerList.findViewById(com.dorterel.otto.R.id.drawer_exit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						finish();
					}
				});
		
		mDrawerList.findViewById(com.dorterel.otto.R.id.drawer_settings).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						Intent i = new Intent(getApplicationContext(),
								SettingsActivity.class);
						startActivity(i);
						overridePendingTransition(com.dorterel.otto.R.anim.open_next,
								com.dorterel.otto.R.anim.close_main);
					}
				});
		mDrawerList.findViewById(com.dorterel.otto.R.id.drawer_mail).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						Intent i = new Intent(getApplicationContext(),
								ContactDorteRelActivity.class);
						startActivity(i);
						overridePendingTransition(com.dorterel.otto.R.anim.open_next,
								com.dorterel.otto.R.anim.close_main);
					}
				});
	}

	private void SetPrefsLonLat() {
		// save lat and lon to prefs for searching later
		PrefUtils.setPrefOlat(getBaseContext(), "0");
		PrefUtils.setPrefOlon(getBaseContext(), "0");
		PrefUtils.setPrefDlat(getBaseContext(), String.valueOf(dest_lat));
		PrefUtils.setPrefDlon(getBaseContext(), String.valueOf(dest_long));
	}

	// //////////////////////////////////////////////////////
	/**
	 * onResume runs just as the activity starts to display
	 */
	// //////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		// Fabric Log with tag
		EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		if (pref_bug_issue) {
			EspressoResume();
		}
		PrefUtils.setPrefLastActivity(getBaseContext(),GoNowActivity.class.getSimpleName());
		// Register to the EventBus
		try {
			// Sticky registration also delivers the latest sticky event of each subscribed type
			// right away; any exception is only printed so the rest of resume still runs. onPause
			// unregisters.
			EventBus.getDefault().registerSticky(this); 
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		// The time button label picks the mode: it reads Now only after JustNOW has run.
		if (btn_time.getText().toString().equals(NOW1)) {
			When(NOW);
		} else { 
			When(NOT_NOW);
		}
		// Show Save button or Verify button
		if (PrefUtils.getPrefAddressVerified(getBaseContext()).equals(Y)) {
			ImageView fab_button = (ImageView) findViewById(com.dorterel.otto.R.id.fab_button);
			final View parent = (View) fabButton.getParent();
			parent.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					fabButton.getHitRect(r);
					r.top -= 25;
					r.bottom += 25;
					parent.setTouchDelegate(new TouchDelegate(r, fabButton));
				}
			});
			
			Bitmap image = BitmapFactory.decodeResource(getApplicationContext().getResources(),com.dorterel.otto.R.drawable.save);
			fab_button.setImageBitmap(image);
			refreshDestination();
		} else if (PrefUtils.getPrefAddressVerified(getBaseContext()).equals(N)) {
			ImageView fab_button = (ImageView) findViewById(com.dorterel.otto.R.id.fab_button);
			final View parent = (View) fabButton.getParent();
			parent.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					fabButton.getHitRect(r);
					r.top -= 25;
					r.bottom += 25;
					parent.setTouchDelegate(new TouchDelegate(r, fabButton));
				}
			});

			Bitmap image = BitmapFactory.decodeResource(getApplicationContext().getResources(),com.dorterel.otto.R.drawable.verify);
			fab_button.setImageBitmap(image);
		}
		
		buttonUIconfig();
		
		// With a stored location, the degrees-of preference is refreshed and the search box
		// recomputed before the next name search.
		if (location != null) { 
			 
			old_latitude = location.getLatitude();
			old_longitude = location.getLongitude();

			degrees_of = PrefUtils.getPrefDegreesOf(getBaseContext());
 
			calcBoundingBox();
		}

	}

	/**
	 * Square of plus or minus bounding_constant degrees around the last position; for example
	 * latitude 40.0 gives 39.15 to 40.85.
	 */
	private void calcBoundingBox() { 
		bounding_lowLeft_lat = old_latitude - bounding_constant;
		bounding_lowLeft_long = old_longitude - bounding_constant;
		bounding_upperRight_lat = old_latitude + bounding_constant; 
		bounding_upperRight_long = old_longitude + bounding_constant;

	}

	/**
	 * Adds a separator only when newLoc grew past newLocLen1, then collapses a doubled comma and
	 * empties the blank pattern. Example: "Main St" with newLocLen1 0 becomes "Main St, " and
	 * newLocLen becomes 9.
	 */
	private String AppendComma(String newLoc, Integer newLocLen1) {
		if (newLoc.length() > newLocLen1) {
			// append a comma
			newLoc = newLoc + ", ";
			newLoc = newLoc.replace(",  ,", ", ");
			if (newLoc.equals(" ,   ,  ")) {
				newLoc = "";
			}
			newLocLen = newLoc.length();
		}
		return newLoc;
	}

	@Override
	protected void onPause() { 
		// Unregistering pairs with the sticky registration in onResume, so events are not
		// delivered while paused.
		EventBus.getDefault().unregister(this); 
		super.onPause();
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,	getString(com.dorterel.otto.R.string.str_onpause));
			
		}
	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putInt("last_picker_btn", last_picker_btn);
	}

	/**
	 * Long toast, plus an Espresso-style toast check in the log when the bug-issue preference is
	 * on; alerts below is the short version.
	 */
	public void alert(String toastmsg) {
		EspressoAlert(toastmsg);
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG)
				.show();
	}

	public void alerts(String toastmsg) {
		EspressoAlert(toastmsg);
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Acts only while the address-verified preference is Y; setting it to Posted right after makes
	 * a repeated event do nothing. It starts the serial update service, closes any progress
	 * dialog, saves the state code, fills any date or time placeholder, then opens the pickup
	 * screen.
	 */
	public void onEventMainThread(ApiTripmapWriteResponseDone event) {
		if (PrefUtils.getPrefAddressVerified(getBaseContext()).equals(Y)) {
			alert(getString(com.dorterel.otto.R.string.str_your_trip_has_been_posted));

			// Start the tripmap serial update service
			Intent intent = new Intent(getApplicationContext(),HONKdbTripmapSerialUpdateService.class);
			startService(intent);

			// Set verification prefs
			PrefUtils.setPrefAddressVerified(getBaseContext(), POSTED);

			// Dismiss progressbar
			if (progress != null) {
				progress.dismiss();
			}
			
			// Set the destination state prefs
			PrefUtils.setPrefDestState(getBaseContext(), dstate);
			
			// Date-time validation
			CheckDateTime();
			
			// Start Pickup Activity
			Intent i = new Intent(getApplicationContext(),PickupActivity.class);
			startActivity(i);
			overridePendingTransition(com.dorterel.otto.R.anim.open_next, com.dorterel.otto.R.anim.close_main);
		}
	}

	// Handle result from Network returns
	public void onEventMainThread(VolleyReturnEvent event) {
		// Every network return closes the progress dialog; only a no-internet message also shows
		// the toast and closes the screen.
		if (progress != null) {
			progress.dismiss();
		}
		if (event.message.contains(getString(com.dorterel.otto.R.string.str_the_internet_connection_is_not_available))) {
			alert(event.message);
			finish();
		} 
	}
	
	public void onEventMainThread(NowResponseEvent event) {
		// eventString has to be set before When runs, because When reads the field and not its
		// argument.
		eventString = event.message;
		// first check if Now is chosen
		if (event.message.equals(NOW)) { 
			JustNOW();
		}
		When(event.toString());
	}

	public void onEventMainThread(ChosenDestinationEvent event) {
		// The text comes from the destination flasher preference, which
		// OnAlertDialogActionSelected also writes.
		et_destination.setText(PrefUtils.getPrefDestFlasher(getBaseContext()));
		et_destination.invalidate();
	}
	
	// //////////////////////////////////////////////////////
	/**
	 * Hides the now view and refreshes the destination field
	 */
	// //////////////////////////////////////////////////////
	private void When(String _event) {
		if (eventString.equals(NOW)) {
			now_view.setVisibility(View.INVISIBLE);
		} else {
			now_view.setVisibility(View.INVISIBLE);
		}
		et_destination.invalidate();
	}
	
	/**
	 * Marks the trip as departing now: Now on the time button, today's date (month plus 1 because
	 * Calendar months start at 0), then departureDate overwritten with NOW. Both buttons now hold
	 * values, so CheckDateTime changes nothing here and no hour or minute prefs are written.
	 */
	private void JustNOW() {
		btn_time.setText(NOW1); 
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		OnDateFromat(year, month + 1, day);
		departureDate = NOW; 
		
		CheckDateTime();
		firstTime = false;
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning false leaves each touch to the view's normal handling.
		return false;
	}

	public void onFocusChange(View view, boolean hasFocus) {
	}

	/**
	 * An empty field means search at the current position; any text means search by name. Either
	 * way the field text is saved as the destination pref.
	 */
	private void MySearchAction() {
		// Get the actual destination from the edittext
		locationName = et_destination.getText().toString();
		if (locationName.equals("")) {
			// If none was provided, return a list of address found at
			// current location
			CurrentLocatonSearch();
		} else {
			// Only try to verify the entered address
			ActualSearchAction();
		}
		PrefUtils.setPrefDestination(getBaseContext(),et_destination.getText().toString());
	}

	private void CurrentLocatonSearch() {
		// If no location found yet, lets try again
		if (old_latitude == 0 || old_longitude == 0) {
			setMyLocation();
		}
		try {
			// Location array returned from Geocoder
			locationList = geocoder.getFromLocation(old_latitude,old_longitude, 1); 
			locationNameList.clear();
			for (Address i : locationList) {
				if (i.getFeatureName() == null) {
					locationNameList.add(UNKNOWN);
				} else {
					ExtractAddress(i);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String dialogTitle = getString(com.dorterel.otto.R.string.str_select_destination_questionmark);
		hideKeyboard();
		// Anything could be found from location search, so let the user
		// choose.
		showDialog(dialogTitle, locationNameList, locationList.size());
		PrefUtils.setPrefDestination(getBaseContext(),et_destination.getText().toString());
		// destination is set
		destSearchDone = true;
	}

	/**
	 * Searches by the typed name, lists the matches after a text-only entry and opens the pick
	 * dialog. An empty result shows nothing, so the post button saves at once; an IOException only
	 * shows a toast, leaving locationList null so the post button also saves.
	 */
	private void ActualSearchAction() {
		String dialogTitle = getString(com.dorterel.otto.R.string.str_select_destination_questionmark);
		Toast.makeText(getApplicationContext(), getString(com.dorterel.otto.R.string.str_search_for_colon) + locationName,
						Toast.LENGTH_SHORT).show();
		if (locationName == null) {
			Toast.makeText(getApplicationContext(), "locationName == null",
					Toast.LENGTH_LONG).show();
		} else {
			// else user has provided a location, see if he's entered a correct
			// one:
			try {
				// Do the actual search with Geocoder's help
				if (degrees_of != null && degrees_of.equals(OTHER999)) {
					locationList = geocoder.getFromLocationName(locationName,
							maxResults);
				} else {
					// X Y coordinates of the bottom right of the rectangle to
					// bound loc search
					locationList = geocoder.getFromLocationName(locationName,
							maxResults, bounding_lowLeft_lat,
							bounding_lowLeft_long, bounding_upperRight_lat,
							bounding_upperRight_long);
				}
				if (locationList == null) {
					// this should never happen
					Toast.makeText(getApplicationContext(),
							"locationList == null", Toast.LENGTH_LONG).show();
				} else {
					// no exception is thrown, user has specified a correct
					// address
					if (!locationList.isEmpty()) {
						locationNameList.clear();
						// always add the actual entered name
						locationNameList.add(getString(com.dorterel.otto.R.string.str_text_only_colon) + locationName);
						for (Address i : locationList) {
							if (i.getFeatureName() == null) {
								locationNameList.add(UNKNOWN);
							} else {
								ExtractAddress(i);
							}
						}
						hideKeyboard();
						showDialog(dialogTitle, locationNameList, locationList.size());
					}					
				}
			} catch (IOException e) {
				Toast.makeText(
						getApplicationContext(),
						getString(com.dorterel.otto.R.string.str_network_unavailable_or_any_other_) + locationName,
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns one geocoder Address into a dialog label and adds it to locationNameList. It also
	 * overwrites daddress, dcity, dest_lat and dest_long, and dstate when an admin area is given,
	 * so after a loop they describe the last address until a pick replaces the coordinates.
	 * Example: number 12, street Main St, locality Springfield and a state name found in the
	 * states table give "12 Main St, Springfield, " plus that row's statecode.
	 */
	private boolean ExtractAddress(Address i) {
		String tempAddress = "";
		myAddress = "";
		String distance_literal = getString(com.dorterel.otto.R.string.str_meters);

		// build the address string from what we can find
		if(i.getSubThoroughfare() != null && i.getThoroughfare() != null) {
			tempAddress = i.getSubThoroughfare() + " " + i.getThoroughfare();
		} else { 
			tempAddress = "";
		}

		// if thoroughfare isn't provided try to give something best possible 
		// to help end user visually figure out the address
		if (tempAddress.length() == 0) {
			// Without both a street number and a street name, the feature name stands in for the
			// street part.
			tempAddress = i.getFeatureName();
		}
		
		daddress = tempAddress;
		if (tempAddress != null && tempAddress.length() > 0) {
			myAddress = tempAddress;
		} else {
			myAddress = " ";
		}
		
		if (i != null && i.getLocality() != null) {
			dcity = i.getLocality().toString();
		} else {
			dcity = "";
		}

		if (i != null && i.getAdminArea() != null) {
			dstate = i.getAdminArea().toString();
		}
		
		// The city is added only when it differs from the street part, so a result that is only a
		// town does not show its name twice.
		if (!tempAddress.equals(dcity)) {
			if (tempAddress != null && tempAddress.length() > 0) {
				myAddress = tempAddress + ", " + dcity;
			} else {
				myAddress = " ";
			}
		}
		// State names longer than two characters are shortened through the states table; a value
		// of two letters or fewer is kept as dstate but not added to the label.
		if (dstate != null && dstate.length() > 2) {
			myAddress = getStateAbreviation(myAddress, dstate, distance_literal);
		}

		PrefUtils.setPrefDestCity(getBaseContext(),dcity);
			
		if (i != null && i.getLatitude() != 0) {
			dest_lat = i.getLatitude();
		} else {
			dest_lat = 0.0;
		}

		if (i != null && i.getLongitude() != 0) {
			dest_long = i.getLongitude();
		} else {
			dest_long = 0.0;
		}
		
		try {
			// Removes comma runs left by empty parts; any exception is ignored and the label is
			// added as built. The return value is the result of the list add.
			myAddress = myAddress.replace(",   ,", "");
			myAddress = myAddress.replace(",  ,", "");
			myAddress = myAddress.replace(", ,", "");
		} catch (Exception ex) {
		}

		// Add the string to the already created list
		return locationNameList.add(myAddress);
	}

	/**
	 * Looks up the state name in the provider's states table, sorted by distance. On a match the
	 * first row's statecode is added after a comma and becomes dstate and the destination-state
	 * pref. With no match, ", ?" and a distance of 0.0 with its unit are added: (km) when the
	 * distance pref is 1, otherwise the meters string passed in. Example with no match: "Main St,
	 * Springfield" becomes "Main St, Springfield, ? 0.0(km)".
	 */
	private String getStateAbreviation(String myAddress, String state,
			String distance_literal) {
		ContentResolver cr = getContentResolver();
		String[] projection = { "statecode", "statename" };
		String which_state = "statename = ?";
		Cursor query = cr.query(HONKDBProvider.CONTENT_URI_STATES, projection,
				which_state, new String[] { state }, "distance");
		myDistance = 0.0;
		if (query.getCount() > 0) {
			query.moveToFirst();
			if (state != null && state.length() > 0) {
				myAddress = myAddress + ", " + query.getString(query.getColumnIndex("statecode"));
			} else {
				myAddress = query + state;
			}
			dstate = query.getString(query.getColumnIndex("statecode"));
			// store this state in prefs
			PrefUtils.setPrefDestState(getBaseContext(),dstate);
			query.close();
			query = null;

		} else {
			// not found
			myAddress = myAddress + ", ?";
			query.close();
			query = null;
			if (PrefUtils.getPrefDistance(getBaseContext()).equals("1")) {
				distance_literal = "(km)";
			}
			myAddress = myAddress + " " + myDistance.toString() + distance_literal;
		}
 
		return myAddress;
	}

	/**
	 * Copies the first itemsLen labels into an array and shows them in a new
	 * AlertDialogGeoFragment. moveItems must hold at least one entry and enough entries for the
	 * count. Example: 3 geocoder matches after a text-only entry give itemsLen 4, so all four
	 * labels are shown.
	 */
	void showDialog(String title, List<String> moveItems, int itemsLen) {
		// in case where destinations are found by Geocoder
		// we add one more entry which is in the exact address as provided
		// by end user entered manually
		if (moveItems.get(0).contains(getString(com.dorterel.otto.R.string.str_text_only))) {
			itemsLen = itemsLen + 1;
		}
		String[] dialogArr = new String[itemsLen];
		// load list (in correct length and cut off the not needed entries)
		for (int i = 0; i < itemsLen; i++) {
			dialogArr[i] = moveItems.get(i);
		}
		Bundle args = new Bundle();
		// add title and data for alert list
		args.putString(getString(com.dorterel.otto.R.string.str_alerttitle), title);
		// convert ArrayList to Array and store in intent
		args.putStringArray(this.getResources().getString(com.dorterel.otto.R.string.str_alertitems), dialogArr);
		AlertDialogGeoFragment dialog = new AlertDialogGeoFragment();
		dialog.setArguments(args);
		// Show dialog and forget about it
		dialog.show(getFragmentManager(), getString(com.dorterel.otto.R.string.str_dialog_camelcase));
	}

	// Part of the home spun Observer pattern to manage the event listener
	// When the listener is invoked this method will be called
	@Override
	public void OnAlertDialogActionSelected(int position) {
		et_destination = (EditText) findViewById(com.dorterel.otto.R.id.et_address1);
		if (locationList != null) {
			// When the text-only entry leads the list, position 0 gives index -1 and the earlier
			// coordinates stay; position 2 maps to locationList entry 1.
			int index = locationNameList.get(0).contains(getString(com.dorterel.otto.R.string.str_text_only)) ? position - 1 : position;
			if (index >= 0 && index < locationList.size()) {
				dest_lat = locationList.get(index).getLatitude();
				dest_long = locationList.get(index).getLongitude();
			}
		}
		
		// The field text, not the picked label, becomes the destination and the flasher name.
		PrefUtils.setPrefDestination(getBaseContext(),et_destination.getText().toString());

		// destination is set
		destSearchDone = true;

		// Store Destination Flasher name
		PrefUtils.setPrefDestFlasher(getBaseContext(), et_destination.getText().toString());
		// Change button UI, then fire off datetime validator
		buttonUIconfig();
		// Any date or time still on its placeholder is filled, the trip is written, then the
		// pickup screen opens.
		CheckDateTime();
		// Change button UI, then start find and save
		FindAndSave();
		
		// Go to next screen
		Intent i = new Intent(getApplicationContext(),PickupActivity.class);
		startActivity(i);
		overridePendingTransition(com.dorterel.otto.R.anim.open_next, com.dorterel.otto.R.anim.close_main);
	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	private void hideKeyboard() { 
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Picker callback and also the path CheckDate and CheckTime use with the current date. For a
	 * date pick it parses MM, yyyy and dd and calls OnDateFromat; for anything else it reads the
	 * 24-hour kk hour and mm minute and calls OnTimeFormat.
	 */
	@Override
	public void DateTimeSet(Date date) {
		if (last_picker_btn == BTN_DATE) {
			String intMonth = (String) android.text.format.DateFormat.format(
					"MM", date);
			String year = (String) android.text.format.DateFormat.format(
					"yyyy", date);
			String day = (String) android.text.format.DateFormat.format("dd",
					date);
			OnDateFromat(Integer.parseInt(year), Integer.parseInt(intMonth),
					Integer.parseInt(day));
		} else {
			// 24 hr hourOfDay from date/time picker
			String hour = (String) android.text.format.DateFormat.format("kk",
					date);
			String minute = (String) android.text.format.DateFormat.format(
					"mm", date);
			OnTimeFormat(Integer.parseInt(hour), Integer.parseInt(minute));

		}
	}

	/**
	 * Date first, then time; each sets last_picker_btn before calling DateTimeSet, so afterwards
	 * it holds BTN_TIME whenever the time was still on its placeholder.
	 */
	private void CheckDateTime() {
		CheckDate();
		CheckTime();
	}

	/**
	 * Only the placeholder label triggers a fill; a picked date is never replaced.
	 */
	private void CheckDate() {
		if (btn_date.getText().toString().equals(DATE)) {
			last_picker_btn = BTN_DATE;
			DateTimeSet(new Date());
		} 
	}

	/**
	 * Only the placeholder label triggers a fill with the current time; Now or a picked time is
	 * left as it is.
	 */
	private void CheckTime() {
		if (btn_time.getText().toString().equals(TIME)) {
			last_picker_btn = BTN_TIME;
			GregorianCalendar cal = new GregorianCalendar();
			DateTimeSet(new Date());
		} 
	}

	/**
	 * Builds the 12-hour label from a 24-hour hour. Example: hour 13, minute 0 gives Calendar.HOUR
	 * 1, label "1 : 0 PM", which the replace calls shorten to "1 PM"; hour 13, minute 5 gives "1 :
	 * 05 PM".
	 */
	private void OnTimeFormat(int hourOfDay, int minute) {
		Calendar datetime = Calendar.getInstance();
		datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		datetime.set(Calendar.MINUTE, minute);
		
		String formatHH = "00";
		String formatMM = "00";
		String formatTime = "00:00"; 
		String s = "";
		String AM_PM = "AM";
		
		// The hours and minutes have been selected. But, the
		// AM/PM isn't as clear
		if (hourOfDay > 11) {
			AM_PM = "PM";
		} else {
			AM_PM = "AM";
		}
		if (hourOfDay == 0) {
			AM_PM = "AM";
		}
		// Calendar.HOUR is 0 for both midnight and noon, shown as 12.
		if (datetime.get(Calendar.HOUR) == 0) {
			s = "12";
		} else { 
			s = "" + datetime.get(Calendar.HOUR);
		}

		// Only a time pick updates the label and the departure prefs; the prefs keep the 24-hour
		// hour and the minute without padding.
		if (last_picker_btn == BTN_TIME) {
			formatMM = formatMinute(minute);
			formatHH = formatHour(s);
			formatTime = ((formatHH) + " : " + (formatMM) + " " + AM_PM).replace(": 0 : AM", "AM").replace(": 0 : PM", "PM").
					replace(": 0 AM", "AM").replace(": 0 PM", "PM");
			btn_time.setText(formatTime);
			// save values to global variables then SQLite
			formatMM = formatMinute(minute);
			formatHH = formatHour(s);
			formatTime = ((formatHH) + " : " + (formatMM) + " " + AM_PM).replace(": 0 : AM", "AM").replace(": 0 : PM", "PM").replace(": 0 AM", "AM").replace(": 0 PM", "PM");
			depatureHour = String.valueOf(hourOfDay);
			departureMinute = String.valueOf(minute);
			PrefUtils.setPrefDepartureHour(getBaseContext(),depatureHour);
			PrefUtils.setPrefDepartureMinute(getBaseContext(),departureMinute);
		}
	}

	/**
	 * Pads minutes 1 to 9 with a leading zero; 0 becomes a single 0, which the replace calls in
	 * OnTimeFormat drop along with the colon.
	 */
	private String formatMinute(int _minute) {
		String formatMM;
		if (_minute == 0) {
			formatMM = "0";
		} else if (_minute == 1) {
			formatMM = "01";
		} else if (_minute == 2) {
			formatMM = "02";
		} else if (_minute == 3) {
			formatMM = "03";
		} else if (_minute == 4) {
			formatMM = "04";
		} else if (_minute == 5) {
			formatMM = "05";
		} else if (_minute == 6) {
			formatMM = "06";
		} else if (_minute == 7) {
			formatMM = "07";
		} else if (_minute == 8) {
			formatMM = "08";
		} else if (_minute == 9) {
			formatMM = "09";
		} else {
			formatMM = Integer.toString(_minute);
		}
		return formatMM;
	}

	/**
	 * Maps the strings 00 to 09 to 12 and 1 to 9; any other text, such as the single digits
	 * OnTimeFormat passes, is returned unchanged.
	 */
	private String formatHour(String _hour) {
		String formatHH;
		if (_hour.equals("00")) {
			formatHH = "12";
		} else if (_hour.equals("01")) {
			formatHH = "1";
		} else if (_hour.equals("02")) {
			formatHH = "2";
		} else if (_hour.equals("03")) {
			formatHH = "3";
		} else if (_hour.equals("04")) {
			formatHH = "4";
		} else if (_hour.equals("05")) {
			formatHH = "5";
		} else if (_hour.equals("06")) {
			formatHH = "6";
		} else if (_hour.equals("07")) {
			formatHH = "7";
		} else if (_hour.equals("08")) {
			formatHH = "8";
		} else if (_hour.equals("09")) {
			formatHH = "9";
		} else {
			formatHH = _hour;
		}
		return formatHH;
	}

	/**
	 * Expects a 1-based month. The button shows the month label and day, the prefs get
	 * year-month-day, and the level pref is chosen: 5 with the flashing sign when the date is
	 * today, otherwise 2 when recurring is Y and 1 when not. A departureDate of NOW forces level 5
	 * again.
	 */
	private void OnDateFromat(int year, int month, int day) {
		// save values to global variables then SQLite
		btn_date.setText(FormattedMonth(Integer.valueOf(month)) + " " + day);
		departureDate = year + "-" + month + "-" + day;
		PrefUtils.setPrefDepartureDate(getBaseContext(),departureDate);
		
		PrefUtils.setPrefLevel(getBaseContext(),"5");
		flashing_sign = true;
		
		Calendar today = Calendar.getInstance();
		mYear = today.get(Calendar.YEAR);
		mMonth = today.get(Calendar.MONTH) + 1;
		mDay = today.get(Calendar.DAY_OF_MONTH);
		// Compared with today's date taken just above, month also 1-based.
		if ((year == mYear) && (month == mMonth) && (day == mDay)) {
			// Match on Premium Levels
			PrefUtils.setPrefLevel(getBaseContext(),"5");
			flashing_sign = true;
		} else {
			// For a date other than today, the recurring Y flag is also copied to its own pref.
			if (recurringValue != null && recurringValue.equals(Y)) {
				flashing_sign = false;
				// Match on Free Levels
				PrefUtils.setPrefLevel(getBaseContext(),"2");
				PrefUtils.setPrefRecurringValue(getBaseContext(), Y);
			} else {
				flashing_sign = false;
				// Match on Free Levels
				PrefUtils.setPrefLevel(getBaseContext(),"1");
			}
		}
		// departureDate was just set to year-month-day above, so this only matches if that string
		// equals NOW.
		if (departureDate.equals(NOW)) {
			// Based on this, the item was marked for realtime consuption and should flash
			PrefUtils.setPrefLevel(getBaseContext(),"5");
			flashing_sign = true;
		}
	}
 
	/**
	 * Maps a 1-based month to its three-letter label; a value outside 1 to 12 gives an empty
	 * string.
	 */
	private String FormattedMonth(Integer _month) {
		String month = "";
		if (_month == 1) {
			month = JAN;
		} else if (_month == 2) {
			month = FEB;
		} else if (_month == 3) {
			month = MAR;
		} else if (_month == 4) {
			month = APR;
		} else if (_month == 5) {
			month = MAY;
		} else if (_month == 6) {
			month = JUN;
		} else if (_month == 7) {
			month = JUL;
		} else if (_month == 8) {
			month = AUG;
		} else if (_month == 9) {
			month = SEP;
		} else if (_month == 10) {
			month = OCT;
		} else if (_month == 11) {
			month = NOV;
		} else if (_month == 12) {
			month = DEC;
		} 
		return month;
	}

	// //////////////////////////////////////////////////////
	/**
	 * Calculate distance between two lat and lon
	 */
	// //////////////////////////////////////////////////////
	private double getDistance(double fromLat, double fromLon, double toLat,
			double toLon) {
		// Haversine great-circle distance in kilometres on a 6371 km sphere. Example: two points
		// one degree of latitude apart on the same meridian give about 111.2 km.
		double radius = 6371; // (km)
		double deltaLat = Math.toRadians(toLat - fromLat);
		double deltaLon = Math.toRadians(toLon - fromLon);
		double lat1 = Math.toRadians(fromLat);
		double lat2 = Math.toRadians(toLat);
		double aVal = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2)
				+ Math.sin(deltaLon / 2) * Math.sin(deltaLon / 2)
				* Math.cos(lat1) * Math.cos(lat2);
		double cVal = 2 * Math.atan2(Math.sqrt(aVal), Math.sqrt(1 - aVal));
		double distance = radius * cVal;
		return distance;
	}

	/**
	 * Makes sure recurringValue is set, then either inserts a trip right away (currentPoint 0) or
	 * updates the account row for this session id and inserts only when no row was updated.
	 */
	private void saveData() {
		ContentResolver cr = getContentResolver();
		ContentValues userInfo = new ContentValues();
		// Check if switch is on and set
		checkSwitchValues();
		mySerial = PrefUtils.getprefSessionID(getBaseContext());
		userInfo.put("userserial", mySerial);
		userInfo.put("licstate", " ");
		str_where = "userserial = '" + mySerial + "'";
		
		if (currentPoint == 0) {
			insertData();
		} else {
			int rows = cr.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE,
					userInfo, str_where, null);
			if (rows == 0) {
				insertData();
			}
		} 
	}

	/**
	 * Builds a full trip row from the field text, destination parts, departure prefs, recurring
	 * flag and the device time zone, filling unused columns with blanks or zeros, and inserts it
	 * into the trips table. The destination text is taken from the field at this moment, not from
	 * the picked label.
	 */
	private void insertData() {
		ContentResolver cr = getContentResolver();
		ContentValues userInfo = new ContentValues();
		et_destination = (EditText) findViewById(com.dorterel.otto.R.id.et_address1);
		et_destination.addTextChangedListener(new EspressoTextWatcher(et_destination));

		// Check if switch is on and set
		checkSwitchValues();
		userInfo.put("userserial", mySerial);
		userInfo.put("ids", 1464);
		userInfo.put("serial", mySerial);
		userInfo.put("sessionid", mySerial);
		userInfo.put("tripmapserial", " ");
		userInfo.put("partnerserial", " ");
		userInfo.put("trip_status", A);
		userInfo.put("message", " ");
		userInfo.put("point", 0.0);
		userInfo.put("type", R);
		userInfo.put("level", " ");
		userInfo.put("groupcode", " ");
		userInfo.put("ddatetime", 0.0f);
		userInfo.put("dcity", dcity);
		userInfo.put("dest", String.valueOf(et_destination.getText()));
		userInfo.put("dlat", dest_lat == null ? 0.0 : dest_lat);
		userInfo.put("dlon", dest_long == null ? 0.0 : dest_long);
		userInfo.put("dstate", dstate);
		userInfo.put("exp", " ");
		userInfo.put("expdisplay", " ");
		userInfo.put("expdatetime", " ");
		userInfo.put("expdatetimeraw", " ");
		userInfo.put("fee", "0");
		userInfo.put("istoday", N);
		userInfo.put("ocity", " ");
		userInfo.put("olat", "0");
		userInfo.put("olon", "0");
		userInfo.put("ostate", " ");
		userInfo.put("source", APP);
		userInfo.put("subtitle", " ");
		userInfo.put("subtitle1", " ");
		userInfo.put("titleonmap", " ");
		userInfo.put("departuredate", departureDate);
		userInfo.put("departurehour", depatureHour);
		userInfo.put("departureminute", departureMinute); 

		Calendar mCalendar = new GregorianCalendar();
		TimeZone mTimeZone = mCalendar.getTimeZone();
		// Raw offset from UTC in milliseconds, not counting daylight saving.
		int mGMTOffset = mTimeZone.getRawOffset();
		userInfo.put("gmtoffset", mGMTOffset);

		userInfo.put("pickupaddress1", " ");
		userInfo.put("pickupaddress2", " ");
		userInfo.put("pickupcity", " ");
		userInfo.put("pickupstate", " ");
		userInfo.put("pickupcomments", " ");
		userInfo.put("recurring", recurringValue);
		userInfo.put("cancelled_timestamp", 1.0f);
		userInfo.put("deleted_timestamp", 1.0f);
		userInfo.put("completed_timestamp", 1.0f);
		mySerial = PrefUtils.getprefSessionID(getBaseContext());
		str_where = "userserial = '" + mySerial + "'";
	 
		// The last path segment of the URI returned by the insert is stored as the reserve trip
		// key.
		PrefUtils.setPrefReserveTripKey(getBaseContext(), cr.insert(HONKDBProvider.CONTENT_URI_TRIPS, userInfo).getLastPathSegment());
	}

	private void checkSwitchValues() {
		 
		// Null or empty means the box was never touched, so the trip is treated as not recurring.
		if (recurringValue == null || recurringValue.length() == 0) {
			recurringValue = N;
		} 
	}

	private void buttonUIconfig() {
	}

	/**
	 * Uses the device position as the destination, marks the search done and recomputes the box.
	 */
	private void setMyCurrentLocation() {
		dest_lat = old_latitude;
		dest_long = old_longitude;
		// destination is set
		destSearchDone = true;
		SetLatLon();
	}

	/**
	 * Reads the network provider's last known position into the stored coordinates and recomputes
	 * the bounding box.
	 */
	private void setMyLocation() {
		Context context1 = context;
		LocationManager locmgr = (LocationManager) context1.getSystemService(Context.LOCATION_SERVICE);
		boolean statgps = locmgr.isProviderEnabled(LocationManager.GPS_PROVIDER); 
		boolean stat = locmgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
		Location location = locmgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		old_latitude = location.getLatitude();
		old_longitude = location.getLongitude();
		SetLatLon();
	}

	private void SetLatLon() {
		calcBoundingBox();
	}

	/**
	 * Runs a destination search when none has happened yet; the result is always true.
	 */
	private boolean ValidateScreenData() {
		boolean myReturn = true;
		if (!destSearchDone) {
			ClickedFindDestination();
		}
		return myReturn;
	}

	// set the edittext value from the stored destination
	private void refreshDestination() {
		// Copies the stored destination into the field whenever the pref is non-null, including an
		// empty value.
		if (PrefUtils.getPrefDestination(getBaseContext()) != null) {
			et_destination.setText(PrefUtils.getPrefDestination(getBaseContext()));
		}
	}

	/**
	 * The transition is set after super so it applies to the finish that back causes.
	 */
	public void onBackPressed() {
		EspressoBack();
		super.onBackPressed();
		overridePendingTransition(com.dorterel.otto.R.anim.open_main1, com.dorterel.otto.R.anim.close_next1);
	}

	/**
	 * Every position, including the last known one used in onCreate, updates the stored
	 * coordinates and the bounding box.
	 */
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		LatLng latLng = new LatLng(lat, lng);
		getCurrentLocation(location);
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void getCurrentLocation(Location location) {
		old_latitude = location.getLatitude();
		old_longitude = location.getLongitude();
		SetLatLon();
	}

	/**
	 * Three blank labels until QueryTrips replaces the array with up to maxResults destinations.
	 */
	String[] prevDestinationStr = new String[]{" ", " ", " "};
	private Button btn_date;
	private Button btn_time;

	/**
	 * Reads the distinct type values of earlier trips whose type starts with a rider, take or
	 * driver word in any of three letter cases, and strips the matching "... to " prefix. Example:
	 * "Driver to Airport" becomes "Airport".
	 */
	private void QueryTrips() {
		// See if there are any objects stored in the local sqlite db
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "distinct type" };
		str_where = "Substr(type,1,5) IN('rider', 'Rider', 'RIDER', " +
				"'take ', 'Take ','TAKE ') " +
				"OR Substr(type,1,6) IN('driver', 'Driver', 'DRIVER') ";
		Cursor query = cr.query(HONKDBProvider.CONTENT_URI_MYTRIPS, projection,
				str_where, null, null);
		rows = 0;
		// Sized to the smaller of row count and maxResults: 6 matching rows give 4 slots, 0 rows
		// an empty array.
		prevDestinationStr = new String[Math.min(query.getCount(), maxResults)];
		if (query.getCount() > 0) {
			rows = query.getCount();
			query.moveToFirst();
			while (!query.isAfterLast()) {
				if (query.getPosition() >= maxResults) {
					break;
				} else {
					String dest = query
							.getString(query.getColumnIndex("type"))
							.replace("Driver to ", "").replace("driver to ", "")
							.replace("DRIVER to ", "").replace("Rider to ", "")
							.replace("rider to ", "").replace("RIDER to ", "")
							.replace("Take to ", "").replace("take to ", "")
							.replace("TAKE to ", "");
					prevDestinationStr[query.getPosition()] = dest;
				}
				query.moveToNext();
			}
		}
		query.close();
		query = null;
	}

	/**
	 * When the bug-issue preference is on, logs two Espresso-style lines to Crashlytics: one for
	 * opening the drawer and one for clicking the given view.
	 */
	private void EspressoDrawerButtonClicked(View v) {
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,	"-                               " + // NO I18N
					":Espresso:  onView(withId(R.id.drawer))" + // NO I18N
					".perform(actionOpenDrawer());");
			
		}

		if (pref_bug_issue) {		
			// Strips the package prefix from the resource name, so
			// com.dorterel.otto:id/drawer_home becomes drawer_home.
			String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/","");
			Crashlytics.log(Log.ERROR, TAG,	 //NO I18N
					"-                               " + // NO I18N
							":Espresso: " +
							"onView(withId(R.id." + // NO I18N
							IdAsString  + // NO I18N
							")).perform(click());");
			
		}

	}

	/**
	 * When the bug-issue preference is on, logs an Espresso-style click line that matches the view
	 * by this screen's tag and its id name.
	 */
	private void EspressoButtonClicked(View v) {
		if (pref_bug_issue) {
			String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/","");
			Crashlytics.log(Log.ERROR, TAG,	"-                               " + // NO I18N
					":Espresso: onView(allOf(withContentDescription(\"" + // NO I18N
					TAG + "\")," + // NO I18N
					"withId(R.id." + // NO I18N
					IdAsString + // NO I18N
					"))).perform(click());"); // NO I18N
		
		}	
	}

	/**
	 * When the bug-issue preference is on, logs an Espresso-style typeText line with the field's
	 * id name and its current text.
	 */
	private void EspressoEditText(EditText _edittext) {
		if (pref_bug_issue) {
			String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/","");
			Crashlytics.log(Log.ERROR, TAG,	"-                               " + // NO I18N
					":Espresso: onView(" + // NO I18N
					"withId(R.id." + // NO I18N
					IdAsString + // NO I18N
					")).perform(typeText(\"" + // NO I18N
					_edittext.getText().toString() +
					"\"));"); // NO I18N
		
		}	
	}
 
	/**
	 * When the bug-issue preference is on, logs a back press followed by a one-second sleep line.
	 */
	private void EspressoBack() {
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,	"-                               " + // NO I18N
					":Espresso: pressBack();");
			
		}
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,	"-                               " + // NO I18N
					":Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
			
		}	
	} 
	
	
	/**
	 * Fab that returns to MainActivity, clearing the screens above it.
	 */
	View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			EspressoButtonClicked(view);
			// Jump to MainActivity
			Intent i = new Intent(getApplicationContext(),
					MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(com.dorterel.otto.R.anim.open_next1,
					com.dorterel.otto.R.anim.close_main);
		}
	};
	
	/**
	 * Saves the trip with the values already held, without running a geocoder search.
	 */
	View.OnClickListener fabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			EspressoButtonClicked(view);
			FindAndSave();
		}
	};

	/**
	 * Logs a comment line naming this screen each time it resumes while the bug-issue preference
	 * is on.
	 */
	private void EspressoResume() {
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,	"-                               " + // NO I18N
					":Espresso: // onResume " + // NO I18N
					TAG);  
		} 
	}

	/**
	 * Logs a toast check with the message text while the bug-issue preference is on.
	 */
	private void EspressoAlert(String toastmsg) {
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,	"-                               " + // NO I18N
					":Espresso: isToastMessageDisplayed(" + // NO I18N
						"\"" + // NO I18N
						toastmsg +
						"\");"); // NO I18N
		} 
	}
}
