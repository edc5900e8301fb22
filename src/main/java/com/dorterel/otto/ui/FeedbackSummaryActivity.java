/*
 * Shows the signed-in user's feedback rating and trip lists, with a navigation drawer, two
 * floating buttons and a button that opens comments. onCreate clears stored user comments, then
 * sends a comments query and a recipient query. onResume registers for sticky events and sends a
 * trips query each time it runs. Results come back as main-thread event-bus events: the comments
 * result shows or hides the view-comments button, and the recipient result reads the rating from
 * the content provider into tv_rating. The trips, recipient and error results all dismiss the one
 * shared progress dialog. When the debug preference is on, taps, back presses and toasts are
 * logged to Crashlytics as Espresso steps.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiGetUserCommentsQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiMyTripsQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiCancelTripWriteResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiMyTripsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

public class FeedbackSummaryActivity extends MyActionBarActivity {

    /**
     * Extra key read by ViewCommentsActivity. This screen always sends SESSIONID under it,
     * together with an empty USERSERIAL.
     */
    public static final String WHICH = "which";
    public static final String USERSERIAL = "userserial";
    public static final String SESSIONID = "sessionid";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String TAG = FeedbackSummaryActivity.class.getSimpleName();
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private TextView tv_rating;
    private View scrollview_listrides;
    private View scrollview_listpassengers;
    private View listrides;
    private View listpassengers;
    /**
     * The two flags start opposite: the first tap on the rides button hides its list, while the
     * first tap on the passengers button shows its list.
     */
    private boolean tf_scrollview_listrides;
    private boolean tf_scrollview_listpassengers = true;
    /**
     * True only until the first onResume, so the spinner appears once per activity instance rather
     * than on every return to the screen.
     */
    private boolean progressFromThis = true;
    /**
     * Holds the user's own serial from preferences and is the only selection value used by
     * QueryRecipient.
     */
    private String recipientserial = "";
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    Activity activity ;
    private LinearLayout mDrawerList ;
    ProgressDialog progress;
    private String activity_mode;
    private Button btn_viewcomments;
    private Bundle extras;
    private Button fabButton;
    private View fab_home;
    private Button btn_list_drivers_rides;
    private Button btn_list_passengers_rides;
    private boolean pref_bug_issue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent( TAG );
        // Read here so the Espresso helpers work during onCreate. It is read again in onResume, so
        // a change made in settings applies when the user comes back.
        pref_bug_issue = PrefUtils.getPrefBugIssue( getBaseContext() );
        activity = activity ;
        // The stored comment rows are deleted through the provider's clear URI before the comments
        // request further down is sent.
        clearUserComments();
        // Created here but first shown in onResume, so every dismiss in the event handlers has a
        // non-null dialog to act on.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading_your_trips));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // This must be set before requestRecipientQueryResponse runs at the end of onCreate,
        // because both the request and QueryRecipient use it.
        recipientserial = PrefUtils.getprefUserSerial( getBaseContext() );
        setContentView(R.layout.activity_feedback_summary);
        tv_rating = (TextView) findViewById(R.id.tv_rating);
        scrollview_listrides = (View) findViewById( R.id.scrollview_listrides );
        scrollview_listpassengers = (View) findViewById( R.id.scrollview_listpassengers );
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("MyTrips");
        btn_viewcomments = (Button) findViewById( R.id.btn_viewcomments );
        // Stays hidden until the comments result reports something other than "0".
        btn_viewcomments.setVisibility( View.INVISIBLE );
        btn_viewcomments.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent( getApplicationContext(),ViewCommentsActivity.class );
                i.putExtra( WHICH, SESSIONID );
                i.putExtra( USERSERIAL, "" );
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        btn_list_drivers_rides = (Button) findViewById(R.id.btn_list_drivers_rides);
        btn_list_drivers_rides.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Trace with the flag starting false: first tap sets GONE and the flag to true,
                // second tap sets VISIBLE and the flag back to false.
                scrollview_listrides.setVisibility( tf_scrollview_listrides ? View.VISIBLE : View.GONE );
                scrollview_listrides.invalidate();
                tf_scrollview_listrides = !tf_scrollview_listrides;
             }
        });
        btn_list_passengers_rides = (Button) findViewById(R.id.btn_list_passengers_rides);
        btn_list_passengers_rides.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // Trace with the flag starting true: first tap sets VISIBLE and the flag to false,
                // second tap sets GONE.
                scrollview_listpassengers.setVisibility( tf_scrollview_listpassengers ? View.VISIBLE : View.GONE );
                scrollview_listpassengers.invalidate();
                tf_scrollview_listpassengers = !tf_scrollview_listpassengers;
            }
        });
        CreateDrawerList();
        // Relies on CreateDrawerList having just assigned mDrawerList. Called earlier, this lookup
        // would throw.
        ImageView drawer_settings_icon = (ImageView) mDrawerList.findViewById( R.id.drawer_settings_icon );
        drawer_settings_icon.setImageDrawable(
                new IconDrawable(this,
                        Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

        fabButton = (Button)findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();  // button: the view you want to enlarge hit area
        // Posting defers the work until after layout, because before layout getHitRect would
        // return an empty rectangle. A view holds one TouchDelegate, so this replaces any delegate
        // the parent already had.
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                fabButton.getHitRect(rect);
                rect.top -= 25;    // increase top hit area
                rect.bottom += 25; // increase bottom hit area
                parent.setTouchDelegate( new TouchDelegate( rect , fabButton));
            }
        });
        fabButton.setOnClickListener( fabClickListener );
        fab_home = (View) findViewById(R.id.fab_home);
        fab_home.setOnClickListener( fabHomeClickListener );
        Utils.configureFab( fab_home );
        // Both requests are sent before onResume registers this activity on the bus.
        requestGetUserCommentsQueryResponse();
        requestRecipientQueryResponse();
    }

    private void clearUserComments() {
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        cr2.delete(HONKDBProvider.CONTENT_URI_USERCOMMENTS_CLEAR, null, null);
    }

    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.findViewById( R.id.drawer_home ).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent( getApplicationContext(),MainActivity.class );
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and finishes
                // the activities above it, instead of stacking a new copy.
                i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById( R.id.drawer_exit ).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Exit only finishes this activity. Other activities in the back stack stay.
                finish();
            }
        });
        mDrawerList.findViewById( R.id.drawer_settings ).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent( getApplicationContext(),SettingsActivity.class );
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById( R.id.drawer_mail ).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent( getApplicationContext(),ContactDorteRelActivity.class );
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The posted name is "photo" joined to TAG, that is "photoFeedbackSummaryActivity".
        EventBus.getDefault().post(new FabricLogEvent( "photo" + TAG ) );
        pref_bug_issue = PrefUtils.getPrefBugIssue( getBaseContext() );
        if (pref_bug_issue) EspressoResume();
        // Records this screen as the last one visited.
        PrefUtils.setPrefLastActivity( getBaseContext(), FeedbackSummaryActivity.class.getSimpleName() );
        if (progressFromThis) {
            progress.show();
            progressFromThis = false;
            }
        // registerSticky delivers at once the most recent sticky event of each handled type. The
        // catch keeps a registration failure, such as registering twice, from ending the activity.
        try {
            EventBus.getDefault().registerSticky(this);
        }
        catch(Exception e) {e.printStackTrace();}
        // The trips query is sent on every resume, so returning from another screen refreshes the
        // trips.
        requestApiMyTripsQueryResponse();
    }

    private void requestApiMyTripsQueryResponse() {
        ApiMyTripsQueryResponse aMyTrips = new ApiMyTripsQueryResponse();
        aMyTrips.apiMyTripsResponse(PrefUtils.getprefSessionID( getBaseContext() ));
    }

    private void requestGetUserCommentsQueryResponse() {
        ApiGetUserCommentsQueryResponse apigetusercommentsQueryResponse = new ApiGetUserCommentsQueryResponse();
        // Queries by session id, with an empty second argument.
        apigetusercommentsQueryResponse.apiGetUserCommentsResponse(  PrefUtils.getprefSessionID(getBaseContext()),
                "" );
    }

    // The user's own recipient row brings the rating that QueryRecipient shows.
    private void requestRecipientQueryResponse() {
        // apiRecipientResponse takes no arguments, so the session id, recipientserial and the
        // single-space third value reach it only through the sticky post made just before the
        // call.
        RecipientPostData recipientPostData = new RecipientPostData();
        recipientPostData.addRecipientPostData(PrefUtils.getprefSessionID(getBaseContext()), recipientserial, " ");
        EventBus.getDefault().postSticky(recipientPostData);
        new ApiRecipientQueryResponse_GetRecipient().apiRecipientResponse();
    }

    public void onEventMainThread(ApiRecipientQueryRespDone event) {
        QueryRecipient();
    }

    public void onEventMainThread(ApiGetUserCommentsQueryResponseDone event) {
        // A message of exactly "0" hides the button. Any other message, including an empty one,
        // shows it.
        if (event.message.equals("0")) {
            btn_viewcomments.setVisibility( View.INVISIBLE );
            return;
        }
        btn_viewcomments.setVisibility( View.VISIBLE );
    }

    public void alert(String toastmsg) {EspressoAlert( toastmsg );Toast.makeText( getApplicationContext(),toastmsg,Toast.LENGTH_LONG ).show();
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops events from reaching a paused screen. This
        // balances the registerSticky call in onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause) );
    }

    private void QueryRecipient() {
        ContentResolver cr;
        cr = getContentResolver();
        String[] projection = {
                "image_url",
                "userserial",
                "reservationstatus",
                "userstatus",
                "rating",
        };
        String which_state;
        which_state = "userserial = ?" ;
        // Selects rows whose userserial equals recipientserial, and only the first row is read. A
        // null rating leaves tv_rating unchanged. A rating of "4.5" is shown as the
        // str_feedback_colon text followed by "4.5".
        final Cursor query = cr.query(HONKDBProvider.CONTENT_URI_RECIPIENT,
                projection,
                which_state,
                new String[] { String.valueOf(recipientserial) },
                null
        );
        if (query.getCount() > 0) {
            query.moveToFirst();
            if ( query.getString(query.getColumnIndex("rating")) != null ) {
                tv_rating.setText(getString(R.string.str_feedback_colon) + query.getString(query.getColumnIndex("rating")));
            }
            query.close();
        }
        // The spinner is dismissed whether or not a row was found, so the recipient result alone
        // can end the loading state.
        if (progress != null) {
                if ( progress.isShowing() ) { progress.dismiss(); }
            }
        }

    public void onEventMainThread(ApiMyTripsQueryResponseDone event) {
        // Trips loaded: the spinner shown on the first resume is closed.
        progress.dismiss();
    }

    public void onEventMainThread(ApiCancelTripWriteResponseDone event) {
        // A cancelled trip triggers a fresh trips query so the lists reflect the change.
        requestApiMyTripsQueryResponse();
    }

    public void onEventMainThread(VolleyReturnEvent event) {
        // Dismiss is guarded here, unlike the other handlers, so a dismiss failure cannot block
        // the message check below.
        try {
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a no-connection message is shown, and it closes the activity. Any other error
        // message is dropped without a toast.
        if ( event.message.contains( getString(R.string.str_internet_connecton_unavailable) ) ) { alert(event.message);finish();  }
    }

    /**
     * Does the same as the drawer's home entry, but plays the open_next1 animation.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i = new Intent( getApplicationContext(),MainActivity.class );
            i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    /**
     * Opens ConversationsActivity on top of this screen without clearing the stack.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i = new Intent( getApplicationContext(),ConversationsActivity.class );
            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    };

    @Override
    public void onBackPressed() {
        // Logs the back step, lets the default handling finish the activity, then plays the
        // reverse transition.
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    private void EspressoDrawerButtonClicked(View v) {
        // A drawer tap is logged as two steps: opening the drawer, then clicking the view by its
        // id.
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());" );}
        // The package prefix is stripped from the resource name, so
        // "com.dorterel.otto:id/fab_button" is logged as "fab_button".
        if (pref_bug_issue) {String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
        // Produces a step such as onView(withId(R.id.drawer_exit)).perform(click()).
        Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());" );}
    }

    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
        // Button taps are logged with a matcher that combines a content description equal to TAG
        // with the view id.
        Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\")," +
                "withId(R.id." + IdAsString + "))).perform(click());" );}
    }

    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
        // Logs the field's current text as the text to type, placed inside quotes without
        // escaping.
        Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));" );}
    }

    private void EspressoBack() {
        // A back press is logged as a press followed by a one-second wait step.
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();" );}
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));" );}
    }

    private void EspressoResume() {
        // Marks in the log that this screen has resumed.
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG );}
    }

    private void EspressoAlert(String toastmsg) {
        // The toast text is embedded between quotes so the step can check that this exact message
        // was displayed.
        if (pref_bug_issue) {Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");" );}
    }
}
