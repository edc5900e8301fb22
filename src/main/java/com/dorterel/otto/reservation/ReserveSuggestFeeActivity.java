/*
 * Collects a suggested ride fee from the other-amount field and passes it on to the pending
 * reservation screen. onCreate wires the toolbar, fields, buttons, drawer and home button. On
 * submit the typed text is parsed and setAmount marks the amount as chosen.
 * requestTripmapWriteResponse then stamps the fee onto the sticky TripmapPostData and starts the
 * write call before ReserveDetailsActivity opens. Responses arrive as VolleyReturnEvent only while
 * the activity is registered on EventBus, between onResume and onPause, and pref_bug_issue gates
 * every Crashlytics test-log line.
 */
package com.dorterel.otto.reservation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiTripmapWriteResponse;
import com.dorterel.otto.models.TripmapPostData;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.FeedbackSummaryActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Screen where the rider suggests a ride fee. Submitting a readable amount continues to
 * ReserveDetailsActivity in PENDING mode, and the back key is held here.
 */
public class ReserveSuggestFeeActivity extends MyActionBarActivity
{
    private static final String TAG = ReserveSuggestFeeActivity.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    public static final String SCREEN_MODE = "screen_mode";
    public static final String DEMO = "demo";
    public static final String PENDING = "pending";
    /**
     * Read from preferences in onCreate and again in each onResume, so a change made in settings
     * takes effect when the user returns to this screen.
     */
    private boolean pref_bug_issue;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    LinearLayout mDrawerListParent, mDrawerListParentSave;
    private LinearLayout mDrawerList;
    private ProgressDialog progress;
    private Toolbar toolbar;
    private Activity activity;

    private TripmapPostData tripmapPostDataVerifyAddressMap;
    private EditText et_comments, et_other;
    private View fabButton;
    private Button btn_submit;
    private Button btn_question;
    private View fab_home;
    /**
     * Nothing in this class changes tv_other_visible, so the submit check depends on amountChosen
     * and the field's text.
     */
    private Boolean partnerQueried = false;
    private Integer partnerCount = 0;
    private String theOriginCity = "";
    private Boolean initialized = false;
    private Boolean amountChosen = false;
    /**
     * Holds the last accepted fee, which the confirmation toast and the sticky trip's fee both
     * use; it stays 0.0 until a submit parses an amount.
     */
    private Double fee_amount = 0.0;

    private Boolean tv_other_visible = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each creation of this screen is logged to Flurry under the class's simple name.
        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        // This is logged before setContentView, so a crash while inflating the layout still leaves
        // a trace when bug logging is on.
        if (pref_bug_issue) Crashlytics.log(android.util.Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_reserve_suggest_fee);

        toolbar                 = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar before getSupportActionBar() is
        // called, or that call returns null and the next line throws.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_suggested_ride_fee);

        et_comments             = (EditText) findViewById(R.id.et_comments);
        et_comments.addTextChangedListener(new EspressoTextWatcher(et_comments));
        et_other             = (EditText) findViewById(R.id.et_other);
        et_other.addTextChangedListener(new EspressoTextWatcher(et_other));

        btn_submit              = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                // An amount typed into the other-amount field is the amount chosen.
                try {
                // For example, "$12.50" becomes "12.50", then 12.5, which setAmount stores; a
                // field holding only "$" strips to empty, so setAmount is skipped.
                if (et_other.getText().toString().replace("$","").length()>0) setAmount(Double.valueOf(et_other.getText().toString().replace("$","")));
                // The typed amount is used only when amountChosen is set, the other-amount field
                // is visible and it holds text. Only "$" is stripped, so any other non-numeric
                // character makes Double.valueOf throw, and the amount is refused.
                if (amountChosen && tv_other_visible && (et_other.getText().length()>0)) fee_amount = Double.valueOf(et_other.getText().toString().replace("$",""));
                else {
                    // Reached when the field is empty, or when nothing was ever accepted. The
                    // field is refilled from a string resource and the rider stays on this screen.
                    // Once amountChosen is set it is never cleared, so a later empty submit still
                    // ends here only because the length test fails.
                    et_other.setText(R.string.str_dollarsign_a_dollar);
                    alert(getString(R.string.str_an_amount_or_fee_must_be_));
                    return;
                }
                } catch (NumberFormatException e) {
                    alert(getString(R.string.str_an_amount_or_fee_must_be_));
                    return;
                }
                // String.valueOf on a Double prints at least one decimal digit, so 12.5 shows as
                // "12.5" and 9 shows as "9.0".
                alert(getString(R.string.str_your_suggested_fee_is_dollarsign)+String.valueOf(fee_amount));
                requestTripmapWriteResponse(PrefUtils.getPrefLevel(getBaseContext()));

