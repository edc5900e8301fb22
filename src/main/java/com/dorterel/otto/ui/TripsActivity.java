/*
 * Runs the trip search screen, where a city text field and a state spinner both feed Search().
 * Search() writes the criteria to preferences and posts a SearchRefresh event on EventBus, which
 * makes the trip list reload. onCreate wires the views, the navigation drawer and the two floating
 * buttons. onResume restores the stored city, and onBackPressed clears the stored criteria. mPos
 * and mSelection are shared by the spinner listener, Search() and the reset paths. When the
 * bug-issue preference is on, the Espresso* helpers log each user action to Crashlytics as a line
 * of Espresso test code.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.SearchRefresh;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

public class TripsActivity extends MyActionBarActivity {
	
	/**
	 * Serves as the log tag, the Flurry event name, the source passed to SearchRefresh and the
	 * content description in logged Espresso matchers.
	 */
	private static final String TAG = TripsActivity.class.getSimpleName();
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Gates every Crashlytics line in this class. It is read in onCreate and again in onResume, so
	 * a change made in settings applies on return.
	 */
	private boolean pref_bug_issue;


	/**
	 * Compared with the type-to-find preference in SetTitle to pick the screen title.
	 */
	public static final String DRIVER = "driver";
	public static final String DEMO   = "demo";


	protected ArrayAdapter<CharSequence> mAdapter;
	/**
	 * Position last chosen in the state spinner; DEFAULT_POSITION (0) means no state filter, and
	 * Search then stores an empty state.
	 */
	protected int mPos;
	/**
	 * First two characters of the chosen spinner item; only used when mPos is not
	 * DEFAULT_POSITION.
	 */
	protected String mSelection;
	public static final int DEFAULT_POSITION = 0;
	
	private String myLevel = "";
	private String myTitle = "";
    private Bundle extras;
    public static final String THE_LEVEL = "the_level";
     
	private Context context;
	private Toolbar toolbar;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	private EditText tv_search_city;
	private Button btn_clear;
	Activity activity;

private Button fabButton;
private View fab_home;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
		// Read before the first Crashlytics call, because the flag decides whether anything is
		// logged.
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));   
		}       
        setContentView(R.layout.activity_trips);
		// The preference value is replaced on a fresh start by the intent extra "the_level", or by
		// null when the intent has no extras.
		myLevel = PrefUtils.getPrefLevel(getBaseContext());
		
		  if (savedInstanceState == null) {
		      extras = getIntent().getExtras();
		      if(extras == null) {
		          myLevel= null;
		      } else {
		    	  myLevel= extras.getString("the_level");
		      }
		  }
			btn_clear = (Button) findViewById(R.id.btn_clear);
		        tv_search_city = (EditText) findViewById(R.id.tv_search_city);
			// Each edit of the city field runs Search, so the stored city and the list follow
			// every keystroke; the watcher's own afterTextChanged runs first.
			tv_search_city.addTextChangedListener(new EspressoTextWatcher(tv_search_city) {
				@Override
				public void afterTextChanged(Editable s) {
					super.afterTextChanged(s);
					Search();
				}
			});

			Spinner spinner = (Spinner) findViewById(R.id.spin_state);
 	    	// Spinner entries come from R.array.state_array; the listener below records each
 	    	// selection in mPos and mSelection and runs Search.
 	    	mAdapter = ArrayAdapter.createFromResource(this, R.array.state_array, android.R.layout.simple_spinner_dropdown_item);
 	    	spinner.setAdapter(mAdapter);
 			AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this, mAdapter);
 			spinner.setOnItemSelectedListener(spinnerListener);	 	    	
 	    	// With no state stored, the spinner is put back to DEFAULT_POSITION so that it matches
 	    	// the empty filter.
 	    	if (PrefUtils.getPrefSearchState(getBaseContext()).equals("")) {
	 	        setInitialState();
			    Spinner  restoreSpinner = (Spinner) findViewById(R.id.spin_state);
			    restoreSpinner.setSelection(getSpinnerPosition());
 	    	}
			context = this;
	        // setSupportActionBar must come before getSupportActionBar and SetTitle, which both
	        // need the toolbar installed as the action bar.
	        toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        SetTitle();

			// Clearing sets the text to "", which fires the watcher and runs Search with the old
			// mPos. setInitialState and setSelection(0) then reset the state; if the spinner was
			// elsewhere, the selection change runs Search again with no state.
			btn_clear = (Button) findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				   EspressoButtonClicked(v);
				   tv_search_city.setText("");
				   setInitialState();
	 			   Spinner  restoreSpinner = (Spinner) findViewById(R.id.spin_state);
	 			   restoreSpinner.setSelection(getSpinnerPosition());

				}
			});

		    // Must follow the toolbar setup, since the drawer toggle takes the toolbar, and
		    // precede the icon lookup below, which needs mDrawerList.
		    CreateDrawerList();

			// Replaces the settings icon in the drawer with an Iconify font icon in the secondary
			// colour, sized for the action bar.
			ImageView logo = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
			logo.setImageDrawable(
			new IconDrawable(this, Iconify.IconValue.fa_github)
			.colorRes(R.color.secondary)
			.actionBarSize());


