/*
 * Checks that the reserved-trips screen builds one pager tab per row in the trips table. The tab
 * titles come from each trip's `expdisplay` value, in insertion order. Each page's text is the
 * trip type, city and state, and address, joined by newlines.
 */
package com.dorterel.otto.reservation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.MyTrips;
import com.dorterel.otto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The reserved-trips screen shows a tab for each of the user's trips. */
@RunWith(RobolectricTestRunner.class)
public class ReserveMyTripActivityTest {

    @Test
    public void eachTripHasATabTitledWithItsDeparture() {
        // Only this trip has origin city, state and address, so only its page text has three
        // lines.
        MyTrips.insert("type", "Driver to Boston", "expdisplay", "Dec 24 8:00 AM", "ocity", "Fort Lee",
                "ostate", "NJ", "pickupaddress1", "1 Main St");
        // The second trip carries just a type and a display time, which is enough for a tab title.
        MyTrips.insert("type", "Rider to Albany", "expdisplay", "Dec 26 9:30 AM");
        // ReserveDetailsActivity opens it with the partner's serial.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveMyTripActivity.class)
                .putExtra("which", "userserial").putExtra("userserial", "PARTNER");
        ActivityController<ReserveMyTripActivity> controller =
                Robolectric.buildActivity(ReserveMyTripActivity.class, intent).setup();
        // A condition that is already true, used to let queued main-looper work run before
        // checking the pager.
        MainLooper.idleUntil(() -> true);

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vp_mytrips);
        // Two inserted trips give two tabs.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Dec 24 8:00 AM", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Dec 26 9:30 AM", pager.getAdapter().getPageTitle(1).toString());
        // The pager's child at index 1 is expected to be the first trip's page: type, then "city,
        // state", then address, each on its own line.
        assertEquals("Driver to Boston\nFort Lee, NJ\n1 Main St",
                ((TextView) pager.getChildAt(1)).getText().toString());
        // Drives the activity through the rest of its lifecycle so it does not linger into later
        // tests.
        controller.pause().stop().destroy();
    }
}
