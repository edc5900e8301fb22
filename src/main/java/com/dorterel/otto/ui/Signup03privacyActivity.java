/*
 * Shows the privacy step of signup and gates moving on behind a consent checkbox. Each onResume
 * shows a spinner and requests the privacy text, and onEventMainThread later dismisses the spinner
 * and puts the returned message into tv_highline_body. The checkbox drives the confirmed flag. The
 * submit button and the FAB both call ValidateScreenData, which either opens AccountInfoActivity
 * in signup mode, after setRegistration adjusts the stored registration counter, or shows a toast.
 * When the bug-issue preference is on, the Espresso helpers write Crashlytics lines shaped like
 * Espresso test steps, one for each user action.
 */
package com.dorterel.otto.ui;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorterel.otto.modelinterfaces.ApiPrivacyQueryResponse_GetPrivacy;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiPrivacyQueryRespDone_GetPrivacy;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class Signup03privacyActivity extends MyActionBarActivity {

    /**
     * Intent extra key that ValidateScreenData uses to pass SIGNUP to AccountInfoActivity.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    private static final int CONTENT_VIEW_ID = 10101011;
    /**
     * Written as both the user serial and the session ID by the drawer's log-off entry.
     */
    public static final String DEMO = "demo";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String SEND_MAIL_TO = "SEND_MAIL_TO";
    public static final String SIGNUP = "signup";
    private static final String URL_WEBVIEW = "URL_WEBVIEW";
    /**
     * Compared with the welcome-back preference in onResume; a match pre-checks the consent box.
     */
    public static final String Y = "Y";
    private static final String TAG = Signup03privacyActivity.class.getSimpleName();

    private ActionBarDrawerToggle actionBarDrawerToggle;
    Activity activity;
    Button btn_proceed;
    private CheckBox btn_confirm;
    private Toolbar toolbar;
    ProgressDialog progress;
    private String web_url = "";
    private Timer clickTimer = null;
    private Timer faceTimer = null;
    private Timer scrollTimer = null;
    private TimerTask clickSchedule;
    private TimerTask faceAnimationSchedule;
    private TimerTask scrollerSchedule;
    private View fabButton;
    private View fab_home;
    private RelativeLayout layout;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    /**
     * Gates every Crashlytics call and every Espresso helper. It is read in onCreate and read
     * again in each onResume, so a preference change takes effect when the user returns to this
     * screen.
     */
    private boolean pref_bug_issue;
    private TextView tv_highline_body;
    /**
     * Mirrors the consent checkbox; ValidateScreenData only moves forward while this is true. The
     * checkbox listener sets it, and so does the welcome-back check in onResume.
     */
    private boolean confirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Records one Flurry event per creation, named after the class.
        FlurryAgent.logEvent(TAG);

        // Read before setContentView because the Crashlytics call just below depends on it.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        activity = activity;
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        setContentView(R.layout.activity_signup03_privacy);

        // Only built here. onResume shows it, and onEventMainThread or onDestroy dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Privacy / Sign up");

        tv_highline_body = (TextView) findViewById(R.id.tv_highline_body);

        btn_proceed = (Button) findViewById(R.id.btn_submit);
        // The Espresso log is written before validation, so the logged click comes before whatever
        // toast or screen change ValidateScreenData causes.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                ValidateScreenData();
            }
        });

        btn_confirm = (CheckBox) findViewById(R.id.btn_confirm);
        // Keeps confirmed equal to the checkbox state. Any later setChecked call, such as the one
        // in onResume, also passes through here.
        btn_confirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked) {
                    confirmed = true;
                }
                else{
                    confirmed = false;
                }
            }
        });

        // Must run before the next statement, because CreateDrawerList is what assigns
        // mDrawerList. The settings entry's icon is then replaced with a Font Awesome GitHub icon.
        CreateDrawerList();
        ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(
                new IconDrawable(this, Iconify.IconValue.fa_github)
                        .colorRes(R.color.secondary)
                        .actionBarSize());


        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Enlarge the FAB's touch area vertically
        parent.post(new Runnable() { public void run() {
            Rect r = new Rect();
            fabButton.getHitRect(r);
            r.top -= 25 ; r.bottom += 25;
            parent.setTouchDelegate(new TouchDelegate(r, fabButton));
        }
        });
        // Gives the FAB the same validation path as the submit button.
        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);

        layout = (RelativeLayout) findViewById(R.id.relativecontainer);
        ScrollView view1 = (ScrollView)findViewById(
                R.id.scrollview);
        ScrollView view2 = (ScrollView)findViewById(
                R.id.scrollview);

        layout = (RelativeLayout) findViewById(R.id.second_relative);

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if MainActivity is already in the back stack, the
     * activities above it, this one included, are cleared instead of a second copy being pushed.
     * It uses the open_next1 enter animation, while the drawer's home entry uses open_next.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i;
            i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            ValidateScreenData();
        }
    };

    /**
     * Binds the drawer toggle to the toolbar and gives each drawer entry a click handler. Each
     * handler writes its Espresso log line before acting. syncState makes the toolbar's drawer
     * icon match the drawer's current open or closed state.
     */
    private void CreateDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);


        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The home card is hidden, although drawer_home still gets a listener below.
        mDrawerList.findViewById(R.id.card_drawer_home).setVisibility(View.GONE);

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i;
                i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i;
                i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        // Overwrites the serial and session ID with DEMO and stays on this screen; nothing is
        // started or finished.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });

        // Finishes only this activity; whatever is below it in the back stack comes back.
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
                Intent i;
                i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i;
                i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });


    }



    /**
     * Makes sure the stored registration counter is at least 4 unless registration is already
     * marked complete. If the stored string won't parse, NumberFormatException is caught and the
     * default of 4 is kept. For example, "2" becomes "4", "6" is left alone, and an unparsable
     * value such as "x" is rewritten as "4". Any value is left alone when the completion
     * preference equals "Yes".
     */
    private void setRegistration() {

        Integer currentRegistration = 4;
        try {
            currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if ((PrefUtils.getPrefRegistrationComplete(getBaseContext()).equals("Yes")) || (currentRegistration > 4)) {
            // dont touch it
        } else {
            PrefUtils.setPrefRegistrationCtr(getBaseContext(), "4");
        }

    }

    /**
     * On consent, the counter is updated before AccountInfoActivity is started with ACTIVITY_MODE
     * set to SIGNUP. Otherwise a toast asks the user to agree, and the user stays here.
     */
    private void ValidateScreenData() {

        if (confirmed) {
            Intent i = new Intent(getApplicationContext(), AccountInfoActivity.class);
            i.putExtra(ACTIVITY_MODE, SIGNUP);

            setRegistration();

            startActivity(i);
            overridePendingTransition(R.anim.open_next, R.anim.close_main);
        } else {
            AgreeIssue();
        }

    }

    private void AgreeIssue() {
        // Goes through alert, so the Espresso toast-check line is logged as well.
        alert(getString(R.string.str_you_must_agree_to_the_privacy_));
    }

    /**
     * Inflates a custom layout, fills in its title and body, and offers a single OK button that
     * cancels the dialog. The text field gets an EspressoTextWatcher. The OK button can only be
     * restyled in onShow, because AlertDialog creates its buttons when the dialog is shown.
     */
    private void textDialog(String title, String dialogtext) {
        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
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


        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("OK ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EspressoAlertDialogButtonClicked("OK ");
                        dialog.cancel();

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {


                Button buttonNeutral = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_NEUTRAL);

                Button buttonPositive = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_POSITIVE);

                Button buttonNegative = ((AlertDialog) dialog)
                        .getButton(AlertDialog.BUTTON_NEGATIVE);

                Drawable dr = getResources().getDrawable(R.color.btn_background);
                // Only the positive button is set on the builder, so it is the only one restyled.
                buttonPositive.setBackground(dr);

            }
        });
        alertDialog.show();
    }

    /**
     * Logs an Espresso assertion for the toast text, then shows that text as a long toast.
     */
    public void alert(String toastmsg){

        EspressoAlert(toastmsg);
        Toast toast = Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG);
        toast.show();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a FabricLogEvent named "photo" followed by the class name on every resume.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) EspressoResume();
        // Saves this class's simple name as the last activity shown.
        PrefUtils.setPrefLastActivity(getBaseContext(), Signup03privacyActivity.class.getSimpleName());

        // For a returning user (preference equal to Y) the box is checked in code, and the
        // checkbox listener then sets confirmed as well.
        if (PrefUtils.getPrefWelcomeBack(getBaseContext()).equals(Y)) {
            if (!confirmed) {
                confirmed = true;
                btn_confirm.setChecked(true);
            }
        }

        // The spinner is shown before the request so it stays visible until the response event
        // dismisses it. The request is sent again on each resume with the stored session ID.
        progress.show();
        ApiPrivacyQueryResponse_GetPrivacy aTermsOfService = new ApiPrivacyQueryResponse_GetPrivacy();
        aTermsOfService.apiTermsOfServiceQueryResponse(PrefUtils.getprefSessionID(getBaseContext()));

    }

    @Override
    protected void onPause() {

        // EventBus is unregistered before super.onPause, so no response event is delivered to this
        // activity while it is paused.
        EventBus.getDefault().unregister(this);
        super.onPause();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));

    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the UI thread, so the dialog
     * and text view are changed there. The response's message replaces the privacy body text.
     */
    public void onEventMainThread(ApiPrivacyQueryRespDone_GetPrivacy event) {

        progress.dismiss();
        tv_highline_body.setText(event.message);
    }

    @Override
    public void onDestroy() {
        // Dismisses the spinner before super.onDestroy so its window is not left attached to the
        // destroyed activity.
        if (progress != null) progress.dismiss();
        super.onDestroy();
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
    }

    @Override
    public void onBackPressed() {

        // Logs the back press before super.onBackPressed finishes the activity, then plays the
        // reverse of the forward animations.
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Writes two lines, one that opens the drawer and one that clicks the entry, because a drawer
     * entry can only be clicked after the drawer is open.
     */
    private void EspressoDrawerButtonClicked(View v) {

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               " +
                ":Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");

        if (pref_bug_issue) {
            // The package prefix is stripped so only the id name stays. For example,
            // "com.dorterel.otto:id/drawer_exit" becomes "drawer_exit". getResourceName throws
            // if the view has no resource id, so only views with ids from layouts can be passed.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }

    }

    /**
     * The logged matcher combines the activity's name as content description with the view id, so
     * a test would pick this screen's button when the same id appears in other screens.
     */
    private void EspressoButtonClicked(View v) {

        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }

    }

    /**
     * Logs the field's current text inside a typeText step. It has the same id lookup rule as the
     * other helpers, so the field must have a layout id.
     */
    private void EspressoEditText(EditText _edittext) {

        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }

    }

    /**
     * Logs a back press followed by a one-second sleep step, giving the replayed test time for the
     * transition.
     */
    private void EspressoBack() {

        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso: pressBack();");
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }

    private void EspressoResume() {

        // Writes a comment-style marker line so the log shows where each resume of this screen
        // happened.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso: // onResume " + TAG);
    }

    private void EspressoAlert(String toastmsg) {

        // The message is placed inside the quoted string as-is, so a toast containing a double
        // quote would produce an unbalanced line.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
    }

    private void EspressoAlertDialogButtonClicked(String _buttonName) {

        // Logs a click on the dialog button found by its text, including the trailing space of "OK
        // ", followed by a one-second sleep.
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               " + ":Espresso:  onView(withText(\"" + _buttonName + "\"))"
                    + ".inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }


}
