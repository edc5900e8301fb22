/*
 * Runs the "near you" screen: it inflates the layout, wires a manual-start button, a toolbar with
 * a navigation drawer, and a floating home button. Drawer entries open the main, login, settings
 * and contact screens, log off by storing demo values, or close this screen. The preference flag
 * pref_bug_issue, read in onCreate and again in onResume, gates every Espresso* helper; when it is
 * on, each user action writes an Espresso-style test statement to the Crashlytics log, so the log
 * reads as a replay script. EventBus sticky registration lasts from onResume to onPause.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.widget.CircleProgressBar;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

public class NearYouActivity extends MyActionBarActivity {

    /**
     * The simple class name, used as the Flurry event name, the Crashlytics tag, the content
     * description in logged statements and the suffix of the Fabric event.
     */
    private static final String TAG = NearYouActivity.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Cached preference flag that every Espresso* helper checks before logging.
     */
    private boolean pref_bug_issue;

    /**
     * The trailing space is part of the label, and the same string goes into the logged withText
     * statement, so the logged text matches the button exactly.
     */
    public static final String OK = "OK ";
    /**
     * Written as both user serial and session id when the user logs off.
     */
    public static final String DEMO = "demo";
    CircleProgressBar pb_custom;
    private Button btn_manual_start;
    private Toolbar toolbar;                              // Declaring the Toolbar Object
    Activity activity;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private ImageButton ib_flasher;
    private View fab_home;
    private View fabButton;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log this screen to Flurry
        FlurryAgent.logEvent(TAG);

        // Read before setContentView so the log line just below can be gated.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity=activity;
        if(pref_bug_issue) {
            // Logged before the layout is inflated, so a crash during inflation appears right
            // after this line in the log.
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_getaride);

        pb_custom = (CircleProgressBar) findViewById(R.id.pb_custom);
        pb_custom.setVisibility(View.INVISIBLE);
        btn_manual_start = (Button) findViewById(R.id.btn_manual_start);

        btn_manual_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only records a statement; no other action is taken here.
                EspressoButtonClicked(v);
            }
        });


        // ToolBar ---------------------------------------------------------------------------
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The support action bar comes from this toolbar, so the two calls below depend on this
        // call running first.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_near_you);


        // Must run after toolbar is assigned, because the drawer toggle is built with it.
        CreateDrawerList();

        // Get the fab button, add the listener, and configure it
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);
    }

    // Return to the main activity
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
            // this one included, are removed and the existing instance comes to the front instead
            // of a new copy being stacked.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // Uses open_next1 as the enter animation, while the drawer's home entry uses
            // open_next.
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    // Create the drawer
    private void CreateDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        // Binds the drawer to the toolbar's navigation icon; the two strings describe the open and
        // closed states for accessibility.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);


        // Makes the indicator match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();


        // As listener, the toggle animates its icon while the drawer slides.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);           // Drawer Listener set to the Drawer toggle
        // Drawer...............................................................................
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        // Each entry is looked up inside the drawer container rather than in the whole layout.
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        // Log off only overwrites the stored serial and session id with "demo"; it does not
        // navigate, so the user stays on this screen.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Closes only this activity; earlier screens in the task remain.
                finish();
            }
        });


        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });


        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The event text is "photo" plus TAG, giving "photoNearYouActivity".
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

        // Re-read here so a change made on the settings screen takes effect on return.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue ) {
            EspressoResume();
        }

        try {
            // Sticky registration delivers the latest sticky events right away; any exception is
            // printed and ignored so the screen still resumes.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so this activity receives events only between
        // onResume and onPause.
        EventBus.getDefault().unregister(this);
        super.onPause();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }


    }

    /**
     * Builds a cancelable dialog from a custom layout showing the given title and text, with a
     * single OK button that logs its click.
     */
    private void textDialog(String title, String dialogtext) {
        // inflate the dialog layout
        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
        View promptsView = layoutInflater.inflate(R.layout.alertdialog_text_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


        // set the layout to the alert dialog
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));


        final TextView tv_custom_dialog_title = (TextView) promptsView
                .findViewById(R.id.tv_custom_dialog_title);

        final TextView tv_text_dialog = (TextView) promptsView
                .findViewById(R.id.tv_text_dialog);

        tv_custom_dialog_title.setText(title);

        tv_text_dialog.setText(dialogtext);


        // set dialog button
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(OK);
                                // Cancel closes the dialog, and it can also be dismissed by back
                                // or an outside touch since it is cancelable.
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it

        // set the positive button background
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

                Drawable d = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(d);
            }
        });
        alertDialog.show();
    }

    /**
     * Logs a toast assertion for the message, then shows it as a long toast.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Logged before super, which finishes this activity.
        EspressoBack();
        super.onBackPressed();
        // Applies the reverse animation pair from the forward navigation.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Logs two statements, one opening the drawer and one clicking the entry, since an entry can
     * only be clicked once the drawer is open.
     */
    private void EspressoDrawerButtonClicked(View v) {

        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + " onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if(pref_bug_issue) {
            // getResourceName returns "package:id/name", and stripping the prefix leaves the bare
            // id. For example, "com.dorterel.otto:id/drawer_home" becomes "drawer_home", which
            // gives "onView(withId(R.id.drawer_home))". The view must have a resource id, or
            // getResourceName throws Resources.NotFoundException.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:" + " onView(withId(R.id." + IdAsString + "))" + ".perform(click());");
        }

    }

    /**
     * The statement matches by content description (TAG) and id together, e.g.
     * onView(allOf(withContentDescription("NearYouActivity"),withId(R.id.btn_manual_start))).perform(click());
     * the id lookup throws if the view has none.
     */
    private void EspressoButtonClicked(View v) {

        if(pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:" + " onView(allOf(withContentDescription(\"" + TAG +
                    "\"),withId(R.id." + IdAsString + ")))" + ".perform(click());");
        }

    }

    /**
     * Logs a typeText statement holding the field's current text, built from the id in the same
     * way as the click helpers.
     */
    private void EspressoEditText(EditText _edittext) {

        if(pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:" + " onView(withId(R.id." + IdAsString + "))" + ".perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }

    }

    /**
     * A pressBack statement followed by a one-second sleep statement, giving the back transition
     * time to finish on replay.
     */
    private void EspressoBack() {

        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:" + " pressBack();");
        }

        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:" + " SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }


    }


    /**
     * Writes a comment line naming this screen, marking in the script where the activity resumed.
     */
    private void EspressoResume(){
        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "// onResume " + TAG );
        }
    }
    /**
     * Logs an isToastMessageDisplayed assertion with the exact toast text.
     */
    private void EspressoAlert(String toastmsg){
        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }
    /**
     * Clicks the dialog button by its text inside the dialog root and then sleeps one second; with
     * OK the matcher is withText("OK ").
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName){
        if(pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + " onView(withText(\""+_buttonName +"\")).inRoot(isDialog())" + ".perform(click());" + " SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

}
