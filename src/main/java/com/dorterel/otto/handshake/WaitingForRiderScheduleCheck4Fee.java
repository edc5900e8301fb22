/*
 * Works as the background service that the polling alarm starts. Each delivered intent makes one
 * call to ApiCheckForRiderFeeResponse.apiCheckForRiderFeeResponse with the stored session id and
 * two empty strings. IntentService runs onHandleIntent on a single worker thread, handles queued
 * intents one at a time and stops itself when the queue is empty, so the request is made off the
 * main thread. The Espresso helpers write test-step lines to Crashlytics and read the bug-issue
 * preference again on every call instead of caching it.
 */
package com.dorterel.otto.handshake;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.modelinterfaces.ApiCheckForRiderFeeResponse;
import com.dorterel.otto.util.PrefUtils;

public class WaitingForRiderScheduleCheck4Fee extends IntentService {

    public WaitingForRiderScheduleCheck4Fee() {
        // Names the worker thread; the system needs this no-argument constructor to create the
        // service.
        super("Waiting4RiderScheduleChk4");
    }
    private String TAG = WaitingForRiderScheduleCheck4Fee.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {

        requestCheckForResponse();

    }

    private void requestCheckForResponse() {
            requestCheckFor();
    }

    private void requestCheckFor() {
        ApiCheckForRiderFeeResponse aCheckFor = new ApiCheckForRiderFeeResponse();
        // The session id is read from preferences on each run, so a changed session is used from
        // the next poll on.
        aCheckFor.apiCheckForRiderFeeResponse(PrefUtils.getprefSessionID(getBaseContext()), "", "");
    }

    private void EspressoButtonClicked(View v) {
        if (PrefUtils.getPrefBugIssue(getBaseContext()))
        {
            // Removing the prefix leaves only the id entry name for the logged R.id reference.
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."
                    + IdAsString + ")).perform(click());");
        }
    }

    private void EspressoEditText(EditText _edittext) {
        if (PrefUtils.getPrefBugIssue(getBaseContext()))
        {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/","");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."
                    + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private void EspressoBack() {
        if (PrefUtils.getPrefBugIssue(getBaseContext()))
        {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (PrefUtils.getPrefBugIssue(getBaseContext()))
        {
            // Follows the pressBack line with a one-second sleep step so that a replayed test
            // waits.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (PrefUtils.getPrefBugIssue(getBaseContext()))
        {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(getBaseContext()))
        {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

}