// get the button in the layout
fabButton = (Button) findViewById(R.id.fab_button);

// Get the button's parent view and set its touch delegate
final View parent = (View) fabButton.getParent();
// Posted so it runs after layout, when the hit rect has real bounds. It widens the touchable area
// 25 px above and below: a button spanning 100..150 in its parent accepts touches from 75 to 175.
parent.post(new Runnable() {
    @Override
    public void run() {
        final Rect hitRect = new Rect();
        fabButton.getHitRect(hitRect);
        hitRect.top -= 25;
        hitRect.bottom += 25;
        parent.setTouchDelegate(new TouchDelegate(hitRect, fabButton));
    }
});

     fabButton.setOnClickListener(fabClickListener);
	 
	 fab_home = findViewById(R.id.fab_home);
	 fab_home.setOnClickListener(fabHomeClickListener);
	 
	 // Applied after the click listener has been set on fab_home.
	 Utils.configureFab(fab_home);
	        
    }
    
	/**
	 * Each drawer item logs its tap and, except exit and logoff, resets the map-or-list preference
	 * to the default mode before starting the next screen with the open_next/close_main
	 * transition.
	 */
	private void CreateDrawerList() {
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
	    
	    // The toggle links the drawer to the toolbar's navigation icon; syncState matches the icon
	    // to the drawer's current open or closed state.
	    actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
toolbar, R.string.drawer_open, R.string.drawer_close);
	    actionBarDrawerToggle.syncState();
	    
	    // Registering the toggle as listener keeps the icon in step as the drawer opens and
	    // closes.
	    mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
	    
	    mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
	    
	    LinearLayoutManager mDrawerLayoutManager;
	    
	   
	    mDrawerLayoutManager = new LinearLayoutManager(this);
	    mDrawerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	    
		mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity to the front and finishes the
				// activities above it, this one included.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.open_next,R.anim.close_main);
			}
		});
		
		mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next,R.anim.close_main);
			}
		});
		
		// Log-off stays on this screen; it only sets the user serial and session id to "demo".
		mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
				PrefUtils.setPrefUserSerial(getBaseContext(), "demo");
    			PrefUtils.setPrefSessionID(getBaseContext(), "demo");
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
				PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next,R.anim.close_main);
			}
		});	
		
		mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
				Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next,R.anim.close_main);
			}
		});
	}

    /**
     * Any type-to-find value other than DRIVER, empty included, gives the riders title.
     */
    private void SetTitle() {

 
        if (PrefUtils.getPrefTypeToFind(getBaseContext()).equals(DRIVER)) {
        		myTitle = getString(R.string.str_active_drivers_near_you);
        } else {
        		myTitle = getString(R.string.str_riders_near_you);
        }
	 	  getSupportActionBar().setTitle(myTitle);
    }
    
    protected void onResume() {

        super.onResume();

        // Logged on each resume, not only on creation.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));      
     		    	pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
			if (pref_bug_issue) {
				EspressoResume();
			}
        // Records this screen as the last one shown.
        PrefUtils.setPrefLastActivity(getBaseContext(), TripsActivity.class.getSimpleName());
        
        // Called again so that a type change made in settings shows in the title on return.
        SetTitle();
        
	 	  // Setting the text fires the watcher, so the stored city is written back and the list
	 	  // reloads.
	 	  if(PrefUtils.getPrefSearchCity(getBaseContext()).length() > 0 ) {
	 		  tv_search_city.setText(PrefUtils.getPrefSearchCity(getBaseContext()));
	 	  }
	 	  // readInstanceState always returns false, so every resume clears the stored state and
	 	  // moves the spinner to DEFAULT_POSITION.
	 	  if (!readInstanceState(this)) {
	 		  setInitialState();
	 	  }
	 	  Spinner  restoreSpinner = (Spinner) findViewById(R.id.spin_state);
	 	  restoreSpinner.setSelection(getSpinnerPosition());
    }

	protected void onPause() {
		super.onPause();
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));   
		}
	}
    
    /**
     * The Espresso line is logged before the toast, which is shown for the long duration on the
     * application context.
     */
    public void alert(String toastmsg) {
	    EspressoAlert(toastmsg);  
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();  
		
    }

	/**
	 * Inner class, so it writes the activity's mPos and mSelection directly; the activity and
	 * adapter it stores are not read by onItemSelected.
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
			mPos = pos;
			mSelection = parent.getItemAtPosition(pos).toString();
			// Every state_array entry needs at least two characters, or substring throws; an item
			// beginning "TX" gives "TX".
			mSelection = mSelection.substring(0, 2);
			Search();
			}

        public void onNothingSelected(AdapterView<?> parent) {
        }	
	}
	
	/**
	 * Stores the city typed and the state chosen (none at DEFAULT_POSITION) where
	 * TripsListFragment's SearchCriteria reads them, and has the list reload with them.
	 */
	private void Search() {
		PrefUtils.setPrefSearchCity(getBaseContext(), tv_search_city.getText().toString().trim());
		PrefUtils.setPrefSearchState(getBaseContext(), mPos == DEFAULT_POSITION ? "" : mSelection);
		EventBus.getDefault().post(new SearchRefresh(TAG));
	}

	/**
	 * Resets the position and the stored state only; it leaves the city, mSelection and the list
	 * untouched and does not call Search.
	 */
	public void setInitialState() {
		mPos = DEFAULT_POSITION;
		PrefUtils.setPrefSearchState(getBaseContext(), "");
		PrefUtils.setPrefSearchStatePOS(getBaseContext(), DEFAULT_POSITION);
	}

	public boolean readInstanceState(Context c) {
		return false;
	}
	
	public boolean writeInstanceState(Context c) {
		return false;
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
	 * super finishes the activity first; the stored city, state and spinner position are then
	 * cleared, so the next visit starts with no filter.
	 */
	@Override
	public void onBackPressed() {
		EspressoBack();
		super.onBackPressed();
		PrefUtils.setPrefSearchCity(getBaseContext(), "");
		PrefUtils.setPrefSearchState(getBaseContext(), "");
		PrefUtils.setPrefSearchStatePOS(getBaseContext(), 0);
		PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
		overridePendingTransition(R.anim.open_main,R.anim.close_next);
	}

    /**
     * Leaves the map-or-list preference at the default mode when the activity goes away.
     */
    public void onDestroy(){
        super.onDestroy(); 
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));   
		}
	        PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
    }
    
   View.OnClickListener fabHomeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
	    EspressoButtonClicked(view);
			PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			// As in the drawer's home item, an existing MainActivity is reused and the activities
			// above it are finished.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(i);
			overridePendingTransition(R.anim.open_next1,R.anim.close_main);
        }

    };
   View.OnClickListener fabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
	    EspressoButtonClicked(view);
			PrefUtils.setPrefShowMapOrList(getBaseContext(), PrefUtils.getPrefDefaultMode(getBaseContext()));
		   	// The toast appears before MapActivity starts.
		   	alert(getString(R.string.str_loading_map));
			Intent m = new Intent(getApplicationContext(), MapActivity.class);
			// NEW_TASK with CLEAR_TASK starts MapActivity as the root of a cleared task; finish()
			// also ends this activity.
			m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(m);
			overridePendingTransition(R.anim.open_next,R.anim.close_main);
			finish();
        }

    };

