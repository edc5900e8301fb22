/*
 * Shows a screen listing drivers or passengers near the user, picking its wording from a stored
 * preference that says which kind to find. onCreate builds the toolbar, navigation drawer, refresh
 * button and two floating buttons; the refresh button posts an event on the default EventBus
 * rather than reloading anything here. The floating buttons leave for the map screen or the main
 * screen. When the bug-issue preference is on, lifecycle steps and user actions are written to
 * Crashlytics as Espresso test statements, so the log reads as a script that replays the session.
 * pref_bug_issue is read in onCreate and again in each onResume, and every Espresso helper checks
 * it before logging.
 */
package com.dorterel.otto.ui;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.FragmentTripListRefresh;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

/**
 * Activity whose title, progress message, feedback text and dialog text switch between driver and
 * passenger wording.
 */
public class FindDriversNearYouActivity  extends MyActionBarActivity {

    private static final String TAG = FindDriversNearYouActivity.class.getSimpleName();

    /**
     * DRIVER and PASSENGER are the words swapped in the feedback text; RIDER is the preference
     * value that selects passenger wording.
     */
    public static final String DRIVER = "driver";
    public static final String PASSENGER = "passenger";
    public static final String RIDER = "rider";
    /**
     * Written as both user serial and session id when logging off from the drawer.
     */
    public static final String DEMO = "demo";


    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout mDrawerList;

    private TextView tv_feedback_literal;
    private TextView tv_sms_text;
    private TextView tv_number_of_characters;
    private Button btn_first, btn_last;
    private Button btn_viewprofile;
    /**
     * When pref_bug_issue is true, lifecycle steps and actions are logged to Crashlytics as
     * Espresso lines.
     */
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private boolean pref_bug_issue;

    private int charCtr = 0;
    private String str_feedback_literal;
    /**
     * Label of the text dialog's positive button. The Espresso log reuses this exact string,
     * trailing space included, so the replayed withText matcher finds the button.
     */
    public static final String OK_SPACE = "OK ";
    Activity activity;

    private ProgressDialog progress = null;
    private ImageButton ib_refresh;
    /**
     * Cleared in onDestroy before the superclass teardown runs.
     */
    private Boolean activityActive = true;
    /**
     * Holds the driver or passenger version of the instruction text, chosen in onCreate.
     */
    private String str_dialog = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first, and setContentView must run before any findViewById
        // below, or the lookups return null.
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent( TAG );

        // Read before the first Crashlytics call so this very step can already be logged.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;
        if(pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_drivers_near_you);

        tv_feedback_literal = (TextView) findViewById(R.id.tv_feedback_literal);

        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // For a stored value of "rider", the feedback text has every lowercase "driver" replaced
        // by "passenger". The replace is case sensitive, so "Driver" stays as it is. Any other
        // value keeps the driver wording.
        if(PrefUtils.getPrefTypeToFind(getBaseContext()).equals(RIDER))
        {
            progress.setMessage( getString(R.string.str_finding_passengers) );
            str_feedback_literal = tv_feedback_literal.getText().toString();
            str_feedback_literal = str_feedback_literal.replace(DRIVER,PASSENGER);
            tv_feedback_literal.setText(str_feedback_literal);
            getSupportActionBar().setTitle(R.string.str_passengers_near_you);
            str_dialog = getString(R.string.str_when_your_passenger_is_with);
        }
        else
        {
            progress.setMessage( getString(R.string.str_finding_drivers) );
            getSupportActionBar().setTitle(R.string.str_drivers_near_you);
            str_dialog = getString(R.string.str_when_your_driver_is_with);
        }

