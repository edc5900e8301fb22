/*
 * Runs the screen shown during an active trip, where the rider confirms that the trip has ended.
 * The submit button opens a confirmation dialog. Confirming builds an EndTripPostData from stored
 * preferences, posts it as a sticky event, shows a spinner and calls the end-trip request. Results
 * arrive over EventBus only between onResume and onPause. ApiEndTripResponseDone opens
 * FeedbackActivity, and a no-internet VolleyReturnEvent shows a toast and closes the screen. When
 * the bug-issue preference is on, lifecycle steps and UI actions are also logged to Crashlytics as
 * test-style statements.
 */
package com.dorterel.otto.handshake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiEndTripResponse;
import com.dorterel.otto.models.EndTripPostData;
import com.dorterel.otto.ui.FeedbackSummaryActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiEndTripResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

public class ActiveTrip_MilesActivity extends MyActionBarActivity {

    private static final String TAG = ActiveTrip_MilesActivity.class.getSimpleName();

    Activity activity;
    private Button btn_submit;
    private DrawerLayout mDrawerLayout ;

    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Read from PrefUtils in onCreate and read again in onResume; every Crashlytics log in this
     * class is gated on it.
     */
    private boolean pref_bug_issue;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    private Integer partnerCount = 0;
    private Bundle extras;
    private Toolbar toolbar;
    private String activity_mode;
    private ProgressDialog progress;
    private boolean isWaitingForPolling;
    private Boolean partnerQueried = false;
    private Boolean activityActive = true;
    private long defaultPERIOD = 5000;

    private ImageView iv_car_photo;
    private TextView  tv_rider_literal;

    private LinearLayout mDrawerList;
    private ImageButton fabButton;
    private View fab_home;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the task
     * instead of stacking a new MainActivity on top.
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
     * The delete passes a null selection and null args, which by ContentResolver convention
     * targets every row under the vicinity URI; this happens before FeedbackSummaryActivity opens.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            ContentResolver contentResolver = getBaseContext().getContentResolver();
            contentResolver.delete(HONKDBProvider.CONTENT_URI_VICINITY, null, null);
            Intent i = new Intent(getApplicationContext(), FeedbackSummaryActivity.class);
            startActivity(i);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        partnerQueried = false;
        partnerCount = 0;
        // Logged before setContentView, so a crash while inflating the layout has this entry just
        // before it in the Crashlytics log.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_active_trip_miles);

