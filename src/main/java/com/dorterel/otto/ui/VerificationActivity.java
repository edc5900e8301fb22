/*
 * Runs the sign-up verification screen: it shows the phone number and email held in preferences,
 * lets the user submit or resend a phone code, re-check the email, or open EditInfoActivity to
 * change either value. Requests go out through the Api* helper objects, and their results come
 * back as EventBus events to the onEventMainThread handlers, which are only subscribed between
 * onResume and onPause. The handlers match the reply text against the PHONECONF_1, CONF_1,
 * EMAILCONF_1 and DONE_ strings to latch the confirmation flags and first hide, then collapse, the
 * phone section. When both confirmations are seen they leave for SignupFacebookActivity. When
 * pref_bug_issue is set, each user action is also written to Crashlytics as an Espresso-style
 * statement.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.modelinterfaces.ApiEmailPhoneVerificationWriteResponse;
import com.dorterel.otto.modelinterfaces.ApiHomeVerificationResponse;
import com.dorterel.otto.modelinterfaces.ApiUserQueryResponse_GetUserInfo;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiEmailPhoneVerificationWriteResponseDone;
import com.dorterel.otto.util.eventbus.ApiHomeVerificationResponseDone;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
import com.dorterel.otto.util.eventbus.AwaitingVerCodeEvent;
import com.dorterel.otto.util.eventbus.EditInfoEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

/**
 * Shared state lives in fields here because the click listeners, the EventBus handlers and the
 * delayed runnable all read and write the same flags and views.
 */
public class VerificationActivity extends MyActionBarActivity {
	Activity activity;
	private static final String TAG = VerificationActivity.class.getSimpleName();
	private static final String URL_WEBVIEW ="URL_WEBVIEW";
	private String web_url ="";
	private EditText et_verification_code;
	/**
	 * Stays true while the phone-code inputs should stay on screen. A write response containing
	 * PHONECONF_1 sets it to false, which makes ShowHidePhoneHalfScreen hide them. While it is
	 * true, every progress dialog from requestAPIEmailPhoneVerificationWriteResponse ends with the
	 * verifying-code message.
	 */
	private Boolean showphoneverificationedits = true;
	private Boolean isEmail = false;
	private Boolean smsSent = false;
	/**
	 * Gates every Crashlytics call in this class. It is read in onCreate and read again in
	 * onResume, so a change made while the activity was paused takes effect on return.
	 */
	private boolean pref_bug_issue;
	private static final String PREF_BUG_ISSUE ="PREF_BUG_ISSUE";
	private Boolean firstCall = false;
	/**
	 * Passed as the second argument by the submit, resend and refresh buttons. Nothing in this
	 * class assigns it after its initializer.
	 */
	private String phoneEmail = "";
	
	/**
	 * Set only by AwaitingVerCodeEvent. Once it is true, a DONE_00 user-info reply no longer
	 * triggers a new phone request, and every reply except DONE_11 shows the awaiting-code toast.
	 */
	private boolean phoneVerSent = false;
	/**
	 * RESEND and MAIL are sent in the code argument by the resend and refresh buttons. The DONE_
	 * values are compared both with user-info replies and with the second request argument.
	 */
	public static final String RESEND = "resend";
	public static final String DONE_11 = "done11";
	public static final String DONE_10 = "done10";
	public static final String DONE_00 = "done00";
	public static final String MAIL = "mail";
	
	
	/**
	 * These three flags are latched true by the write-response handler when its reply contains the
	 * matching fragment, and nothing here resets them. mApiPhoneConf1 makes onResume request the
	 * home verification check.
	 */
	private boolean mApiPhoneConf1;
	private boolean mApiConf1;
	private boolean mApiEmailConf1;
	 
	
	
	
	/**
	 * Matched with contains against the raw reply text, so the spacing must match exactly: a reply
	 * written as "phoneconf":"1" without the space would not match. The leading quote in CONF_1
	 * keeps it from matching inside "phoneconf" or "emailconf", where the character before conf is
	 * a letter.
	 */
	public static final String PHONECONF_1 = "\"phoneconf\": \"1\"";
	public static final String EMAILCONF_1 = "\"emailconf\": \"1\"";
	 public static final String CONF_1 = "\"conf\": \"1\"";
	
	
	private Toolbar toolbar;
	//fab

