/*
 * Shows trips from the local content provider as red pins on a Google map, centred on the device's
 * last location fix. onCreate checks Google Play services, asks for location permissions, requests
 * the map and sets up the toolbar, drawer and list button. onMapReady asks the server for a zoom
 * level and loads the markers; the matching EventBus handler later animates the camera to that
 * zoom. old_latitude and old_longitude are written by the location callbacks and read by every
 * camera move. hm links each marker id to its trip serial so that an info window click can look up
 * the partner and open ContactReserveActivity.
 */
package com.dorterel.otto.ui;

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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.io.HONKdbTripmapSerialUpdateService;
import com.dorterel.otto.modelinterfaces.ApiGetMapsizeResponse;
import com.dorterel.otto.modelinterfaces.ApiGetSettingsQueryResponse;
import com.dorterel.otto.models.Tripmapserial;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiGetMapsizeQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.util.eventbus.ApiTripmapWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The map, the location manager and the action bar all call back into this one instance, so fields
 * such as map, old_latitude and hm are shared across those callbacks on the main thread.
 */
public class MapActivity extends MyActionBarActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, ActionBar.OnNavigationListener, LocationListener, ActivityCompat.OnRequestPermissionsResultCallback
		{
		public static final String THE_LEVEL = "the_level";
		/**
		 * Parallel to MAP_TYPES: entry i names the map type at the same index, so both arrays must
		 * keep the same order.
		 */
		private static final int[] MAP_TYPE_NAMES = new int[]{
				R.string.normal,
				R.string.hybrid,
				R.string.satellite,
				R.string.terrain
		};
		/**
		 * Indexed directly by onNavigationItemSelected, so a position outside 0..3 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final int[] MAP_TYPES = new int[]{
				GoogleMap.MAP_TYPE_NORMAL,
				GoogleMap.MAP_TYPE_HYBRID,
				GoogleMap.MAP_TYPE_SATELLITE,
				GoogleMap.MAP_TYPE_TERRAIN
		};
	private final static String TAG = MapActivity.class.getSimpleName();
	public static final String Z = "Z";
	public static final String Y = "Y";
	private Bundle myBundle = null;
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	public static final String OTHER_123456 = "123456";

	public static final String NOW = "now";
	public static final String GMT = "GMT";
	private static final String STATE_NAV = "nav";
	/**
	 * These three values match the platform LocationProvider status codes that onStatusChanged
	 * receives (0 out of service, 1 temporarily unavailable, 2 available).
	 */
	public static final int TEMPORARILY_UNAVAILABLE = 1;
	public static final int AVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 0;
	public static final String POSTED = "Posted";

	public static final String APP = "app";
	public static final int DEFAULT_POSITION = 0;
	public static final String LIST = "list";
	public static final String MAP = "map";
	public static final String DEMO = "demo";
	public static final String DRIVER = "driver";
	public static final String SPACE = " " ;
	public static final String B4_TRIPMAP_POST_DATA = "b4 TripmapPostData";
	public static final String ST = "St";
	public static final String PICKUPCITY = "pickupcity";
	public static final String IN_NOT_RECURRING_IF = "in Not Recurring if()";
	public static final String INITIALIZATION_OF = "initialization of";
	public static final String TYPE = "type";
	public static final String STATUS = "status";
	public static final String OK = "OK ";
	/**
	 * One request code serves both the coarse and the fine location permission requests.
	 */
	private static final int PERMISSION_REQUEST = 0;

	private TextView tv_address;
	private CheckBox cb_flashing_sign;
	private String mySerial = "";
	protected String mSelection;
	protected  int mPos;
	protected ArrayAdapter<CharSequence> mAdapter;	
	/**
	 * Overwritten in onCreate from the saved level preference and again in
	 * SelectionCriteriaStrWhere from the_level.
	 */
	String myLevel = "5"; // Default
	private Location location;
	/**
	 * SQL selection for loadTheMarkers; SelectionCriteriaStrWhere rebuilds it only when the type
	 * to find is driver or rider, otherwise the previous value stays.
	 */
	private String str_where = "";
	private String theOriginCity = "";
	private LatLng currentLoc;
	/**
	 * Last fix copied by getCurrentLocation; both stay 0 until a location arrives, so earlier
	 * camera moves target 0,0.
	 */
	private double old_latitude;
	private double old_longitude;
	private View mLayout;

	private GoogleApiClient client;
	private AlertDialog alertDialogGPS = null;
	private View mProgressBar;
	/**
	 * Starts at 1 and is replaced by the number parsed from the map-size event before the camera
	 * animates to it.
	 */
	private float getmapsizeZoom = 1;
	private Bundle extras;

	private Context context;
	private Toolbar toolbar;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private CameraUpdate zoom = null;
	private Bundle mSavedInstanceState;
	/**
	 * Set true in onCreate; the map-size handler branches on it.
	 */
	private boolean mFirstTime = true;
	/**
	 * Guards updateMapView and updateMoveMapView so the camera is only touched after onMapReady
	 * has stored map.
	 */
	private boolean isMapReady = false;
	/**
	 * Makes the instant camera move in onMapReady happen only on the first map callback of this
	 * instance.
	 */
	private boolean firstMap = true;

	private GoogleMap map;
	private String search_criteria = "";
	private Button btn_usethisaddress;
	private Button btn_confirm_location;
	private Boolean flashing_sign = false;
	private String myTitle = "";
	private String the_level = "";
	private View fabButton;
	private View fab_home;

	private LocationManager locationManager;
	Tripmapserial tripmapserial = null;
	private String provider;

	/**
	 * Marker id to trip serial, filled by addMarker and scanned on info window clicks; entries are
	 * never removed here.
	 */
	HashMap<String, Tripmapserial> hm = new HashMap<String, Tripmapserial>();
	private Marker marker;
	private Hashtable<String, String> markers;
	private boolean pref_bug_issue = false;
	private View view_touch_controller;

	/**
	 * Stores LIST as the map-or-list preference before switching to the list screen, so other
	 * screens read the mode the user chose.
	 */
	View.OnClickListener fabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			EspressoButtonClicked(view);
			PrefUtils.setPrefShowMapOrList(MapActivity.this.getBaseContext(), LIST);
			Intent i = new Intent(getApplicationContext(), FindDriversNearYouActivity.class);

			startActivity(i);
			overridePendingTransition(R.anim.open_next, R.anim.close_main);
		}
	};

	/**
	 * Order matters: the layout must be set before findViewById, and getMapAsync must run before
	 * onMapReady can fire; everything after the permission check is skipped when no location
	 * permission is granted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(TAG);
		mSavedInstanceState = savedInstanceState;	
		pref_bug_issue 		= PrefUtils.getPrefBugIssue(getBaseContext());	
		context = this;
		mFirstTime = true;

		// With the bug flag on, lifecycle steps are written to the Crashlytics log.
		if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG,  getString(R.string.str_oncreate_setcontentview));
		
		theOriginCity	= getIntent().getStringExtra("pickupcity");

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());
	
		// The Play services error dialog is shown but onCreate carries on, so the map fragment is
		// still asked for a map.
		if (resultCode != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						requestCode);
				dialog.show();
		}
		str_where = "";
		// Extras are read only on a fresh start; on recreation the_level is left as "" here and
		// filled by onRestoreInstanceState, which runs after onStart.
		if (savedInstanceState == null) {  
			extras = getIntent().getExtras() ;
			if(extras == null) {
				the_level = "5";
			} else {
				// getString returns null when the extra has no THE_LEVEL key, so the_level can be
				// null from here.
				the_level= extras.getString(THE_LEVEL);
			}
		}
		myLevel = the_level;
		ApiGetSettingsQueryResponse getSettingsResponse = new ApiGetSettingsQueryResponse();
		getSettingsResponse.apiGetSettingsQueryResponse(PrefUtils.getprefSessionID(getBaseContext()));
		// A blank level preference falls back to "5": "" or " " gives "5", while "3" stays "3".
		myLevel  =(PrefUtils.getPrefLevel(getBaseContext()).length()==0||PrefUtils.getPrefLevel(getBaseContext()).equals(" ")) ? "5" : PrefUtils.getPrefLevel(getBaseContext());
		setContentView(R.layout.activity_map);
		mLayout = findViewById(android.R.id.content);
		// Starts the coarse and fine location permission requests before the map is requested.
		permissionInternet();
		mProgressBar = findViewById(R.id.progress_bar);
		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady is called later on the main thread once the map is ready.
		mapFragment.getMapAsync(this);

		toolbar =(Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.str_verify_pickup_address);
		// May read a last known location into old_latitude/old_longitude and register this
		// activity for updates.
		checkLocation();
        // Without either location permission the method ends here, so the drawer, the floating
        // button and the API client are left unset.
        if (!(ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
			        ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
					return;
        CreateDrawerList();

      	fabButton = findViewById(R.id.fab_button);
		// The hit rect is read inside a posted Runnable so layout has run and the button's bounds
		// are real.
		final View parent = (View) fabButton.getParent();
		// Enlarge the touch area of the fab button
		parent.post(new Runnable() {
			@Override public void run() {
				final Rect r = new Rect();
				fabButton.getHitRect(r);
				// Grows the touch area 25 px above and below: a hit rect from 100 to 156 becomes
				// 75 to 181.
				r.top -= 25;
				r.bottom +=25;
				parent.setTouchDelegate( new TouchDelegate( r , fabButton));
			}
		});
		fabButton.setOnClickListener(fabClickListener);
		Utils.configureFab(fabButton);

		// Builds a Google API client for the App Indexing API and stores it in client.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	     }
				
	/**
	 * Picks the best enabled provider (getBestProvider with enabledOnly true); when one exists,
	 * its last known fix is applied at once and updates are requested. The local locationManager
	 * hides the field of the same name.
	 */
	private void checkLocation() {

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		String provider = locationManager.getBestProvider(criteria, true);
		if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
			return;

		// A null provider means no provider is enabled, so nothing is read or registered.
		if (provider != null) {
			location = locationManager.getLastKnownLocation(provider);

			if (location != null)
				onLocationChanged(location);

			// Updates at most every 20000 ms with no minimum distance; onDestroy removes them
			// through removeUpdates(this).
			locationManager.requestLocationUpdates(provider, 20000, 0, this);
		}
		}
	/**
	 * Wires the toolbar's drawer toggle and one click listener per drawer entry; each entry writes
	 * its Espresso log line first and then acts.
	 */
	private void CreateDrawerList() {
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer);
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,R.string.drawer_open, R.string.drawer_close);
		// syncState makes the toggle icon match the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

		mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		View drawer_home = mDrawerList.findViewById(R.id.drawer_home);
		drawer_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EspressoDrawerButtonClicked(v);

				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing MainActivity in the task,
				// this screen included.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  	startActivity(i);
				overridePendingTransition(R.anim.open_next1, R.anim.close_main);

			}
		});	
				View drawer_logon= 	mDrawerList.findViewById(R.id.drawer_logon);
				drawer_logon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						Intent i = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.open_next1, R.anim.close_main);
					}
				});	
		View drawer_logoff = mDrawerList.findViewById(R.id.drawer_logoff);
		drawer_logoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				// Logging off writes DEMO into the stored user serial and session id and stays on
				// this screen.
				PrefUtils.setPrefUserSerial(getBaseContext(), "demo");
				PrefUtils.setPrefSessionID(	getBaseContext(), "demo");		
			}
		});					
		View drawer_exit = mDrawerList.findViewById(R.id.drawer_exit);
		drawer_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				finish();
			}
		});	
		View drawer_settings = mDrawerList.findViewById(R.id.drawer_settings);
		drawer_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);

				startActivity(i);
				overridePendingTransition(R.anim.open_next1, R.anim.close_main);
			}
		});						
		View drawer_mail = mDrawerList.findViewById(R.id.drawer_mail);
		drawer_mail.setOnClickListener(new View.OnClickListener() {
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
	 * Shows the progress bar, starts the map-size request, refreshes location, turns on the
	 * my-location layer when permitted, moves the camera once, loads the pins and installs the
	 * info window handler.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		isMapReady = true;
		// Stays visible until the map-size handler calls showProgress(false) or a camera update
		// method hides it.
		showProgress(true);
		requestGetMapsizeResponse();
		// Called again here because the map can become ready after the permission dialogs were
		// answered.
		checkLocation();
		Double olat = 0.0;
		Double olon = 0.0;
		// A single space is the new install's "no origin yet"; a fix is asked for if a location permission allows
		if(" ".equals(PrefUtils.getPrefOlat(getBaseContext())) || " ".equals(PrefUtils.getPrefOlon(getBaseContext()))) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		} else {
			// Double.valueOf throws NumberFormatException when the stored value is neither " " nor
			// a number.
			olat = Double.valueOf(PrefUtils.getPrefOlat(getBaseContext()));
			olon = Double.valueOf(PrefUtils.getPrefOlon(getBaseContext()));
		}
		String prefOriginLat = PrefUtils.getPrefOrigin(getBaseContext()).toString();
		String prefOriginLon = PrefUtils.getPrefOrigin(getBaseContext()).toString();	

		// Uses the last fix copied by onLocationChanged, or 0,0 when none has arrived yet.
		currentLoc = new LatLng(old_latitude, old_longitude);
		// The my-location layer needs a location permission, as onCreate's early return does.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			map.setMyLocationEnabled(true);
		if (firstMap) {
			firstMap = false;
			// moveCamera jumps without animation to the last fix at the widest zoom; the map-size
			// handler later animates to the server zoom.
			updateMoveMapView();
		}
		map.getUiSettings().setMyLocationButtonEnabled(true);  
		// Pins are added on top of whatever the map already holds; loadTheMarkers does not clear
		// the map.
		loadTheMarkers();
		if (map != null) {
			map.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker clickedMarker) {
					// Demo and test accounts must sign in before contacting a partner
					if (PrefUtils.getprefSendFrom(getBaseContext()).equals(DEMO) ||
							PrefUtils.getprefPassword(getBaseContext()).equals(DEMO) ||
							PrefUtils.getprefPassword(getBaseContext()).equals(OTHER_123456) )
					{
						alert(getString(R.string.str_please_sign_in_to_continue));
						Intent i1 = new Intent(getApplicationContext(), MainActivity.class);						

						startActivity(i1);
						overridePendingTransition(R.anim.open_next, R.anim.close_main);
					} else {
						// Linear scan of every marker entry; only the entry whose key equals the
						// clicked marker's id acts.
						Set<Map.Entry<String, Tripmapserial>> set = hm.entrySet();
						Iterator<Map.Entry<String, Tripmapserial>> i = set.iterator();
						while(i.hasNext()) {
							Map.Entry<String, Tripmapserial> me = i.next();
							if(me.getKey().equals(clickedMarker.getId()))  {

								// Stores the trip serial first so the contact screen can read it
								// from the preferences.
								PrefUtils.setPrefTripmapserial(getApplicationContext(), me.getValue().getTripmapserial());
								// QueryPartnerSerial saves the partner serial to the preferences,
								// and the next line reads it back, so these two calls must stay in
								// this order.
								QueryPartnerSerial(me.getValue().getTripmapserial());
								MarkerDBPartnerinfo(PrefUtils.getPrefSmsPartnerSerial(getBaseContext()));
								Intent i1 = new Intent(getApplicationContext(), ContactReserveActivity.class);
								i1.putExtra("fees", "");	
								i1.putExtra("type", " ");
								startActivity(i1);
								overridePendingTransition(R.anim.open_next, R.anim.close_main);
							}
						}
					}
				} 
			});
		}  	
	}

	/**
	 * The position is used directly as an index into MAP_TYPES.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		map.setMapType(MAP_TYPES[itemPosition]);
		return true;
	}

	/**
	 * Returning true consumes the click, so where this is the map's marker click listener the
	 * default centring and info window opening do not happen.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return true;
	}
	/**
	 * Adds a red pin with the title and with _type as its snippet, then records a new
	 * Tripmapserial under the marker id; a null map adds nothing. The marker and tripmapserial
	 * fields keep only the most recently added pin.
	 */
	private void addMarker(GoogleMap map, double lat, double lon, String _title, String _type, int _id, String _tripmapserial) {
		{
			if (map != null) {
			  marker = map.addMarker(new MarkerOptions()
			  .position(new LatLng(lat, lon))
			  .title(_title)
			  .icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin))
			  .snippet(_type));
                tripmapserial	= new Tripmapserial();
     			tripmapserial.setTripmapserial(_tripmapserial); 
			    hm.put(marker.getId(), tripmapserial);   
			}
		}
	}

	/**
	 * Keeps the Play services status in its arguments so the dialog can be rebuilt after
	 * recreation; dismissing it finishes the hosting activity.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		static final String ARG_STATUS = "status";
		static ErrorDialogFragment newInstance(int status) {
			Bundle args = new Bundle();
			args.putInt(ARG_STATUS, status);

			ErrorDialogFragment result = new ErrorDialogFragment();

			result.setArguments(args);

			return(result);
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int status = getArguments().getInt(ARG_STATUS);
			return( GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0));
		}
		@Override
		public void onDismiss(DialogInterface dlg) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

	}
	/**
	 * Writes the Espresso toast check to the log before showing the toast, so the log order
	 * follows the screen.
	 */
	public void alert(String toastmsg)  {
		   EspressoAlert(toastmsg);
		   Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
	   }
	   public int getSpinnerPosition()
	   {
	       return mPos;
	   }

	/**
	 * A null location leaves the previous coordinates as they are.
	 */
	private void getCurrentLocation(Location lastknowlocation) {
		if (lastknowlocation != null) {
			old_latitude = lastknowlocation.getLatitude();
			old_longitude = lastknowlocation.getLongitude();
		}
	}

	/**
	 * Saves the fix as text, e.g. 12.5 becomes "12.5", which onMapReady later parses back with
	 * Double.valueOf; it also clears the inactive-GPS flag that onStatusChanged sets.
	 */
	@Override
	public void onLocationChanged(Location location) {
		double latitude 	= location.getLatitude();
		double longitude 	= location.getLongitude();
		new LatLng(latitude, longitude);
		getCurrentLocation(location);
		PrefUtils.setPrefOlat(getBaseContext(), "" + location.getLatitude());
		PrefUtils.setPrefOlon(getBaseContext(), "" + location.getLongitude());
		PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * Opens the contact screen with an empty fee and a single-space type, the same extras as the
	 * info window path.
	 */
	private void requestPartnerQueryResponse() {
		Intent i = new Intent(getApplicationContext(), ContactReserveActivity.class);
		i.putExtra("fees", "");
		i.putExtra("type", " ");
		startActivity(i);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
	}

	/**
	 * Called by EventBus on the main thread for this event; it opens the contact screen with the
	 * same extras.
	 */
	public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips event) {
		Intent i = new Intent(getApplicationContext(), ContactReserveActivity.class);
		i.putExtra("fees", "");
		i.putExtra("type", " ");
		startActivity(i);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
	}

			@Override
			protected void onResume() {
			 	super.onResume();

				// Posts a log event for this screen on the EventBus before the bug flag is
				// refreshed.
				EventBus.getDefault().post(new FabricLogEvent("photo" +   TAG));
				// Read again on every resume so a change to the flag elsewhere takes effect here.
				pref_bug_issue 		= PrefUtils.getPrefBugIssue(getBaseContext());	
				if (pref_bug_issue) EspressoResume();
	}

		/**
		 * The Handler is created on the calling thread's looper, so when called from the main
		 * thread the markers reload there after 2000 ms.
		 */
		private void readyForMarkers() {
		    Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		      @Override
		      public void run() {
			        loadTheMarkers();
		      }
		    }, 2000);
			}	   
		/**
		 * Records this screen as the last activity, sets the title and the MAP mode, rebuilds the
		 * selection, then adds one pin per matching trip row.
		 */
		private void loadTheMarkers() {
			PrefUtils.setPrefLastActivity(getBaseContext(), MapActivity.class.getSimpleName());
			SetTitle();
			PrefUtils.setPrefShowMapOrList(getBaseContext(), MAP);
			// Must run before the query, because it sets str_where from the current level and type
			// to find.
			SelectionCriteriaStrWhere();
        ContentResolver cr= getContentResolver();
	        String[] projection = new String[] { "ids", "userserial", "serial", "sessionid", "tripmapserial", "trip_status", "dcity", "dest", "dlat", "dlon", "dstate", "fee", "istoday", "ocity"         
	                 , "olat", "olon", "ostate", "titleonmap", "subtitle"        
	                 , "_id"};
		    	Cursor cursor = cr.query(HONKDBProvider.CONTENT_URI, projection, str_where, null, null); 
		    	
		    	String subtitle;
		    	Double olat  = 0.0;
		    	Double olon  = 0.0;
		    	Double dlat  = 0.0;
		    	Double dlon  = 0.0; 
		    	String title;    
		    	// An empty result adds no pins and the cursor is simply closed.
		    	if(cursor.getCount()>0) {
		    		cursor.moveToFirst();
		    		while (cursor.isAfterLast() == false) {
		    			dlat	= cursor.getDouble(cursor.getColumnIndexOrThrow("dlat"));
		    			dlon  	= cursor.getDouble(cursor.getColumnIndexOrThrow("dlon"));
		    			olat	= cursor.getDouble(cursor.getColumnIndexOrThrow("olat"));
		    			olon  	= cursor.getDouble(cursor.getColumnIndexOrThrow("olon"));
		    			// Missing titles show as "Undetermined" and missing subtitles as "?".
		    			title	= (cursor.getString(cursor.getColumnIndexOrThrow("titleonmap")) != null) ? cursor.getString(cursor.getColumnIndexOrThrow("titleonmap")) : "Undetermined";
		    			subtitle = (cursor.getString(cursor.getColumnIndexOrThrow("subtitle")) != null) ? cursor.getString(cursor.getColumnIndexOrThrow("subtitle")) : "?";
		    			// Trips without an origin position are not shown
		    			if ((olat != 0) || (olon != 0)) addMarker(map, olat, olon, title, subtitle, cursor.getInt(cursor	.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("tripmapserial")));
		    			cursor.moveToNext();
		    		}			    	
		    	}
		    	cursor.close();
		}
		/**
		 * Saves the_level so a recreated activity can restore it in onRestoreInstanceState.
		 */
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
		    super.onSaveInstanceState(savedInstanceState);
		    savedInstanceState.putString(THE_LEVEL, the_level);
	    }
			   
		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
		    super.onRestoreInstanceState(savedInstanceState);
		    the_level = savedInstanceState.getString(THE_LEVEL);
		}
	/**
	 * Finds the trip with the given serial, quoted in single quotes in the selection, and stores
	 * the first row's partner serial; with no row the stored partner serial keeps its previous
	 * value.
	 */
	private void QueryPartnerSerial(String _key_id) {
		Boolean tripfound = false;
		// Uses the application's context and content resolver.
		ContentResolver tripResolver = VolleyApplication.getMyContext().getContentResolver();
		String[]  TRIP_PROJECTION = new String[] { "partnerserial"};
		String str_which  = "tripmapserial = " +  "'" + _key_id + "'" ;
		
		final Cursor query = tripResolver.query(HONKDBProvider.CONTENT_URI_TRIPS, TRIP_PROJECTION, str_which, null, null);
		if(query.getCount() > 0) {
			query.moveToFirst();
		  
			PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(),   query.getString(query.getColumnIndex("partnerserial")));
		}
		query .close();
	}	
		/**
		 * Builds a dialog from the shared text layout and keeps it in alertDialogGPS, which
		 * onStatusChanged checks so only one GPS dialog is shown at a time.
		 */
		private void textDialogGPSTemp( String title, String dialogtext) {

			LayoutInflater li = LayoutInflater.from(getBaseContext());
			View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setView(promptsView);   		
			final EditText userInput = (EditText) promptsView
					.findViewById(R.id.editTextDialogUserInput);
			userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
			final TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
			final TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
			tv_custom_dialog_title.setText(title);
			tv_text_dialog.setText(dialogtext);

			alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton(OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {  
							EspressoAlertDialogButtonClicked(OK);
							dialog.cancel();
						}
					});

			alertDialogGPS = alertDialogBuilder.create();
			// Dialog buttons exist only once the dialog is shown, so the positive button is styled
			// in the show listener.
			alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
			    public void onShow(DialogInterface dialog) {
			    	((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
			    	Button positiveButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
			    	((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL);  
			    	Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);	    		
			    		positiveButton.setBackground(positiveButtonDrawable);
		    }
			});
			alertDialogGPS.show();
		}	
		/**
		 * AVAILABLE clears the inactive flag and restores the default map-or-list mode; any other
		 * status sets the flag, and statuses 1 and 0 also show a GPS dialog unless one is already
		 * showing.
		 */
		@Override
		public void onStatusChanged (String provider, int status, Bundle extras) {							    
			if(status==AVAILABLE){	
				PrefUtils.setPrefInactiveGPS(getBaseContext(), false);
			 	PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
			} else {
				PrefUtils.setPrefInactiveGPS(getBaseContext(), true);
				if(status==TEMPORARILY_UNAVAILABLE  ) {
					if(alertDialogGPS == null || !alertDialogGPS.isShowing()) {
						textDialogGPSTemp(getString(R.string.str_gps_global_positioning_system), getString(R.string.str_the_gps_is_temporarily));
					}
				}	
				if(status==OUT_OF_SERVICE){
					if(alertDialogGPS == null || !alertDialogGPS.isShowing()) {
						textDialogGPSTemp(getString(R.string.str_gps_global_positioning_system), getString(R.string.str_the_gps_is_currently));
					}
				}			
			}
		}
		   /**
		    * Same layout and style as the GPS dialog, but the button label is " OK" with a leading
		    * space; it also replaces alertDialogGPS.
		    */
		   private void textDialogCampusLocation( String title, String dialogtext) {

			   LayoutInflater li = LayoutInflater.from(getBaseContext());
			   View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

			   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			   alertDialogBuilder.setView(promptsView);
			   final EditText userInput = (EditText) promptsView
					   .findViewById(R.id.editTextDialogUserInput);
			   userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

			   final TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
			   final TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
			   tv_custom_dialog_title.setText(title);
			   tv_text_dialog.setText(dialogtext);

			   alertDialogBuilder
					   .setCancelable(true)
					   .setPositiveButton(" OK", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog,int id) {

							   EspressoAlertDialogButtonClicked(" OK");
							   dialog.cancel();
						   }
					   });

			   alertDialogGPS = alertDialogBuilder.create();
			   alertDialogGPS.setOnShowListener(new DialogInterface.OnShowListener() {
				   @Override
				   public void onShow(DialogInterface dialog) {
					   ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
					   Button positiveButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					   ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
					   Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
					   positiveButton.setBackground(positiveButtonDrawable);
				   }
			   });
			   alertDialogGPS.show();

		   }

	/**
	 * Shows the last-known-location dialog and sets the lat/lon-used flag; when the send-from
	 * preference contains the given string resource, old_latitude and old_longitude are replaced
	 * by a fixed pair.
	 */
	private void campusLocation() {
	   textDialogCampusLocation(getString(R.string.str_gps_unavailable),	getString(R.string.str_your_last_know_location));
	   PrefUtils.setPrefGPCLatLonUsed(VolleyApplication.getMyContext(), true);
		if(old_latitude == 0 && old_longitude == 0) {
		}
		if(PrefUtils.getprefSendFrom(VolleyApplication.getMyContext()).contains(getString(R.string.str_bird_email))) {
			old_latitude = 40.86291;
			old_longitude = -74.02125;				 
		}
	}

	/**
	 * Makes view_touch_controller clickable whenever this is called with a camera position.
	 */
	public void onCameraChange(final CameraPosition cameraPosition) {
	  view_touch_controller.setClickable(true);
}
		/**
		 * When the message reports no connection, it toasts it and finishes; the trip-not-posted
		 * toast is shown after that in every case.
		 */
		public void onEventMainThread(VolleyReturnEvent event) {
			if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {    
				alert(event.message);
        	    finish();
			}
       	    alert(getString(R.string. str_your_trip_has_not_been__please_contact_otto));  
		}	
	     /**
	      * Acts only while the address-verified preference is Y; setting it to POSTED means a
	      * repeated event no longer matches.
	      */
	     public void onEventMainThread(ApiTripmapWriteResponseDone event) {    	 	      
	    	 if (PrefUtils.getPrefAddressVerified(getBaseContext()).equals(Y))  {	       
   	    	
	    		    alert(getString(R.string.str_your_trip_has_been_posted)); 
					// Starts the tripmap serial update service once the post is reported.
					Intent intent = new Intent(getApplicationContext(), HONKdbTripmapSerialUpdateService.class);
					startService(intent);
	    		    PrefUtils.setPrefAddressVerified(getBaseContext(), POSTED);
	    		    
	    		    Intent i;
	    		    // Both branches open MainActivity; with flashing_sign set the start-trip guide
	    		    // preference is also turned off.
	    		    if(flashing_sign){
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
		 * Sends the session id and the_level to the server's map-size query.
		 */
		private void requestGetMapsizeResponse() {
		ApiGetMapsizeResponse  mapsize = new ApiGetMapsizeResponse();

			mapsize.apiGetMapsizeQueryResponse(PrefUtils.getprefSessionID(getBaseContext()), the_level);

		}
	   /**
	    * Float.valueOf throws NumberFormatException when the message is not a number; a message of
	    * "12" zooms to level 12.
	    */
	   public void onEventMainThread(ApiGetMapsizeQueryResponseDone event) {
		   getmapsizeZoom = Float.valueOf(event.message);

		   showProgress(false);
		   if(!mFirstTime) {
			   mFirstTime = false;
			   updateMapView();
		   } else {
			   CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(old_latitude, old_longitude), getmapsizeZoom);
					map.animateCamera(zoom);
		   }
	   }
	   /**
	    * Animates to the last fix at the stored server zoom, only once the map is ready.
	    */
	   private void updateMapView() {
		   if (isMapReady) {
			   showProgress(false); 
			   CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(old_latitude, old_longitude), getmapsizeZoom);
			   map.animateCamera(zoom);
		   }
	   }
	   /**
	    * A zoom of -1 is below the map's minimum, so the map clamps it to its widest view;
	    * moveCamera jumps without animation.
	    */
	   private void updateMoveMapView() {
		   if (isMapReady) {
			   showProgress(false); 
			   CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(old_latitude, old_longitude), -1.0f);
			   map.moveCamera(zoom);
		   }
	   }
		/**
		 * super.onBackPressed finishes this screen, then the search city and state are cleared and
		 * the default mode restored, and the transition is set for that finish.
		 */
		@Override
		public void onBackPressed() {
			EspressoBack();
			super.onBackPressed();
			PrefUtils.setPrefSearchCity(getBaseContext(), "");
			PrefUtils.setPrefSearchState(getBaseContext(), "");
			PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
			overridePendingTransition(R.anim.open_main, R.anim.close_next1);
			}

	public void showProgress(boolean show) {
	    	showProgressBar(show);
	    }
	 /**
	  * mProgressBar comes from onCreate's layout, so this must not run before setContentView.
	  */
	 public void showProgressBar(boolean show) {
			mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		/**
		 * Only with the bug flag on: logs opening the drawer, then a click on the view, its id
		 * taken from the resource name, e.g. "com.dorterel.otto:id/drawer_home" becomes
		 * "drawer_home".
		 */
		private void EspressoDrawerButtonClicked(View v) {

				if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
				if (pref_bug_issue) {
					Resources res = v.getResources();
					// getResourceName throws Resources.NotFoundException for a view with no id
					// resource.
					final String IdAsString = res.getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
				    Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
				}  
				
		}
		/**
		 * Logs a click matcher that also requires the content description to equal TAG.
		 */
		private void EspressoButtonClicked(View v) {
			if (pref_bug_issue) {
				Resources res = v.getResources();
				
				final String IdAsString = res.getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
			    Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" +  TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
			}
		}
		/**
		 * Logs a typeText step with the field's current text.
		 */
		private void EspressoEditText(EditText _edittext) {
			
			if (pref_bug_issue) {
				Resources res = _edittext.getResources();
				final String IdAsString = res.getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
			    Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");  
			}
		}
		/**
		 * Logs pressBack followed by a one-second sleep line.
		 */
		private void EspressoBack() { 

			if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
			
			 if (pref_bug_issue) {final String InsertWait_ = "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));";
			    Crashlytics.log(Log.ERROR, TAG, InsertWait_);
			 }				
		}		
		
		private void EspressoResume() {

			 if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
		}	
		
		/**
		 * Logs a toast check step with the toast text.
		 */
		private void EspressoAlert(String toastmsg) {
			if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");			
		}	
		/**
		 * Logs a dialog button click followed by a one-second sleep line.
		 */
		private void EspressoAlertDialogButtonClicked(String _buttonName) {
			
		if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName	+ "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));" );
			
}

	/**
	 * With coarse location granted it goes on to the fine location check; otherwise it asks for
	 * coarse location first.
	 */
	private void permissionInternet() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			permissionAccessNetworkState();
		} else {
			requestInternetPermission();
		}
	}
 /**
  * When the user has denied coarse location before, an indefinite snackbar asks again from its OK
  * action; otherwise the request is made at once. Either way the fine location check follows right
  * away, without waiting for the coarse answer.
  */
 private void requestInternetPermission() {
   if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
	// Explain the request first, then ask again from the snackbar action
	   Snackbar.make(mLayout, "Requesting Access to Course Location permission.", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
	   @Override
public void onClick(View view) {
	   ActivityCompat.requestPermissions(MapActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST);
   }
  }).show();
	   permissionAccessNetworkState();
  } else {
	  Snackbar.make(mLayout, "Permission is not available. Requesting permission for Access to Course Location.", Snackbar.LENGTH_SHORT).show();
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST);
		 permissionAccessNetworkState();
	}
}
 
