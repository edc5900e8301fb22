/*
 * Confirmation screen with a toolbar and navigation drawer, whose submit button and drawer "home"
 * item return to MainActivity while other drawer items open login, settings or contact screens,
 * reset the stored user serial and session id, or close the screen. When the bug-issue preference
 * read from PrefUtils is on, lifecycle callbacks and click handlers write Crashlytics lines at
 * error level, each phrased as an Espresso test statement, so the log reads as a replay script of
 * the user's path. The cached flag pref_bug_issue gates every one of those lines; onCreate reads
 * it before the first log, and onResume reads it again.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

public class CongratulationsActivity extends MyActionBarActivity {

    /**
     * Written to both the user serial and the session id preferences when the drawer's log-off
     * item is clicked.
     */
    public final static String DEMO = "demo";
    /**
     * getSimpleName makes this "CongratulationsActivity"; it serves as the Crashlytics tag, the
     * Flurry event name and the content-description matcher in generated Espresso lines.
     */
    private static final String TAG = CongratulationsActivity.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    Activity activity;
    private Button btn_submit;
    private Boolean partnerQueried = false;
    private Integer partnerCount = 0;
    private ProgressDialog progress;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Cached copy of the bug-issue preference; it starts false, so nothing is logged until
     * onCreate or onResume has read the real value.
     */
    private boolean pref_bug_issue;
    private View fab_home;
    private ImageButton fabButton;
    LinearLayout mDrawerListParent;
    LinearLayout mDrawerListParentSave;

    /**
     * Records the click, then goes home; FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity
     * in the task forward and finishes the activities above it, this one included, instead of
     * stacking a new copy.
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
     * Records the click, empties the vicinity data through the content provider, then opens
     * FeedbackSummaryActivity without clear-top, so this screen stays on the back stack beneath
     * it.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            /////////// espresso start (simply clicks a button) ////////////////////////////
            EspressoButtonClicked(view);
            /////////// espresso end ////////////////////////////

            // vicinity list
            ContentResolver cr3 = CongratulationsActivity.this.getBaseContext().getContentResolver();
            // Null selection and arguments ask the provider to delete with no filter, i.e. the
            // whole vicinity set rather than chosen rows.
            cr3.delete(HONKDBProvider.CONTENT_URI_VICINITY, null, null);

            //////////////////////////////////////////////////////////////////
            // start an intent to go to FeedbackSummaryActivity
            //////////////////////////////////////////////////////////////////
            Intent i = new Intent(getApplicationContext(), FeedbackSummaryActivity.class);
            startActivity(i);

        }
    };

    /**
     * Order matters: the flag is read before the first Crashlytics line, the layout is set before
     * any findViewById, and the toolbar is assigned before the drawer toggle is built from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs one Flurry event named after the screen on each creation.
        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(this.getBaseContext());
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_congratulations);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow set here is the toolbar navigation icon that the drawer toggle later
        // drives.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_contact_confirmation);

        // Submit returns to MainActivity with clear-top like the home listener, but keeps the
        // default transition animation.
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v);

                //////////////////////////////////////////////////////////////////
                // start an intent to return to MainActivity
                //////////////////////////////////////////////////////////////////
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // setup drawer
        CreateDrawerList();
    }

    //////////////////////////////////////////////////////////////////
    /// create drawer
    //////////////////////////////////////////////////////////////////
    private void CreateDrawerList() {

        // Requires the content view and the toolbar field to be set first; onCreate guarantees
        // both before calling this.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        //toggle set
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager lim = new LinearLayoutManager(this);
        lim.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerListParentSave = mDrawerListParent;

        // menu selections
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            // Each drawer item follows the same pattern: write the Espresso lines for opening the
            // drawer and clicking the item, then navigate with the open_next1/close_main
            // transition.
            @Override
            public void onClick(View view) {

                /////////// espresso start (just a comment) ////////////////////////////
                EspressoDrawerButtonClicked(view);
                /////////// espresso end ////////////////////////////

                //////////////////////////////////////////////////////////////////
                // start an intent to return to MainActivity
                //////////////////////////////////////////////////////////////////
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);


            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            // Login is opened on top of this screen with no flags, so pressing back returns here.
            @Override
            public void onClick(View view) {

                /////////// espresso start (just a comment) ////////////////////////////
                EspressoDrawerButtonClicked(view);
                /////////// espresso end ////////////////////////////

                //////////////////////////////////////////////////////////////////
                // start an intent to go to LoginActivity
                //////////////////////////////////////////////////////////////////
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);

            }
        });

        // log off
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /////////// espresso start (just a comment) ////////////////////////////
                EspressoDrawerButtonClicked(view);
                /////////// espresso end ////////////////////////////
                // user serial number and session id are reset to the demo values
                PrefUtils.setPrefUserSerial(CongratulationsActivity.this.getBaseContext(), DEMO);
                // Only the two preferences change; the screen stays put, and no navigation or
                // toast follows.
                PrefUtils.setPrefSessionID(CongratulationsActivity.this.getBaseContext(), DEMO);

            }
        });

        // finish closes only this activity; whatever sits beneath it on the back stack is shown
        // next.
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /////////// espresso start (just a comment) ////////////////////////////
                EspressoDrawerButtonClicked(view);
                /////////// espresso end ////////////////////////////

                // finish activity
                finish();
            }
        });

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /////////// espresso start (just a comment) ////////////////////////////
                EspressoDrawerButtonClicked(view);
                /////////// espresso end ////////////////////////////

                //////////////////////////////////////////////////////////////////
                // start an intent to go to SettingsActivity
                //////////////////////////////////////////////////////////////////
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /////////// espresso start (just a comment) ////////////////////////////
                EspressoDrawerButtonClicked(view);
                /////////// espresso end ////////////////////////////

                //////////////////////////////////////////////////////////////////
                // start an intent to go to ContactDorteRelActivity
                //////////////////////////////////////////////////////////////////
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });
    }

    /**
     * Each resume posts a FabricLogEvent labelled "photoCongratulationsActivity" on the default
     * EventBus, re-reads the flag, and stores this screen's simple name as the last activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

        ///////////// espresso start (just a comment) ////////////////////
        pref_bug_issue = PrefUtils.getPrefBugIssue(this.getBaseContext());
        // The re-read flag decides both this resume line and every later Espresso line until the
        // next resume.
        if (pref_bug_issue) EspressoResume();

        // save in the prefs the current activity
        PrefUtils.setPrefLastActivity(getBaseContext(), CongratulationsActivity.class.getSimpleName());
    }

    /**
     * Uses the flag value cached at the most recent onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
    }

    //////////////////////////////////////////////////////////////////
    // put a toast up
    //////////////////////////////////////////////////////////////////
    public void alert(String toastmsg) {

        /////////// espresso start (verify a toast) ////////////////////////////
        EspressoAlert(toastmsg);

        // Writes an isToastMessageDisplayed assertion before showing the long toast, so the replay
        // line comes before the message appears.
        Toast toast = Toast.makeText(getApplicationContext(), toastmsg,
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Same as alert, but the toast uses the short duration.
     */
    public void alerts(String toastmsg) {

        /////////// espresso start (just a comment) ////////////////////////////
        EspressoAlert(toastmsg);

        Toast toast = Toast.makeText(getApplicationContext(), toastmsg,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Like onPause, logs only when the cached flag was on at the last resume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
    }

    //////////////////////////////////////////////////////////////////
    /// back button press, with espresso statements
    //////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {

        /////////// espresso start (just a comment) ////////////////////////////
        EspressoBack();

        // The Espresso back lines are written before super runs, because the default back handling
        // may finish this activity.
        super.onBackPressed();
    }

    //////////////////////////////////////////////////////////////////
    /// espresso statements generated for every nav drawer button that is clicked
    //////////////////////////////////////////////////////////////////
    private void EspressoDrawerButtonClicked(View v) {

        // Two lines are written per drawer click: first opening the drawer, then clicking the
        // item, since in a replay the item can only be reached with the drawer open.
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        } // pref_bug_issue
        if (pref_bug_issue) {
            // getResourceName throws Resources.NotFoundException when the view has no id, so only
            // views with an id may be passed here. The package prefix is stripped so
            // "com.dorterel.otto:id/drawer_home" becomes "drawer_home" for use as
            // R.id.drawer_home.
            String IdAsString = v.getResources().getResourceName (v.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        } // pref_bug_issue
    }

    //////////////////////////////////////////////////////////////////
    /// espresso statements generated for every button click
    //////////////////////////////////////////////////////////////////
    private void EspressoButtonClicked(View v) {
        // The view needs an id for getResourceName; for btn_submit this logs
        // onView(allOf(withContentDescription("CongratulationsActivity"),
        // withId(R.id.btn_submit))).perform(click()), matching both the screen name and the id.
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName (v.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"), withId(R.id." + IdAsString + "))).perform(click());");


        } // pref_bug_issue
    }

    //////////////////////////////////////////////////////////////////
    /// espresso statements generated for every click on an edit field type
    //////////////////////////////////////////////////////////////////
    private void EspressoEditText(EditText _edittext) {
        // The field's current text is embedded as typed, so a field with id name_field holding abc
        // yields onView(withId(R.id.name_field)).perform(typeText("abc")).
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName (_edittext.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        } // pref_bug_issue
    }

    //////////////////////////////////////////////////////////////////
    /// espresso statements generated for a back button press
    //////////////////////////////////////////////////////////////////
    private void EspressoBack() {

        // A back press produces pressBack() followed by a one-second SystemClock.sleep line,
        // giving the replayed screen transition time to finish before the next statement.
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        } // pref_bug_issue

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        } // pref_bug_issue
    }

    //////////////////////////////////////////////////////////////////
    /// espresso statements generated for every resume
    //////////////////////////////////////////////////////////////////
    private void EspressoResume() {

        // Emits a Java comment line rather than an action, so the replay script marks where this
        // screen resumed without acting on it.
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        } // pref_bug_issue
    }

    //////////////////////////////////////////////////////////////////
    /// espresso statements generated for the display of a toast message
    //////////////////////////////////////////////////////////////////
    private void EspressoAlert(String toastmsg) {

        // Embeds the toast text verbatim inside the isToastMessageDisplayed call; alert and alerts
        // both call this before showing their toast.
        if (pref_bug_issue) {

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");

        } // pref_bug_issue

    }
}