        String myTitle = "Enjoy Your Ride ";
        String loadingMessage = "Loading ...";

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here rather than null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(myTitle);
        // Created once per activity instance; the confirm handler shows it and both event handlers
        // dismiss it.
        progress = new ProgressDialog(this);
        progress.setMessage(loadingMessage);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);


        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                textDialog("End the Trip?", "Please confirm you've reached your destination.");
                                                }
        });

        // Keeps the soft keyboard hidden when this window gains focus, even though the dialog
        // layout contains an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        // Read again because the preference may have changed while this activity was paused.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) EspressoResume();

        PrefUtils.setPrefLastActivity(getBaseContext(), ActiveTrip_MilesActivity.class.getSimpleName());

        try {
            // registerSticky also delivers at once the latest sticky event of each subscribed
            // type. A matching event posted sticky while the screen was paused still reaches a
            // handler here.
            EventBus.getDefault().registerSticky(ActiveTrip_MilesActivity.this);

        }
        catch (Exception ex) {
            // Catching here keeps a failed registration, such as registering twice, from crashing
            // onResume.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so no result
        // handler runs while the screen is not in the foreground.
        EventBus.getDefault().unregister(this);

        super.onPause();

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));

    }



    /**
     * EventBus calls this on the main thread, so it can touch the dialog and show toasts directly.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if (progress != null && progress.isShowing())
            progress.dismiss();

        // Only messages containing this exact text close the screen; any other message just
        // dismisses the spinner and leaves the rider here.
        if (event.message.contains("Internet connection unavailable.")) {
            alert(event.message);
            // The toast uses the application context, so it stays visible after the activity
            // finishes.
            finish();
        }

    }

    /**
     * The event's contents are not checked, so any ApiEndTripResponseDone moves on to
     * FeedbackActivity. This activity is not finished, so Back from feedback returns here.
     */
    public void onEventMainThread(ApiEndTripResponseDone event) {
        if (progress != null && progress.isShowing())
            progress.dismiss();

        Intent i = new Intent(getApplicationContext(), FeedbackActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_next1, R.anim.close_main);
    }


    /**
     * Same as alerts below except for LENGTH_LONG; both log the message first when the bug-issue
     * preference is on.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    public void alerts(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        activityActive = false;
        super.onDestroy();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG,  getString(R.string.str_ondestroy));
    }

    /**
     * Inflates a custom layout into the dialog. setCancelable(false) blocks dismissal by Back or
     * an outside touch, so the rider must press one of the two buttons.
     */
    private void textDialog(String title, String dialogtext) {
        View promptsView = LayoutInflater.from(getBaseContext()).inflate(R.layout.alertdialog_web_member, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);

        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        final TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        final TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);

        tv_text_dialog.setText(dialogtext);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Confirm End",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The label logged here must match the button text so a logged
                                // click can find the button by its text.
                                EspressoAlertDialogButtonClicked("Confirm End");
                                dialog.cancel();

                                // The post data is read from preferences, not from this screen:
                                // session id, start vicinity mode as the type, trip serial and the
                                // last stored latitude and longitude.
                                ApiEndTripResponse aEndTrip = new ApiEndTripResponse();
                                EndTripPostData endtripPostData = new EndTripPostData();
                                endtripPostData.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));
                                endtripPostData.setType(PrefUtils.getPrefStartVicinityMode(getBaseContext()));
                                endtripPostData.setTripserial(PrefUtils.getPrefTripSerial(getBaseContext()));
                                endtripPostData.setLat(PrefUtils.getPrefLastLat(getBaseContext()));
                                endtripPostData.setLon(PrefUtils.getPrefLastLon(getBaseContext()));
                                // A sticky post stays on the bus after delivery, so a subscriber
                                // that registers later still receives this trip data.
                                EventBus.getDefault().postSticky(endtripPostData);

                                // Shown before the request starts, so the spinner covers the whole
                                // wait until VolleyReturnEvent or ApiEndTripResponseDone dismisses
                                // it.
                                progress.show();
                                aEndTrip.apiEndTripResponse();

                            }
                        })
                .setNegativeButton("Not Yet",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            EspressoAlertDialogButtonClicked("Not Yet");
                            dialog.cancel();
                                                      }
                        }
                );

        // create() is needed here, rather than builder.show(), because the buttons can only be
        // styled through the AlertDialog instance once it is showing.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The show listener must be set before show() so it runs for this showing
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                Resources resources = getResources();
                // A color resource loaded as a drawable gives a solid-color drawable, which paints
                // the whole positive button in btn_background.
                Drawable positiveButtonDrawable = resources.getDrawable(R.color.btn_background);
                positiveButton.setBackground(positiveButtonDrawable);

            }});

        alertDialog.show();
    }


    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();
    }

    // Espresso Logging
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            // getResourceName throws Resources.NotFoundException for a view without an id, so only
            // pass views that have one. For example, "com.dorterel.otto:id/btn_submit" becomes
            // "btn_submit".
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            // Produces a line such as
            // onView(allOf(withContentDescription("ActiveTrip_MilesActivity"),withId(R.id.btn_submit))).perform(click());
            // with the class's simple name as the content description.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    /**
     * Logs the field's current text as a typeText step. Like the click logger, it needs a view
     * that has an id.
     */
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * A back press is logged as two statements, pressBack and then a one-second sleep, so a replay
     * gives the previous screen time to appear.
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
     * Logged as a code comment line so a replayed sequence shows where this screen resumed without
     * adding an action.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,  "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * The toast text goes into the statement unescaped, so text containing a double quote yields
     * an unbalanced string literal in the log line.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,  "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * Uses the same one-second sleep suffix as EspressoBack, so a replay waits for the dialog to
     * close before the next step.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG,  "-                               :Espresso: " + " onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

}
