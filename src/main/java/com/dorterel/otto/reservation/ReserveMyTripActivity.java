/*
 * Hosts the reservation tabs: it inflates its layout and, only on a fresh start, places a new
 * ReserveMyTripSlidingTabsFrag in the sample_content_fragment container. When there is saved
 * state, the fragment manager restores the earlier fragment on its own, and the check keeps that
 * one rather than replacing it with a fresh instance. As in CancellationPolicyActivity,
 * pref_bug_issue gates Crashlytics logging, and the Espresso helpers record user actions as
 * Espresso test statements. Here the flag is read only in onCreate.
 */
package com.dorterel.otto.reservation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;
import com.flurry.android.FlurryAgent;

public class ReserveMyTripActivity extends FragmentActivity {


    private static final String TAG = ReserveMyTripActivity.class.getSimpleName();


    private boolean pref_bug_issue;
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";


    private boolean mLogShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // flurry
        FlurryAgent.logEvent(TAG);

        // Read once in onCreate; no other callback here reads the preference again, so a change
        // made while this screen is open is not picked up.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        if (pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_reserve_mytrips);




        // A null bundle means a first launch rather than a recreation.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();



                // Add a fragment if there's not one restored automatically
                FragmentTransaction transaction = fm.beginTransaction();
                ReserveMyTripSlidingTabsFrag fragment = new ReserveMyTripSlidingTabsFrag();
               // replace clears any fragment already in the container before adding the tabs
               // fragment.
               transaction.replace(R.id.sample_content_fragment, fragment);

                // commit schedules the transaction rather than running it at once, so the fragment
                // is attached after this method returns.
                transaction.commit();

        }
    }



    @Override
    public void onBackPressed() {
        // The back step is logged before super.onBackPressed closes the activity.
        EspressoBack();


        super.onBackPressed();

    }

    /**
     * Strips the package prefix from the resource name and logs a click matched by both TAG and
     * that ID.
     */
    private void EspressoButtonClicked( View v )
    {


        if (pref_bug_issue) {

            String IdAsString = v.getResources().getResourceName(v.getId());
            IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\""+ TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText( EditText _edittext )
    {


        if (pref_bug_issue) {

            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId());
            IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\""+_edittext.getText().toString()+"\"));");
        }
    }

    /**
     * Logs a pressBack step, then a one-second sleep step, so a replayed test waits for the
     * previous screen.
     */
    private void EspressoBack(  )
    {

        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }

        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }

    }
    private void EspressoResume(  )
    {

        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }


    }
    private void EspressoAlert(String toastmsg)
    {

        if (pref_bug_issue) {


            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+toastmsg+"\");");
        }
    }
}
