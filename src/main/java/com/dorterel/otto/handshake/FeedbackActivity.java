/*
 * Collects a thumbs-up or thumbs-down rating and a written comment about a trip partner, shows who
 * the partner is, and sends the feedback to the server. onCreate reads the mode from the intent or
 * the saved state. In feedback-lock mode it takes a sticky FeedbackLockDatumModel, sets the title
 * from the evaluee, stores the partner serial and asks the server for the partner's data. The
 * reply arrives as ApiRecipientQueryRespDone, which makes QueryRecipient read the partner's row
 * from the content provider. In any other mode, QueryRecipient reads the row at once, using the
 * waiting-for-partner serial from prefs. Bus events reach this screen only between registerSticky
 * in onResume and unregister in onPause, and when pref_bug_issue is set, user actions are written
 * to Crashlytics as Espresso-style lines.
 */
package com.dorterel.otto.handshake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorterel.otto.modelinterfaces.ApiPostFeedbackResponse;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.models.FeedbackLockDatumModel;
import com.dorterel.otto.models.PostFeedbackPostData;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.ui.FeedbackSummaryActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class FeedbackActivity extends MyActionBarActivity {

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;


    private static final String TAG = FeedbackActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ProgressDialog progress;
    private Boolean partnerQueried = false;
    private Integer partnerCount = 0;

    /**
     * Null unless the mode is feedback-lock. It is filled either from the sticky bus event or from
     * the JSON in the saved state, and it is written back as JSON in onSaveInstanceState.
     */
    FeedbackLockDatumModel feedbackLockDatumModel;

    private Boolean activityActive = true;

    private Bundle extras;
    private CheckBox cb_thumbsup;
    private CheckBox cb_thumbsdown;
    private EditText et_comments;
    private Button btn_submit;
    private ImageView iv_driver_photo;
    Activity activity;
    private final static String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Read again in onCreate and in onResume; it gates every Crashlytics and Espresso log line in
     * this class.
     */
    private boolean pref_bug_issue;
    private TextView tv_rider_literal;
    private View fab_home;
    private TextView tv_driver_name;

    private long defaultPERIOD = 5 * 1000;
    /**
     * These two flags mirror the checkboxes. The checkbox listeners keep at most one of them true,
     * and submit needs exactly one of them true.
     */
    private boolean thumbsDownIs = false;
    private boolean thumbsUpIs;
    private ImageButton fabButton;
    /**
     * Placeholder inside the tv_driver_name layout text that QueryRecipient replaces with the
     * partner's first name and last initial.
     */
    public static final String $_NAME_$ = "$name$";
    public static final String DRIVER = "driver";
    public static final String RIDER = "rider";
    /**
     * Used in onCreate to capitalize the evaluee in the title; String.replace is case-sensitive
     * and replaces every occurrence.
     */
    public static final String DRIVER1 = "Driver";
    public static final String RIDER1 = "Rider";

    public static final String FEEDBACKLOCK = "feedbacklock";
    public static final String FEEDBACK = " Feedback";
    private boolean isWaitingForPolling;

    /**
     * The same key is used for the intent extra and for the saved-state bundle.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    private String activity_mode;


    /**
     * Label written to the Espresso log when the dialog button is clicked; the button itself is
     * built with the literal "OK".
     */
    public static final String OK = "OK";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Flurry event name is the class's simple name, "FeedbackActivity".
        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        partnerQueried = false;
        partnerCount = 0;

        // Default title; only feedback-lock mode replaces it.
        String myTitle = "Feedback";


        // Extras are read only on a fresh start. On recreation, the mode and the lock datum come
        // back from the saved state.
        if (savedInstanceState == null)
        {
            extras = getIntent().getExtras();
            if(extras == null)
            {
                activity_mode= null;
            } else
            {
                activity_mode= extras.getString(ACTIVITY_MODE);
            }
        }
        else
        {
            activity_mode= savedInstanceState.getString(ACTIVITY_MODE);
            feedbackLockDatumModel = new Gson().fromJson(savedInstanceState.getString(FEEDBACKLOCK), FeedbackLockDatumModel.class);
        }

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        // The layout must be set before the findViewById calls below. The photo and name views are
        // looked up before QueryRecipient runs, because QueryRecipient writes to them.
        setContentView(R.layout.activity_feedback);

        iv_driver_photo = (ImageView) findViewById(R.id.iv_driver_photo);
        tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);


        // A null mode, or any value other than FEEDBACKLOCK, skips the server request and reads
        // the recipient straight from the provider.
        if(activity_mode!=null)
            if(activity_mode.equals(FEEDBACKLOCK))
            {
                // Takes the lock datum and clears it from the bus, so a later launch does not
                // reuse it. A FeedbackLockDatumModel must have been posted sticky before launching
                // in this mode, because the next line dereferences it; a recreated screen keeps its own.
                if (feedbackLockDatumModel == null)
                    feedbackLockDatumModel = EventBus.getDefault().removeStickyEvent(FeedbackLockDatumModel.class);
                // Example: the evaluee "driver" gives "driver Feedback", which the next line turns
                // into "Driver Feedback".
                myTitle = feedbackLockDatumModel.getEvaluee() + FEEDBACK;
                myTitle = myTitle.replace(DRIVER, DRIVER1);
                myTitle = myTitle.replace(RIDER, RIDER1);

                // Saved so that QueryRecipient can fall back on it if the lock datum is null.
                PrefUtils.setPrefWaiting4PartnerSerial(getBaseContext(), feedbackLockDatumModel.getPartnerserial());


               // The answer comes back later as ApiRecipientQueryRespDone, delivered once onResume
               // has registered; that event runs QueryRecipient.
               requestRecipientQueryResponse(feedbackLockDatumModel.getPartnerserial(), feedbackLockDatumModel.getTripserial());

            }
            else
            {
                // The progress dialog is not built yet, so QueryRecipient's null checks skip
                // dismissing it here.
                QueryRecipient();
            }
        else
        {

            QueryRecipient();
        }

        cb_thumbsup = (CheckBox) findViewById(R.id.cb_thumbsup);
        cb_thumbsdown = (CheckBox) findViewById(R.id.cb_thumbsdown);

        final String loadingMessage = getString(R.string.str_loading);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(myTitle);

        // Spinner dialog that each bus handler and QueryRecipient dismiss if it is showing.
        progress=new ProgressDialog(this);
        progress.setMessage(loadingMessage);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        et_comments = (EditText)findViewById(R.id.et_comments);
        et_comments.addTextChangedListener(new EspressoTextWatcher(et_comments));
        // Checking one box unchecks the other. That setChecked(false) fires the other listener
        // with false, which only clears its flag, so the two flags never end up both true.
        cb_thumbsup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                thumbsUpIs = isChecked;

                if (thumbsUpIs)
                {
                    cb_thumbsdown.setChecked(false);
                    thumbsDownIs = false;
                }
            }});

        cb_thumbsdown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                thumbsDownIs = isChecked;
                if (thumbsDownIs)
                {
                    cb_thumbsup.setChecked(false);
                    thumbsUpIs = false;
                }
            }});

        btn_submit = (Button)findViewById(R.id.btn_submit);
        // The order of the branches decides which message appears. An empty comment is reported
        // before a missing thumb, so if both are missing, the user first sees the request for
        // comments.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v);
                if ( (et_comments.length() != 0) && (thumbsUpIs || thumbsDownIs))
                {

                    final String title = getString(R.string.str_thank_you_exclamationpoint);
                    final String message = getString(R.string.str_youve_saved_money_while_helping_);
                    // The dialog is shown first and the post starts right after it without
                    // waiting. Pressing OK on this dialog then leaves for MainActivity.
                    textDialog(title, message);
                    requestPostFeedbackResponse();

                }
                else if (et_comments.length() == 0)
                {
                    final String title = getString(R.string.str_incomplete_feedback);
                    final String message = getString(R.string.str_please_provide_brief_comments_about_);
                    textDialog(title, message);
                }
                else if (!thumbsUpIs && !thumbsDownIs)
                {
                    final String title = getString(R.string.str_incomplete_feedback);
                    final String message = getString(R.string.str_please_indicate_thumbs_up_or_thrumbs_down);
                    textDialog(title, message);
                }
            }
        });
    }

    /**
     * Builds the feedback payload from the session id, the trip serial, the thumb and the comment.
     * It posts the payload as a sticky bus event and then calls apiPostFeedbackResponse.
     */
    private void requestPostFeedbackResponse() {

        ApiPostFeedbackResponse aPostFeedback = new ApiPostFeedbackResponse();
        PostFeedbackPostData postfeedbackPostData = new PostFeedbackPostData();

        postfeedbackPostData.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));

        // In feedback-lock mode the trip serial comes from the lock datum and is left unset if the
        // datum is null; in any other mode it comes from the trip-serial pref.
        if(activity_mode!=null && activity_mode.equals(FEEDBACKLOCK)) {
                if (feedbackLockDatumModel != null)
                postfeedbackPostData.setTripserial(feedbackLockDatumModel.getTripserial());
            }
        else
                postfeedbackPostData.setTripserial(PrefUtils.getPrefTripSerial(getBaseContext()));


        // Submit only gets here with exactly one thumb checked, so "0" always means thumbs down.
        String thumb = thumbsUpIs ? "1" : "0";
        postfeedbackPostData.setThumb(thumb);
        postfeedbackPostData.setComment(et_comments.getText().toString());


        EventBus.getDefault().postSticky(postfeedbackPostData);

        aPostFeedback.apiPostFeedbackResponse();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The logged event name is "photoFeedbackActivity".
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) {
            EspressoResume();
        }

        PrefUtils.setPrefLastActivity(getBaseContext(), FeedbackActivity.class.getSimpleName());
        // Turns the vicinity-polling flag off while this screen is in front.
        PrefUtils.setPrefPollingVicinity(getBaseContext(), false);

        try {
            // registerSticky also delivers sticky events that were posted before registering; any
            // exception it throws is printed and otherwise ignored.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Applies the one-thumb rule again after resuming, in case both boxes were left checked.
        if (thumbsUpIs) {
                cb_thumbsdown.setChecked(false);
        }

        if (thumbsDownIs) {
                cb_thumbsup.setChecked(false);
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ACTIVITY_MODE, activity_mode);
        // Gson turns a null datum into "null", and fromJson in onCreate turns that back into null.
        outState.putString(FEEDBACKLOCK, new Gson().toJson(feedbackLockDatumModel));
    }

    @Override
    protected void onPause() {

        // Unregistering before super pairs with registerSticky in onResume, so no bus handler runs
        // while the screen is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }


    /**
     * Closes the spinner. If the message contains the no-connection string, it shows a toast and
     * closes the screen; any other message is ignored.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if ((progress != null) && progress.isShowing())
            progress.dismiss();

        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
        }

    }

    /**
     * Shows a long toast and, when logging is on, writes the matching Espresso toast check.
     */
    public void alert(String toastmsg) {

        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(),
                toastmsg, Toast.LENGTH_LONG).show();


    }
    /**
     * Same as alert, but with a short toast.
     */
    public void alerts(String toastmsg) {

        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(),
                toastmsg, Toast.LENGTH_SHORT).show();


    }
    @Override
    protected void onDestroy() {

        activityActive = false;

        super.onDestroy();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }

    }

    /**
     * Builds a dialog from a custom layout holding a title and a text view. The layout's input
     * field gets a watcher, but its value is never read.
     */
    private void textDialog(String title, String dialogtext)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
        View promptView = layoutInflater.inflate(R.layout.alertdialog_web_member, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FeedbackActivity.this);
        alertDialogBuilder.setView(promptView);

        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        final TextView tv_custom_dialog_title = (TextView) promptView.findViewById(R.id.tv_custom_dialog_title);
        final TextView tv_text_dialog= (TextView) promptView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);

        // Not cancelable, so OK is the only way out. When the feedback is complete, it clears the
        // stack above MainActivity; otherwise it returns to the form.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                EspressoAlertDialogButtonClicked(OK);

                                dialog.cancel();
                                // Runs the same completeness check as submit. Incomplete feedback
                                // just closes the dialog so the user stays on the form; complete
                                // feedback goes on to MainActivity.
                                if ((et_comments.length() == 0) || !(thumbsUpIs || thumbsDownIs))
                                    return;
                                Intent i = new Intent(getApplicationContext(),
                                        MainActivity.class);
                                // CLEAR_TOP finishes every activity above an existing MainActivity
                                // in the task, this one included, instead of stacking a new copy
                                // on top.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                overridePendingTransition(R.anim.open_next1, R.anim.close_main);

                            }
                        });


        AlertDialog alertDialog = alertDialogBuilder.create();


        // Dialog buttons exist only once the dialog is shown, so the positive button is styled
        // inside OnShowListener.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {


            @Override
            public void onShow(DialogInterface dialog) {

                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neutralButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

                // Loading a color resource through getDrawable gives a ColorDrawable in that
                // color.
                Drawable d = getResources().getDrawable(R.color.btn_background);
                positiveButton.setBackground(d);
            }

        });
        alertDialog.show();
    }

    /**
     * Closes any spinner, then posts a sticky RecipientPostData with the session id, partner
     * serial and trip serial, and calls the recipient API.
     */
    private void requestRecipientQueryResponse(String _partnerserial, String _tripserial) {

        if ((progress != null) && progress.isShowing())
            progress.dismiss();

        ApiRecipientQueryResponse_GetRecipient aRecipient = new ApiRecipientQueryResponse_GetRecipient();
        RecipientPostData recipientPostData = new RecipientPostData();
        recipientPostData.addRecipientPostData(PrefUtils.getprefSessionID(getBaseContext()), _partnerserial, _tripserial);

        EventBus.getDefault().postSticky(recipientPostData);

        aRecipient.apiRecipientResponse();
    }


    /**
     * Runs on the main thread once the recipient data is ready and refreshes the partner's name
     * and photo.
     */
    public void onEventMainThread(ApiRecipientQueryRespDone event) {

        if ((progress != null) && progress.isShowing())
            progress.dismiss();

        QueryRecipient();
    }
    /**
     * Looks up the partner's row in the recipient table by userserial. If there is no row, it
     * closes the cursor and leaves the name placeholder and photo as they are. Otherwise it reads
     * the first row, puts the name into tv_driver_name and loads the photo.
     */
    private void QueryRecipient()
    {
        final ContentResolver contentResolver = this.getContentResolver();
        Cursor cursor = null;


        String[] projection =
                { "image_url",
                "rating",
                "userserial",
                "userstatus",
                "gender",
                "memberdate",
                "fulldescription",
                "comments",
                "firstname",
                "lastinitial",
                "smokes" };

        // The "?" is bound to partnerSerial through selectionArgs, so the serial is never pasted
        // into the SQL text.
        String which_state = "userserial" + " = ?";
        String partnerSerial;
        String userserial;

        // In feedback-lock mode the partner comes from the lock datum, otherwise from the waiting-for-partner pref
        if(activity_mode!=null)
            if(activity_mode.equals(FEEDBACKLOCK)) {
                if (feedbackLockDatumModel != null) {
                partnerSerial = String.valueOf(feedbackLockDatumModel.getPartnerserial());
                }
                else
                    partnerSerial = String.valueOf(PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));
            }
            else
                partnerSerial = String.valueOf(PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));
        else
            partnerSerial = String.valueOf(PrefUtils.getPrefWaiting4PartnerSerial(getBaseContext()));


        cursor = contentResolver.query(
                HONKDBProvider.CONTENT_URI_RECIPIENT,
                projection,
                which_state,
                new String[] { partnerSerial }, // selectionArgs
                null /* sortOrder */);

        // Only the first matching row is used, even if more than one row matches.
        if (cursor.getCount() > 0)
            cursor.moveToFirst();
        else
        {
            cursor.close();
            if ((progress != null) && progress.isShowing())
                progress.dismiss();
            return;
        }

        String fullname = cursor.getString(cursor.getColumnIndex("firstname")) +
                " " + cursor.getString(cursor.getColumnIndex("lastinitial"));

        String imageURL = cursor.getString(cursor.getColumnIndex("image_url"));
        userserial = cursor.getString(cursor.getColumnIndex("userserial"));

        // The placeholder is replaced in the text the view already shows. A later call finds no
        // "$name$" and keeps the first name. Example: "Rate $name$" with firstname "Ann" and
        // lastinitial "B" becomes "Rate Ann B".
        if ( tv_driver_name.getText().toString() != null) {

                String tempText = tv_driver_name.getText().toString();

                tempText = tempText.replace($_NAME_$, cursor.getString(cursor.getColumnIndex("firstname")) +
                        " " + cursor.getString(cursor.getColumnIndex("lastinitial")));

                tv_driver_name.setText(tempText);


        }
        // Picasso loads the image asynchronously, showing photo_loading until it arrives and
        // photo_missing if loading fails.
        Picasso.with(getBaseContext()).load(cursor.getString(cursor.getColumnIndex("image_url"))).placeholder(R.drawable.photo_loading).error(R.drawable.photo_missing).into(iv_driver_photo);

        if ((progress != null) && progress.isShowing())
            progress.dismiss();

        // The cursor is closed only after every column has been read, including the image URL for
        // Picasso.
        cursor.close();

        if ((progress != null) && progress.isShowing())
            progress.dismiss();
    }

    @Override
    public void onBackPressed() {

        EspressoBack();

        super.onBackPressed();
    }
    /**
     * When logging is on, writes an Espresso click statement for the clicked view, found by its
     * content description (the TAG) and its id.
     */
    private void EspressoButtonClicked(View v)
    {
        if (pref_bug_issue) {
            // Keeps only the entry name, e.g. "com.dorterel.otto:id/btn_submit" becomes
            // "btn_submit".
            String IdAsString = v.getResources().getResourceName( v.getId() ).replace("com.dorterel.otto:id/", "" );

            // The log line combines the screen's TAG with the bare id name, for example
            // withId(R.id.btn_submit).
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }
    /**
     * Writes an Espresso typeText statement that holds the field's current text.
     */
    private void EspressoEditText(EditText _edittext)
    {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName( _edittext.getId() ).replace("com.dorterel.otto:id/", "" );

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Writes a pressBack statement followed by a one-second sleep statement, so the recorded steps
     * wait for the screen change.
     */
    private void EspressoBack()
    {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Marks in the log where this screen was resumed.
     */
    private void EspressoResume()
    {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }
    /**
     * Writes an Espresso check that the given toast text is displayed.
     */
    private void EspressoAlert(String toastmsg)
    {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }
    /**
     * Writes an Espresso click on the dialog button with the given text, followed by a one-second
     * sleep.
     */
    private void EspressoAlertDialogButtonClicked(String _buttonName)
    {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");

        }
    }

    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EspressoButtonClicked(v);

            Intent i = new Intent(getApplicationContext(),
                    MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EspressoButtonClicked(v);

            final ContentResolver contentResolver = FeedbackActivity.this.getBaseContext().getContentResolver();
            contentResolver.delete(HONKDBProvider.CONTENT_URI_VICINITY, null, null);

            Intent i = new Intent(getApplicationContext(),
                    FeedbackSummaryActivity.class);
            FeedbackActivity.this.startActivity(i);
        }
    };
}
