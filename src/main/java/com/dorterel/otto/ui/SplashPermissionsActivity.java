/*
 * Builds the permission splash screen: onCreate reads the bug-logging preference, inflates the
 * terms layout, sets up the toolbar and drawer, then runs a chain of permission checks (INTERNET,
 * then ACCESS_NETWORK_STATE, then permissionReadGServices). Each check either moves straight to
 * the next step when granted or issues a request and then moves on without waiting for the user's
 * answer, so the whole chain finishes inside onCreate. onResume then launches MainActivity,
 * guarded by mainStarted so that it happens once per instance. The pref_bug_issue flag is shared
 * by every Espresso* helper; when it is set, they write replayable Espresso test statements to the
 * Crashlytics log as the user acts.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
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
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen that walks a chain of runtime permission checks and starts MainActivity on its
 * first onResume. It reuses the terms layout and a trimmed navigation drawer.
 */
public class SplashPermissionsActivity extends MyActionBarActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String DEMO = "demo";
    public static final String Y = "Y";
    private static final int CONTENT_VIEW_ID = 10101010;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String URL_WEBVIEW = "URL_WEBVIEW";
    private static final String SEND_MAIL_TO = "SEND_MAIL_TO";
    /**
     * Every requestPermissions call in this class passes this same code, so a result callback
     * cannot tell the permissions apart by code and must read the permissions array it receives
     * instead.
     */
    private final static int PERMISSION_REQUEST = 0;
    public static final String OK = "OK ";
    /**
     * Used as the log tag and the Flurry event name, and also inserted into the Espresso
     * statements and the FabricLogEvent text ("photo" + "SplashPermissionsActivity").
     */
    private static final String TAG = SplashPermissionsActivity.class.getSimpleName();
    Activity activity;
    private View mLayout;  // The View to show the Snackbar.
    private RelativeLayout layout;
    private android.support.v7.widget.Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private CheckBox btn_confirm;
    private TextView tv_highline_body;
    private View fab_home;
    private View fabButton;
    /**
     * Gates every Crashlytics log in this class; it is read in onCreate and read again on each
     * onResume, so a change made while another activity was in front applies once this screen
     * returns.
     */
    private boolean pref_bug_issue;

    private String web_url = "";
    private int scrollPos = 0;
    private int verticalScrollMax;
    private Timer clickTimer = null;
    private TimerTask clickSchedule;
    private Timer faceTimer = null;
    private TimerTask faceAnimationSchedule;
    private Timer scrollTimer = null;
    private TimerTask scrollerSchedule;
    private boolean confirmed = false;
    /**
     * True once this instance has launched MainActivity; onResume checks it, so later resumes,
     * such as coming back from MainActivity, do not launch again.
     */
    private boolean mainStarted = false;
    private Bundle myBundle = null;
    ProgressDialog progress;
    Button btn_proceed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, including a recreation after a configuration change, so Flurry
        // counts each one.
        FlurryAgent.logEvent(TAG);

        // Must be read before the Crashlytics call below, which depends on it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        activity = activity;

        // A recreated splash has already started MainActivity.
        mainStarted = savedInstanceState != null;

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        // Must come before every findViewById call below; the toolbar, drawer and scroll view ids
        // are all looked up in this layout.
        setContentView(R.layout.activity_signup02_terms);

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar on the following lines relies on the toolbar being installed here
        // first.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Checking app permissions.");

        // Needs toolbar already assigned, because the ActionBarDrawerToggle is bound to it; it
        // also assigns mDrawerList, which the next statement reads.
        CreateDrawerList();

        // This is done AFTER drawerlist has been populated
        ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

        layout = (RelativeLayout) findViewById(R.id.relativecontainer);

        ScrollView s = (ScrollView) findViewById(R.id.scrollview);

        ScrollView sv = (ScrollView) findViewById(R.id.scrollview);

        layout = (RelativeLayout) findViewById(R.id.second_relative);


        // Starts the permission chain; each step calls the next one synchronously, so all checks
        // run before onResume launches MainActivity.
        permissionInternet();

    }


    /**
     * Wires the drawer toggle to the toolbar and attaches click handlers to the logon, exit and
     * settings entries; each handler first records an Espresso step when logging is on.
     */
    private void CreateDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        actionBarDrawerToggle.syncState();  // explicitly inherit the state of this ActionBarDrawerToggle's drawer.

        // Makes the toggle's toolbar icon follow the drawer as it opens and closes.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        // Hide the home entry of the drawer
        mDrawerList.findViewById(R.id.card_drawer_home).setVisibility(View.GONE);
        // Opens LoginActivity without finishing this screen, so pressing back from login returns
        // here.
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v); // record button clicked if option is set

                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v); // record button clicked if option is set

                // Finishes only this activity; activities started from it stay on the back stack.
                finish();
            }
        });

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v); // record button clicked if option is set

                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);


            }
        });

    }

    /**
     * Records the toast text as an Espresso assertion first, when logging is on, then shows it as
     * a long toast using the application context.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Posted to the default EventBus on every resume, not only the first.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));


        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        if (pref_bug_issue) {
            EspressoResume();
        }

        // Stores this class name as the last visited activity on every resume.
        PrefUtils.setPrefLastActivity(getBaseContext(), SplashPermissionsActivity.class.getSimpleName());

        // onResume does not wait for this thread, so the MainActivity launch below is not delayed
        // by the one-second sleep.
        pauseTakeABreath();


        // Starts MainActivity on the first resume only, so back from MainActivity stays here.
        if (!mainStarted) {
            // The flag is set on the UI thread before launching, so the next onResume of this
            // instance, when the user comes back, skips the launch.
            mainStarted = true;
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
        }

    }

    // Starts a background thread that sleeps for one second
    private void pauseTakeABreath() {
        Thread timeout = new Thread() {
            public void run() {
                try {
                    // Runs on the worker thread only; an interruption just prints the stack trace
                    // and the thread ends.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timeout.start();
    }

    @Override
    protected void onPause() {
        // Un-bind from the event bus
        EventBus.getDefault().unregister(this);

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
        // The Espresso step is logged before super.onBackPressed, which finishes the activity by
        // default.
        EspressoBack();
        super.onBackPressed();
    }

    // Espresso: Drawer button was clicked
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {
            String tmpResourceName = "com.dorterel.otto:id/";
            // getResourceName returns "package:type/entry". For example,
            // "com.dorterel.otto:id/drawer_exit" becomes "drawer_exit", giving
            // "R.id.drawer_exit". The view must have an id defined in resources, or
            // getResourceName throws Resources.NotFoundException.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace(tmpResourceName, "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(scrollTo(), click());");
        }
    }

    /**
     * Matches by content description TAG together with the id; for example, id btn_proceed yields
     * onView(allOf(withContentDescription("SplashPermissionsActivity"),withId(R.id.btn_proceed))).perform(scrollTo(),
     * click()).
     */
    private void EspressoButtonClicked(View v) {

        if (pref_bug_issue) {
            String tmpResourceName = "com.dorterel.otto:id/";
            String IdAsString = v.getResources().getResourceName(v.getId()).replace(tmpResourceName, "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\")," + "withId(R.id." + IdAsString + "))).perform(scrollTo(), click());");
        }
    }

    /**
     * Records the field's current text as a typeText step; like the other helpers, it needs the
     * view to have a resource id, or getResourceName throws.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String tmpResourceName = "com.dorterel.otto:id/";
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace(tmpResourceName, "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Emits pressBack followed by a one-second sleep, so a replayed test waits for the screen
     * transition before the next step.
     */
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Writes a Java comment line, not an action, into the recorded script to mark where this
     * screen resumed.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    // Espresso: Alert
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");

        }
    }

    // Espresso: Click button in alertdialog
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");


        }
    }

    /**
     * First link of the chain: a granted permission goes straight to the network state check,
     * otherwise the request path handles it.
     */
    private void permissionInternet() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            permissionAccessNetworkState();
        } else {
            requestInternetPermission();
        }
    }

    /**
     * Requests the INTERNET permission, showing a {@link Snackbar} with a rationale if one
     * should be shown, then continues with the network state permission check.
     */
    private void requestInternetPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.INTERNET)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(mLayout, "Requesting Internet permission.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(SplashPermissionsActivity.this,
                                    new String[]{android.Manifest.permission.INTERNET},
                                    PERMISSION_REQUEST);
                        }
                    })
                    .show();
            // The chain continues at once, before the user taps OK, so the request above may be
            // made only after later checks have already run.
            permissionAccessNetworkState();
        } else {
            // This branch runs on a first request or after "Don't ask again"; the request is
            // issued now, and its result arrives later through the permission callback while the
            // chain continues on the next line.
            Snackbar.make(mLayout, "Permission is not available. Requesting permission for Internet access.",
                    Snackbar.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.INTERNET}, PERMISSION_REQUEST);
                    permissionAccessNetworkState();
        }
    }

    /**
     * Second link, with the same shape as permissionInternet: granted moves on, otherwise the
     * request path runs and then moves on.
     */
    private void permissionAccessNetworkState() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            permissionReadGServices();
        } else {
            requestAccessNetworkStatePermission();
        }
    }

    private void requestAccessNetworkStatePermission() {
        // A rationale is shown only after an earlier denial without "Don't ask again"; the request
        // is then made only when the user taps OK.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            Snackbar.make(mLayout, "Requesting Access Network State for Internet retries, if needed.", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission
                    ActivityCompat.requestPermissions(SplashPermissionsActivity.this, new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE}, PERMISSION_REQUEST);
                }
            }).show();
            permissionReadGServices();
        } else {
            // The request is issued right away, and permissionReadGServices runs without waiting
            // for the user's answer.
            Snackbar.make(mLayout, "Permission is not available. Requesting permission to Access Network State for Internet retries, if needed..", Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE}, PERMISSION_REQUEST);
            permissionReadGServices();
        }
    }

    /**
     * Last step of the chain; its body is empty, so the chain ends here.
     */
    private void permissionReadGServices() {
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE with the same shared code, either after a Snackbar
     * rationale's OK or immediately; unlike the other request methods, it calls no further step
     * afterwards.
     */
    private void requestReadGServicesPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(mLayout, "Requesting Read External Storage permission to write your Saved photos.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(SplashPermissionsActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST);
                        }
                    })
                    .show();
        } else {
            Snackbar.make(mLayout, "Permission is not available. Requesting permission to write your photos.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        }
    }
}