                // The next screen opens as soon as the write request is started, without waiting
                // for a response; any failure is reported later through onEventMainThread.
                Intent myIntent = new Intent(getApplicationContext(), ReserveDetailsActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.putExtra(SCREEN_MODE, PENDING);
                startActivity(myIntent);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });

        btn_question              = (Button) findViewById(R.id.btn_question);
        btn_question.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                // The question button is the one way off this screen besides submitting, since
                // back is refused; finish() removes this screen from the stack.
                Intent myIntent = new Intent(getApplicationContext(), CancellationPolicyActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
                finish();
            }
        });

        // CreateDrawerList must run first because it assigns mDrawerList, which the icon lookup
        // below dereferences.
        CreateDrawerList();

        ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(
                new IconDrawable(this, Iconify.IconValue.fa_github).
                        colorRes(R.color.secondary).actionBarSize());

        View fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        // The listener is attached before Utils.configureFab styles the view, so the button is
        // clickable however it is configured.
        Utils.configureFab(fab_home);
    }

    private void CreateDrawerList()
    {
        mDrawerLayout               = (DrawerLayout) findViewById(R.id.drawer);
        // The toggle is tied to the toolbar created in onCreate, so the toolbar must exist before
        // this method runs.
        actionBarDrawerToggle       = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // syncState aligns the hamburger icon with the drawer's current open or closed state
        // before the toggle starts receiving drawer callbacks.
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList                 = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerListParentSave       = mDrawerListParent;
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                final Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity instance and removes the screens
                // above it, this one included.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                final Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Logging off stores DEMO as both the user serial and the session ID, and the
                // drawer stays open on this screen.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Exit finishes only this activity.
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                final Intent myIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent myIntent = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });
    }

    /**
     * The only place that sets amountChosen, which the submit handler needs before it will read
     * the other-amount field; the submit handler calls it with the typed amount.
     */
    private void setAmount(Double fee)
    {
        String cleanString;
        fee_amount = fee;
        cleanString = String.valueOf(fee_amount).toString().replaceAll("[$,.]", "");
        BigDecimal parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        NumberFormat.getCurrencyInstance().format(parsed);
        // amountChosen stays true for the rest of this activity's life.
        amountChosen = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The event is prefixed with "photo" and posted on the default bus for a subscriber
        // elsewhere to forward.
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) EspressoResume();
        try
        {
            // registerSticky delivers any sticky events already posted, such as a pending
            // VolleyReturnEvent, as soon as registration succeeds. Any exception thrown while
            // registering is printed and swallowed, so resume carries on.
            EventBus.getDefault().registerSticky(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Records this screen's simple class name as the last activity visited.
        PrefUtils.setPrefLastActivity(getBaseContext(), ReserveSuggestFeeActivity.class.getSimpleName());
    }

    @Override
    protected void onPause()
    {
        // Unregistering here pairs with the registration in onResume, so no events reach the
        // activity while it is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) Crashlytics.log(android.util.Log.ERROR, TAG,getString(R.string.str_onpause));
    }

    public void alert(final String toastmsg)
    {
        // alert shows a long toast and alerts a short one; both record the message for test replay
        // first.
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    public void alerts(final String toastmsg)
    {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Logged after super.onDestroy, using the flag value from the most recent onResume.
        if (pref_bug_issue) Crashlytics.log(android.util.Log.ERROR, TAG, getString(R.string.str_ondestroy));
    }

    /**
     * The sticky TripmapPostData is taken only while initialized is true. The flag is then
     * cleared, so later calls leave the sticky event in place. A trip that the map screen built
     * (sticky) is posted with the fee chosen, as "$9.0"; ApiTripmapWriteResponse takes it.
     */
    private void requestTripmapWriteResponse(final String level)
    {
        if (initialized)
        {
            initialized = !initialized;
            tripmapPostDataVerifyAddressMap = EventBus.getDefault().removeStickyEvent(TripmapPostData.class);
        }
        // When no trip is held as a sticky event, no fee is set and no write request is sent.
        if (EventBus.getDefault().getStickyEvent(TripmapPostData.class) != null)
        {
            EventBus.getDefault().getStickyEvent(TripmapPostData.class).setFee("$" + fee_amount);
            // The write call uses the session ID stored in preferences; its result comes back
            // asynchronously rather than to this method.
            new ApiTripmapWriteResponse().apiTripmapWriteResponse(PrefUtils.getprefSessionID(getBaseContext()));
        }
    }

    /**
     * EventBus calls this on the main thread for each VolleyReturnEvent while the activity is
     * registered. A message containing the no-connection text is shown and the screen finishes.
     * The not-posted toast then follows in every case, so a connection failure produces two
     * toasts.
     */
    public void onEventMainThread(VolleyReturnEvent event)
    {
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable)))
        {
            alert(event.message);
            finish();
        }
        alert(getString(R.string.str_your_trip_has_not_been_posted_please));
    }

    // Back navigation is blocked here; the user is told a fee must be given instead.
    @Override
    public void onBackPressed()
    {
        // The attempt is logged for test replay; super.onBackPressed is never called, so the
        // activity stays in place.
        EspressoBack();
        alert(getString(R.string.str_an_amount_or_fee_must_be_));
    }

    View.OnClickListener fabHomeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            EspressoButtonClicked(v);
            final Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Works like the drawer's home item: CLEAR_TOP brings back the existing MainActivity.
            startActivity(myIntent);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    View.OnClickListener fabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            EspressoButtonClicked(v);
            ContentResolver cr = getBaseContext().getContentResolver();
            // Passing null for both selection arguments asks the provider to delete the rows of
            // the vicinity table with no filter, before the feedback summary opens.
            cr.delete(HONKDBProvider.CONTENT_URI_VICINITY, null, null);
            Intent myIntent = new Intent(getApplicationContext(), FeedbackSummaryActivity.class);
            startActivity(myIntent);
        }
    };

    /**
     * The Espresso helpers write replayable Espresso test lines to Crashlytics, and only when bug
     * logging is on. The package prefix is cut from the resource name, e.g.
     * "com.dorterel.otto:id/drawer_home" becomes "drawer_home".
     */
    private void EspressoDrawerButtonClicked(View v)
    {
        if (pref_bug_issue) Crashlytics.log(android.util.Log.ERROR, TAG,"-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        if (pref_bug_issue) {
            // The drawer-open line is written before the click line, so a replayed test opens the
            // drawer before tapping the item.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/",""); Crashlytics.log(android.util.Log.ERROR, TAG,"-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    private void EspressoButtonClicked(View v)
    {
        if (pref_bug_issue) {
            // The logged matcher also requires the content description to equal TAG, so the
            // replayed click targets this screen's view with that id.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/",""); Crashlytics.log(android.util.Log.ERROR, TAG,"-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText(EditText editText)
    {
        if (pref_bug_issue) {
            // The field's current text goes into a typeText call, so a replayed test types the
            // same value.
            String IdAsString = editText.getResources().getResourceName(editText.getId()).replace("com.dorterel.otto:id/",""); Crashlytics.log(android.util.Log.ERROR, TAG,"-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + editText.getText().toString() + "\"));");
        }
    }

    private void EspressoBack()
    {
        if (pref_bug_issue) Crashlytics.log(android.util.Log.ERROR, TAG,"-                               :Espresso: pressBack();");

        // A one-second sleep line follows the back press, so a replayed test waits before checking
        // the toast that onBackPressed shows.
        if (pref_bug_issue) Crashlytics.log(android.util.Log.ERROR, TAG,"-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }

    private void EspressoResume()
    {
        if (pref_bug_issue) Crashlytics.log(android.util.Log.ERROR, TAG,"-                               :Espresso: // onResume " + TAG);
    }

    private void EspressoAlert(String toastmsg)
    {
        // The toast text is put inside quotes in the logged line without escaping, exactly as
        // shown to the user.
        if (pref_bug_issue) Crashlytics.log(android.util.Log.ERROR, TAG,"-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
    }
}
