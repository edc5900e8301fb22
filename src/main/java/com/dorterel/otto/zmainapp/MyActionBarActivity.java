/*
 * Base activity that logs each screen visit to Flurry and subscribes to the default EventBus only
 * between onResume and onPause. While subscribed, it turns incoming log events into either
 * Crashlytics log lines or PNG screenshots, but only when the bug-issue preference is on.
 * Screenshots are written through Falcon into a "falcon" folder under the public Downloads
 * directory. The file also wraps two default-SharedPreferences values, a degree and an
 * orientation-change flag, in get/set helpers.
 */
package com.dorterel.otto.zmainapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.jraska.falcon.Falcon;
import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.eventbus.FabricLogStickyEvent;
import com.dorterel.otto.eventbus.ScreenShotEvent;
import com.dorterel.otto.util.PrefUtils;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyActionBarActivity extends ActionBarActivity {

    /**
     * Keys into the default SharedPreferences, used only by the getPrefem and setPrefem helpers
     * below.
     */
    public static final String PREF_DEGREE = "PREF_EERGED_NOITATNEIRO_ENIHCAM_OSSERPSE";
    public static final String PREF_ORIENTATION_DELTA = "PREF_ATLED_NOITATNEIRO_ENIHCAM_OSSERPSE";

    private static final String TAG = MyActionBarActivity.class.getSimpleName();
    /**
     * With sampling 1 the counter runs 1, 2, 1, 2: it is reset to 0 once it exceeds the sampling
     * value and is then incremented. An event that passes the sampling > 0 check is handled
     * whatever the counter holds.
     */
    private int photoCaptureSampling = 1;
    private int photoCapturedCtr = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is this base class's own simple name, so every subclass logs the same event name
        // here; ResetActivity logs its own name on top of it.
        FlurryAgent.logEvent(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted before the registration below, so only subscribers already registered receive it.
        // Its message is "photoMyActionBarActivity", which contains "photo" and so asks a handler
        // like onEventMainThread here for a screenshot.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        // Registration is paired with unregister in onPause, so events are only handled while this
        // activity is in the foreground. It is sticky: a subclass's own registerSticky(this) that
        // follows throws "already registered", so the sticky events (a photo taken on the camera
        // screen meanwhile) reach it only through this one.
        EventBus.getDefault().registerSticky(this);
        // A set flag is logged and cleared, so the log line appears only on the first resume after
        // the flag was set.
        if (getPrefemOrientationChange(this.getBaseContext()) == true)
        {
            Log.e(TAG, "Preference DRIVEN ORIENTATION change in onResume");
            setPrefemOrientationChange(this, false);
        }
        try {
            // Any sticky FabricLogStickyEvent was already delivered to matching handlers by
            // registerSticky above. Removing it keeps later sticky registrations, including this
            // activity's next resume, from receiving it again.
            FabricLogStickyEvent stickyEvent = EventBus.getDefault().removeStickyEvent(FabricLogStickyEvent.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause means no event handler runs while the activity is
        // paused or stopped.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void alert(String _alerttext) {
        Context context = getApplicationContext(); CharSequence text = _alerttext; int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    public void onBackPressed() {

        // Hook called before the default back handling; empty here so subclasses can override it.
        EspressoMachine_Back(TAG);
        super.onBackPressed();
    }

    public void EspressoMachine_Back(String TAG)    {
    }

    ////////////////////////// preferences
    public Integer getPrefemDegree(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when the key was never written.
        Integer data = prefs.getInt(PREF_DEGREE, 0);
        return data;
    }

    public void setPrefemDegree(Context context, Integer _PREF_DEGREE) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk asynchronously, but a read in this process right after already sees
        // the new value.
        prefs.edit().putInt(PREF_DEGREE, _PREF_DEGREE).apply();
    }

    public Boolean getPrefemOrientationChange(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when the key was never written.
        Boolean data = prefs.getBoolean(PREF_ORIENTATION_DELTA, false);
        return data;
    }

    public void setPrefemOrientationChange(Context context, Boolean _PREF_ORIENTATION_DELTA) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_ORIENTATION_DELTA, _PREF_ORIENTATION_DELTA).apply();
    }

    /////////////////////////////////  otto handler
    public void onEventMainThread(FabricLogEvent event) {
        // With sampling at 0 or below, every FabricLogEvent is ignored.
        if (photoCaptureSampling>0) {
            // sample screen every X
            if (photoCapturedCtr>photoCaptureSampling) {
                photoCapturedCtr = 0;
            }
            photoCapturedCtr++;
            if (PrefUtils.getPrefBugIssue(getBaseContext()) == true) {
                // The "photo" check is a substring match anywhere in the message. Any other
                // message goes to Crashlytics as an ERROR line.
                if (event.message.contains("photo")) {
                    takeScreenshot(event.message);
                } else {
                    Crashlytics.log(Log.ERROR, TAG, event.message);
                }
            }
        }
    }

    public void onEventMainThread(ScreenShotEvent event) {
        // The event's toString() becomes the screenshot file-name prefix.
        if (PrefUtils.getPrefBugIssue(getBaseContext()) == true) takeScreenshot(event.toString());
    }

    public void takeScreenshot(String _event) {
        // Save the screenshot to the file.
        File screenshotFile =  getScreenshotFile(_event);
        // Falcon draws this activity's window contents into the given file.
        Falcon.takeScreenshot(this, screenshotFile);
        String message = "Screenshot captured to " + screenshotFile.getAbsolutePath();
        Log.e("FalconDemoActivity", "Screenshot captured to " + screenshotFile.getAbsolutePath());
    }

    public File getScreenshotFile(String _prefix) {
        File screenshotDirectory;
        try {
            screenshotDirectory = getScreenshotsDirectory(this.getApplicationContext());
        } catch (IllegalAccessException iae) {
            // Wrapping the checked exception means takeScreenshot fails with an unchecked
            // RuntimeException when the folder cannot be created.
            throw new RuntimeException(iae);
        }
        // Ten digits for year through hour, a dash, then minutes, seconds and milliseconds. Two
        // captures with the same prefix in the same millisecond therefore share a file name.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH-mmssSSS", Locale.getDefault());
        String date = dateFormat.format(new Date());
        String filename = date + ".png";
        // The prefix is joined without a separator, so onResume's message produces
        // "photoMyActionBarActivity" followed by the timestamp and ".png".
        File file = new File(screenshotDirectory, _prefix + filename);
        return file;
    }

    /** Open or create the "falcon" directory inside the public Downloads directory. */
    private static File getScreenshotsDirectory(Context context) throws IllegalAccessException {
        File result = null;
        // Concatenating with "" turns the returned File into its path string.
        String sdCardDirectory = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // both branches only touch the app's own pictures directory; the result is not used
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        File startDirectory = new File(sdCardDirectory, "falcon");
        if (!startDirectory.exists()) {
            // mkdirs returns false when any part of the path could not be created, which turns
            // into the IllegalAccessException below.
            if (!startDirectory.mkdirs()) {
                String error = "Unable to create screenshot directory "
                        + startDirectory.getAbsolutePath();
                throw new IllegalAccessException(error);
            }
        }
        result = startDirectory;
        return result;
    }

    private void photoCapture(String activityName) {
        // Posts the same screenshot-request message that onResume posts.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
    }

}
