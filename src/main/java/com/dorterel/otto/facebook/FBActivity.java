/*
 * Builds the account-and-info screen: menu buttons that open other screens, a navigation drawer,
 * two floating action buttons, a help dialog and a Facebook login callback that fills in a
 * greeting and profile picture. onCreate wires everything up in order, with FacebookSetup
 * registering the login callback and CreateDrawerList assigning the drawer views that later steps
 * read. Login results come back through onActivityResult, and a ProfileTracker then drives
 * FBupdateUI. The pref_bug_issue flag gates the Espresso* helpers, which write Crashlytics log
 * lines shaped like Espresso test steps for the user's taps.
 */
package com.dorterel.otto.facebook;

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
import android.view.WindowManager;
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
import com.dorterel.otto.ui.AccountAppinfoActivity;
import com.dorterel.otto.ui.AccountInfoActivity;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.GeneralInfoHowToUseActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Collection;

public class FBActivity extends MyActionBarActivity {
    /**
     * Intent extra key. Both the how-to-use and privacy buttons send it with the PRIVACY value.
     */
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String PRIVACY = "privacy";
    /**
     * Written as both the user serial and the session id when the drawer's log-off entry is
     * tapped.
     */
    public static final String DEMO = "demo";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private final static String TAG = FBActivity.class.getSimpleName();
    /**
     * Y and N are the values FBupdateUI stores for the Facebook-session-active preference.
     */
    public static final String Y = "Y";
    public static final String N = "N";
    /**
     * The leading space is part of the label. The same string is passed to
     * EspressoAlertDialogButtonClicked, so the logged withText step matches the button text
     * exactly.
     */
    public static final String OK = " OK";
    Activity activity;
    private TextView mGreetingTV;
    private Button loginButton;
    /**
     * Assigned only by the ProfileTracker. A null value makes FBupdateUI show the logged-out
     * state.
     */
    private Profile mCurrentProfile;
    /**
     * Created in the login onSuccess callback and stopped in onDestroy, which checks for null
     * because login may never have succeeded.
     */
    private ProfileTracker mProfileTracker;
    private ImageView profilePicture;
    private Toolbar toolbar;
    private CallbackManager mCallbackManager;
    ProgressDialog progress;
    LinearLayout mDrawerListParent, mDrawerListParentSave;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Button btn_myaccount;
    private Button btn_privacy;
    private Button btn_question;
    private View fabButton;
    private View fab_home;
    /**
     * Read in onCreate and again in onResume, so a change made on another screen applies when this
     * one comes back. Every Espresso* helper and lifecycle log checks it.
     */
    private boolean pref_bug_issue;
    private Button btn_contacterideshare;
    private Button btn_howtouse;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        /**
         * Flurry Analytics Setup
         */
        FlurryAgent.logEvent(TAG);


        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        // FacebookSetup later creates a LoginButton and a CallbackManager, which need the SDK
        // initialized first.
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        setContentView(R.layout.activity_fbactivity);
        // setup toolbar


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_account_and_info);


        btn_myaccount = (Button) findViewById(R.id.btn_myaccount);
        btn_myaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), AccountInfoActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });


        btn_contacterideshare = (Button) findViewById(R.id.btn_contacterideshare);
        btn_contacterideshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });


        btn_howtouse = (Button) findViewById(R.id.btn_howtouse);
        btn_howtouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                // How-to-use and privacy both open GeneralInfoHowToUseActivity with the same extra. Only
                // this preference, true here and false for privacy, tells them apart.
                PrefUtils.setPrefIsHow2Use(getBaseContext(), true);
                Intent i = new Intent(getApplicationContext(), GeneralInfoHowToUseActivity.class);
                i.putExtra(ACTIVITY_MODE, PRIVACY);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);

            }
        });


        btn_question = (Button) findViewById(R.id.btn_question);
        btn_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                String whyFB = getString(R.string.str_logging_into_facebook_fb_lets_you_);
                textDialog(getString(R.string.str_why_facebook_login_questionmark), whyFB);


            }
        });


        btn_privacy = (Button) findViewById(R.id.btn_privacy);
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                PrefUtils.setPrefIsHow2Use(getBaseContext(), false);
                Intent i = new Intent(getApplicationContext(), GeneralInfoHowToUseActivity.class);
                i.putExtra(ACTIVITY_MODE, PRIVACY);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });

        FacebookSetup();

        CreateDrawerList();

        ImageView drawersettings = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        drawersettings.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize());

        // fab programmatically

        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Posted so it runs after layout. Before layout the hit rect would not yet hold the FAB's
        // real bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect r = new Rect();

                fabButton.getHitRect(r);
                // Widens the touch area by 25 pixels above and below. For example, a hit rect
                // spanning y=100..156 becomes 75..181, and the parent forwards taps in that band
                // to the FAB.
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });
        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);


        // home fab button
        View fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);


        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }


    /**
     * Registers a login callback on the shared LoginManager. Results reach it only through
     * onActivityResult, which hands them to mCallbackManager.
     */
    private void FacebookSetup() {

        final LoginButton loginButton = new LoginButton(this);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // These views are looked up only here. FBupdateUI dereferences them and is
                        // called only from the tracker created below, so it never runs before this
                        // assignment.
                        mGreetingTV = (TextView) findViewById(R.id.greeting);
                        profilePicture = (ImageView) findViewById(R.id.profilePicture);
                        Profile profile = Profile.getCurrentProfile();
                        // The Facebook SDK's ProfileTracker starts listening when it is
                        // constructed. The UI updates only when the current profile changes, not
                        // right away.
                        mProfileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                mCurrentProfile = currentProfile;
                                FBupdateUI();
                            }
                        };
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off, the LoginManager callback registered in FacebookSetup never
        // fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports the outcome of a share. Cancel and error are logged, an error also gets a dialog,
     * and a success gets a dialog only when a post id comes back.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
            String title = getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("HelloFacebook", "Success!");
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                // The post id fills the format argument of the successfully_posted_post string.
                String alertMessage = getString(R.string.successfully_posted_post, id);
                showResult(title, alertMessage);
            }
        }

        private void showResult(String title, String alertMessage) {
            // Uses FBActivity.this because an AlertDialog needs an activity context to show.
            new AlertDialog.Builder(FBActivity.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    };


    /**
     * Switches between two states. With a profile it shows the first name, loads a 512x512 picture
     * through Picasso, stores Y and hides the "why Facebook" button. Without one it clears the
     * name, hides the picture, stores N and shows that button again.
     */
    private void FBupdateUI() {
        if (mCurrentProfile != null) {
            mGreetingTV.setText(mCurrentProfile.getFirstName());
            Picasso.with(getApplicationContext())
                    .load(mCurrentProfile.getProfilePictureUri(512, 512))
                    .into(profilePicture);
            profilePicture.setVisibility(View.VISIBLE);
            PrefUtils.setPrefFacebookSessionActive(getBaseContext(), Y);
            // INVISIBLE keeps the button's space in the layout, so the other views do not move.
            btn_question.setVisibility(View.INVISIBLE);


        } else {
            mGreetingTV.setText("");
            profilePicture.setVisibility(View.INVISIBLE);
            PrefUtils.setPrefFacebookSessionActive(getBaseContext(), N);
            btn_question.setEnabled(true);
            btn_question.setVisibility(View.VISIBLE);


        }
    }


    /**
     * Does the same as btn_contacterideshare.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);

            Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);

        }
    };

    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the back stack, the activities above
            // it, this one included, are finished and the existing MainActivity comes to the front
            // instead of a new copy being stacked.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);

        }
    };


    private void CreateDrawerList() {
        // setup drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Passing the toolbar puts the drawer indicator in it.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // syncState makes the indicator match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        // As the drawer listener, the toggle animates the indicator while the drawer slides.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        // set drawer list data
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerListParentSave = mDrawerListParent;

        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });


        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);

            }
        });


        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Log-off only overwrites the stored credentials with DEMO. The user stays on this
                // screen.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);


            }
        });


        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Closes only this activity. The back stack below it is untouched.
                finish();

            }
        });


        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);


            }
        });


        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });


    }


    /**
     * Shows a dialog built from a custom layout. The title and text go into that layout's own
     * TextViews instead of the builder's title and message.
     */
    private void textDialog(String _title, String _dialogtext) {

        LayoutInflater li = LayoutInflater.from(getBaseContext());
        View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set the dialog layout to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        // espresso
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

        TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);

        tv_custom_dialog_title.setText(_title);
        tv_text_dialog.setText(_dialogtext);


        // set dialog message
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Logs the tap first, then closes the dialog.
                                EspressoAlertDialogButtonClicked(OK);
                                dialog.cancel();
                            }
                        });


        // create alert dialog

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // change button colors programmatically
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {


            // The dialog's buttons exist only once it is shown, so the restyling happens here
            // instead of right after create(). Only the positive button is defined, and only it is
            // restyled.
            public void onShow(DialogInterface arg0) {
                Button neg = ((AlertDialog) arg0).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button pos = ((AlertDialog) arg0).getButton(AlertDialog.BUTTON_POSITIVE);
                Button neu = ((AlertDialog) arg0).getButton(AlertDialog.BUTTON_NEUTRAL);


                // Loading a color resource as a drawable gives a solid-color background.
                Drawable drawable = getResources().getDrawable(R.color.btn_background);
                pos.setBackground(drawable);

            }

        });

        // show it
        alertDialog.show();


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Posts the event to the default EventBus. Any registered subscriber handles the Fabric
        // logging.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));


        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if (pref_bug_issue) EspressoResume();

        // Stores the simple name of AccountAppinfoActivity as the last-activity preference.
        PrefUtils.setPrefLastActivity(getBaseContext(), AccountAppinfoActivity.class.getSimpleName());


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }
        if (mProfileTracker != null) {
            // Stops profile broadcasts once the activity is gone, so FBupdateUI is not called on
            // destroyed views.
            mProfileTracker.stopTracking();
        }

    }

    // print result
    public void onEventMainThread(VolleyReturnEvent event) {

        // EventBus calls this method on the main thread because of the onEventMainThread name. A
        // message containing the connection-unavailable string closes the screen after the toast;
        // any other message is only shown.
        progress.dismiss();
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
            alert(event.message);
            finish();
            return;
        }


        alert(event.message);
    }


    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        // The application context lets the toast stay visible after finish() closes the activity.
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }


    /**
     * Returns false at the first element of subset that superset lacks. An empty subset returns
     * true. For example, {"a"} against {"a","b"} is true and {"c"} is false.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onBackPressed() {

        // Logged before super.onBackPressed(), which finishes the activity. The transition is set
        // afterward to animate that exit.
        EspressoBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main1, R.anim.close_next1);
    }

    /**
     * Writes two steps, opening the drawer and then clicking the entry. For drawer_home the second
     * line ends in onView(withId(R.id.drawer_home)).perform(click());.
     */
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        if (pref_bug_issue) {
            // The package prefix is stripped from "com.dorterel.otto:id/name" to leave "name"
            // for R.id.name. getResourceName throws Resources.NotFoundException for a view whose
            // id is View.NO_ID.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            // Adds withContentDescription(TAG) to the matcher, so the logged step names the view
            // by both the class name and the resource id.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\")," + "withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            // The field's current text is embedded verbatim inside the quoted typeText argument.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private void EspressoBack() {
        // Logs a pressBack step followed by a one-second sleep step.
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }

    private void EspressoResume() {
        // Adds a marker comment with the activity name to the recorded steps.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
    }

    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
    }

    private void EspressoAlertDialogButtonClicked(String _buttonName) {

        // The button name is embedded exactly as given, so callers pass the real label, such as "
        // OK" with its leading space.
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }


}
