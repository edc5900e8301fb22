/*
 * Runs a sign-up screen where the user can link a Facebook account or skip it, saving registration
 * and Facebook details in preferences through PrefUtils. onCreate builds the toolbar, drawer and
 * floating buttons, then registers a Facebook login callback. When a login succeeds, a
 * ProfileTracker is started. Each profile change updates the greeting and picture, stores the
 * profile link and id, and calls requestAPIFacebookWriteResponse, which shows a spinner. EventBus
 * later delivers ApiFacebookWriteResponseDone or VolleyReturnEvent to the onEventMainThread
 * handlers, which close the spinner and show a toast. When the bug-issue preference is on, the
 * Espresso helpers write each user action to the Crashlytics log as an Espresso test statement.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dorterel.otto.modelinterfaces.ApiFacebookWriteResponse;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiFacebookWriteResponseDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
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

@SuppressWarnings("ALL")
public class SignupFacebookActivity extends MyActionBarActivity {

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final String TAG = SignupFacebookActivity.class.getSimpleName();
    Activity activity;
    ProgressDialog progress;
    LinearLayout mDrawerListParent;
    LinearLayout mDrawerListParentSave;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    private Toolbar toolbar;
    private View fabButton;
    private View fab_home;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Read in onCreate and read again in every onResume, so a change made in settings takes effect
     * when the user returns. It gates all Crashlytics and Espresso logging in this class.
     */
    private boolean pref_bug_issue;
    /**
     * Created in FacebookSetup during onCreate. onActivityResult feeds results into it, so it must
     * exist before any login result comes back.
     */
    private CallbackManager mCallbackManager;
    private TextView mGreetingTV;
    private ImageView profilePicture;
    private ProfileTracker mProfileTracker;
    /**
     * Set only by the profile tracker, and null after logout. FBupdateUI and shareCallback read it
     * to decide what to show and store.
     */
    private Profile mCurrentProfile;
    /**
     * onCancel clears the stored Facebook URL and ID. onSuccess acts only when the share returned
     * a post id: it then stores the profile link and, if the profile has an id, stores that id and
     * sends it to the backend.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            PrefUtils.setPrefFacebookURL(getBaseContext(), "");
            PrefUtils.setPrefFacebookID(getBaseContext(), "");
        }

        @Override
        public void onError(FacebookException error) {
            String title = getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                String alertMessage = getString(R.string.successfully_posted_post, id);
                showResult(title, alertMessage);
                PrefUtils.setPrefFacebookURL(getBaseContext(), mCurrentProfile.getLinkUri().toString());
                if (null != mCurrentProfile.getId()) {
                    PrefUtils.setPrefFacebookID(getBaseContext(), mCurrentProfile.getId().toString());
                    requestAPIFacebookWriteResponse(mCurrentProfile.getId().toString(), mCurrentProfile.getLinkUri().toString());
                }
            }
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(SignupFacebookActivity.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }

    };
    /**
     * CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it, so
     * the back stack does not grow. A custom transition animation plays on the way back.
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
     * Marks registration complete before going to MainActivity, so the main screen sees the flag.
     * Unlike the home button, it sets no custom animation.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setRegistration();
            startActivity(i);
        }
    };
    Button loginButton;
    Button btn_skip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        // The Facebook SDK must be initialised before setContentView inflates a layout holding a
        // LoginButton. It must also run before FacebookSetup uses LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // These three flags are reset to false every time this screen is created.
        PrefUtils.setPrefIdrequired(getBaseContext(), false);
        PrefUtils.setPrefJustDLphoto(getBaseContext(), false);
        PrefUtils.setPrefSelfieRequired(getBaseContext(), false);

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        setContentView(R.layout.activity_signup_facebook);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sign up");

        btn_skip = (Button) findViewById(R.id.btn_skip);
        // Skipping still counts as finishing registration: setRegistration runs before the
        // Congratulations screen opens.
        btn_skip.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            EspressoButtonClicked(v);
                                            Intent i = new Intent(getApplicationContext(), CongratulationsActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            setRegistration();
                                            startActivity(i);
                                        }

                                    }
        );
        FacebookSetup();

        // Must run before the next line, because mDrawerList is assigned inside CreateDrawerList.
        // Before that call it is null.
        CreateDrawerList();
        ImageView settingsIcon = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        settingsIcon.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize());

        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Posted so the hit rectangle is read after layout, when the button has real bounds. The
        // touch area grows 25 px up and down: a hit rect from y=100 to y=156 becomes 75 to 181. A
        // parent holds only one TouchDelegate, so this replaces any earlier one.
        parent.post(new Runnable() {
            public void run() {
                final Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });


        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

        // The drawer's home card is hidden; the home floating button already covers that action.
        View cardDrawerHome = mDrawerList.findViewById(R.id.card_drawer_home);
        cardDrawerHome.setVisibility(View.GONE);

    }

    /**
     * The callback is registered on the LoginManager singleton. Its results arrive only because
     * onActivityResult forwards them to mCallbackManager.
     */
    private void FacebookSetup() {
        // Callback registration
        LoginButton loginButton = new LoginButton(this);

        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The greeting and picture views are looked up only here. FBupdateUI
                        // dereferences them, so it can run only after a successful login.
                        mGreetingTV = (TextView)findViewById(R.id.greeting);
                        profilePicture = (ImageView)findViewById(R.id.profilePicture);

                        Profile.getCurrentProfile();

                        // Stops any tracker from an earlier login, so repeated logins do not leave
                        // several trackers each sending a backend request.
                        if (mProfileTracker != null) {
                            mProfileTracker.stopTracking();
                        }
                        // A ProfileTracker starts tracking when it is constructed. The handler
                        // runs whenever the current Facebook profile changes.
                        mProfileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                mCurrentProfile= currentProfile;
                                // FBupdateUI runs before the null check, so a logout (null
                                // profile) still clears the greeting and picture.
                                FBupdateUI();
                                // A null profile means the user logged out
                                if (mCurrentProfile == null) {
                                    return;
                                }

                            // Both this block and FBupdateUI store an ID and send a request. This
                            // block runs second, so the raw profile id wins over the prefixed form
                            // FBupdateUI stored.
                            alert(getString(R.string.str_you_are_logged_into_facebook));
                            PrefUtils.setPrefFacebookURL(getBaseContext(), mCurrentProfile.getLinkUri().toString());
                            if (null != mCurrentProfile.getId()) {
                                PrefUtils.setPrefFacebookID(getBaseContext(), mCurrentProfile.getId().toString());
                                requestAPIFacebookWriteResponse(mCurrentProfile.getId().toString(), mCurrentProfile.getLinkUri().toString());
                            }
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
        // Without this forwarding the LoginManager callback in FacebookSetup never fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a profile, it shows the first name, loads a 512x512 picture asynchronously through
     * Picasso, and sets the session flag to "Y". Without one, it clears the greeting, hides the
     * picture and sets the flag to "N".
     */
    private void FBupdateUI(){
        if (mCurrentProfile != null){
            mGreetingTV.setText(mCurrentProfile.getFirstName());
            Picasso.with(this.getApplicationContext()).load(mCurrentProfile.getProfilePictureUri(512,512)).into(profilePicture);
            profilePicture.setVisibility(View.VISIBLE);
            PrefUtils.setPrefFacebookSessionActive(getBaseContext(), "Y");
            PrefUtils.setPrefFacebookURL(getBaseContext(), mCurrentProfile.getLinkUri().toString());
            if (null != mCurrentProfile.getId()) {
                // The stored ID combines the logged-in label, the id, a space and the last name.
                // The same string goes to the backend as the id.
                PrefUtils.setPrefFacebookID(getBaseContext(), getString(R.string.str_logged_in_colon) + mCurrentProfile.getId().toString() + " " + mCurrentProfile.getLastName());
                requestAPIFacebookWriteResponse(getString(R.string.str_logged_in_colon) + mCurrentProfile.getId().toString() + " " + mCurrentProfile.getLastName(), mCurrentProfile.getLinkUri().toString());
            }

        }
        else {
            mGreetingTV.setText("");
            profilePicture.setVisibility(View.INVISIBLE);
            PrefUtils.setPrefFacebookSessionActive(getBaseContext(), "N");
        }
    }

    /**
     * Runs after the toolbar is set up, because the drawer toggle is bound to the toolbar.
     * syncState makes the toggle icon match the drawer's current open or closed state.
     */
    private void CreateDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        View drawerHome = mDrawerList.findViewById(R.id.drawer_home);
        drawerHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        View drawerLogOn = mDrawerList.findViewById(R.id.drawer_logon);
        drawerLogOn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);

                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
            }
        });

        View drawerLogOff = mDrawerList.findViewById(R.id.drawer_logoff);
        drawerLogOff.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Log-off only resets the user serial and session id to DEMO. It does not end the
                // Facebook session or leave this screen.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });

        View drawerExit = mDrawerList.findViewById(R.id.drawer_exit);
        drawerExit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                // Finishes only this activity; screens below it in the task stay.
                SignupFacebookActivity.this.finish();
            }
        });

        View drawerSettings = mDrawerList.findViewById(R.id.drawer_settings);
        drawerSettings.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            }
        });

        View drawerMail = mDrawerList.findViewById(R.id.drawer_mail);
        drawerMail.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * Parses the stored registration counter, using 7 when the value is not numeric (parseInt
     * throws NumberFormatException for null or text). Counters at or below 7 are raised to "7":
     * "3" or an unparsable value becomes "7", while "9" stays 9. The completion flag is set to
     * "Yes" in every case.
     */
    private void setRegistration() {

        Integer currentRegistration = 7;
        try {
            currentRegistration = Integer.parseInt(PrefUtils.getPrefRegistrationCtr(getBaseContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (currentRegistration <= 7) {
            PrefUtils.setPrefRegistrationCtr(getBaseContext(), "7");
        }
        PrefUtils.setPrefRegistrationComplete(getBaseContext(), "Yes");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posts a Fabric log event whose name is "photo" followed by the class name.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        if (pref_bug_issue) {
            EspressoResume();
        }

        // Records this screen as the last one visited.
        PrefUtils.setPrefLastActivity(getBaseContext(), SignupFacebookActivity.class.getSimpleName());

        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Reads login state from the LoginButton label. The skip button shows only when the label
        // is neither "Log Out" nor "Log out", which makes these checks depend on the English
        // wording of the label.
        if (!loginButton.getText().toString().equals("Log Out") && !loginButton.getText().toString().equals("Log out")) {
            btn_skip.setVisibility(View.VISIBLE);
            if (loginButton.getText().toString().equals("Log out")) {
                loginButton.setText("Log Out");
            }
        } else {
            btn_skip.setVisibility(View.INVISIBLE);
        }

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
    public void onDestroy() {
        super.onDestroy();
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
        }
        // Stopping the tracker keeps profile-change callbacks from reaching a destroyed activity.
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
        }
    }

    /**
     * Shows an indeterminate spinner and starts the backend write with both values passed through
     * unchanged. The result does not come back to this method; EventBus delivers it to an
     * onEventMainThread handler, which closes the spinner. The progress field holds only the
     * dialog from the latest call.
     */
    private void requestAPIFacebookWriteResponse(String _fb_id, String _fb_uri) {
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_saving_to_your_profile));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        ApiFacebookWriteResponse apifacebookWriteResponse = new ApiFacebookWriteResponse();

        apifacebookWriteResponse.apiFacebookWriteResponse(_fb_id, _fb_uri);
    }


    // This method will be called when a ApiFacebookWriteResponseDone is posted
    public void onEventMainThread(ApiFacebookWriteResponseDone event) {
        progress.dismiss();
        alert(getString(R.string.str_otto_knows_your_facebook_id));
    }

    // This method will be called when a VolleyReturnEvent is posted
    public void onEventMainThread(VolleyReturnEvent event) {
        progress.dismiss();
        // A lost internet connection closes the screen after the toast. Any other message is only
        // shown.
        if (event.message.contains(getString(R.string.str_internet_connection_unavailable))){
            alert(event.message);
            finish();
            return;
        }

        alert(event.message);
    }

    /**
     * Logs the expected toast as an Espresso check first, then shows a long toast through the
     * application context so it can outlive this activity.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true when every element of subset is in superset, compared with contains (equals for
     * String). An empty subset gives true, and duplicates in subset do not matter. Example:
     * {"a","b"} against {"a","b","c"} gives true, while {"a","d"} returns false at "d".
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
        // Logged before super.onBackPressed, which may finish the activity.
        EspressoBack();
        super.onBackPressed();
    }

    /**
     * EspressoTest code generation routines
     */

    private void EspressoDrawerButtonClicked(View v) {

        // Records opening the drawer before the click, so a replayed test opens the drawer before
        // it taps the item.
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {
            // getResourceName throws if the view has no id, so each view passed here needs one.
            // Stripping the package prefix turns "com.dorterel.otto:id/btn_skip" into
            // "btn_skip".
            String idAsString = v.getResources().getResourceName(v.getId());
            idAsString = idAsString.replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + idAsString + ")).perform(click());");
        }
    }

    /**
     * Records a click step that matches the view by id and by a content description equal to this
     * class's simple name. The view must have an id, or getResourceName throws.
     */
    private void EspressoButtonClicked(View v) {

        if (pref_bug_issue) {
            String idAsString = v.getResources().getResourceName(v.getId());
            idAsString = idAsString.replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + idAsString + "))).perform(click());");
        }
    }


    /**
     * Records a typeText step holding the field's current text exactly as it is.
     */
    private void EspressoEditText(EditText _edittext) {

        if (pref_bug_issue) {
            String idAsString = _edittext.getResources().getResourceName(_edittext.getId());
            idAsString = idAsString.replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + idAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Records a back press, then a one-second sleep so a replayed test waits for the previous
     * screen.
     */
    private void EspressoBack() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * Records a check that a toast with this exact text is displayed.
     */
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * DEMO is written to both the user serial and the session id on log-off. LOG_OUT and LOG_OUT1
     * hold the same two labels that onResume compares as literals.
     */
    public final static String DEMO = "demo";
    public final static String YES = "Yes";
    public final static String LOG_OUT = "Log Out";
    public final static String LOG_OUT1 = "Log out";
    public final static String N = "N";

}
