/*
 * Lets the signed-in user change the phone number or the email on their account. The ACTIVITY_MODE
 * extra picks which one: PHONE edits the phone, and any other value, including a missing one,
 * shows the email form. On creation it asks the server for the user record, and the GetUserInfo
 * done event restarts a CursorLoader on the local account table, whose row fills the fields and
 * the text box. Save checks the typed password and the value's format, then writes prefs and the
 * local row, posts the profile sticky on EventBus and starts the account-write request; that
 * request's done event shows a toast, posts the new value and opens VerificationActivity. Typed
 * text survives pauses and recreation through "hold" preferences and the instance bundle. When the
 * bug-issue preference is on, clicks, back presses, resumes and toasts are logged to Crashlytics
 * as Espresso test lines.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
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
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiUserAccountInfoWriteResp_AddUserInfo;
import com.dorterel.otto.modelinterfaces.ApiUserQueryResponse_GetUserInfo;
import com.dorterel.otto.models.UserAccountInfoWritePostData;
import com.dorterel.otto.util.EmailValidation;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.ValidPhoneNumber;
import com.dorterel.otto.util.eventbus.ApiUserAccountInfoWriteRespDone_AddUserInfo;
import com.dorterel.otto.util.eventbus.ApiUserQueryRespDone_GetUserInfo;
import com.dorterel.otto.util.eventbus.EditInfoEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EditInfoActivity extends MyActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

	final CharSequence[] itemsOK = { "Yes", "No" };
	
	private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar; 
    private LinearLayout mDrawerList;
	 
	private Button btn_save;
	
	private TextView tv_editinfo;
    private EditText et_editinfo;
    /**
     * Bundle key for the edit box text, written by mySaveInstance and read by myRestoreInstance.
     */
    public final static String ET_EDITINFO = "et_editinfo";

    private EditText et_password;

    /**
     * Watcher added by setEditText, kept so the next onResume can remove it before adding a new
     * one; the watcher added in onCreate is not held here and stays attached.
     */
    private EspressoTextWatcher editInfoWatcher;

	/**
	 * Spinner created on each save in requestAPIAccountInfoWrite; null until the first save, and
	 * both response handlers check for null before dismissing it.
	 */
	ProgressDialog progress;
	final String TAG = EditInfoActivity.class.getSimpleName();



	/**
	 * Read in onCreate and again in every onResume; gates every Crashlytics line written by the
	 * Espresso helpers.
	 */
	boolean pref_bug_issue;
	// Turn on/off, mimics SharedPreferences
	final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

	private String prefUser;

	private Bundle extras;

	private Activity activity;


	/**
	 * Intent extra key. PHONE selects phone editing and EMAIL selects email validation; any other
	 * value edits the email but on save checks only the password.
	 */
	public final static String ACTIVITY_MODE = "activity_mode";
	private String activity_mode;
	public final static String PHONE = "phone";
	public final static String EMAIL = "email";
	/**
	 * Profile values start as "" and are filled from the local account row by onLoadFinished.
	 * requestAPIAccountInfoWrite sends them as they stand, with only phone or email replaced by
	 * the typed value, so a save before the load completes sends the initial strings.
	 */
	private String firstname = "";
	private String lastname = "";
	private String email = "";
	private String phone = "";
	private String gender = "";
	private String smokeincar = "";
	private String introduce_yourself = "";
	private String imageURL = "";
	private String validpic = "";
	private String carImageURL = "";
	private String carvalidpic = "";
	/**
	 * User serial from prefs, re-read in onCreateLoader and saveData to build the where clause.
	 */
	private String mySerial;
	private String licplate = "";
	private String licstate = "";

	private View fabButton;

	private View myView;

	Context context;

	/**
	 * Static, so shared by every instance of this activity; rebuilt right before each query and
	 * update, e.g. serial 42 gives userserial = '42'.
	 */
	private static String str_where;

	private Button btn_change_photo;

	static int width = 144;

	

	String encodedString;
    RequestParams params = new RequestParams();
    byte[] byte_arr;
    private int exifOrientation = 0;
    Bitmap bitmap_iv_user_photo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryAgent.logEvent(TAG);

		// Read first so that the log line below can already use it.
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

		activity = activity;
		context=activity;



        // Runs on every creation, including recreation after rotation, so both values are reset
        // each time.
        PrefUtils.setPrefAcctFromDB(getBaseContext(),false );
        PrefUtils.setPrefProfilePhotoState(getBaseContext(), 0);

        // Extras are read on first creation. On recreation, activity_mode is read again from the
        // launching intent.
        if (savedInstanceState==null){

			extras = getIntent().getExtras();
			if (extras== null){

				// A blank string instead of null keeps the later equals calls from throwing; blank
				// behaves like the email mode on screen.
				activity_mode=" ";
			}else {
				activity_mode = extras.getString(ACTIVITY_MODE);
			}
		}else {
			activity_mode = getIntent().getStringExtra(ACTIVITY_MODE);
		}
		// getString returns null when the key is absent, so a bundle without the mode also ends up
		// here.
		if (activity_mode==null)
		{
			activity_mode=" ";
		}
    	if (pref_bug_issue){Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview) );}

		
		setContentView(R.layout.activity_edit_info);
		
		// myView and rootlayout refer to the same view.
		myView = findViewById(R.id.rootlayout);
		
		RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);

		
		// Start request focus on container to avoid auto focusing first text field
		rootlayout.requestFocus();


		et_editinfo = (EditText) findViewById(R.id.et_editinfo);
		// These watchers stay attached for the life of the activity; onResume adds one more
		// through setEditText.
		et_editinfo.addTextChangedListener(new EspressoTextWatcher(et_editinfo));

		et_password = (EditText) findViewById(R.id.et_password);
		et_password.addTextChangedListener(new EspressoTextWatcher(et_password));

		tv_editinfo = (TextView) findViewById(R.id.tv_editinfo);

        fabButton = findViewById(R.id.fab_button);

		// Only PHONE gets the phone keyboard; every other mode gets the email prompt and plain
		// text input.
		if (activity_mode.equals(PHONE)){
			tv_editinfo.setText(R.string.str_please_enter_your_new_phone);
			et_editinfo.setInputType(InputType.TYPE_CLASS_PHONE);
		}else{
			tv_editinfo.setText(R.string.str_please_enter_your_new_email);
			et_editinfo.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		

		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				EspressoButtonClicked(v);

				// The order matters: validation stores the phone pref, saveData copies the text
				// into phone or email, and only then does the write request read those fields, so
				// running the request first would send the old value.
				if (ValidateScreenData()) {

					saveData();

					//Go to Account Server to OK the change
					requestAPIAccountInfoWrite();


				}

			}
		});


        // Begin toolbar and drawer
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (activity_mode.equals(PHONE)){
			getSupportActionBar().setTitle(R.string.str_edit_phone);
		}else {
			getSupportActionBar().setTitle(R.string.str_edit_email);
		}

             /* Nav Drawer */
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		 	// The toggle ties the drawer to the toolbar's navigation icon; syncState sets the icon
		 	// to match the drawer's current open or closed state.
		 	actionBarDrawerToggle =new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        actionBarDrawerToggle.syncState();

        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList=(LinearLayout) findViewById(R.id.drawerList);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        View item1=mDrawerList.findViewById(R.id.drawer_home);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				EspressoButtonClicked(v);

                // Go to Main Activity
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it, this one included, are finished instead of a new copy being
                // stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);

            }
        });

        View item2=mDrawerList.findViewById(R.id.drawer_exit);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				EspressoButtonClicked(v);

                // Exit only finishes this screen; the activity below it in the stack is shown.
                finish();

            }
        });

        View item3=mDrawerList.findViewById(R.id.drawer_settings);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				EspressoButtonClicked(v);

                // Go to Settings Activity
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);

            }
        });


        // Set the settings icon manually with secondary color and actionbar size
		ImageView import_icon = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
		// Draws the settings entry's icon from Iconify in the secondary color at action bar size.
		import_icon.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github) //Which icon
				.colorRes(R.color.secondary) // Color, or use a drawable
				.actionBarSize() // Size
		);

        // End drawer and toolbar

        /* FAB */
        this.fabButton = findViewById(R.id.fab_button);
        // Increase FAB touchable area
        final View parent = (View) fabButton.getParent();
        // Posted so it runs after layout; before layout getHitRect would give an empty rect. The
        // hit rect, in the parent's coordinates, grows 25 pixels above and below, e.g. a button
        // spanning y 100 to 156 then accepts touches from 75 to 181.
        parent.post(new Runnable() {
            public void run() {
                final Rect r = new Rect();
                fabButton.getHitRect(r);

                final int extraSpaceAbove= 25;
                final int extraSpaceBelow= 25;
                r.top -= extraSpaceAbove;
                r.bottom += extraSpaceBelow;

                parent.setTouchDelegate( new TouchDelegate( r , fabButton));
            }
        });
        // The FAB only logs its click.
        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(this.fabButton);

        // Starts the server read; its done event restarts the loader that fills the text box.
        requestAPIreadUser();

	} // END onCreate



	@Override
	public void onResume() {
		super.onResume();

		// Post a log event with the tag to the EventBus
		EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
    	// Re-read on each resume so that a change made in settings takes effect when the user
    	// returns.
    	if (pref_bug_issue){EspressoResume();}
		
		try
		{
			// registerSticky also delivers, right away, the latest sticky event of each handled
			// type posted earlier; a failed registration is printed instead of crashing the
			// resume.
			EventBus.getDefault().registerSticky(this);
		}
		catch (Exception e)
		{
		  e.printStackTrace();
		}

		// Runs after onRestoreInstanceState, so a usable hold pref replaces text restored from the
		// bundle; onLoadFinished later replaces both with the database value.
		setEditText();

	}

	private void setEditText() {
        et_editinfo = (EditText) findViewById(R.id.et_editinfo);
        // Removing the old watcher keeps repeated resumes from stacking listeners on the same box.
        if (editInfoWatcher != null) {
            et_editinfo.removeTextChangedListener(editInfoWatcher);
        }
        editInfoWatcher = new EspressoTextWatcher(et_editinfo);
        et_editinfo.addTextChangedListener(editInfoWatcher);

        ValidPhoneNumber aValidPhoneNumber= new ValidPhoneNumber();

        // A held phone is restored only if ValidPhoneNumber accepts it; a held email only if it is
        // longer than 2 characters, e.g. "ab" is skipped and "a@b" is restored.
        if (activity_mode.equals(PHONE)){
			if ( PrefUtils.getPrefPhoneHold(getBaseContext())!=null )
 					if ( aValidPhoneNumber.isPhoneNumber(PrefUtils.getPrefPhoneHold(getBaseContext())))	{
						et_editinfo.setText(PrefUtils.getPrefPhoneHold(getBaseContext()));
					}
		}else{
			if ( PrefUtils.getPrefEmailHold(getBaseContext())!=null )
				if ( PrefUtils.getPrefEmailHold(getBaseContext()).length() > 2 ) {
                    et_editinfo.setText(PrefUtils.getPrefEmailHold(getBaseContext()));
                }
		}
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		mySaveInstance(savedInstanceState);

	}

	private void mySaveInstance(Bundle savedInstanceState) {
		// An empty box saves "" in the bundle and leaves the hold prefs as they were, so an
		// earlier held value survives. In email mode the text is also stored as the send-from
		// address.
		if (activity_mode.equals(PHONE)){
            if (et_editinfo.getText().length()>0)
            {
                savedInstanceState.putString(ET_EDITINFO, et_editinfo.getText().toString());
                PrefUtils.setPrefPhoneHold(getBaseContext(), et_editinfo.getText().toString());
            }else
            {
                savedInstanceState.putString(ET_EDITINFO, "");
            }
		}else{
            if (et_editinfo.getText().length()>0)
            {
                savedInstanceState.putString(ET_EDITINFO, et_editinfo.getText().toString());
                PrefUtils.setPrefEmailHold(getBaseContext(), et_editinfo.getText().toString());
                PrefUtils.setPrefSendFrom(getBaseContext(), et_editinfo.getText().toString());
            }else
            {
                savedInstanceState.putString(ET_EDITINFO , "");
            }
		}

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			myRestoreInstance(savedInstanceState);
		}
	}



	private void myRestoreInstance(Bundle savedInstanceState) {

        // Restores only text longer than 2 characters, so the "" saved for an empty box is
        // skipped.
        if (savedInstanceState.getString(ET_EDITINFO)!=null) {
                if(savedInstanceState.getString(ET_EDITINFO).length()>2) {
                    et_editinfo.setText(savedInstanceState.getString(ET_EDITINFO));
                }
        }

	}

	private void restoreMyInstanceOfPrefs()
   	 {
		// Uses the same 2-character rule for both modes, with no phone-format check.
		if (activity_mode.equals(PHONE)){
			if (PrefUtils.getPrefPhoneHold(getBaseContext()).length()>2) {
				et_editinfo.setText(PrefUtils.getPrefPhoneHold(getBaseContext()));
			}
		}else{
			if (PrefUtils.getPrefEmailHold(getBaseContext()).length()>2) {
				et_editinfo.setText(PrefUtils.getPrefEmailHold(getBaseContext()));
			}
		}



 	}
	
	
	@Override
	public void onPause() {

        // Unregistering before super ensures no bus handler runs on the paused screen; it pairs
        // with registerSticky in onResume.
        EventBus.getDefault().unregister(this);

        super.onPause();

		if (pref_bug_issue){Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause) );}

    
		// Same hold-pref writes as mySaveInstance, so text typed before leaving comes back through
		// setEditText on the next resume.
		if (activity_mode.equals(PHONE)){
            if (et_editinfo.getText().length()>0)
            {
                PrefUtils.setPrefPhoneHold(getBaseContext(), et_editinfo.getText().toString());
            }
		}else{
            if (et_editinfo.getText().length()>0)
            {
                PrefUtils.setPrefEmailHold(getBaseContext(), et_editinfo.getText().toString());
                PrefUtils.setPrefSendFrom(getBaseContext(), et_editinfo.getText().toString());
            }
		}
		
		

	}
	
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		if (pref_bug_issue){Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy) );}
		
	}
	
	

	 /**
	  * Runs on the main thread after the account write completes. EditInfoEvent carries the value
	  * that saveData stored in phone or email, not a fresh read of the box.
	  */
	 public void onEventMainThread(ApiUserAccountInfoWriteRespDone_AddUserInfo event) {

		 if (progress!= null) {
	        	if(progress.isShowing()) {
	        		progress.dismiss();
	        	}
			}

		 if (activity_mode.equals(PHONE)){
            alert(getString(R.string.str_your_phone_number_has_been_saved));
            // This event "post" sends to new event bus
            EventBus.getDefault().post(new EditInfoEvent(phone));

		 }else{
            alert(getString(R.string.str_your_email_has_been_saved));
            // This event "post" sends to new event bus
            EventBus.getDefault().post( new EditInfoEvent(email));
		}

		Intent i = new Intent(getApplicationContext(), VerificationActivity.class);
		// CLEAR_TOP reuses an existing VerificationActivity in the task and finishes the
		// activities above it; this screen is not finished here.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		overridePendingTransition( R.anim.open_next1,  R.anim.close_main);


		}
	
	   

	 /**
	  * Any message dismisses the progress dialog. Only messages containing the no-connection
	  * string, matched by substring, are shown and close the screen.
	  */
	 public void onEventMainThread(VolleyReturnEvent event) {

		 if (progress != null && progress.isShowing()) {
			 progress.dismiss();
		 }
		 if (event.message.contains(this.getString(R.string.str_internet_connection_unavailable))) {
			 
				alert(event.message);
				finish();
			 
		 }
		
	
	}	

	 /**
	  * Logs the toast as an Espresso check, then shows it through runOnUiThread so it can be
	  * called from any thread; on the main thread the runnable runs at once.
	  */
	 public void alert(final String toastmsg) {

        EspressoAlert(toastmsg);

        final String mymessage=toastmsg;
		 runOnUiThread(new Runnable() {
		        @Override
		        public void run() {

		            Toast.makeText(getApplicationContext(), mymessage, Toast.LENGTH_LONG).show();
		        }

		    });	

	 }


	private boolean ValidateScreenData() {
	 		
		// Returns true only when the password matches and the value suits the mode; each failure
		// shows a toast and returns false right away.
		boolean validData = false;

		 Boolean DebugValidEmail=false;

			Boolean PasswordPass=false;

			// Exact, case-sensitive match against the password stored in prefs; a mismatch stops
			// before the value is checked.
			if ( et_password.getText().toString().equals(PrefUtils.getprefPassword(getBaseContext())) )
			{
				PasswordPass=true;
			}else
			{
				alert(getString(R.string.str_password_incorrect));
				return validData;
			}



		 if (PasswordPass){


            if (activity_mode.equals(PHONE)){

				if (et_editinfo.getText().toString()!=null) {

					if (isValidatePhoneNumber(et_editinfo.getText().toString())) {
                        // The phone pref is written here, during validation, before saveData
                        // writes it again.
                        PrefUtils.setPrefPhone(getBaseContext(), et_editinfo.getText().toString());
						validData = true;

					} else {

						alert(getString(R.string.str_phone_number_is_invalid));
						return validData;

					}
				}

			}else if (activity_mode.equals(EMAIL)){

				// Only mode EMAIL is format-checked; a blank or unknown mode falls through to the
				// last branch.
				if (isValidEmailAddress(et_editinfo.getText().toString()))
                {
                  validData = true;

                }else
                {
                    alert(getString(R.string.str_email_is_invalid));
                    return validData;
                }

			}else
			{
				// Any other mode only needs the password
				validData = true;
			}

		}
	 return validData;
		
	}


	/**
	 * Validates the email address format.
	 */
	

	 public static boolean isValidEmailAddress(String email) {

	     // All three checks must pass. InternetAddress parses the text and validate() checks its
	     // syntax; then EmailValidation.isEmail; then the address must not contain "..". For
	     // example, "john@mail..com" is rejected by the last check whatever the first two decide.
	     boolean result = true;
	     
	     try {
	        InternetAddress emailAddr = new InternetAddress(email);
	        emailAddr.validate();
	     } catch (AddressException ex) {
	        result = false;
	     }

	  		if(EmailValidation.isEmail(email)){
	  			
	  		}else{
	  			
	  			result=false;
	  			
	  		}

	  		if (email.contains("..")){
	  			
	  			result=false;
	  			
	  		}

	     return result;
	}

	 public boolean isValidatePhoneNumber(String _phone) {

        // A new ValidPhoneNumber per call; the result is exactly its isPhoneNumber answer.
        ValidPhoneNumber aValidPhoneNumber= new ValidPhoneNumber();

 		return aValidPhoneNumber.isPhoneNumber(_phone);
 	} 	 




    @Override
	public void onClick(View v) {

        // Only logs the click; the save button, drawer items and FAB set their own listeners.
        EspressoButtonClicked(v);
		
	}
	


    public static final int DIALOG_TITLE_CONFIRM = 1;
    public static final int DIALOG_TITLE_PAUSE = 2;


    public static final String DIALOG_CONTINUE = "Continue";
	public static final String DIALOG_PAUSE = "Pause";
	public static final String DIALOG_SUBMIT = "Submit";
	public static final String DIALOG_OK = "Yes";
    public static final String DIALOG_CANCEL = "No";
    public static final String DIALOG_ABORT = "Abort Test (No Results!)";

    private void requestAPIreadUser() {

        ApiUserQueryResponse_GetUserInfo aUser= new ApiUserQueryResponse_GetUserInfo();
        // Sends the session ID from prefs with an empty second argument; the reply arrives as an
        // ApiUserQueryRespDone_GetUserInfo event.
        aUser.apiUserResponse(PrefUtils.getprefSessionID(getBaseContext()),"");

	}

	public void onEventMainThread(ApiUserQueryRespDone_GetUserInfo event){
		// restartLoader rather than initLoader, so each completed server read queries the local
		// table again instead of reusing an older cursor; the loader id is 0.
		getLoaderManager().restartLoader(0, null, this);
	}


	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// onLoadFinished looks columns up by name, and getColumnIndex returns -1 for any column
		// not listed here.
		String[] projection = new String[] 
                { 
				 "_id",
                 "userserial",
				 "firstname",
				 "lastname",
				 "phone",
				 "userstatus",
				 "cleanrating",
				 "courtesyrating",
				 "paidrating",
				 "email",
				 "gender",
				 "smokes",
				 "comments",
				 "emailconf",
				 "ccconf",
				 "image_url",
				 "car_description",
				 "validpic",
				 "car_image_url",
				 "car_validpic",
                 "licplate",
                 "licstate"
				 }; 

		mySerial = PrefUtils.getprefUserSerial(getBaseContext());

		// The serial is put into the clause in quotes, with no selection arguments.
		str_where =  "userserial" + " = '"+mySerial+"'";

        CursorLoader loader = new CursorLoader(this, 
        		HONKDBProvider.CONTENT_URI_ACCOUNT, projection, str_where, null, null); 
        return loader;
    }



	@Override
	public void onLoadFinished(Loader<Cursor> loader,
			Cursor cursor) {
				
		// An empty cursor leaves the fields and the box unchanged; if several rows match, only the
		// first is read.
		if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            // Extract properties from cursor
            String pid = cursor.getString(cursor.getColumnIndex("userserial"));
            firstname = cursor.getString(cursor.getColumnIndex("firstname"));
            lastname = cursor.getString(cursor.getColumnIndex("lastname"));
            email = cursor.getString(cursor.getColumnIndex("email"));
            phone = cursor.getString(cursor.getColumnIndex("phone"));
            introduce_yourself = cursor.getString(cursor.getColumnIndex("comments"));
            gender = cursor.getString(cursor.getColumnIndex("gender"));
            smokeincar = cursor.getString(cursor.getColumnIndex("smokes"));
            imageURL = cursor.getString(cursor.getColumnIndex("image_url"));
            validpic = cursor.getString(cursor.getColumnIndex("validpic"));
            carImageURL = cursor.getString(cursor.getColumnIndex("car_image_url"));
            carvalidpic = cursor.getString(cursor.getColumnIndex("car_validpic"));
            licplate = cursor.getString(cursor.getColumnIndex("licplate"));
            licstate = cursor.getString(cursor.getColumnIndex("licstate"));


            // Replaces whatever setEditText or the bundle restored, because the load finishes
            // after the server read, which starts in onCreate.
            if (activity_mode.equals(PHONE)){
				et_editinfo.setText(phone);
			}else{
				et_editinfo.setText(email);
			}
			
        }
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		loader.forceLoad();
		
	}

	/**
	 * Updates preferences and the account row of the signed-in user's serial. Both columns
	 * are written. The one not being edited comes from onLoadFinished, or stays "" if no row was
	 * loaded.
	 */
	private void saveData()
    {
    	

        // Save User details
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();

        // PHONE updates only the phone pref and its hold; the email path also sets the last-login
        // email and the send-from address.
        if (activity_mode.equals(PHONE)){

			phone = et_editinfo.getText().toString();
            PrefUtils.setPrefPhone(getBaseContext(), et_editinfo.getText().toString());

            PrefUtils.setPrefPhoneHold(getBaseContext(),  et_editinfo.getText().toString());

        } else {

            email = et_editinfo.getText().toString();
            PrefUtils.setPrefLastEmailLogin(getBaseContext(), email);

            PrefUtils.setPrefEmailHold(getBaseContext(),  et_editinfo.getText().toString());

            PrefUtils.setPrefSendFrom(getBaseContext(), et_editinfo.getText().toString());
		}

		mySerial = PrefUtils.getprefUserSerial(getBaseContext());


		// Both columns go into one update, so the row gets the typed value plus whatever the other
		// field holds now.
		values.put("email", email);
    	values.put("phone", phone);



    	str_where =  "userserial" + " = '"+mySerial+"'";

        //calling update method.
		resolver.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values, str_where, null);
 

	}

    private void requestAPIAccountInfoWrite() {

        // Only names, phone, email, gender, smokes and comment are sent; image and licence fields
        // are loaded but not included.
        UserAccountInfoWritePostData useraccountinfoWritePostData= new UserAccountInfoWritePostData();

        // Fill it with localdb values
        useraccountinfoWritePostData.setFirstname(firstname);
        useraccountinfoWritePostData.setLastname(lastname);
        useraccountinfoWritePostData.setPhone(phone);
        useraccountinfoWritePostData.setEmail(email);
        useraccountinfoWritePostData.setGender(gender);
        useraccountinfoWritePostData.setSmokes(smokeincar);
        useraccountinfoWritePostData.setComment(introduce_yourself);

        // Posted sticky, so a subscriber that registers later still receives this latest copy; the
        // request call below takes no arguments.
        EventBus.getDefault().postSticky(useraccountinfoWritePostData);

    	// Shown before the request starts, because the no-connection reply is posted at once. Both
    	// response handlers dismiss it.
    	progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_updating_your_profile));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // The reply arrives as ApiUserAccountInfoWriteRespDone_AddUserInfo on success or as a
        // VolleyReturnEvent otherwise; both dismiss the spinner.
        new ApiUserAccountInfoWriteResp_AddUserInfo().apiUserAddAccountInfoWriteResponse();

    }



    /**
     * Floating Action Button (FAB)
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

			EspressoButtonClicked(v);

        }

    };

    @Override
    public void onBackPressed() {
        // Logged before super, because super may finish the activity.
        EspressoBack();
        super.onBackPressed();
    }


	/**
	 * Log priority 6 is Log.ERROR, as in the other helpers.
	 */
	private void EspressoDrawerButtonClicked(View v){

		// Not needed for now

		if (pref_bug_issue){
			Crashlytics.log(6, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());" );
		}
		if (pref_bug_issue){
			// Strips the package prefix to get the bare id, e.g. "com.dorterel.otto:id/btn_save"
			// becomes "btn_save". Ids from other packages keep their full name.
			String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
			Crashlytics.log(6, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());" );
		}

	}

	/**
	 * The logged matcher combines a content description equal to TAG with the view id;
	 * getResourceName needs the view to have a resource id, or Resources throws NotFoundException.
	 */
	private void EspressoButtonClicked(View v){

		if (pref_bug_issue){
			String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
			Crashlytics.log(6, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\")," + "withId(R.id." + IdAsString + "))).perform(click());" );
		}

	}



	/**
	 * Logs a typeText step that carries the box's current text inside the quotes.
	 */
	private void EspressoEditText(EditText _edittext){

		if (pref_bug_issue){
			String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
			Crashlytics.log(6, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() +"\"));" );
		}

	}

	/**
	 * Logs a back press followed by a one-second sleep line, both under the same flag.
	 */
	private void EspressoBack(){

		if (pref_bug_issue){
			Crashlytics.log(6, TAG, "-                               :Espresso: pressBack();" );
		}

		if (pref_bug_issue){
			Crashlytics.log(6, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));" );
		}

	}

	/**
	 * Marks in the log where this screen resumed, naming it by TAG.
	 */
	private void EspressoResume(){

		if (pref_bug_issue){
			Crashlytics.log(6, TAG, "-                               :Espresso: // onResume "+ TAG );
		}

	}

	/**
	 * Logs the toast text as a check that the toast is displayed; called by alert before the toast
	 * is shown.
	 */
	private void EspressoAlert(String toastmsg){

		if (pref_bug_issue){
			Crashlytics.log(6, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+ toastmsg +"\");" );
		}

	}

}
