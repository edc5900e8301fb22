/*
 * Opens Main, taps the drawer's settings item and follows the started Intent into
 * SettingsActivity, with Main moved to the background. It then taps two preference rows and checks
 * what PrefUtils reads afterwards. The bug-issue row flips its value from false to true. The
 * distance row opens a units dialog, whose second entry changes the value from "0.621371" to "1".
 */
package com.dorterel.otto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.MainActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Taps the settings row whose preference has the given key, as a finger on the list would. */
    private static void tap(ListView list, String key) {
        // Rows are found by preference key rather than by position, so the tap reaches the right
        // preference wherever it sits in the list.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Clicking with the row's own view, position and id goes through the list's
                // item-click path as a tap on that row would.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Runs the click's posted work so the caller's next check sees the changed pref.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key + " is not on the settings screen");
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void whatTheSettingsScreenChangesIsWhatPrefUtilsReads() {
        Backend.fresh();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.drawer_settings).performClick();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        // Intents without a component are skipped until one names an activity.
        while (settings.getComponent() == null) {
            // the runtime permissions Main asks for
            settings = shadowOf(main.get()).getNextStartedActivity();
        }
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Main is paused and stopped, as it would be with settings opened over it.
        main.pause().stop();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();

        assertFalse(PrefUtils.getPrefBugIssue(activity));
        tap(list, "PREF_BUG_ISSUE");
        assertTrue(PrefUtils.getPrefBugIssue(activity));

        assertEquals("0.621371", PrefUtils.getPrefDistance(activity));
        tap(list, "PREF_DISTANCE");
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 1, the second entry of the units dialog, which the next assertion
        // expects to store "1".
        units.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // GoNowActivity shows distances in km when this reads "1".
        assertEquals("1", PrefUtils.getPrefDistance(activity));
    }
}