        ib_refresh = (ImageButton) findViewById(R.id.ib_refresh);
        ib_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click before posting, so the recorded step comes before whatever the
                // event triggers.
                EspressoButtonClicked(v);
                EventBus.getDefault().post( new FragmentTripListRefresh("refresh") );
            }
        });


        // Must run before the next line, because mDrawerList is only assigned inside
        // CreateDrawerList.
        CreateDrawerList();

        ImageView iv_icon_settings_icon = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        iv_icon_settings_icon.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary).actionBarSize());

        fabButton = (ImageButton) findViewById(R.id.fab_button);
        // The button's hit rectangle is only valid after layout. Posting to the parent defers the
        // read until then; read directly in onCreate, the rectangle would be empty.
        final View parent = (View) fabButton.getParent();
        // widen the FAB's touch area vertically
        parent.post( new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                fabButton.getHitRect(r);

                // Raw pixels, not dp. A button with hit rectangle 100..156 becomes touchable from
                // 75 to 181.
                r.top -= 25;
                r.bottom += 25;

                // A view holds a single touch delegate, so this replaces any delegate the parent
                // already had.
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });

        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab( fabButton );

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab( fab_home );
    }

    private ImageButton fabButton;
    private View fab_home;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the stack
     * instead of stacking a new copy.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // Must follow startActivity directly to apply the custom animations to this
            // transition.
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    /**
     * Shows the loading toast, then starts MapActivity as the root of a fresh task. NEW_TASK with
     * CLEAR_TASK removes the existing task, and finish() also ends this screen, so Back from the
     * map does not return here.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EspressoButtonClicked(v);

            alert( getString(R.string.str_loading_map) );
            Intent i = new Intent(getApplicationContext(), MapActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    };

    /**
     * Wires the drawer toggle to the toolbar and attaches a click handler to each drawer row. Each
     * handler logs an Espresso step before acting.
     */
    private void CreateDrawerList()
    {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        // Registering the toggle as listener keeps the icon animating as the drawer slides.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });

        // Logging off only overwrites the stored serial and session id with DEMO. The screen stays
        // where it is.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                PrefUtils.setPrefUserSerial(getBaseContext(),DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(),DEMO);
            }
        });

        // Ends this activity alone; other activities in the stack remain.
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
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posts a log event whose name is "photo" plus the class name, giving
        // "photoFindDriversNearYouActivity".
        EventBus.getDefault().post(new FabricLogEvent( "photo" + TAG));

        // Read again on each resume so a change made in Settings takes effect on return. onPause
        // and onDestroy use this cached value.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if(pref_bug_issue) EspressoResume();
        // Records this screen's simple class name as the last activity in preferences.
        PrefUtils.setPrefLastActivity(getBaseContext(), FindDriversNearYouActivity.class.getSimpleName());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the flag is already false while teardown runs.
        activityActive = false;
        super.onDestroy();
        if(pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
    }

    /**
     * Long toast. The Espresso assertion is logged first so it appears before the message shows;
     * alerts below does the same with a short toast.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    public void alerts(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a dialog from a custom layout with a title, body text and an input field whose typing
     * is passed to an EspressoTextWatcher. Its single OK button logs its click and cancels the
     * dialog.
     */
    private void textDialog(String title, String dialogtext)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());

        View promptsView = layoutInflater.inflate(R.layout.alertdialog_text_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener( new EspressoTextWatcher(userInput));
        final TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        final TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK_SPACE,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                EspressoAlertDialogButtonClicked(OK_SPACE);
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Dialog buttons exist only after the dialog is shown, so the OK button's background is
        // set in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
            @Override
            public void onShow(final DialogInterface dialog) {
                final Button cancel = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final Button neutral = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

                Drawable background =  getResources().getDrawable(R.color.btn_background);
                ok.setBackground(background);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Logged before the superclass call, which may finish the activity.
        EspressoBack();
        super.onBackPressed();
    }

    /**
     * Emits two steps, opening the drawer and then clicking the item, because a drawer row can
     * only be clicked once the drawer is open.
     */
    private void EspressoDrawerButtonClicked(View v)
    {
        if(pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "" +
                    "-                               " +
                    ":Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");

        if(pref_bug_issue)
        {
            // getResourceName returns "package:type/entry". Stripping the prefix leaves the bare
            // id, e.g. "com.dorterel.otto:id/drawer_home" becomes "drawer_home". The view must
            // have an id defined in resources, or getResourceName throws.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "" +
                    "-                               " +
                    ":Espresso: onView(withId(R.id."+IdAsString+")).perform(click());");
        }
    }

    /**
     * The generated matcher requires the view's content description to equal this class's simple
     * name as well as the id.
     */
    private void EspressoButtonClicked(View v)
    {
        if(pref_bug_issue)
        {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "" +
                    "-                               " +
                    ":Espresso: onView(allOf(withContentDescription(\""+TAG+"\")," +
                    "withId(R.id."+IdAsString+"))).perform(click());");
        }
    }

    /**
     * Logs a typeText step carrying the field's current text as typed; the text "abc" yields
     * typeText("abc").
     */
    private void EspressoEditText(EditText _edittext) {
        if(pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "onView(withId(R.id."+IdAsString+")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Logs pressBack followed by a one-second sleep, giving the previous screen time to settle in
     * the replay.
     */
    private void EspressoBack()
    {
        if(pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "" +
                "-                               " +
                ":Espresso: pressBack();");

        if(pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "" +
                "-                               " +
                ":Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");

    }

    /**
     * Emits a Java line comment rather than an action, so the script marks where the screen
     * resumed.
     */
    private void EspressoResume() {
        if(pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "" +
                "-                               :Espresso: // onResume " + TAG);
    }

    /**
     * Records an assertion that the toast message was displayed.
     */
    private void EspressoAlert(String toastmsg)
    {
        if(pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "" +
                "-                               " +
                ":Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
    }

    /**
     * Matches the button by its label within the dialog root, then waits one second after the
     * click.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName)
    {
        if(pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "" +
                "-                               " +
                ":Espresso: " +
                " onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click());" +
                " SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }
}