	private View fabButton;
	private View fab_home;
	
	
	/**
	 * If the home verification reply contains this text, the fab button is made visible; otherwise
	 * it stays invisible.
	 */
	public static final String VER_MISSING_BASIC = "ver_missing_basic";
	
	private static final int CONTENT_VIEW_ID = 10101010;

	
	
	

	
	//drawer
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	
	
	

	/**
	 * Records whether onCreate received a saved bundle. It is written and read back under
	 * INSTANCE_STATE across recreation.
	 */
	private boolean savedInstanceStateValued = false;


	Button btn_submit,btn_resend,btn_refresh,btn_edit_email,btn_edit_phone;
	TextView tv_header,tv_phonecall_literal,tv_access_literal;
	private ProgressDialog progress;
	/**
	 * Extra key that tells EditInfoActivity which value to edit, using EMAIL or PHONE as the
	 * value.
	 */
	public static final String ACTIVITY_MODE = "activity_mode";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String YES = "Yes";
	
	/**
	 * Written as both the user serial and the session id when the drawer logoff entry is tapped.
	 */
	public static final String DEMO = "demo";
	
	/**
	 * Stored as the verification request kind before each request: VERIFYSMS for submit and
	 * resend, VERIFYMAIL for refresh.
	 */
	public static final String VERIFYSMS = "verifysms";
	public static final String VERIFYMAIL = "verifymail";
	public static final String INSTANCE_STATE = "instanceState";
	private TextView tv_phonenumber;
	private TextView tv_email;
	/**
	 * Builds the screen, fills the phone and email from preferences, wires the four action
	 * buttons, the two edit buttons and the drawer, and hides the fab until a server reply asks
	 * for it. No request is sent from here; the first request comes from a button or from
	 * onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(TAG);
		
		// Read first so the Crashlytics call just before setContentView already follows the
		// current preference.
		this.pref_bug_issue = PrefUtils.getPrefBugIssue(this.getBaseContext());
		
		// Logs a method name taken from the current thread's stack trace; the same three-line
		// pattern opens most methods below.
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());
 
		this.activity = activity;
		
		showphoneverificationedits = true;
		this.firstCall = true;
		if (pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
		// Must run before any findViewById call, since every view lookup below depends on this
		// layout.
		setContentView(R.layout.activity_verification);
		
		RelativeLayout rootlayout = (RelativeLayout)this.findViewById(R.id.rootlayout);
		rootlayout.requestFocus();
		
		if (savedInstanceState == null) {
			this.savedInstanceStateValued = false;
		} else {
			this.savedInstanceStateValued = true;
		}
		this.tv_phonenumber = (TextView)this.findViewById(R.id.tv_phonenumber);
		this.tv_email = (TextView)this.findViewById(R.id.tv_email);
		this.et_verification_code = (EditText)this.findViewById(R.id.et_verification_code);
		
		this.et_verification_code.addTextChangedListener(new EspressoTextWatcher(this.et_verification_code));
		// These are only the initial texts. An EditInfoEvent later replaces them, and
		// ShowHidePhoneHalfScreen saves the shown phone text as the confirmed phone.
		this.tv_phonenumber.setText(PrefUtils.getPrefPhoneHold(getBaseContext()));
		this.tv_email.setText(PrefUtils.getprefSendFrom(getBaseContext()));
		
		this.tv_header = (TextView) findViewById(R.id.tv_header);
		this.tv_phonecall_literal = (TextView) findViewById(R.id.tv_phonecall_literal);
		tv_access_literal = (TextView) findViewById(R.id.tv_access_literal);
		 btn_submit = (Button) findViewById(R.id.btn_submit);
		 btn_resend = (Button) findViewById(R.id.btn_resend);
		 btn_edit_email = (Button) findViewById(R.id.btn_edit_email);
		 btn_edit_phone = (Button) findViewById(R.id.btn_edit_phone);
		// The screen starts with every phone verification view visible. ShowHidePhoneHalfScreen
		// later makes them invisible, and MoveScreenUp sets them to GONE.
		tv_header.setVisibility(View.VISIBLE);
	 
	 
		
		tv_phonenumber.setVisibility(View.VISIBLE);
		tv_phonecall_literal.setVisibility(View.VISIBLE);
		et_verification_code.setVisibility(View.VISIBLE);
		tv_access_literal.setVisibility(View.VISIBLE);
		btn_submit.setVisibility(View.VISIBLE);
		btn_resend.setVisibility(View.VISIBLE);
		 
		// The toolbar must be set before CreateDrawerList, because the drawer toggle is built from
		// this field.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Sign up Verification (3/4)"); 

		// Stores VERIFYSMS, then sends the typed text as the code. A five-character entry such as
		// "12345" selects the sending-phone-verification message, which is then replaced by the
		// verifying-code message while showphoneverificationedits is true.
		btn_submit.setOnClickListener(new Button.OnClickListener() {  
		    public void onClick(View v) {  
				//Espresso ---------
				EspressoButtonClicked(v);
				final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				final StackTraceElement e = stackTrace[2]; 
				Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName()); 
				
				Log.d((this.getClass().getSimpleName()), "-- -- btn_submit 195 requestAPIEmailPhoneVerificationWriteResponse(String.valueOf(et_verification_code.getText()), phoneEmail);"); 

				PrefUtils.setPrefVerificationRequest(getBaseContext(), VERIFYSMS);
				requestAPIEmailPhoneVerificationWriteResponse(String.valueOf(et_verification_code.getText()), phoneEmail);
				smsSent = true;
		    }  
		});  

		// setRegistration runs before EditInfoActivity starts, so the registration counter is
		// raised to 6 when sign-up is not complete.
		btn_edit_email.setOnClickListener(new Button.OnClickListener() {  
		    public void onClick(View v) {  
				//Espresso ---------
				EspressoButtonClicked(v);
				final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				final StackTraceElement e = stackTrace[2]; 
				Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName()); 
				Intent i = new Intent(getApplicationContext(), EditInfoActivity.class);
				i.putExtra(ACTIVITY_MODE,EMAIL);
				setRegistration();
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
		    }  
		}); 
		
		btn_edit_phone.setOnClickListener(new Button.OnClickListener() {  
		    public void onClick(View v) { 
				//Espresso ---------
				EspressoButtonClicked(v);
				final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				final StackTraceElement e = stackTrace[2]; 
				Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName()); 
				Intent i = new Intent(getApplicationContext(), EditInfoActivity.class);
				i.putExtra(ACTIVITY_MODE,PHONE);
				setRegistration();
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
		    }  
		}); 
		
		// Clears the field, then sends RESEND in place of a code. It is six characters long, so it
		// never falls into the five-character branch of the request method.
		btn_resend.setOnClickListener(new Button.OnClickListener() {  
		    public void onClick(View v) { 
				//Espresso ---------
				EspressoButtonClicked(v);
				final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				final StackTraceElement e = stackTrace[2]; 
				Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName()); 
				et_verification_code.setText("");
				PrefUtils.setPrefVerificationRequest(getBaseContext(), VERIFYSMS);
				Log.d((this.getClass().getSimpleName()), "-- -- btn_resend 249  requestAPIEmailPhoneVerificationWriteResponse(RESEND, phoneEmail);"); 

				requestAPIEmailPhoneVerificationWriteResponse(RESEND,phoneEmail);
				smsSent = true; 
		    }  
		});
		
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		// Sends MAIL as the code with VERIFYMAIL stored. MAIL matches none of the message
		// branches, so its dialog appears only through the showphoneverificationedits step.
		btn_refresh.setOnClickListener(new Button.OnClickListener() {  
		    public void onClick(View v) { 
				//Espresso ---------
				EspressoButtonClicked(v);
				final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				final StackTraceElement e = stackTrace[2]; 
				Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName()); 

				 
				isEmail = true;
				PrefUtils.setPrefVerificationRequest(getBaseContext(), VERIFYMAIL);
				Log.d((this.getClass().getSimpleName()), "-- -- btn_refresh 269 requestAPIEmailPhoneVerificationWriteResponse(MAIL, phoneEmail);"); 

				requestAPIEmailPhoneVerificationWriteResponse(MAIL,phoneEmail);
		    }  
		});	
		  
		// Must run before the next statement, because it assigns mDrawerList, which is used to set
		// the settings icon.
		CreateDrawerList();
		((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon))
				.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary)
				.actionBarSize());

		fabButton = findViewById(R.id.fab_button);
		// The post defers the work until the parent has been laid out, so getHitRect returns real
		// bounds instead of an empty rectangle.
		final View parent = (View) fabButton.getParent();
		// enlarge the fab's touch area vertically
		parent.post(new Runnable() {
			@Override
			public void run() {
				final Rect r = new Rect();
				fabButton.getHitRect(r);
				// The values are pixels in parent coordinates. For example, a hit rect from top
				// 100 to bottom 156 becomes 75 to 181, and the parent then routes touches in that
				// band to the fab.
				r.top -= 25;
				r.bottom += 25;
				parent.setTouchDelegate(new TouchDelegate(r, fabButton));
			}
		});

		// Hidden at start; only the ApiHomeVerificationResponseDone handler makes it visible
		// again, when the reply contains VER_MISSING_BASIC.
		fabButton.setVisibility(View.INVISIBLE);
		fabButton.setOnClickListener(fabClickListener);
		Utils.configureFab(fabButton);
 
		
		
		//Buttons
		fab_home = findViewById(R.id.fab_home);
		fab_home.setOnClickListener(fabHomeClickListener);
		Utils.configureFab(fab_home);

		
		
		}	
		

	/**
	 * Builds the drawer toggle on the toolbar and wires each drawer entry to its navigation or
	 * session action.
	 */
	private void CreateDrawerList() {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer); 
		// syncState sets the toolbar indicator to match the drawer's current open or closed state.
		// Passing the toggle as the listener keeps that indicator in step as the drawer moves.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		actionBarDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
		
