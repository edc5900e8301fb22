/*
 * Shows a waiting screen while a repeating alarm, set up through
 * WaitingForRiderFEEReceiver.scheduleAlarms, starts WaitingForRiderScheduleCheck4Fee every five
 * seconds to query the server. Results come back as EventBus events.
 * ApiCheckForRiderFEEResponseDone moves on to ActiveTrip_MilesActivity, and a VolleyReturnEvent
 * reporting no connection closes the screen. The activity subscribes only between onResume and
 * onPause, with sticky registration so that an event posted while paused is delivered on the next
 * resume. Polling starts in onCreate and is cancelled through initiateWaitingForPolling(false)
 * when the trip starts, in RiderErrors and in onDestroy. When the bug-issue preference is on, user
 * actions are also written to Crashlytics as Espresso test statements.
 */
package com.dorterel.otto.handshake;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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
import com.dorterel.otto.models.CheckForRiderDatumModel;
import com.dorterel.otto.ui.FeedbackSummaryActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiCheckForRiderFEEResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

public class WaitingForRider2FEEActivity extends MyActionBarActivity {

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private String activity_mode;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private android.support.v7.widget.Toolbar toolbar;
    private TextView tv_rider_literal;
    private TextView tv_driverscar_literal;
    private ImageView iv_car_photo;
    private LinearLayout mDrawerList;
    private String TAG = "Wait4Rider2FeeActiv";
    private Boolean partnerQueried = false;
    private Integer partnerCount = 0;
    private Bundle extras;
    private ProgressDialog progress;
    Activity activity;
    private View fab_home;
    private ImageButton fabButton;
    /**
     * Holds the result of the last FLAG_NO_CREATE lookup in initiateWaitingForPolling; it is
     * recomputed after scheduling, so it reflects the state after each call.
     */
    private boolean isWaitingForPolling;
    private Boolean activityActive = true;
    /**
     * Read from PrefUtils in onCreate and read again in onResume; every Espresso helper checks it
     * before logging anything.
     */
    private boolean pref_bug_issue;
    /**
     * Polling interval passed to scheduleAlarms: TimeUnit turns 5 seconds into 5000 ms.
     */
    private long defaultPERIOD = TimeUnit.SECONDS.toMillis(5); // 5 seconds

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        // region my settings donotedit
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        partnerQueried = false;
        partnerCount = 0;
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_waitingfor);
        tv_rider_literal = (TextView) findViewById(R.id.tv_rider_literal);
        tv_driverscar_literal = (TextView) findViewById(R.id.tv_driverscar_literal);
        iv_car_photo = (ImageView) findViewById(R.id.iv_smile_photo);
        iv_car_photo.setVisibility(View.INVISIBLE);
        tv_rider_literal.setText("Waiting for your rider to start the trip.");
        String myTitle = "Waiting for Rider";
        String loadingMessage = "Loading rider";
        tv_driverscar_literal.setText("");
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(myTitle);
        // Spinner dialog; both event handlers dismiss it only if it is currently showing.
        progress=new ProgressDialog(this);
        progress.setMessage(loadingMessage);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Starts the five-second polling once the layout is ready; true keeps the alarm active.
        initiateWaitingForPolling(true);
        // endregion
    }

    /**
     * CLEAR_TOP brings an existing MainActivity to the front and finishes the activities above it
     * in the task, instead of stacking a new copy.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    /**
     * Null selection and arguments ask the provider to delete every row under the vicinity URI
     * before the feedback screen opens.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            EspressoButtonClicked(view);
            ContentResolver contentResolver;
            contentResolver = getBaseContext().getContentResolver();
            contentResolver.delete(HONKDBProvider.CONTENT_URI_VICINITY, null, null);
            Intent i = new Intent(getApplicationContext(), FeedbackSummaryActivity.class);
            startActivity(i);
        }
    };

    /*
    Polls the server while waiting for the rider to start the trip, then opens the active trip screen.
     */

    private void QueryRecipient(){
        // Looks up the current SMS partner in the recipient table by the serial stored in
        // PrefUtils. If the first matching row has a car_image_url longer than 10 characters that
        // contains "http", Picasso loads that image into iv_car_photo.
        String[] projection = null;
        ContentResolver cr;
        cr = getContentResolver();
        Uri CONTENT_URI = HONKDBProvider.CONTENT_URI_RECIPIENT;
        projection = new String[] {"car_image_url",
                "userserial",
                "reservationstatus",
                "userstatus",
                "gender",
                "memberdate",
                "rating",
                "fulldescription",
                "comments",
                "firstname",
                "lastinitial",
                "smokes",
                "phoneconf"};
        String which_state = "userserial = '" + PrefUtils.getPrefSmsPartnerSerial(getBaseContext()) + "'";
        String sortOrder = null;
        Cursor query = cr.query(CONTENT_URI, projection, which_state, null, sortOrder);
        // When several rows share the serial, only the first is used; an empty result leaves the
        // image untouched.
        if (query.getCount() > 0){
            query.moveToFirst();
            if (query.getString(query.getColumnIndex("car_image_url")) != null) {
                if (query.getString(query.getColumnIndex("car_image_url")).length() > 10
                        && query.getString(query.getColumnIndex("car_image_url")).contains("http")) {
                    Picasso.with(getBaseContext()).load(query.getString(query.getColumnIndex("car_image_url")))
                            .into(iv_car_photo);
                }
            }
        }
        // Closed on both paths so that the cursor does not stay open.
        query.close();
    }

    public void initiateWaitingForPolling(Boolean bactive) {
        // FLAG_NO_CREATE yields null when no matching PendingIntent exists
        isWaitingForPolling = false;
        // Looks for a broadcast PendingIntent with request code 0 that targets
        // WaitingForRiderScheduleCheck4Fee; a non-null result is taken to mean polling is already
        // running.
        isWaitingForPolling = (PendingIntent.getBroadcast(getBaseContext(), 0,
                new Intent(this, WaitingForRiderScheduleCheck4Fee.class),
                PendingIntent.FLAG_NO_CREATE) != null);

        // When the lookup finds one, only a toast is shown and bactive is not passed on in that
        // case.
        if (isWaitingForPolling) {
            Toast.makeText(this, " before scheduling Alarm is already active", Toast.LENGTH_LONG).show();
        } else {
            // With bactive false, scheduleAlarms sets the alarm and then cancels it at once, which
            // is how polling is stopped.
            WaitingForRiderFEEReceiver.scheduleAlarms(this, defaultPERIOD, bactive);
        }
        isWaitingForPolling = false;
        // Queried again so the field describes the state after scheduling or cancelling.
        isWaitingForPolling = (PendingIntent.getBroadcast(getBaseContext(), 0,
                new Intent(this, WaitingForRiderScheduleCheck4Fee.class),
                PendingIntent.FLAG_NO_CREATE) != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }

        // Stores this screen's simple class name as the last activity shown.
        PrefUtils.setPrefLastActivity(getBaseContext(),
                WaitingForRider2FEEActivity.class.getSimpleName());

        try {
            // Sticky registration delivers the latest posted event of each subscribed type at
            // once, so a response that arrived while paused is not missed. Any exception from
            // registering is printed and ignored.
            EventBus.getDefault().registerSticky(this);

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops event delivery while the screen is not in the
        // foreground; it pairs with the registration in onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

    }

    /**
     * Dismisses the spinner, opens the active trip screen and stops polling. This activity is not
     * finished here, so it stays on the back stack.
     */
    public void onEventMainThread(ApiCheckForRiderFEEResponseDone event) {
        if (progress != null && progress.isShowing())
            progress.dismiss();
        Intent i = new Intent(getApplicationContext(), ActiveTrip_MilesActivity.class);
        startActivity(i);

        overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        initiateWaitingForPolling(false);
    }

    /**
     * Takes the sticky CheckForRiderDatumModel out of EventBus so it is handled once. If its
     * message contains any of the three phrases (a case-sensitive substring match), the method
     * shows the message, sets the start trip guide flag, opens NearYouVicinityActivity with the
     * stored vicinity mode and the rider serial, stops polling and finishes. Any other message
     * leaves the screen waiting.
     */
    private void RiderErrors() {
        CheckForRiderDatumModel riderDatum;
        riderDatum = EventBus.getDefault().removeStickyEvent(CheckForRiderDatumModel.class);
        if (   riderDatum.getMessage().contains("This ride has expired.")
                || riderDatum.getMessage().contains("Match declined.")
                || riderDatum.getMessage().contains("match not found")) {
            alert(riderDatum.getMessage());
            PrefUtils.setPrefStartTripGuide(getBaseContext(), true);
            Intent i = new Intent(getApplicationContext(), NearYouVicinityActivity.class);
            i.putExtra("activity_mode", PrefUtils.getPrefStartVicinityMode(getBaseContext()));
            i.putExtra("recipientserial", riderDatum.getRiderserial());
            startActivity(i);
            initiateWaitingForPolling(false);
            finish();
        }
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(VolleyReturnEvent event) {
        if (progress != null && progress.isShowing())
            progress.dismiss();
        // Only a message containing the no-connection text closes the screen; other Volley results
        // just dismiss the spinner.
        if (event.message.contains("Internet connection unavailable.")) {
            alert(event.message);
            finish();
        }
    }

       /**
        * Shows a long toast, while alerts is the short variant; both first log the text as an
        * Espresso toast check.
        */
       public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg , Toast.LENGTH_LONG).show();
    }

    public void alerts(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg , Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy; polling is then cancelled so the alarm does not keep
        // starting the service once the screen is gone.
        activityActive = false;
        super.onDestroy();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }
        initiateWaitingForPolling(false);
    }

    @Override
    public void onBackPressed() {
        EspressoBack();
        super.onBackPressed();
    }

    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            // Strips the package and type prefix from the full resource name, so
            // com.dorterel.otto:id/fab becomes fab and the logged line reads R.id.fab.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),"
                    + "withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            // Works like EspressoButtonClicked, and also logs the field's current text as a
            // typeText step.
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."
                    + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        // Adds a one-second sleep line after pressBack so that a replayed test waits for the
        // screen transition.
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

}
