/*
 * Shows a screen for finding nearby drivers or riders. It tracks the device through the fused
 * location provider, saves each fix to preferences and, on the second fix, starts the background
 * polling service that the rest of the screen later stops. While resumed it listens on the
 * EventBus for the unread-message count, progress-bar changes, connection errors, a stop-polling
 * request and the rider-versus-rider result, which opens a one-time trip dialog. Location state is
 * shared through fuseCtr and mGoogleError, which decide whether startLocationUpdates may connect
 * again. When the bug-issue preference is on, each click, toast and back press is written to
 * Crashlytics as a replayable Espresso line.
 */
package com.dorterel.otto.handshake;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.animation.Utils;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.services.PollingVicinityService;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.ConversationsActivity;
import com.dorterel.otto.ui.FlasherActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiGetmessageUnviewedCountResponseDone;
import com.dorterel.otto.util.eventbus.ApiStartVicinityResponseDone;
import com.dorterel.otto.util.eventbus.NearYouProgressBarEvent;
import com.dorterel.otto.util.eventbus.RiderVsRiderEvent;
import com.dorterel.otto.util.eventbus.StartVicinityProgressStartEvent;
import com.dorterel.otto.util.eventbus.StopNearYouPollingEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.CircleProgressBar;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.widget.FloatingActionButton;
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

import java.io.File;

/**
 * Implements the Play services connection callbacks and the location listener itself, so the
 * client built in getGoogleApiClient and the request in onConnected both report back to this
 * instance.
 */