		mDrawerList = (LinearLayout)findViewById(R.id.drawerList);
		LinearLayoutManager mDrawerLayoutManager = new LinearLayoutManager(this);
		mDrawerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// The home card is hidden, but drawer_home still gets its listener below.
		mDrawerList.findViewById(R.id.card_drawer_home).setVisibility(View.GONE);		
		mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Espresso ---------
				EspressoDrawerButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are finished instead of a second copy being stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});
		mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Espresso ---------
				EspressoDrawerButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});
		mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Espresso ---------
				EspressoDrawerButtonClicked(v);
				// Replaces the stored serial and session with DEMO; it does not navigate or
				// finish.
				PrefUtils.setPrefUserSerial(getBaseContext(),DEMO);
				PrefUtils.setPrefSessionID(getBaseContext(),DEMO);			}
		});
		mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Espresso ---------
				EspressoDrawerButtonClicked(v);

				// Finishes only this activity; the rest of the task stays.
				finish();
			}
		});
		mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Espresso ---------
				EspressoDrawerButtonClicked(v);

				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});
		mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Espresso ---------
				EspressoDrawerButtonClicked(v);
				Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

	}
	
	/**
	 * Saves the flag under INSTANCE_STATE after the framework has saved the view state.
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

		super.onSaveInstanceState(outState);
		outState.putBoolean(INSTANCE_STATE, this.savedInstanceStateValued);
		
		
	}
	@Override
	protected void onRestoreInstanceState( Bundle savedState ) {
		super.onRestoreInstanceState(savedState);
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

		// getBoolean returns false if the key is absent.
		this.savedInstanceStateValued = savedState.getBoolean(INSTANCE_STATE);
		
		
 	 
			}  	
	/**
	 * Subscribes this activity to EventBus, records it as the last activity, and, once the phone
	 * has been confirmed by an earlier reply, starts the home verification and user-info chain.
	 */
	@Override 
	protected void onResume() {
		 super.onResume();
		 // Posts a FabricLogEvent to the bus whose name is "photo" followed by TAG.
		 EventBus.getDefault().post(new FabricLogEvent("photo" + TAG) );   
		 this.pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		 
		 if(this.pref_bug_issue)
			 EspressoResume();
		 
		 	
		 
		 	final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			final StackTraceElement e = stackTrace[2];
			Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());
			PrefUtils.setPrefLastActivity(getBaseContext(), VerificationActivity.class.getSimpleName());

			 //----- EventBus	
			try {
				EventBus.getDefault().register(this);				
			} catch (Exception e1) {
				e1.printStackTrace();
			} 
 
			Log.d((this.getClass().getSimpleName()), "-- -- mApiPhoneConf1 " + mApiPhoneConf1); 
			Log.d((this.getClass().getSimpleName()), "-- -- mApiConf1 " + mApiConf1); 
			Log.d((this.getClass().getSimpleName()), "-- -- mApiEmailConf1 " + mApiEmailConf1); 

			// False on the first resume, because only the write-response handler sets it. After
			// the phone has been confirmed, each return to this screen re-runs the home check.
			if(mApiPhoneConf1)				
				requestApiHomeVerificationResponse();

	}

 
 
	private void requestApiHomeVerificationResponse() { 
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());
 
		// Sends the stored session id. The ApiHomeVerificationResponseDone handler below sets the
		// fab and goes on to the user-info request.
		ApiHomeVerificationResponse aHomeVerification = new ApiHomeVerificationResponse();
		aHomeVerification.apiHomeVerificationResponse(PrefUtils.getprefSessionID(getBaseContext())); 		
		 
	}
	
	/**
	 * Hides the fab first and shows it only when the reply contains VER_MISSING_BASIC, so a reply
	 * without it clears any earlier visible state. It always goes on to read the user.
	 */
	public void onEventMainThread(ApiHomeVerificationResponseDone event) {
		 //----- EventBus
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

		
		fabButton.setVisibility(View.INVISIBLE);
		if(event.message.contains(VER_MISSING_BASIC)){
			fabButton.setVisibility(View.VISIBLE);
		}

				requestAPIreadUser();
	} 
	
	
	
	private void requestAPIreadUser() {
		
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
			 
			Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());
			 // Queries the user with the stored session id; the result is handled by the
			 // ApiUserQueryRespDone_GetUserInfo handler.
			 ApiUserQueryResponse_GetUserInfo aUser = new ApiUserQueryResponse_GetUserInfo();
			 aUser.apiUserResponse(PrefUtils.getprefSessionID(getBaseContext()), "");
	}
	
	/**
	 * Marks that a phone code has been sent, which changes how later user-info replies are
	 * handled.
	 */
	public void onEventMainThread(AwaitingVerCodeEvent event) {
		
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

		this.phoneVerSent = true;
	}  
	
	
	
	/**
	 * DONE_11 ends the screen through moveOn. DONE_00 sends a phone request only while no code has
	 * been sent yet, passing the held phone as the code and DONE_00 as the second argument, which
	 * selects the phone-and-email progress message. For example, DONE_00 with phoneVerSent true
	 * sends nothing and shows the awaiting toast instead.
	 */
	public void onEventMainThread(ApiUserQueryRespDone_GetUserInfo event) {
			//----- EventBus
			final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			final StackTraceElement e = stackTrace[2];
			Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());


				if(event.message.equals(DONE_11)){
					ShowHidePhoneHalfScreen();
					moveOn();
				}
				else if(event.message.equals(DONE_00)){
					if( this.phoneVerSent == false){ 
						 
							Log.d((this.getClass().getSimpleName()), "-- -- ApiUserQueryRespDone 492 requestAPIEmailPhoneVerificationWriteResponse(getPrefPhoneHold(getBaseContext()), event.message);"); 
						requestAPIEmailPhoneVerificationWriteResponse(PrefUtils.getPrefPhoneHold(getBaseContext()),event.message);
					}
				}
				// Runs after the branches above, so DONE_00, DONE_10 or any other reply shows the
				// toast once a code has been sent.
				if(this.phoneVerSent && !event.message.equals(DONE_11))
					alert(getString(R.string.str_awaiting_phone_number_confirmation_code));
		 
	}  
	
	 
	/**
	 * Unregisters before anything else, so no handler runs on a paused activity. Events posted
	 * while it is paused are not delivered here.
	 */
	@Override
	protected void onPause() { 
		EventBus.getDefault().unregister(this); 
			super.onPause(); 
			if(pref_bug_issue)
				Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
			final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			final StackTraceElement e = stackTrace[2];
			Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

 
	}
	 
	/**
	 * Raises the registration counter to 6 while sign-up is not marked complete. For example, a
	 * stored "4" becomes "6", "8" is left alone, and "abc" or a null value fails to parse
	 * (parseInt throws NumberFormatException for both), leaves the default 6 and so is written as
	 * "6".
	 */
	private void setRegistration() {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());
		Integer currentRegistration = 6;
		try{
			currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		if(!PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals(YES))
			if(currentRegistration <= 6)
				PrefUtils.setPrefRegistrationCtr(getBaseContext(),"6");
	}

	/**
	 * Picks a progress message from the arguments, shows it, and sends the code and second
	 * argument to the write API. The reply returns as ApiEmailPhoneVerificationWriteResponseDone.
	 */
	private void requestAPIEmailPhoneVerificationWriteResponse(String _smscode,String _phoneEmail) {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName() + " phoneEmail: " + phoneEmail);
		ApiEmailPhoneVerificationWriteResponse apiemailphoneverificationWriteResponse = new ApiEmailPhoneVerificationWriteResponse();
		// When _phoneEmail is DONE_11, nothing is sent and no progress dialog is shown.
		if(_phoneEmail.equals(DONE_11))
			return;
		else{

			// A new dialog is created on each call, and the field then refers to it; the handlers
			// dismiss only the dialog held in this field.
			progress = new ProgressDialog(this);
			
			// The first matching branch chooses the message: DONE_00, then DONE_10 in the second
			// argument, then a five-character code, then RESEND. For example, "mail" with any
			// other second argument matches none of them.
			if((_phoneEmail.equals(DONE_00))){
				progress.setMessage(getString(R.string.str_verify_your_phone_number_and_email_address)); 
			 
				showProgress();
			}
			else if((_phoneEmail.equals(DONE_10))){
				progress.setMessage(getString(R.string.str_verify_your_email)); 
				showProgress();
				
			}
			else if(_smscode.length()==5){
				progress.setMessage(getString(R.string.str_sending_phone_verification)); 				
				showProgress();
			}
			else if(_smscode.equals(RESEND)){
				progress.setMessage(getString(R.string.str_sending_phone_verification)); 				
				showProgress();
			}
			
			// While the phone inputs are shown, this overrides whichever message was chosen above
			// with the verifying-code message. After PHONECONF_1 has turned it off, a MAIL request
			// shows no dialog.
			if(this.showphoneverificationedits){
				progress.setMessage(getString(R.string.str_verifying_code)); 				
				showProgress(); 
			}
			// Sent whether or not a dialog was shown, so requests that show no dialog still reach
			// the server.
			apiemailphoneverificationWriteResponse.apiEmailPhoneVerificationWriteResponse(_smscode,_phoneEmail);
		}
		
	}

	/**
	 * Can be called twice on the same dialog in one request; the second call only restyles and
	 * re-shows the dialog that is already open.
	 */
	private void showProgress() {
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();
	}
	
	 
		/**
		 * Latches the confirmation flags from the reply text, closes the progress dialog, then
		 * either moves on, leaves the screen unchanged, or hides the phone part.
		 */
		public void onEventMainThread(ApiEmailPhoneVerificationWriteResponseDone event) {
			//----- EventBus
			final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			final StackTraceElement e = stackTrace[2];
			 
			Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());
			Log.d((this.getClass().getSimpleName()), "-- -- ApiEmailPhoneVerificationWriteResponseDone: " + event.toString());
			 
			if(event.message.contains(PHONECONF_1))
				this.mApiPhoneConf1 = true;
			
			if(event.message.contains(CONF_1))
				this.mApiConf1 = true;

			
			if(event.message.contains(EMAILCONF_1))
				this.mApiEmailConf1 = true;
		
			
			// Dismissed before branching, so the dialog also closes when the reply matches
			// nothing.
			if(progress != null && progress.isShowing())
				progress.dismiss();
			
			// Phone plus either general or email confirmation ends the step. For example, a reply
			// holding both "phoneconf": "1" and "emailconf": "1" shows the congratulation toast
			// and opens SignupFacebookActivity.
			if(event.message.contains(PHONECONF_1) && (event.message.contains(CONF_1) || event.message.contains(EMAILCONF_1))){
				alert(getString(R.string.str_congradulations_your_phone_number_and_));
				moveOn();
			}
			else if(!event.message.contains(PHONECONF_1) && (!event.message.contains(CONF_1)) && (!event.message.contains(EMAILCONF_1))){
				if(event.message.contains(PHONECONF_1)){
					//do nothing
				}
			}
			else{
				if(event.message.contains(PHONECONF_1)){
					showphoneverificationedits = false;
					ShowHidePhoneHalfScreen();
				}
				if(!event.message.contains(CONF_1) && event.message.contains(EMAILCONF_1)){
					
				}
			}
		}
			
	/**
	 * Opens SignupFacebookActivity with CLEAR_TOP, raises the registration counter, and finishes
	 * this screen so Back does not return to it.
	 */
	private void moveOn(){
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

		Intent i = new Intent(getApplicationContext(), SignupFacebookActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setRegistration();
		finish();
	}	
	 
	
	
	public void onEventMainThread(EditInfoEvent event) {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

		 if(event.message.contains("@"))
			 this.tv_email.setText(event.message);
		 else{
			 this.tv_phonenumber.setText(event.message);
		  
		 }	 
	}
	
	 
	
	/**
	 * Network error path: the open dialog is closed, and the message is toasted. When it contains
	 * the no-connection string, the activity also finishes.
	 */
	public void onEventMainThread(VolleyReturnEvent event) {
		//----- EventBus
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());
		
			Log.e(TAG,"VolleyReturnEvent: " + event.message);

			if(progress != null && progress.isShowing())
				progress.dismiss();
	  
			if(event.message.contains(getString(R.string.str_internet_connection_unavailable))){
				alert(event.message );
				finish();
				return;
			}
			
			alert(event.message);
 
	}
					 
			
	  
    /**
     * String.replace swaps every case-sensitive "email" for "phone", so "check your email" becomes
     * "check your phone" while "Email" is left unchanged. The toast uses the application context,
     * so it can still appear after finish.
     */
    public void alert(String toastmsg){

	toastmsg = toastmsg.replace("email","phone"); 
	
 	
    	EspressoAlert(toastmsg);
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
 
 
    }

	/**
	 * Dismisses the progress dialog, then shows or hides the phone-code views according to
	 * showphoneverificationedits and sets the matching explanatory text.
	 */
	public void ShowHidePhoneHalfScreen() {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());
		
		if(progress != null && progress.isShowing())
			progress.dismiss();
 
		TextView tv_access_literal =(TextView) findViewById(R.id.tv_access_literal);
		TextView tv_phonecall_literal= (TextView) findViewById(R.id.tv_phonecall_literal);
		String myText =getString(R.string.str_you_will_also_receive_a_test_notification_) ;
		if(showphoneverificationedits){
			tv_phonenumber.setVisibility(View.VISIBLE);
			et_verification_code.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
			btn_resend.setVisibility(View.VISIBLE);
			tv_access_literal.setVisibility(View.VISIBLE);
		}
		else{
			 
			// Saves the number currently displayed, which may come from an EditInfoEvent, as the
			// confirmed phone.
			PrefUtils.setPrefPhone(getBaseContext(), tv_phonenumber.getText().toString());
			
			 
			// INVISIBLE keeps the views' space, so the layout does not jump until MoveScreenUp
			// sets them to GONE.
			tv_phonenumber.setVisibility(View.INVISIBLE);   
			et_verification_code.setVisibility(View.INVISIBLE);
			btn_submit.setVisibility(View.INVISIBLE);
			btn_resend.setVisibility(View.INVISIBLE);
			tv_access_literal.setVisibility(View.INVISIBLE);
			myText = getString(R.string.str_your_phone_number_has_been_successfully_verified); 
			// Created on the main thread, because the event handlers that call this method run
			// there, so the collapse runs on the UI thread after 2000 ms.
			Handler handler = new Handler();     
	        handler.postDelayed(new Runnable() {     
	          public void run() {     
	             MoveScreenUp();     
	          }     
	        }, 2000);   
		}

		tv_phonecall_literal.setText(myText);
	}
	
	/**
	 * Closes the keyboard, then sets the header and every phone view to GONE, so whatever lies
	 * below them moves up into the freed space.
	 */
	private void MoveScreenUp(){
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

		hideFragmentKeyboard();

		tv_header.setVisibility(View.GONE);
		tv_phonenumber.setVisibility(View.GONE);
		tv_phonecall_literal.setVisibility(View.GONE);
		et_verification_code.setVisibility(View.GONE);
		tv_access_literal.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);
		btn_resend.setVisibility(View.GONE);	}

	
	
	/**
	 * Does not call super, so Back never finishes this screen. It shows a toast and starts
	 * AccountInfoActivity with NEW_TASK and no options bundle.
	 */
	@Override
	public void onBackPressed() {
		//----- Espresso
		EspressoBack();
 		alert(getString(R.string.str_please_complete_this_screen));
 		Bundle b = null;
 		
 		
 		 
        Intent intent = new Intent(this, AccountInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent, b); 
	}
	
    private void hideFragmentKeyboard(){
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		final StackTraceElement e = stackTrace[2];
		Log.d((this.getClass().getSimpleName()), "-- --" + e.getMethodName());

        // Uses the code field's window token, so it closes the keyboard for this window whether or
        // not the field has focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        imm.hideSoftInputFromWindow(et_verification_code.getWindowToken(), 0); 
    }
    

    
    /**
     * Records the click through EspressoButtonClicked and takes no other action.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
			//Espresso ---------
			EspressoButtonClicked(v);
        }
    }; 

	 

	/**
	 * Records the click through EspressoButtonClicked and takes no other action.
	 */
	View.OnClickListener fabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			//Espresso ---------
			EspressoButtonClicked(v);
		}
	};
	
	
		//Espresso ---------
			
		private void EspressoDrawerButtonClicked(View v){
			// Writes two Espresso-style lines, an open-drawer action and then a click on the
			// entry. The id is taken from the full resource name, so
			// "com.dorterel.otto:id/drawer_exit" becomes "drawer_exit".
			if(this.pref_bug_issue)
				Crashlytics.log(Log.ERROR, TAG,"-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
			if(this.pref_bug_issue){
				String IdAsString =  v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
				Crashlytics.log(Log.ERROR, TAG,"-                               :Espresso: onView(withId(R.id." + IdAsString  + ")).perform(click());");
			}
		}

		private void EspressoButtonClicked(View v){
			if(this.pref_bug_issue){
				// Strips the package prefix from the resource name and logs a click matched by id
				// and by a content description equal to TAG.
				String IdAsString =  v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
				Crashlytics.log(Log.ERROR, TAG,"-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG+ "\"),withId(R.id." + IdAsString  + "))).perform(click());");
			}
		}
		
		private void EspressoEditText(EditText _edittext){
			if(this.pref_bug_issue){
				// Also logs the field's current text inside typeText, so the logged line shows
				// exactly what was entered.
				String IdAsString =  _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
				Crashlytics.log(Log.ERROR, TAG,"-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
			}
		}
		private void EspressoBack(){
			// Logs pressBack followed by a one-second sleep statement, in that order.
			if(this.pref_bug_issue)
				Crashlytics.log(Log.ERROR, TAG,"-                               :Espresso: pressBack();");
			if(this.pref_bug_issue)
				Crashlytics.log(Log.ERROR, TAG,"-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
		}

	private void EspressoResume(){
		// Logs a comment line marking that this screen resumed.
		if(this.pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,"-                               :Espresso: // onResume " + TAG);
	}

	private void EspressoAlert(String toastmsg){
		// Receives the message after alert's word replacement, so the logged toast check matches
		// the text that is actually shown.
		if(this.pref_bug_issue)
			Crashlytics.log(Log.ERROR, TAG,"-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
	}


}