/**
 * The first line logs the drawer opening, the second the item tap. The resource name has its
 * package prefix removed, so "com.dorterel.otto:id/drawer_home" becomes "drawer_home".
 */
private void EspressoDrawerButtonClicked(View v) {
	if (pref_bug_issue) {
		Crashlytics.log(Log.ERROR, TAG,
				"-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
	}
	if (pref_bug_issue) {
		String IdAsString = v.getResources().getResourceName(v.getId())
				.replace("com.dorterel.otto:id/", "");
		Crashlytics.log(Log.ERROR,
				TAG,
				"-                               :Espresso: onView(withId(R.id."
						+ IdAsString + ")).perform(click());");
	}
}

/**
 * The logged matcher pairs this screen's TAG as content description with the view id; the clear
 * button yields
 * onView(allOf(withContentDescription("TripsActivity"),withId(R.id.btn_clear))).perform(click()).
 */
private void EspressoButtonClicked(View v) {
	if (pref_bug_issue) {
		String IdAsString = v.getResources().getResourceName(v.getId())
				.replace("com.dorterel.otto:id/", "");
		Crashlytics.log(
				Log.ERROR,
				TAG,
				"-                               :Espresso: onView(allOf(withContentDescription(\""
						+ TAG + "\")," + "withId(R.id." + IdAsString
						+ "))).perform(click());");
	}
}

/**
 * Logs a typeText step carrying the field's current text, placed between the quotes as it stands.
 */
private void EspressoEditText(EditText _edittext) {
	if (pref_bug_issue) {
		String IdAsString = _edittext.getResources()
				.getResourceName(_edittext.getId())
				.replace("com.dorterel.otto:id/", "");
		Crashlytics.log(Log.ERROR, TAG,
				"-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\""
						+ _edittext.getText().toString() + "\"));");
	}
}

/**
 * Logs a press-back step followed by a one-second pause for the replayed test.
 */
private void EspressoBack() {
	if (pref_bug_issue) {
		Crashlytics.log(Log.ERROR, TAG,
				"-                               :Espresso: pressBack();");
		Crashlytics.log(Log.ERROR, TAG,
				"-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
	}
}
/**
 * Logs a comment line marking the resume of this screen.
 */
private void EspressoResume() {
	if (pref_bug_issue) {
		Crashlytics.log(Log.ERROR, TAG,
				"-                               :Espresso: // onResume "
						+ TAG);
	}
	}
	
	/**
	 * Logs an assertion that a toast with this exact message is displayed.
	 */
	private void EspressoAlert(String toastmsg) { 
	    if (pref_bug_issue) { 
	        Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
       } 
	 } 
}
