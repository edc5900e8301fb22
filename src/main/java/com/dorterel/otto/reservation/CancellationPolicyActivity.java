/*
 * Shows the cancellation policy screen with a toolbar, a navigation drawer, a submit button that
 * closes the screen and a floating home button that returns to MainActivity. onCreate inflates the
 * layout and wires the toolbar before it calls CreateDrawerList, because the drawer toggle takes
 * that toolbar and the settings icon lookup needs the mDrawerList that the method assigns. The
 * pref_bug_issue flag is read from preferences in onCreate and again in onResume, and it gates
 * every Crashlytics log here. When it is on, the Espresso helpers write each user action as an
 * Espresso test statement, so a session's log reads like a test script.
 */
package com.dorterel.otto.reservation;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.ui.Signup03privacyActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class CancellationPolicyActivity extends MyActionBarActivity {

    /**
     * Simple class name, used as the Flurry event name, the Crashlytics tag, part of the logged
     * resume event and the content description in logged click matchers.
     */
    private static final String TAG = CancellationPolicyActivity.class.getSimpleName();


    private static final String URL_WEBVIEW = "URL_WEBVIEW";
    private static final String SEND_MAIL_TO = "SEND_MAIL_TO";

       private View fabButton;

    private String web_url = "";

    private View fab_home;


    /**
     * Compared with the stored registration-complete preference in setRegistration.
     */
    public static final String YES = "Yes";
    public static final String DEMO = "demo";


    // Toolbar
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    Activity activity;


    /**
     * Cached preference that turns on the Crashlytics trace; onPause and onDestroy use whatever
     * value onResume last read.
     */
    private boolean pref_bug_issue;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    private LinearLayout mDrawerList;

    ProgressDialog progress;

    private RelativeLayout layout;
    private int scrollPos=0;
    /**
     * Set only by getScrollMaxAmount, from the measured height of the layout field.
     */
    private int verticalScrollMax;

    private TimerTask clickSchedule;

    Button   btn_submit;

    private TimerTask faceAnimationSchedule;
    private TimerTask scrollerSchedule;
    private Timer clickTimer = null;
    private Timer faceTimer = null;
    private Timer scrollTimer = null;
    private CheckBox btn_confirm;
    private boolean confirmed = false;
    private static final int CONTENT_VIEW_ID = 10101010;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // flurry
        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;

        if (pref_bug_issue) {
            // Logged before setContentView, so a crash during inflation comes right after this
            // entry in the log.
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
       setContentView(R.layout.activity_cancellation_policy);

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_cancellation_policy);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged while the activity is still alive, before finish closes this
                // screen and returns to the one below it.
                EspressoButtonClicked(v);

                finish();
            }
        });


        // Drawer Items
        CreateDrawerList();


        // mDrawerList is assigned inside CreateDrawerList, so this lookup depends on that call
        // coming first.
        IconDrawable settings_icon = new IconDrawable(CancellationPolicyActivity.this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize();
        ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(settings_icon);


        layout =    (RelativeLayout)findViewById(R.id.relativecontainer);
        ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
        ScrollView sv2 = (ScrollView) findViewById(R.id.scrollview);
        // The field ends up holding second_relative, which is the view getScrollMaxAmount
        // measures.
        layout =    (RelativeLayout)findViewById(R.id.second_relative);

              fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);
    }

    /**
     * Goes back to MainActivity; with FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the
     * task, the activities above it, including this one, are closed rather than a new copy being
     * stacked.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            EspressoButtonClicked(view);

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // Closing all the Activities
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);


            // Called right after startActivity so this pair of animations replaces the default
            // transition.
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);




        }
    };

    /**
     * Builds the drawer toggle and gives each drawer item its click handler; every handler logs
     * the Espresso steps for opening the drawer and tapping the item before it acts.
     */
    private void CreateDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);


        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Closing all the Activities
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });


        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);

            }
        });

        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Logging off stays on this screen and only overwrites the stored user serial and
                // session ID with "demo".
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
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);

            }
        });



        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent intent = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(intent);

            }
        });


    }


    /**
     * Keeps the registration counter at 3 or above while registration is not complete. A stored
     * "1" parses to 1 and is rewritten as "3", while a stored "5" is left alone. Once the complete
     * preference equals YES, the counter is never touched.
     */
    private void setRegistration() {
        Integer ctr = 3;
        try {
            // If the stored text is not a number, parseInt throws and ctr keeps its default of 3,
            // which then also triggers the rewrite to "3".
            ctr = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // if reg completed then leave it alone
        // if reg NOT complete and reg Ctr <= 3 then reset
        if (!PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals(YES)) {
            if (ctr <= 3) {
                PrefUtils.setPrefRegistrationCtr(getBaseContext(), "3");
            }
        }
    }


    /**
     * Updates the registration counter before it opens the privacy signup screen, so that screen
     * starts with the counter already adjusted.
     */
    private void ValidateScreenData() {


        Intent intent = new Intent(getApplicationContext(), Signup03privacyActivity.class);

        setRegistration();


        startActivity(intent);

    }


    /**
     * Logs the Espresso toast check first, then shows the message as a long toast.
     */
    public void alert(String toastmsg) {

        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();

    }

    public void getScrollMaxAmount() {
       // Uses the measured height, which is 0 until the view has had a layout pass. For example, a
       // height of 400 gives 300, and 300 * 3 = 900. An unmeasured view gives -100 * 3 = -300.
       int actualHeight= (layout.getMeasuredHeight())-100;
        verticalScrollMax=actualHeight*3;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posts a FabricLogEvent on the default EventBus, with TAG after the "photo" prefix, on
        // every resume.
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        if (pref_bug_issue) {
            EspressoResume();


        }

        // Stores this screen's class name as the last activity the user visited.
        PrefUtils.setPrefLastActivity(getBaseContext(), CancellationPolicyActivity.class.getSimpleName());
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pref_bug_issue) {

            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }

    }


    @Override
    public void onBackPressed() {
        // The back step is logged before super.onBackPressed closes the activity.
        EspressoBack();


        super.onBackPressed();

    }

    /**
     * Logs two steps, opening the drawer and then clicking the item, so a replayed test opens the
     * drawer before it taps the item.
     */
    private void EspressoDrawerButtonClicked( View v )
    {
                 if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
                    }

        if (pref_bug_issue) {

            // getResourceName returns "package:id/name", and stripping the prefix leaves just the
            // entry, so "com.dorterel.otto:id/drawer_home" becomes "drawer_home" and the log reads
            // withId(R.id.drawer_home).
            String IdAsString = v.getResources().getResourceName(v.getId());
            IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * Matches the view by both TAG as content description and the stripped ID, so a replayed click
     * picks the button on this screen.
     */
    private void EspressoButtonClicked( View v )
    {


        if (pref_bug_issue) {

            String IdAsString = v.getResources().getResourceName(v.getId());
            IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\""+ TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Logs a typeText step with the field's current text placed between quotes as the typed value.
     */
    private void EspressoEditText( EditText _edittext )
    {


        if (pref_bug_issue) {

            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId());
            IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\""+_edittext.getText().toString()+"\"));");
        }
    }

    /**
     * Logs a pressBack step followed by a one-second sleep step, so a replayed test waits for the
     * previous screen to appear.
     */
    private void EspressoBack(  )
    {

        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
                    }

        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }

    }
    /**
     * Marks in the log where this screen resumed, written as an Espresso comment line.
     */
    private void EspressoResume(  )
    {

        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
                    }


    }
    /**
     * Logs a toast check carrying the exact message that alert is about to show.
     */
    private void EspressoAlert(String toastmsg)
    {

        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+toastmsg+"\");");
        }
    }


}
