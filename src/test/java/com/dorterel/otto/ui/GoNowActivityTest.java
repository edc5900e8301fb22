/*
 * Opens the trip-posting screen before each test and tears it down after. `dialogAfterClicking`
 * clicks a button and returns the dialog that click opened. One test picks a date and checks both
 * the button label and the stored departure date. The other picks a destination from the
 * previous-trips list and checks the address field and the flasher destination pref.
 */
package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.MyTrips;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Posting a trip: the date picker and the previous destinations fill the screen's fields. */
@RunWith(RobolectricTestRunner.class)
public class GoNowActivityTest {

    /**
     * Kept so `close` can finish the lifecycle started in `open`.
     */
    private ActivityController<GoNowActivity> controller;
    private GoNowActivity activity;

    @Before
    public void open() {
        // An Intent with no extras.
        controller = Robolectric.buildActivity(GoNowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoNowActivity.class)).setup();
        activity = controller.get();
        MainLooper.idleUntil(() -> true);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private AlertDialog dialogAfterClicking(int id) {
        // Resetting first means the dialog returned is the one opened by this click, not one left
        // over from earlier.
        ShadowDialog.reset();
        activity.findViewById(id).performClick();
        // The dialog may appear after queued work runs, so the looper is run until one exists.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDatePickedGoesOnTheDateButton() {
        // The picker is a custom AlertDialog whose layout holds `dtp_date`.
        AlertDialog picker = dialogAfterClicking(R.id.btn_date_origin);
        ((DatePicker) picker.findViewById(R.id.dtp_date)).updateDate(2027, 2, 4);
        // Confirming writes the picked date back to the screen.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(() -> true);

        // DatePicker months count from zero, so month 2 is March: the button shows "Mar 4", and
        // the pref stores the month as 3 with no zero padding.
        assertEquals("Mar 4", ((Button) activity.findViewById(R.id.btn_date_origin)).getText().toString());
        assertEquals("2027-3-4", PrefUtils.getPrefDepartureDate(activity));
    }

    @Test
    public void aPreviousDestinationPickedBecomesTheDestination() {
        // Inserted before the list opens so it appears as the list's first item.
        MyTrips.insert("type", "Driver to Boston");

        AlertDialog list = dialogAfterClicking(R.id.btn_prev_destinations);
        // Clicks item 0 with no view and id 0, which is enough to trigger the list's click
        // handling.
        list.getListView().performItemClick(null, 0, 0);
        MainLooper.idleUntil(() -> true);

        // Only the part after "Driver to " is expected as the destination, both in the field and
        // in the flasher pref.
        assertEquals("Boston", ((EditText) activity.findViewById(R.id.et_address1)).getText().toString());
        assertEquals("Boston", PrefUtils.getPrefDestFlasher(activity));
    }
}
