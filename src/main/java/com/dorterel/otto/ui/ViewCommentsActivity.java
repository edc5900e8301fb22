/*
 * Shows the comments other carpoolers left, either about the signed-in user or about a partner,
 * with a spinner dialog while the request runs. onCreate reads the WHICH and USERSERIAL intent
 * extras, picks the header text, and builds the toolbar, navigation drawer and home button.
 * onResume then calls requestGetUserCommentsQueryResponse, which sends the stored session id or
 * the passed user serial to the comments API. The result arrives through the two onEventMainThread
 * handlers, which dismiss the dialog; a connection-unavailable failure also shows a toast and
 * closes the screen. While the bug-issue preference is on, the Espresso* helpers write each user
 * action to Crashlytics as a test-step line.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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
import com.dorterel.otto.modelinterfaces.ApiGetUserCommentsQueryResponse;
import com.dorterel.otto.models.GetRiderHistoryDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

public class ViewCommentsActivity extends
		MyActionBarActivity {
	/**
	 * TAG is used as the Flurry event name, the Crashlytics log tag and the stored last-activity
	 * value, and as the content description in logged button clicks.
	 */
	private static final String TAG = ViewCommentsActivity.class.getSimpleName();
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Read in onCreate and read again in every onResume, so a change made on another screen takes
	 * effect when this one comes back; every Espresso* helper and the lifecycle logging check it.
	 */
	private boolean pref_bug_issue;

	/**
	 * Intent extra keys. If WHICH has the value SESSIONID ("sessionid"), the screen shows the
	 * signed-in user's own comments; any other value, or no value, shows the partner named by the
	 * USERSERIAL extra.
	 */
	public static final String USERSERIAL = "userserial";
	public static final String WHICH = "which";
	/**
	 * Written as both the user serial and the session id by the drawer's log-off entry.
	 */
	public static final String DEMO = "demo";

	public static final String SESSIONID = "sessionid";

	private Toolbar toolbar;

	private View fab_home;
	/**
	 * This is null when the intent has no extras; SESSIONID.equals(null) is false, so that case
	 * takes the partner path with an empty serial.
	 */
	private String activity_which;

	Activity activity;
	private Bundle extras;
	private String results = "";
	String jaResult = null;
	JSONArray jaresult = null;
	Gson gson = null;
	String myUserSerial = "";
	/**
	 * This stays "" when the intent has no extras. It becomes null when extras exist but lack
	 * USERSERIAL. Either value is passed unchanged to the partner request.
	 */
	private String mUserserial = "";
	private Button fabButton;
	private GetRiderHistoryDatumModel getriderhistorydatummodel;

	/**
	 * Created and shown in onCreate so the spinner is up before the first request starts; each
	 * request shows it again and either bus event dismisses it.
	 */
	ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(TAG);
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		activity = activity;

		// The dialog is indeterminate because the request reports no progress count, only
		// completion or failure.
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.str_loading_comments));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();

		// Extras are read on every creation, since the intent is kept across a recreation.
		{

			// Example: started with WHICH = "sessionid", the header says the comments are about
			// you and the request sends (session id, ""). Started with another WHICH and a
			// USERSERIAL, the header names your partner and the request sends ("", that serial).
			extras = getIntent().getExtras();
			if (extras == null) {
				activity_which = null;

			} else {
				activity_which = extras.getString(WHICH);
				mUserserial = extras.getString(USERSERIAL);

			}
		}

		// This step is logged before setContentView, so a crash during inflation appears right
		// after this line in the Crashlytics log.
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					getString(R.string.str_oncreate_setcontentview));
		setContentView(R.layout.activity_viewcomments);

		// Setting the standard toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.str_view_comments);

		TextView tv_feedback_literal = (TextView) findViewById(R.id.tv_feedback_literal);
		if (SESSIONID.equals(activity_which)){
			tv_feedback_literal.setText(R.string.str_this_is_what_other_car_poolers_had_to_say_about_you_colon);
		}else {
			tv_feedback_literal.setText(R.string.str_this_is_what_other_carpoolers_had_to_say_about_your_partner_colon);
		}

		// Must run after setContentView and setSupportActionBar, because it looks up drawer views
		// and hands the toolbar to the toggle; the next line reads the mDrawerList it assigns.
		CreateDrawerList();

		// Replaces the settings entry's icon with an Iconify glyph, tinted with the secondary
		// colour and sized for the action bar.
		ImageView iv_drawer = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
		iv_drawer.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
				.colorRes(R.color.secondary).actionBarSize());

		fab_home = findViewById(R.id.fab_home);
		fab_home.setOnClickListener(fabHomeClickListener);
		Utils.configureFab(fab_home);


	} // onCreate

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle actionBarDrawerToggle;

	private LinearLayout mDrawerList;

	/**
	 * Each drawer entry's listener first logs the click through EspressoDrawerButtonClicked and
	 * then performs its action; the toggle ties the toolbar's navigation button to the
	 * DrawerLayout.
	 */
	private void CreateDrawerList() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				toolbar, R.string.drawer_open, R.string.drawer_close);
		// syncState matches the toolbar indicator to the drawer's current open or closed state.
		// Registering the toggle as the drawer listener keeps the indicator in step on later
		// slides.
		actionBarDrawerToggle.syncState();

		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

		mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
		LinearLayoutManager linlay = new LinearLayoutManager(this);
		linlay.setOrientation(LinearLayoutManager.VERTICAL);

		View ll = mDrawerList
				.findViewById(R.id.drawer_home);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// With CLEAR_TOP, if a MainActivity is already in the task, the activities above
				// it (this one included) are finished and it comes to the front instead of a
				// second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		ll = mDrawerList.findViewById(R.id.drawer_logon);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);

			}
		});

		ll = mDrawerList.findViewById(R.id.drawer_logoff);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				// Log-off only overwrites the stored user serial and session id with DEMO; it
				// neither leaves this screen nor reloads the comments.
				PrefUtils.setPrefUserSerial(getBaseContext(),
						ViewCommentsActivity.DEMO);
				PrefUtils.setPrefSessionID(getBaseContext(),
						ViewCommentsActivity.DEMO);

			}
		});

		ll = mDrawerList.findViewById(R.id.drawer_exit);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				// Exit finishes only this activity, so whatever lies below it in the back stack is
				// shown next.
				finish();
			}
		});


		ll = mDrawerList.findViewById(R.id.drawer_settings);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				Intent intent = new Intent(getApplicationContext(),
						SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		ll = mDrawerList.findViewById(R.id.drawer_mail);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				Intent intent = new Intent(getApplicationContext(),
						ContactDorteRelActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posts a FabricLogEvent carrying "photoViewCommentsActivity" to the default bus on every
		// resume.
		EventBus.getDefault().post(
				new FabricLogEvent("photo" + TAG));

		// EspressoResume checks the flag again itself, so this outer check only saves the call.
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		if (pref_bug_issue)
			EspressoResume();

		PrefUtils.setPrefLastActivity(getBaseContext(),
				ViewCommentsActivity.class.getSimpleName());

		// Requesting here rather than in onCreate fetches the comments again each time the screen
		// returns to the front, such as after the settings screen; each fetch shows the spinner
		// again.
		requestGetUserCommentsQueryResponse();
	}

	/**
	 * Exactly one argument is filled: (session id, "") in session mode, ("", mUserserial)
	 * otherwise. The outcome is not returned here; it comes back later as an
	 * ApiGetUserCommentsQueryResponseDone or a VolleyReturnEvent.
	 */
	private void requestGetUserCommentsQueryResponse() {
		progress.show();
		ApiGetUserCommentsQueryResponse apigetusercommentsQueryResponse = new ApiGetUserCommentsQueryResponse();
		if (SESSIONID.equals(activity_which))
			apigetusercommentsQueryResponse.apiGetUserCommentsResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
		else
			apigetusercommentsQueryResponse.apiGetUserCommentsResponse("", mUserserial);

	} // requestGetUserCommentsQueryResponse

	// get json respose
	public void onEventMainThread(ApiGetUserCommentsQueryResponseDone event) {

		// The event's contents are ignored: this handler only removes the spinner, and the null
		// and isShowing checks make a repeated delivery harmless.
		if (progress != null && progress.isShowing())
			progress.dismiss();

	} // ApiGetUserCommentsQueryResponse

	// volley could not connect;
	public void onEventMainThread(VolleyReturnEvent event) {

		// Dismissing a dialog whose window is no longer attached can throw; catching it lets the
		// message check below still run.
		try {
			if (progress != null && progress.isShowing())
				progress.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The screen closes, after a long toast, only when the message contains the
		// connection-unavailable text. Any other failure just removes the spinner and leaves the
		// screen open.
		if (event.message
				.contains(getString(R.string.str_internet_connection_unavailable))) {
			alert(event.message);
			finish();

		}
	}

	/**
	 * The toast text is logged as a toast-check test step before it is shown, so the log matches
	 * what the user saw.
	 */
	public void alert(String toastmsg) {

		EspressoAlert(toastmsg);
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG)
				.show();

	}// alert

	@Override
	protected void onPause() {
		super.onPause();

		// This uses the flag value read by the latest onResume.
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));

	}

	@Override
	public void onBackPressed() {

		// The step is logged before super.onBackPressed finishes the activity, and the back
		// transition is then applied to that exit.
		EspressoBack();

		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);

	}

	// /////////////////////////////////////////////////////////////////////////////
	// //////////////////////// BUTTONS /////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////

	View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
		// Behaves like the drawer's home entry, but logs the click with the content-description
		// matcher and enters with open_next1.
		@Override
		public void onClick(View v) {

			EspressoButtonClicked(v);
			Intent intent = new Intent(ViewCommentsActivity.this.getApplicationContext(),
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.open_next1, R.anim.close_main);

		}
	};

	View.OnClickListener fabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EspressoButtonClicked(v);
		}
	};

	// ///////////////////////////////////////////////////
	// ////////// ESPRESSO ///////////////////////////////
	// //////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////

	private void EspressoDrawerButtonClicked(View v) {
		// Logs two steps per drawer click: opening the drawer, then clicking the entry by its id
		// name, for example R.id.drawer_settings.
		if (pref_bug_issue)
			Crashlytics
					.log(Log.ERROR, TAG,
							"-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");

		if (pref_bug_issue) {
			// getResourceName throws Resources.NotFoundException for a view without an id.
			// Stripping the prefix turns "com.dorterel.otto:id/drawer_home" into "drawer_home",
			// matching R.id.drawer_home in the logged line.
			String IdAsString = v
					.getResources()
					.getResourceName(v.getId())
					.replace("com.dorterel.otto:id/", "");

			Crashlytics
					.log(Log.ERROR, TAG,
							"-                               :Espresso: onView(withId(R.id."
									+ IdAsString + ")).perform(click());");

		}

	}

	/**
	 * Unlike the drawer version, the logged matcher also requires the content description to equal
	 * TAG; for the home button that gives withContentDescription("ViewCommentsActivity") together
	 * with withId(R.id.fab_home).
	 */
	private void EspressoButtonClicked(View v) {
		if (pref_bug_issue) {

			String IdAsString = v
					.getResources()
					.getResourceName(v.getId())
					.replace("com.dorterel.otto:id/", "");

			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: onView(allOf(withContentDescription(\""
							+ TAG + "\")" + ",withId(R.id." + IdAsString
							+ "))).perform(click());");
		}

	}

	/**
	 * Logs a typeText step that carries the field's text as it is at call time.
	 */
	private void EspressoEditText(EditText _edittext) {
		if (pref_bug_issue) {
			String IdAsString = _edittext
					.getResources()
					.getResourceName(_edittext.getId())
					.replace("com.dorterel.otto:id/", "");

			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: onView(withId(R.id."
							+ IdAsString + ")).perform(typeText(\""
							+ _edittext.getText().toString() + "\"));");
		}

	}

	/**
	 * Pairs the pressBack step with a one-second sleep step in the log.
	 */
	private void EspressoBack() {

		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: pressBack();");

		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");

	}

	/**
	 * Writes a comment line naming this screen, marking in the log where a resume happened.
	 */
	private void EspressoResume() {
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: // onResume "
							+ TAG);

	}

	/**
	 * Logs a toast-check step for the given message text.
	 */
	private void EspressoAlert(String toastmsg) {
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: isToastMessageDisplayed(\""
							+ toastmsg + "\");");
	}// espresso

}
