/*
 * Builds the account and app-info screen, where five buttons open other screens or a text dialog,
 * two floating buttons and a side drawer navigate, and a Facebook login callback watches the
 * current profile. On create the backend is asked whether a Facebook id is already saved. Its
 * answer arrives as an EventBus event and sets fbValued, which later decides whether a fresh login
 * writes the profile back, with a spinner shown until the write-done event. EventBus handlers only
 * run between onResume and onPause. When the bug-issue preference is on, lifecycle steps and taps
 * are written to the Crashlytics log as Espresso test statements.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.modelinterfaces.ApiFacebookQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiFacebookWriteResponse;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiFacebookWriteResponseDone;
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

public class AccountAppinfoActivity extends MyActionBarActivity {
   private static final String TAG = AccountAppinfoActivity.class.getSimpleName();

   private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

   private Button loginButton;
   private TextView mGreetingTV;

   /**
    * Becomes true once the backend is known to hold the Facebook id, either because the profile
    * query found a non-empty id or because a write finished. While true,
    * requestAPIFacebookWriteResponse does nothing, so a later login sends no second write.
    */
   private boolean fbValued = false;
   private CallbackManager mCallbackManager;
   private ProfileTracker mProfileTracker;
   private Profile mCurrentProfile;
   private ImageView profilePicture;
   /**
    * Spinner created by requestAPIFacebookWriteResponse; the query and Volley handlers check it
    * for null because their events can arrive without any write having started.
    */
   ProgressDialog progress;

   private Button btn_myaccount;
   private Button btn_contacterideshare;
   private Button btn_howtouse;
   private Button btn_question;
   private Button btn_privacy;

   Activity activity;

   private DrawerLayout mDrawerLayout;
   private ActionBarDrawerToggle actionBarDrawerToggle;
   private LinearLayout mDrawerList;
   private Toolbar toolbar;

   private View fabButton;
   private View fab_home;

   /**
    * Cached copy of the bug-issue preference that gates every Crashlytics and Espresso log call in
    * this class; onResume reads it again so a change made in settings applies on return.
    */
   private boolean pref_bug_issue;

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // Flurry event named with the simple class name.
      FlurryAgent.logEvent(TAG);

      pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
      // The SDK is initialised before FacebookSetup reaches LoginManager and CallbackManager
      // further down.
      FacebookSdk.sdkInitialize(getApplicationContext());

      if (pref_bug_issue)
        Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));

      setContentView(R.layout.activity_fbactivity);

      toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(R.string.str_account_and_info);

      btn_myaccount = (Button)findViewById(R.id.btn_myaccount);
      btn_myaccount.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EspressoButtonClicked(v);
            Intent i = new Intent(getApplicationContext(), AccountInfoActivity.class);
            startActivity(i);
            // overridePendingTransition has to follow startActivity directly to apply to this
            // transition; every navigation in this class uses the same pair.
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
         }
      });

      btn_contacterideshare = (Button)findViewById(R.id.btn_contacterideshare);
      btn_contacterideshare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EspressoButtonClicked(v);
            Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
         }
      });

      btn_howtouse = (Button)findViewById(R.id.btn_howtouse);
      btn_howtouse.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EspressoButtonClicked(v);
            // The how-to-use and privacy buttons start the same activity with the same PRIVACY
            // extra. Only this preference differs (true here, false for privacy), so it must be
            // written before startActivity.
            PrefUtils.setPrefIsHow2Use(getBaseContext(), true);
            Intent i = new Intent(getApplicationContext(), GeneralInfoHowToUseActivity.class);
            i.putExtra(ACTIVITY_MODE, PRIVACY);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);
         }
      });

      btn_question = (Button)findViewById(R.id.btn_question);
      btn_question.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EspressoButtonClicked(v);
            // Explains the Facebook login in a dialog instead of opening a screen; FBupdateUI
            // hides this button while a profile is present.
            final String whyFB  = getString(R.string.str_logging_into_facebook);
            textDialog(getString(R.string.str_why_facebook_login), whyFB);
         }
      });

      btn_privacy = (Button)findViewById(R.id.btn_privacy);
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

      // == FACEBOOK =================================
      FacebookSetup();
      // Must run before the next line, which looks up the settings icon inside the mDrawerList
      // this method assigns; the icon is then replaced with an Iconify font icon.
      CreateDrawerList();
      ((ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon)).setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

      fabButton = findViewById(R.id.fab_button);

      // enlarge the fab's touch area vertically
      final View parent = (View) fabButton.getParent();
      // Posted so it runs after layout, when getHitRect reports real bounds. Example: a hit rect
      // with top 100 and bottom 156 becomes 75 to 181, width unchanged. A parent holds one
      // TouchDelegate, so this replaces any earlier one on that parent.
      parent.post(new Runnable() {
         @Override
         public void run() {
            Rect r = new Rect();
            fabButton.getHitRect(r);
            r.top -= 25;
            r.bottom += 25;
            parent.setTouchDelegate(new TouchDelegate(r, fabButton));
         }
      });

      fabButton.setOnClickListener(fabClickListener);
      Utils.configureFab(fabButton);

      View fab_home = findViewById(R.id.fab_home);
      fab_home.setOnClickListener(fabHomeClickListener);
      Utils.configureFab(fab_home);

      // Asks the backend about the stored user serial's record; the reply is handled by
      // onEventMainThread(ApiFacebookQueryResponseDone) once onResume has registered with
      // EventBus.
      requestAPIfbProfileQueryResponse();

   }
   

   /**
    * Registers a login callback on the shared LoginManager through a new CallbackManager, which
    * only receives results because onActivityResult forwards them. On success the greeting and
    * picture views are bound and the profile tracker is recreated; cancel and error are ignored.
    */
   private void FacebookSetup() {
      new LoginButton(this);

      mCallbackManager = CallbackManager.Factory.create();

      LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
         @Override
         public void onSuccess(LoginResult loginResult) {
            mGreetingTV = (TextView) findViewById(R.id.greeting);
            profilePicture = (ImageView) findViewById(R.id.profilePicture);

            Profile.getCurrentProfile();
            // The old tracker is stopped so repeated logins leave a single tracker calling
            // FBupdateUI.
            if (mProfileTracker != null)
               mProfileTracker.stopTracking();
            // A ProfileTracker starts tracking when constructed, so each later change of the
            // current profile, including logout to null, calls FBupdateUI.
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
      // Without this forward the login result never reaches the callback registered in
      // FacebookSetup, and onSuccess never runs.
      mCallbackManager.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * mGreetingTV and profilePicture are assigned in onSuccess, the only place that creates the
    * tracker calling this method, so they are set whenever it runs. A non-null profile updates the
    * views and preferences and may trigger the backend write; null resets the screen.
    */
   private void FBupdateUI() {
      if ((mCurrentProfile != null)) {

         mGreetingTV.setText(mCurrentProfile.getFirstName());
         Picasso.with(getApplicationContext())
                  .load(mCurrentProfile.getProfilePictureUri(512, 512))
                  .into(profilePicture);
         // User logged in to Facebook
         profilePicture.setVisibility(View.VISIBLE);
         // The session flag is stored as the strings "Y" and "N"; the query handler compares
         // against "Y".
         PrefUtils.setPrefFacebookSessionActive(getBaseContext(), "Y");
         btn_question.setVisibility(View.INVISIBLE);
         PrefUtils.setPrefFacebookURL(getBaseContext(), mCurrentProfile.getLinkUri().toString());
         // Both this preference and the write request get the logged-in string, then the id, a
         // space and the last name. For id "42" and last name "Lee" the text ends in "42 Lee".
         PrefUtils.setPrefFacebookID(getBaseContext(), getString(R.string.str_logged_in) + mCurrentProfile.getId().toString() + " " + mCurrentProfile.getLastName());
         requestAPIFacebookWriteResponse(getString(R.string.str_logged_in) + mCurrentProfile.getId().toString() + " " + mCurrentProfile.getLastName(), mCurrentProfile.getLinkUri().toString());
      } else {

         // User logged out from facebook
         mGreetingTV.setText("");
         profilePicture.setVisibility(View.INVISIBLE);
         PrefUtils.setPrefFacebookSessionActive(getBaseContext(), "N");
         // Re-enabled and shown again because the logged-in branch hides it.
         btn_question.setEnabled(true);
         btn_question.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Key of the extra passed to GeneralInfoHowToUseActivity.
    */
   public static final String ACTIVITY_MODE = "activity_mode";
   public static final String DEMO = "demo";
   /**
    * Volley messages that contain this substring are not shown as toasts.
    */
   public static final String EMPTY = "empty";
   public static final String PRIVACY = "privacy";
   public static final String N = "N";
// ========================================================================
   private void requestAPIFacebookWriteResponse(String _fb_id, String _fb_uri) {
      // Sends the write and then shows an indeterminate spinner that stays up until
      // onEventMainThread(ApiFacebookWriteResponseDone) dismisses it and sets fbValued.
      if (!fbValued) {
         ApiFacebookWriteResponse apifacebookWriteResponse = new ApiFacebookWriteResponse();
         apifacebookWriteResponse.apiFacebookWriteResponse(_fb_id, _fb_uri);
         progress = new ProgressDialog(this);
         progress.setMessage(getString(R.string.str_saving_to_your_profile));
         progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progress.setIndeterminate(true);
         progress.show();
      }
   }

   /**
    * Called by EventBus on the main thread when the write finishes; it dismisses the spinner
    * created along with the request.
    */
   public void onEventMainThread(ApiFacebookWriteResponseDone event) {
      progress.dismiss();
      fbValued = true;
   }

   private void requestAPIfbProfileQueryResponse() {
      ApiFacebookQueryResponse apifacebookQueryResponse = new ApiFacebookQueryResponse();
      // The user serial from preferences selects whose record is queried; after a drawer logoff
      // that serial is "demo".
      apifacebookQueryResponse.apiFacebookQueryResponse(PrefUtils.getprefUserSerial(getBaseContext()));
   }

   public void onEventMainThread(ApiFacebookQueryResponseDone event) {
      // scenario- facebook_id is not saved
      if ((null != progress) && progress.isShowing())
         progress.dismiss();

      // Plain substring test on the raw response: an empty id field means nothing is saved, so the
      // next login writes. The spacing must match exactly; a response written as "\"id\":\"\","
      // would count as saved.
      if (event.message.contains("\"id\": \"\",")) {
         // facebook_id is not saved
         fbValued = false;
      } else {
         fbValued = true;
         // scenario- facebook_id is saved, but facebook not logged on
         if (PrefUtils.getPrefFacebookSessionActive(getBaseContext()).equals("Y"))
            alert(getString(R.string.str_otto_knows_your_facebook_id_now));
      }
   }

   LinearLayout mDrawerListParent;
   LinearLayout mDrawerListParentSave;

   /**
    * Same destination and animation as the contact button.
    */
   View.OnClickListener fabClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v){
         EspressoButtonClicked(v);
         Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
         startActivity(i);
         overridePendingTransition(R.anim.open_next1, R.anim.close_main);
      }
   };

   View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v){
         EspressoButtonClicked(v);
         Intent i = new Intent(getApplicationContext(), MainActivity.class);
         // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
         // activities above it are finished, instead of a new copy being stacked on top.
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(i);
         overridePendingTransition(R.anim.open_next1, R.anim.close_main);
      }
   };

   private void CreateDrawerList() {
      // Needs the toolbar already set by onCreate, since the drawer toggle is built on it.
      mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

      actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
      // syncState draws the toggle icon to match the drawer's current open or closed state.
      actionBarDrawerToggle.syncState();

      mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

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
            // Logoff overwrites the user serial and session id preferences with "demo" and stays
            // on this screen.
            String demo = "demo";
            PrefUtils.setPrefUserSerial(getBaseContext(), demo);
            PrefUtils.setPrefSessionID(getBaseContext(), demo);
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
    * Shows a title and text in a custom layout with a single OK button; the dialog is cancelable,
    * so back or an outside tap also closes it.
    */
   private void textDialog(String title, String dialogtext) {
      // get alertdialog_text_dialog.xml view
      LayoutInflater li = LayoutInflater.from(getBaseContext());
      // Inflated with a null root because the dialog supplies its own container.
      View promptsView = li.inflate(R.layout.alertdialog_text_dialog, null);

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
              AccountAppinfoActivity.this);

      // set alertdialog_text_dialog.xml to alertdialog builder
      alertDialogBuilder.setView(promptsView);

      final EditText userInput = (EditText) promptsView
              .findViewById(R.id.editTextDialogUserInput);
      userInput.addTextChangedListener(new EspressoTextWatcher(userInput));

      TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
      TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
      // set dialog message
      tv_custom_dialog_title.setText(title);
      tv_text_dialog.setText(dialogtext);

      alertDialogBuilder
              .setCancelable(true)
              .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int id) {
                    EspressoAlertDialogButtonClicked(OK);
                    dialog.cancel();
                 }
              });

      final AlertDialog alertDialog = alertDialogBuilder.create();

      // Color buttons ===================
      alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface dialog) {

            Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            Button c = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

            @SuppressWarnings("deprecation")
            Drawable positiveButtonDrawable = getResources().getDrawable(R.color.btn_background);
            positiveButton.setBackground(positiveButtonDrawable);
         }
      });

      // show it
      alertDialog.show();
   }

   /**
    * Button label with a trailing space; EspressoAlertDialogButtonClicked logs this same constant,
    * so the recorded withText matches the label exactly.
    */
   public static final String OK = "OK ";
   @Override
   protected void onResume() {
      super.onResume();
      // The event text is "photo" plus the class name, giving "photoAccountAppinfoActivity".
      EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));

      pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
      if (pref_bug_issue)
         EspressoResume();

      try {
         // registerSticky also delivers the most recent sticky event of each handled type; any
         // exception is printed and ignored so onResume carries on.
         EventBus.getDefault().registerSticky(this);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      // Records this screen as the last activity shown.
      PrefUtils.setPrefLastActivity(getBaseContext(), AccountAppinfoActivity.class.getSimpleName());

   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onPause() {
      // Unregistered before super.onPause, so no handler runs while paused and events posted
      // meanwhile are missed unless sticky.
      EventBus.getDefault().unregister(this);
      super.onPause();
      if (pref_bug_issue)
         Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (pref_bug_issue)
         Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
      // Stopped so the tracker no longer calls FBupdateUI for a destroyed activity.
      if (mProfileTracker != null) {
         mProfileTracker.stopTracking();
      }
   }

   /**
    * A message carrying the no-internet text is toasted and closes this screen. Any other message
    * is toasted unless it contains EMPTY, so "empty reply" stays silent while "server error" is
    * shown.
    */
   public void onEventMainThread(VolleyReturnEvent event) {
      if ((null != progress) && progress.isShowing())
         progress.dismiss();
      if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
         alert(event.message);
         finish();
         return;
      }
      if (!event.message.contains(EMPTY))
         alert(event.message);
   }

   /**
    * Logs an Espresso toast check and then shows a long toast on the application context, so it
    * can still appear after the finish() in the Volley handler.
    */
   public void alert(String toastmsg) {
      EspressoAlert(toastmsg);
      Toast.makeText(this.getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
   }

   @SuppressWarnings("unused")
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
      // The back press is recorded before leaving, and the reverse animation pair plays after
      // super.
      EspressoBack(); // Espresso record
      super.onBackPressed();
      overridePendingTransition(R.anim.open_main1, R.anim.close_next1);
   }

   private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

      @Override
      public void onCancel() {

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
         }
      }

      private void showResult(String title, String alertMessage) {
         new AlertDialog.Builder(AccountAppinfoActivity.this)
                 .setTitle(title)
                 .setMessage(alertMessage)
                 .setPositiveButton(R.string.ok, null)
                 .show();
      }
   };


