/*
 * Shows the terms-of-service step of a signup flow and lets the user move on only after ticking
 * the agreement checkbox. On each resume a spinner is shown, the activity registers on the default
 * EventBus and a terms query is issued with the stored session id. The matching done event hides
 * the spinner and puts the returned text in the body view. The submit button and the floating
 * button both run the same check; a confirmed user gets the stored registration counter raised to
 * 3 and opens Signup03privacyActivity. When the bug-issue preference is set, lifecycle steps and
 * clicks are written to Crashlytics as Espresso test statements.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.modelinterfaces.ApiTermsOfServiceQueryResponse;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiTermsOfServiceQueryResponseDone;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class Signup02termsActivity extends MyActionBarActivity {

	private static final String TAG = Signup02termsActivity.class
			.getSimpleName();
	private static final int CONTENT_VIEW_ID = 10101010;
	public static final String DEMO = "demo";
	private static final String SEND_MAIL_TO = "SEND_MAIL_TO";
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	private static final String URL_WEBVIEW = "URL_WEBVIEW";
	public static final String Y = "Y";

	Button btn_proceed;
	private CheckBox btn_confirm;
	private View fabButton;
	private View fab_home;
	private String web_url = "";
	private RelativeLayout layout;
	private Toolbar toolbar;
	Activity activity;
	/**
	 * Read in onCreate and again in onResume; every Espresso logging helper and the lifecycle logs
	 * check it before writing to Crashlytics.
	 */
	private boolean pref_bug_issue;
	private int scrollPos = 0;
	private int verticalScrollMax;
	private Timer clickTimer = null;
	private Timer faceTimer = null;
	private Timer scrollTimer = null;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private LinearLayout mDrawerList;
	private TimerTask clickSchedule;

	private TimerTask faceAnimationSchedule;

	private TimerTask scrollerSchedule;

	public static final String OK = "OK ";

	private TextView tv_highline_body;

	/**
	 * Mirrors the checkbox state through its change listener, and is the only value
	 * ValidateScreenData tests.
	 */
	private boolean confirmed = false;

	/**
	 * Shown on every resume and dismissed by the done event or in onDestroy.
	 */
	ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// log the activity that is starting
		FlurryAgent.logEvent(TAG);

		// Read before the first Crashlytics log below, which depends on it.
		pref_bug_issue = PrefUtils.getPrefBugIssue(this.getBaseContext());
		this.activity = activity;

		// ------------------------------------------------------------------------------------------------

		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					getString(R.string.str_oncreate_setcontentview));
		setContentView(R.layout.activity_signup02_terms);
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.str_loading));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Sign Up");

		
		// ---------------------- Highline text --------------------------

		tv_highline_body = (TextView) findViewById(R.id.tv_highline_body);
		// ----------------------------------------- Button
		// ------------------------------------------------------
		btn_proceed = (Button) findViewById(R.id.btn_submit);

		// Clicks are logged first and then validated, so the recorded statement comes before any
		// toast the validation shows.
		btn_proceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoButtonClicked(v);
				ValidateScreenData();
			}
		});


		btn_confirm = (CheckBox) findViewById(R.id.btn_confirm);

		btn_confirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				confirmed = isChecked;
			}
		});

		// ------------------------------------------------------------------------------------------------
		this.CreateDrawerList();

		final ImageView iv_fab_picture = (ImageView) mDrawerList
				.findViewById(R.id.drawer_settings_icon);
		// Swaps the settings entry's drawer icon for an Iconify glyph tinted with the secondary
		// color at action bar size.
		iv_fab_picture.setImageDrawable(new IconDrawable(this,
				Iconify.IconValue.fa_github).colorRes(R.color.secondary)
				.actionBarSize());

		fabButton = findViewById(R.id.fab_button);
		// Makes the button extra clickable...
		final View parent = (View) fabButton.getParent();
		// Posted to the parent so it runs after layout; before layout getHitRect reports an empty
		// rectangle. The hit area grows 25 pixels above and 25 below the button, and the parent
		// forwards touches in that area to it.
		parent.post(new Runnable() {
			public void run() {
				final Rect rect = new Rect();
				fabButton.getHitRect(rect);
				rect.top -= 25;
				rect.bottom += 25;
				parent.setTouchDelegate(new TouchDelegate(rect, fabButton));
			}
		});
		// The listener fields are initialized with the instance, before onCreate runs, so they are
		// not null here.
		fabButton.setOnClickListener(fabClickListener);

		Utils.configureFab(fabButton);

		layout = (RelativeLayout) findViewById(R.id.relativecontainer);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		ScrollView otherScrollView = (ScrollView) findViewById(R.id.scrollview);

		// This second lookup replaces the first value of layout, so getScrollMaxAmount measures
		// second_relative.
		layout = (RelativeLayout) findViewById(R.id.second_relative);

		// setup fab home button
		fab_home = findViewById(R.id.fab_home);
		fab_home.setOnClickListener(fabHomeClickListener);
		Utils.configureFab(fab_home);
	}

	@SuppressWarnings("deprecation")
	private void CreateDrawerList() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		// ***************************
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				toolbar, R.string.drawer_open, R.string.drawer_close);
		// syncState matches the toolbar icon to the drawer's current open or closed state, and the
		// toolbar listener keeps it matched as the drawer moves.
		actionBarDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
		// **************************************************************************************
		mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
		new LinearLayoutManager(this).setOrientation(LinearLayoutManager.VERTICAL);

		// the home card is hidden in the drawer
		mDrawerList.findViewById(R.id.card_drawer_home).setVisibility(
				View.GONE);

		mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						Intent i = new Intent(getApplicationContext(),
								MainActivity.class);
						// CLEAR_TOP makes an existing MainActivity in the task come forward with
						// the activities above it closed, instead of stacking a new copy.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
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
					}
				});

		mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
						// Logging off only resets the stored user serial and session id to "demo";
						// this screen stays open.
						PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
						PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
					}
				});

		mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EspressoDrawerButtonClicked(v);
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
					}
				});

	}

	// moves the registration step to 3 unless registration is already complete
	// or further along

	private void setRegistration() {
		// 3 is the fallback when the stored counter cannot be parsed. Integer.parseInt throws
		// NumberFormatException on null as well as on non-numeric text, so both cases use it.
		Integer currentRegistration = 3;
		try {
			currentRegistration = Integer.parseInt(PrefUtils
					.getPrefRegistrationCtr(getBaseContext()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// The counter is set only while the complete flag is not exactly "Yes" and the step is at
		// most 3. For example "2" becomes "3", "5" is left alone, and "abc" falls back to 3 and is
		// written as "3".
		if (!PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals("Yes")
				&& (currentRegistration <= 3))
			PrefUtils.setPrefRegistrationCtr(getBaseContext(), "3");
	}

	/**
	 * Shared by the submit button and the floating button. Without the checkbox ticked, the user
	 * stays here and sees a toast.
	 */
	private void ValidateScreenData() {

		if (this.confirmed) {
			Intent i = new Intent(getApplicationContext(),
					Signup03privacyActivity.class);
			// The counter is stored before the next screen starts, so it is already updated when
			// that screen opens.
			setRegistration();
			startActivity(i);
		} else {
			this.AgreeIssue();
		}
	}

	private void AgreeIssue() {
		alert(getString(R.string.str_you_must_agree_to_the_terms));
	}

	// *************************************************************************************************
	private void textDialog(String title, String dialogtext) {
		// inflate the dialog view
		View promptsView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.alertdialog_text_dialog, null);

		// set the view to the alert dialog builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The custom view supplies the title, the body text and an input field; the builder adds
		// only the OK button.
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

		TextView tv_custom_dialog_title = (TextView) promptsView
				.findViewById(R.id.tv_custom_dialog_title);
		TextView tv_text_dialog = (TextView) promptsView
				.findViewById(R.id.tv_text_dialog);

		tv_custom_dialog_title.setText(title);
		tv_text_dialog.setText(dialogtext);

		// set dialog message
		alertDialogBuilder.setCancelable(true).setPositiveButton(OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The OK constant, trailing space included, is both the button label and
						// the text logged for the Espresso statement.
						EspressoAlertDialogButtonClicked(OK);
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			// Buttons exist only once the dialog is shown, so the background is set here instead
			// of after create().
			@Override
			public void onShow(DialogInterface dialog) {

				Button button2 = ((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_NEGATIVE);
				Button button1 = ((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_POSITIVE);
				Button button3 = ((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_NEUTRAL);

				Drawable d = getResources()
						.getDrawable(R.color.btn_background);
				
				button1.setBackground(d);
			}
		});
		alertDialog.show();
	}

	// ****************************************************************************************************
	public void alert(String toastmsg) {
		// The Espresso assertion is logged with the exact text the toast will show.
		EspressoAlert(toastmsg);

		Toast toast = Toast.makeText(getApplicationContext(), toastmsg,
				Toast.LENGTH_LONG);
		toast.show();

	}

	public void getScrollMaxAmount() {
		// Works only after the layout has been measured; before that the height is 0 and the
		// result is -300. For a height of 500 the value is (500 - 100) * 3 = 1200.
		int actualHeight = (layout.getMeasuredHeight());
		actualHeight -= 100;
		verticalScrollMax = actualHeight * 3;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Posts a log event tagged "photo" followed by this class's simple name.
		EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

		// Read again so a preference changed in another screen, such as settings, applies here on
		// return.
		this.pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		if (pref_bug_issue)
			EspressoResume();
		PrefUtils.setPrefLastActivity(this.getBaseContext(),
				Signup02termsActivity.class.getSimpleName());
		// A returning user (welcome-back flag "Y") has the box ticked for them; setChecked also
		// runs the change listener, which sets confirmed again.
		if (PrefUtils.getPrefWelcomeBack(getBaseContext()).equals(Y) && !this.confirmed) {
			this.confirmed = true;
			this.btn_confirm.setChecked(true);
		}
		
		progress.show();
		
		// register to receive the terms of service
		try {
			// Registers before the query is sent, so a done event posted when the query finishes
			// finds this subscriber. Any exception from registering is printed and ignored, so the
			// query still runs.
			EventBus.getDefault().registerSticky(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ApiTermsOfServiceQueryResponse aTermsOfService = 
				new ApiTermsOfServiceQueryResponse();
				// Starts the terms query with the stored session id; the answer comes back through
				// onEventMainThread, not through a return value.
				aTermsOfService.apiTermsOfServiceQueryResponse
				(PrefUtils.getprefSessionID(getBaseContext()));
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so this activity is not registered while
		// paused, and the next resume can register it again.
		EventBus.getDefault().unregister(this);

		super.onPause();
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					getString(R.string.str_onpause));
	}

	/**
	 * EventBus calls methods with this name on the main thread, which allows the view updates
	 * below.
	 */
	public void onEventMainThread(
			ApiTermsOfServiceQueryResponseDone event) {
		progress.dismiss();
		tv_highline_body.setText(event.message);
	}

	@Override
	public void onDestroy() {
		// Dismissed before teardown so a spinner still showing is not left attached to a destroyed
		// window.
		progress.dismiss();
		super.onDestroy();
		
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
	}

	@Override
	public void onBackPressed() {
		EspressoBack();
		super.onBackPressed();

	}
	
	/**
	 * Goes home with CLEAR_TOP and a custom open and close animation, in the same way as the
	 * drawer's home entry.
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
	 * The floating button works like the submit button: it logs the click and runs the same
	 * validation.
	 */
	View.OnClickListener fabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EspressoButtonClicked(v);
			ValidateScreenData();
		}
	};
	
	private void EspressoDrawerButtonClicked(View v) {

		if (pref_bug_issue)
			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");

		// The resource name has the form "com.dorterel.otto:id/name"; stripping the prefix leaves
		// a name usable as R.id.name in the generated statement. For example
		// "com.dorterel.otto:id/drawer_logon" gives withId(R.id.drawer_logon).
		if (pref_bug_issue) {

			String IdAsString = v.getResources().getResourceName(v.getId())
					.replace("com.dorterel.otto:id/", "");

			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso: onView(withId(R.id."
									+ IdAsString
									+ ")).perform(scrollTo(), click());");
		}
	}

	private void EspressoButtonClicked(View v) {

		if (pref_bug_issue) {

			String IdAsString = v.getResources().getResourceName(v.getId())
					.replace("com.dorterel.otto:id/", "");

			// Matches on both content description and id, with the content description set to this
			// class's simple name, to locate the view in the recorded test.
			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso: onView(allOf(withContentDescription(\""
									+ TAG
									+ "\"),withId(R.id."
									+ IdAsString
									+ "))).perform(scrollTo(), click());");
		}
	}

	private void EspressoEditText(EditText _edittext) {

		if (pref_bug_issue) {

			// The field's current text is written into a typeText statement, so the recorded step
			// replays the same input.
			String IdAsString = _edittext.getResources().getResourceName(_edittext.getId())
					.replace("com.dorterel.otto:id/", "");

			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso: onView(withId(R.id."
									+ IdAsString
									+ ")).perform(typeText(\""
									+ _edittext.getText().toString() +
									"\"));");
		}
	}
	
	private void EspressoBack()
	{
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: pressBack();");
		// A one-second pause statement follows the back step, so the replayed test waits for the
		// previous screen.
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
	}

	private void EspressoResume() {
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,
					"-                               :Espresso: // onResume "
							+ TAG);
	}

	private void EspressoAlert(String toastmsg) {
		if (pref_bug_issue)
			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso: isToastMessageDisplayed(\""
									+ toastmsg + "\");");
	}
	
	/**
	 * Produces a click on the dialog button matched by its text inside a dialog root, followed by
	 * a one-second pause.
	 */
	private void EspressoAlertDialogButtonClicked(String _buttonName) {
		if (pref_bug_issue) {

			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso:  onView(withText(\""
									+ _buttonName
									+ "\")).inRoot(isDialog()).perform(click());"
									+ " SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
		}
	}
}