public class NearYouVicinityActivity extends MyActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private static final String TAG = NearYouVicinityActivity.class.getSimpleName();
	private View fab_home;
	private FloatingActionButton btn_SmsFAB;
	/**
	 * Bundle key that carries the Play services error code from onConnectionFailed into
	 * ErrorDialogFragment.
	 */
	private static final String DIALOG_ERROR = "dialog_error";
	/**
	 * Read in onCreate and again in onResume. It gates every Crashlytics log and Espresso replay
	 * line in this class.
	 */
	private boolean pref_bug_issue;
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	private boolean isNearYouPolling;
	/**
	 * Intent extra key for the screen mode. The mode read under this key is passed on unchanged to
	 * the map and flasher screens.
	 */
	public static final String ACTIVITY_MODE = "activity_mode";
	public static final String DRIVER = "driver";
	public static final String DEMO = "demo";
	public static final String VISIBLE = "visible";
	public static final String RIDER = "rider";
	public static final String OK = "OK";
	private static final DecelerateInterpolator sDecelerateInterpolator = new DecelerateInterpolator();
	private Toolbar toolbar;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private LinearLayout mDrawerList;
	private Boolean partnerQueried = false;
	private Integer partnerCount = 0;
	private Boolean activityActive = true;
	private long defaultPERIOD = 5000;
	private GoogleApiClient client;
	/**
	 * Stays null when Play services is unavailable. startLocationUpdates tries to build it again
	 * on each call while it is null.
	 */
	private GoogleApiClient mGoogleApiClient = null;
	private LocationRequest mLocationRequest = null;
	private Location mLastLocation = null;
	/**
	 * Location updates every 2000 ms, with 1000 ms as the fastest rate accepted from other
	 * requesters.
	 */
	private static final int INTERVAL = 1000 * 2;
	private static final int FASTESTINTERVAL = 1000 * 1;
	/**
	 * Never changed in the code shown, so both startLocationUpdates and stopLocationUpdates always
	 * pass this gate.
	 */
	private boolean wantLocations = true;
	/**
	 * One request code serves both startResolutionForResult and the error dialog, and
	 * onActivityResult matches on it.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	/**
	 * True while a resolution activity or error dialog is pending. It stops startLocationUpdates
	 * and blocks further failure handling until onActivityResult or onDialogDismissed clears it.
	 */
	private boolean mGoogleError = false;
	/**
	 * Counts the fixes received by this instance and is never reset. Polling starts when it
	 * reaches 2, and startLocationUpdates connects again only while it is at most 2.
	 */
	private int fuseCtr = 0;
	private String activity_mode;
	private ImageButton ib_list_ios, ib_map;
	private TextView tv_list_literal, tv_map_literal;
	public static final String ERRORDIALOG = "errordialog";
	/**
	 * Both are filled from the latest fix in onLocationChanged.
	 */
	private String lat, lon = "";
	private ImageButton btn_alternate_start;
	private TextView tv_manual_start_literal;
	private Button btn_animate;
	private ImageButton ib_flasher;
	private LinearLayout ll_flasher;
	private TextView tv_flasher_literal;
	private TextView tv_feedback_literal;
	/**
	 * Decides whether the rider-versus-rider dialog may appear. It is reloaded from the trip-guide
	 * preference on each resume and cleared once the dialog is shown.
	 */
	private boolean showStartDialog = true;
	private TextView tv_alternate_start_literal;
	private TextView tv_lat_literal;
	private TextView tv_lon_literal;
	private CircleProgressBar pb_custom;
	private Bundle extras;
	private View btn_animate_iv;
	private RelativeLayout rootLayout;
	/**
	 * Subdirectory of external storage that kotobaba checks for its file.
	 */
	public static final String DOWNLOAD = "/Download/";
	private LinearLayout linearLayout3;
	private ProgressDialog progress;
	private Button fabButton;
	Activity activity;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(TAG);
		this.pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		// Each create adds one to the showcase counter, and a click on btn_animate adds another.
		// Once the stored value is above 3, onResume hides the button. For example, a stored 3
		// becomes 4 here and the button is gone on this visit.
		PrefUtils.setPrefShowcaseAltstartCtr(getBaseContext(), PrefUtils.getPrefShowcaseAltstartCtr(getBaseContext()) + 1);
		PrefUtils.setPrefShowTripGuide(getBaseContext(), true);
		this.activity = activity;
		partnerQueried = false;
		partnerCount = 0;

		// The mode is read from the intent on every create. Without it activity_mode stays null, and
		// the checks below treat null the same as DRIVER.
		{
			this.extras = getIntent().getExtras();
			if (extras == null) {
				activity_mode = null;
			} else {
				activity_mode = extras.getString(NearYouVicinityActivity.ACTIVITY_MODE);
			}
		}

		// Clears the last map marker so the map screen starts with no marker from an earlier
		// session.
		PrefUtils.setPrefLastMapMarker(getBaseContext(), "");
		// The client is built and connection is requested before the layout exists. connect()
		// returns at once and onConnected runs later, so the location callbacks that write to
		// views come after setContentView.
		mGoogleApiClient = getGoogleApiClient();
		startLocationUpdates();

		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview) );
		}
		setContentView(R.layout.activity_near_you);
		createSMSfab();
		tv_lat_literal = (TextView) findViewById(R.id.tv_lat_literal);
		tv_lon_literal = (TextView) findViewById(R.id.tv_lon_literal);
		tv_flasher_literal = (TextView) findViewById(R.id.tv_flasher_literal);
		pb_custom = (CircleProgressBar) findViewById(R.id.pb_custom);

		btn_alternate_start = (ImageButton) findViewById(R.id.btn_alternate_start);
		btn_animate = (Button) findViewById(R.id.btn_animate);
		btn_animate_iv =  (View) findViewById(R.id.btn_animate);

		ib_flasher = (ImageButton) findViewById(R.id.ib_flasher);
		ll_flasher = (LinearLayout) findViewById(R.id.ll_flasher);
		ib_map = (ImageButton) findViewById(R.id.ib_map);
		ib_map.setOnClickListener(fabClickListener);

		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		Log.e(TAG, "getPrefGoNowMode(getBaseContext()): " + PrefUtils.getPrefGoNowMode(getBaseContext()));
		Log.e(TAG, "getPrefDestFlasher: " + PrefUtils.getPrefDestFlasher(getBaseContext()).toString().length());
		// The flasher row appears only when the stored destination text is longer than 5
		// characters and go-now mode is on. A 5-character value keeps it hidden.
		// flasherORinfoVisible repeats the same test on resume.
		if(PrefUtils.getPrefDestFlasher(getBaseContext()).toString().length()>5 && PrefUtils.getPrefGoNowMode(getBaseContext())) {
			ll_flasher.setVisibility(View.VISIBLE);
			ib_flasher.setVisibility(View.VISIBLE);
			tv_flasher_literal.setVisibility(View.VISIBLE);
		}
		else {
			ib_flasher.setVisibility(View.GONE);
			tv_flasher_literal.setVisibility(View.GONE);
			ll_flasher.setVisibility(View.GONE);
		}

		String myTitle = getString(R.string.str_secure_start);
		String myMessage = getString(R.string.str_loading_drivers);
		// A null mode or DRIVER shows the alternate-start button. Any other mode instead sets the
		// feedback text for choosing a rider or taxi-share partner.
		if (activity_mode == null || activity_mode.equals(DRIVER)) {
			btn_alternate_start.setVisibility(View.VISIBLE);
		} else {
			tv_feedback_literal = (TextView) findViewById(R.id.tv_feedback_literal);
			tv_feedback_literal.setText(R.string.str_please_select_your_rider_or_taxishare_partner_from_);
			myTitle = getString(R.string.str_secure_start);
			myMessage = getString(R.string.str_loading_riders);
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
		// here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(myTitle);

		// Plays the flying animation, hides the button and adds to the showcase counter, so the
		// button is hidden sooner on later visits.
		btn_animate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Utils.flyingAnimation(NearYouVicinityActivity.this, btn_animate);
				btn_animate.setVisibility(View.GONE);
				PrefUtils.setPrefShowcaseAltstartCtr(getBaseContext(),
						PrefUtils.getPrefShowcaseAltstartCtr(getBaseContext()) + 1);
			}
		});

		btn_alternate_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), UnRegisteredDriverActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		// Passes the current mode on so the flasher screen works in the same mode as this one.
		ib_flasher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), FlasherActivity.class);
				i.putExtra(ACTIVITY_MODE, activity_mode);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		actionBarDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
		mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		// CLEAR_TOP returns to an existing MainActivity and closes the activities stacked above
		// it, this one included.
		mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				finish();
			}
		});

		mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(i);
			}
		});

		mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
				startActivity(i);
			}
		});

		mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(i);
			}
		});

		// Logging off only writes DEMO into the stored user serial and session id. The screen
		// stays open.
		mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				PrefUtils.setPrefUserSerial(NearYouVicinityActivity.this.getBaseContext(), DEMO);
				PrefUtils.setPrefSessionID(NearYouVicinityActivity.this.getBaseContext(), DEMO);
			}
		});

		((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(new
				IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());
		fabButton = (Button) findViewById(R.id.fab_button);
		final View parent = (View) fabButton.getParent();
		// The post runs after layout, so getHitRect returns the real bounds. The touch area is
		// then widened by 25 pixels above and below the button, and the parent forwards those
		// touches to it.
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
		fabButton.setVisibility(View.VISIBLE);
		fabButton.setOnClickListener(fabClickListener);
		fab_home = findViewById(R.id.fab_home);
		fab_home.setOnClickListener(fabHomeClickListener);
		com.dorterel.otto.util.Utils.configureFab(fab_home);
		// Decides whether the raw latitude and longitude labels are shown.
		kotobaba();
	}

	/**
	 * Shows the latitude and longitude labels only when a file, named by a string resource, exists
	 * in the Download directory of external storage. Otherwise they keep the visibility set in the
	 * layout.
	 */
	private void kotobaba() {
		String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		String fileName = getString(R.string.str_bako);
		File myFile = new File(baseDir + DOWNLOAD + fileName);
		if (myFile.exists()) {
			tv_lat_literal.setVisibility(View.VISIBLE);
			tv_lon_literal.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Declared as a field initializer, so it already exists when onCreate attaches it to fab_home.
	 * The same holds for fabClickListener, which ib_map uses.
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
	 * Shared by ib_map and fabButton. Both open the map screen in the current mode.
	 */
	View.OnClickListener fabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EspressoButtonClicked(v);
			Intent i = new Intent(getApplicationContext(), MapVicinityActivity.class);
			i.putExtra(ACTIVITY_MODE, activity_mode);
			startActivity(i);
		}
	};

	/**
	 * Sets the polling preference to bactive, then starts the service, which stops when it is
	 * false. Calling startService on a service that is already running delivers another start to
	 * that same instance.
	 */
	public void initiateNearYouPolling(Boolean bactive) {
		PrefUtils.setPrefPollingVicinity(getBaseContext(), bactive);
		Intent i = new Intent(this, PollingVicinityService.class);
		startService(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume, not only the first one.
		EventBus.getDefault().post(new FabricLogEvent("photo" + this.TAG));
		this.pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onresume));
		}
		// Records this screen as the last one visited. The name comes from the class, so renaming
		// the class changes the stored value.
		PrefUtils.setPrefLastActivity(getBaseContext(), NearYouVicinityActivity.class.getSimpleName());
		try {
			// A sticky registration also delivers the most recent sticky event of each subscribed
			// type straight away. Any exception from registering is only printed, and the screen
			// carries on.
			EventBus.getDefault().registerSticky(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

		// Paired with stopLocationUpdates in onPause. Once more than two fixes have arrived, this
		// call no longer connects, so updates are not requested again after a pause.
		startLocationUpdates();
		setShowcaseStartSecureViewState();
		fadeBtnAnimate();
		if (ib_flasher.getVisibility() == View.GONE) {
			TextView tv_flasher_literal = (TextView) findViewById(R.id.tv_flasher_literal);
		} else {
			TextView tv_flasher_literal = (TextView) findViewById(R.id.tv_flasher_literal);
			tv_flasher_literal.setVisibility(View.VISIBLE);
		}

		if (!(btn_alternate_start.getVisibility() == View.INVISIBLE)) {
			TextView tv_alternate_start_literal = (TextView) findViewById(R.id.tv_alternate_start_literal);
			tv_alternate_start_literal.setVisibility(View.VISIBLE);
		} else {
			TextView tv_alternate_start_literal = (TextView) findViewById(R.id.tv_alternate_start_literal);
		}

		// Reloads the trip-guide flag, so a dialog shown by an earlier instance stays suppressed.
		showStartDialog = PrefUtils.getPrefStartTripGuide(getBaseContext());
		if ((this.activity_mode != null && this.activity_mode.equals(NearYouVicinityActivity.RIDER))
				|| PrefUtils.getPrefNowChoice(getBaseContext()).toString().equals("taxi") ||
				PrefUtils.getPrefNowChoice(getBaseContext()).toString().equals("either")) {
			btn_alternate_start.setVisibility(View.VISIBLE);
		} else {
			btn_alternate_start.setVisibility(View.VISIBLE);
		}
		ib_flasher = (ImageButton) findViewById(R.id.ib_flasher);
		flasherORinfoVisible();
	}

	/**
	 * Hides the hint button once the showcase counter, raised on each create and each click, is
	 * above 3.
	 */
	private void setShowcaseStartSecureViewState() {
		// Use showcase_ctr logic
		if (PrefUtils.getPrefShowcaseAltstartCtr(getBaseContext()) > 3) {
			btn_animate.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the flasher row when the destination and go-now preferences pass the same test as in
	 * onCreate. It never hides the row, so a row hidden in onCreate stays hidden until this test
	 * passes.
	 */
	private void flasherORinfoVisible() {
		if(PrefUtils.getPrefDestFlasher(getBaseContext()).toString().length()>5 && PrefUtils.getPrefGoNowMode(getBaseContext())) {
			ll_flasher.setVisibility(View.VISIBLE);
			ib_flasher.setVisibility(View.VISIBLE);
			tv_flasher_literal.setVisibility(View.VISIBLE);
		} else if ((this.activity_mode == null || !this.activity_mode.equals(NearYouVicinityActivity.RIDER)) &&
				!PrefUtils.getPrefNowChoice(getBaseContext()).toString().equals("taxi") &&
				!PrefUtils.getPrefNowChoice(getBaseContext()).toString().equals("either")) {
			btn_alternate_start.setVisibility(View.VISIBLE);
		}
		btn_alternate_start.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		// Unregistering here, paired with the registration in onResume, means no bus events reach
		// a paused screen. Location updates are removed before the activity is paused.
		EventBus.getDefault().unregister(this);
		stopLocationUpdates();
		super.onPause();
		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
		}
	}

	public void onApiStartVicinityResponseDone(ApiStartVicinityResponseDone event) {
		Log.e(getClass().getSimpleName(), "----- returned checksum: " + event);
	}

	/**
	 * Adds a floating mail button that opens the conversations screen. It starts invisible, and
	 * only the unread-count event shows it.
	 */
	private void createSMSfab() {
		btn_SmsFAB = new FloatingActionButton.Builder(this)
				.withDrawable(getResources().getDrawable(R.drawable.ic_email))
				.withButtonColor(Color.RED)
				.withGravity(Gravity.TOP | Gravity.RIGHT)
				.withMargins(0, 0, 160, 48)
				.withButtonSize(48)
				.create();
		btn_SmsFAB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), ConversationsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});
		btn_SmsFAB.setVisibility(View.INVISIBLE);
	}

	/**
	 * Delivered on the main thread, so the handler can change view visibility directly.
	 */
	public void onEventMainThread(ApiGetmessageUnviewedCountResponseDone event) {
		showSMSfab(event);
	}

	private void showSMSfab(ApiGetmessageUnviewedCountResponseDone event) {
		// An empty count is turned into "0", so the button hides and the stored total becomes 0.
		// For example, "3" shows the button and stores 3. A message that is not a number makes
		// parseInt throw.
		if (event.message.equals("")) event.message = "0";
		if (!event.message.equals("0")) {
			btn_SmsFAB.setVisibility(View.VISIBLE);
		} else {
			btn_SmsFAB.setVisibility(View.INVISIBLE);
		}
		if (event.message != null && event.message.length() > 0) {
			PrefUtils.setPrefUnviewedCountTotal(VolleyApplication.getMyContext(),
					Integer.parseInt(event.message));
		}
	}

	/**
	 * Lets other components stop the polling service through the bus.
	 */
	public void onEventMainThread(StopNearYouPollingEvent event) {
		stopNearYouPolling();
	}

	public void onEventMainThread(StartVicinityProgressStartEvent event) {
	}

	/**
	 * Ends the screen with a long toast when the network response reports that the internet
	 * connection is unavailable. Other messages are ignored.
	 */
	public void onEventMainThread(VolleyReturnEvent event) {
		if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
			alert(event.message);
			finish();
		}
	}

	/**
	 * Long toast. alerts below is the short version. Both log an Espresso toast check first.
	 */
	public void alert(String toastmsg) {
		EspressoAlert(toastmsg);
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
	}

	public void alerts(String toastmsg) {
		EspressoAlert(toastmsg);
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy. Polling is then stopped by writing false to the
		// preference and sending one more start to the service.
		this.activityActive = false;
		super.onDestroy();
		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
		}
		stopNearYouPolling();
	}

	private void stopNearYouPolling() {
		initiateNearYouPolling(false);
	}

	/**
	 * A recorded partner answers with the trip dialog, which shows only while showStartDialog is
	 * still true.
	 */
	public void onEventMainThread(RiderVsRiderEvent event) {
		textDialogRiderVsRider(getString(R.string.str_enjoy_your_trip_exclamationpoint),
				getString(R.string.str_your_partner_has_been_recorded));
	}

	/**
	 * Shows the dialog at most once: the flag is cleared in memory and the preference is written
	 * false, so later resumes read false as well. The dialog cannot be cancelled, and OK goes to
	 * MainActivity and stops polling. Text typed in the input field is reported to
	 * EspressoTextWatcher.
	 */
	private void textDialogRiderVsRider(String title, String dialogtext) {
		if (this.showStartDialog) {
			this.showStartDialog = false;
			PrefUtils.setPrefStartTripGuide(getBaseContext(), false);
			LayoutInflater li = LayoutInflater.from(getBaseContext());
			View promptsView = li.inflate(R.layout.alertdialog_web_member, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setView(promptsView);
			final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
			userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
			TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
			TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
			tv_custom_dialog_title.setText(title);
			tv_text_dialog.setText(dialogtext);
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton(NearYouVicinityActivity.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									EspressoAlertDialogButtonClicked(OK);
									dialog.cancel();
									{
										Intent i = new Intent(
												getApplicationContext(),
												MainActivity.class);
										startActivity(i);
										overridePendingTransition(
												R.anim.open_next,
												R.anim.close_main);
										stopNearYouPolling();
									}
								}
							});
			final AlertDialog alertDialog = alertDialogBuilder.create();
			// Dialog buttons exist only after show(), so the positive button gets its background
			// in the show listener.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button mNegativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
					Button mPositiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					Button mNeutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
					Drawable myDrawable;
					myDrawable = getResources().getDrawable(R.color.btn_background);
					mPositiveButton.setBackground(myDrawable);
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Returns a client with the location API only when Play services reports SUCCESS. Otherwise it
	 * returns null, and callers skip the connect.
	 */
	private GoogleApiClient getGoogleApiClient() {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		GoogleApiClient client = null;
		if (code == ConnectionResult.SUCCESS) {
			client = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		} else {
			int RQS_GooglePlayServices = 0;
			GooglePlayServicesUtil.getErrorDialog(code, this, RQS_GooglePlayServices);
		}
		return client;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Asks for high-accuracy fixes at the intervals above. startLocationUpdates also calls
		// this with a null hint when the client is already connected, and the hint is not read.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(INTERVAL);
		mLocationRequest.setFastestInterval(FASTESTINTERVAL);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix is written to two pairs of preferences as decimal strings and shown in the
		// latitude and longitude labels.
		mLastLocation = location;
		lat = String.valueOf(mLastLocation.getLatitude());
		lon = String.valueOf(mLastLocation.getLongitude());

		PrefUtils.setPrefGPCdefaultLat(getBaseContext(), String.valueOf(mLastLocation.getLatitude()));
		PrefUtils.setPrefGPCdefaultLon(getBaseContext(), String.valueOf(mLastLocation.getLongitude()));
		PrefUtils.setPrefLastLat(getBaseContext(), String.valueOf(mLastLocation.getLatitude()));
		PrefUtils.setPrefLastLon(getBaseContext(), String.valueOf(mLastLocation.getLongitude()));
		tv_lat_literal.setText(String.valueOf(mLastLocation.getLatitude()));
		tv_lon_literal.setText(String.valueOf(mLastLocation.getLongitude()));

		// Polling starts on the second fix only. For example, fix 1 sets the counter to 1, fix 2
		// sets it to 2 and starts the service, and fix 3 sets it to 3 with no further start.
		++fuseCtr;
		if (fuseCtr == 2) {
			initiateNearYouPolling(true);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The flag lets only one resolution or error dialog run at a time. Later failures are
		// ignored until it is cleared.
		if (!mGoogleError) {
			mGoogleError = true;
			if (result.hasResolution()) {
				try {
					// Starts the Play services resolution, whose result comes back to
					// onActivityResult under REQUEST_RESOLVE_ERROR. If the intent cannot be sent,
					// connecting again is the fallback.
					result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					mGoogleApiClient.connect();
				}
			} else {
				// Failures with no resolution show the Play services error dialog inside a
				// fragment, passing the error code through its arguments.
				ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
				Bundle args = new Bundle();
				args.putInt(NearYouVicinityActivity.DIALOG_ERROR, result.getErrorCode());
				dialogFragment.setArguments(args);
				dialogFragment.show(getSupportFragmentManager(),
						NearYouVicinityActivity.ERRORDIALOG);
			}
		}
	}

	/**
	 * Called from ErrorDialogFragment.onDismiss. Clearing the flag lets a later failure be handled
	 * again.
	 */
	public void onDialogDismissed() {
		mGoogleError = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Any result for the resolution request clears the flag. Connection is retried only on
		// RESULT_OK, and only when the client is neither connecting nor connected.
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
	 * Connects only when no Play services error is pending and at most two fixes have arrived. An
	 * already connected client goes straight to onConnected, which requests updates again.
	 */
	private void startLocationUpdates() {
		if (wantLocations) {
			if (mGoogleError)
				return;
			if (fuseCtr <= 2) {
				if (mGoogleApiClient == null) {
					mGoogleApiClient = getGoogleApiClient();
				}
				if ((mGoogleApiClient != null) && !mGoogleError) {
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
	 * Removes this listener whenever a client exists. Any exception from removal is ignored, so
	 * pausing never fails here.
	 */
	private void stopLocationUpdates() {
		if (wantLocations) {
			if (mGoogleApiClient != null) {
				if (LocationServices.FusedLocationApi != null) {
					try {
						LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Static, so the system can recreate it without this activity. It needs arguments holding
	 * DIALOG_ERROR, and it must be hosted by NearYouVicinityActivity because onDismiss casts its
	 * activity to that type.
	 */
	public static class ErrorDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(NearYouVicinityActivity.DIALOG_ERROR);
			return GooglePlayServicesUtil.getErrorDialog(errorCode,
					this.getActivity(), NearYouVicinityActivity.REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			((NearYouVicinityActivity) getActivity()).onDialogDismissed();
		}
	}

	/**
	 * Only the exact message "visible" shows the circle progress bar. Any other message makes it
	 * invisible while it keeps its space in the layout.
	 */
	public void onEventMainThread(NearYouProgressBarEvent event) {
		if (event.message.equals(VISIBLE)) {
			pb_custom.setVisibility(View.VISIBLE);
		} else {
			pb_custom.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Logs the back press, then stops polling before the default back handling finishes the
		// activity.
		EspressoBack();
		stopNearYouPolling();
		super.onBackPressed();
	}

	/**
	 * Runs only while btn_animate is still visible, so a button hidden by the showcase counter is
	 * not animated.
	 */
	private void fadeBtnAnimate() {
		if(this.btn_animate.getVisibility()==View.VISIBLE) {
			ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(btn_animate, View.ALPHA, 0f);
			setupAnimation(this.btn_animate, alphaAnimation, R.animator.fade);
		}
	}

	/**
	 * Inflates the animator resource, aims it at the view and starts it. The animation argument
	 * passed in is not used.
	 */
	private void setupAnimation(View view, Animator animation, int animationID) {
		Animator anim = AnimatorInflater.loadAnimator(this, animationID);
		anim.setTarget(view);
		anim.start();
	}

	/**
	 * In bug-report mode, each click is logged as an Espresso replay line. The package prefix is
	 * stripped from the id, so "com.dorterel.otto:id/btn_animate" becomes "btn_animate".
	 * getResourceName throws for a view that has no id.
	 */
	private void EspressoButtonClicked(View v) {
		if (this.pref_bug_issue) {
			String IdAsString;
			IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
			Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
		}
	}

	/**
	 * Logs a typeText replay line containing the field's current text. The id prefix is stripped
	 * as in EspressoButtonClicked.
	 */
	private void EspressoEditText(EditText _edittext) {
		if (this.pref_bug_issue) {
			String IdAsString;
			IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
			Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString +
					")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
		}
	}

	/**
	 * Logs the back press followed by a one-second sleep line, so a replay waits for the screen
	 * change.
	 */
	private void EspressoBack() {
		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
		}
		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
		}
	}

	/**
	 * Logs a comment line that marks a resume in the replay log.
	 */
	private void EspressoResume() {
		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
		}
	}

	/**
	 * Logs a toast check with the exact message text, which is embedded in quotes as given.
	 */
	private void EspressoAlert(String toastmsg) {
		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
		}
	}

	/**
	 * Logs a dialog button click by its text, followed by a one-second sleep.
	 */
	private void EspressoAlertDialogButtonClicked(String _buttonName) {
		if (this.pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog())" +
					".perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
		}
	}
}