// ========================================================================

   private void EspressoDrawerButtonClicked(View v) {
      // Logs opening the drawer before the click on the tapped item, so a replay opens the drawer
      // first.
      if (pref_bug_issue)
         Crashlytics.log(Log.ERROR, TAG,  "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
      if (pref_bug_issue) {
         String IdAsString = v.getResources().getResourceName(v.getId());
         // Strips the package prefix, for example "com.dorterel.otto:id/btn_privacy" becomes
         // "btn_privacy", so the line reads as R.id.btn_privacy.
         IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");
         Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
      }
   }

   private void EspressoButtonClicked(View v) {
      if (pref_bug_issue) {
         String IdAsString = v.getResources().getResourceName(v.getId());
         IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");
         // Matches on content description TAG as well as on id, tying the replayed click to this
         // screen's buttons.
         Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
      }
   }

   private void EspressoEditText(EditText _edittext) {
      if (pref_bug_issue) {
         String IdAsString = _edittext.getResources().getResourceName(_edittext.getId());
         IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");
         Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
      }
   }

   private void EspressoBack() {
      // A pressBack is followed by a one-second sleep line, so a replay waits for the previous
      // screen.
      if (pref_bug_issue)
         Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
      if (pref_bug_issue)
         Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
   }

   private void EspressoResume() {
      // Marks the resume as a comment line in the recorded script.
      if (pref_bug_issue)
         Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
   }

   private void EspressoAlert(String toastmsg) {
      // Logs a check for a toast with exactly this message text.
      if (pref_bug_issue)
         Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+toastmsg+"\");");
   }

   private void EspressoAlertDialogButtonClicked( String _buttonName) {
      // Logs a click on the dialog button with this text, followed by a one-second sleep.
      if (pref_bug_issue)
         Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\"" + _buttonName + "\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
   }

// ========================================================================
}