/**
 * Asks for fine location only when it is not yet granted.
 */
private void permissionAccessNetworkState() {
	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		requestAccessNetworkStatePermission();
	}
}

	/**
	 * Same rationale pattern as the coarse request, for ACCESS_FINE_LOCATION with the same request
	 * code.
	 */
	private void requestAccessNetworkStatePermission() {
	   if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Explain the request first, then ask again from the snackbar action
		   Snackbar.make(mLayout, "Requesting Access to Fine Location.", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
			   @Override
			public void onClick(View view) {
				   ActivityCompat.requestPermissions(MapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
			   }
		  }).show();
	   } else {
		  Snackbar.make(mLayout, "Permission is not available. Requesting permission Access to Fine Location.", Snackbar.LENGTH_SHORT).show();
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
		}

	}
		@Override
	   	public void onDestroy() {
					// Clears the pins before updates are removed and the activity is torn down.
					if (map != null) map.clear();     
				((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
				super.onDestroy();
			if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
			// Restores the default map-or-list mode, as onBackPressed does.
			PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
				}		

	@Deprecated
		private void MarkerDBPartnerinfo(String _partnerserial) {
		String str_which;
			ContentResolver partnerResolver = getContentResolver();
			{
	        String[]  PARTNER_PROJECTION = new String[] { "partnerserial", "name", "image_url", "_id"};			

		        str_which  = "partnerserial = '" + _partnerserial + "' " ;
		        Cursor partnerCursor = partnerResolver.query(HONKDBProvider.CONTENT_URI_PARTNER, PARTNER_PROJECTION, str_which, null, null); 
		        if(partnerCursor.getCount() >  0) { 
		        	String image_url = "";
					String partnername = "";
		        	partnerCursor.moveToFirst();
		          partnername				=	(partnerCursor.getString(partnerCursor.getColumnIndexOrThrow("name")) != null) ?	partnerCursor.getString(partnerCursor.getColumnIndexOrThrow("name"))	:	"";
				    PrefUtils.setPrefSmsPartnerName(getBaseContext(), partnername);
				    image_url					=  (partnerCursor.getString(partnerCursor.getColumnIndexOrThrow("image_url")) != null) ? partnerCursor.getString(partnerCursor.getColumnIndexOrThrow("image_url"))		: "";
				    PrefUtils.setPrefSmsPartnerURL(getBaseContext(), image_url);
				}
		        partnerCursor.close();
		      }
		    }
	// Builds the marker query filter for the current level and the trip type being searched for
	private void SelectionCriteriaStrWhere() {
			    // Copies the_level so both branches filter on the same level value.
			    myLevel = the_level;
				 // Driver search keeps rows whose type starts with "driver" or "take t" (first 6
				 // characters) or "any t" (first 5), each listed in lower, capitalised and upper
				 // case forms: "Driver needed" and "Any time" both match.
				 if (PrefUtils.getPrefTypeToFind(getBaseContext()).toString().equals(DRIVER)) {
        	    str_where = "level = " + "'"+ myLevel + "' "  + "AND (Substr(type,1,6) IN('driver', 'Driver', 'DRIVER'," 
				 + "'take t', 'Take T','TAKE T') OR Substr(type,1,5) IN('any t', 'Any t', 'ANY T'"
				 + " )) "; } else if (PrefUtils.getPrefTypeToFind(getBaseContext()).toString().equals("rider")) {
				 // Rider search keeps rows whose type's first 5 characters are "rider", "take " or
				 // "any t" in the listed cases: "Take me" matches, "Taker" does not.
				 str_where = "level = " + "'"+the_level + "' "  +"AND Substr(type,1,5) IN('rider', 'Rider', 'RIDER'," 
				 + "'take ', 'Take ','TAKE ', 'any t', 'Any t', 'ANY T'"
				 + " ) "; 
				 } 		
	}
	/**
	 * Resets the spinner position and the stored search state to the default.
	 */
	public void setInitialState() {
		mPos 	= DEFAULT_POSITION;
		PrefUtils.setPrefSearchState(getBaseContext(), "");
		PrefUtils.setPrefSearchStatePOS(getBaseContext(), DEFAULT_POSITION);
	}	
	private void setSearchState() {
        // mSelection must be set first; the placeholder "St" is stored as "".
        PrefUtils.setPrefSearchState(getBaseContext(),mSelection.equals(ST)? "" : mSelection);
        PrefUtils.setPrefSearchStatePOS(this, mPos);
	}
	/**
	 * A driver search gets the drivers title and every other type gets the riders title, shown in
	 * the toolbar.
	 */
	private void SetTitle() {
		if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(DRIVER)) {
			myTitle = getString(R.string.str_active_dirvers_near_you);
		} else {
			myTitle = getString(R.string.str_riders_near_you);
		}
		getSupportActionBar().setTitle(myTitle);
	}
}
