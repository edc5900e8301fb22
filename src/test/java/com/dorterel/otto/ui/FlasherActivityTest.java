/*
 * Checks that the rider's flasher screen shows the destination saved in prefs and records itself
 * as the last screen. It also expects the sign's background colour to change over time and the
 * trip to be saved to the flasher trips table.
 */
package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlasherActivityTest {

    /**
     * Assumes the sign's background is a plain colour drawable and returns its colour.
     */
    private static int background(TextView sign) {
        return ((ColorDrawable) sign.getBackground()).getColor();
    }

    @Test
    public void theSignFlashesTheDestinationAndRemembersIt() {
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.setPrefDestFlasher(app, "Newark Airport");
        // The `rider` mode is expected to make the saved trip type start with "Rider".
        Intent intent = new Intent(app, FlasherActivity.class).putExtra("activity_mode", "rider");
        FlasherActivity activity = Robolectric.buildActivity(FlasherActivity.class, intent).setup().get();

        final TextView sign = (TextView) activity.findViewById(R.id.tv_flasher);
        assertEquals("Newark Airport", sign.getText().toString());
        // PollingVicinityService keeps polling while this is the last screen.
        assertEquals("FlasherActivity", PrefUtils.getPrefLastActivity(app));
        // The colour seen right after setup is the reference; the wait below needs a different
        // colour, meaning the sign has flashed at least once.
        final int first = background(sign);
        MainLooper.idleUntil(() -> background(sign) != first);

        // GoNowFragment offers it again as a recent destination.
        Cursor trips = app.getContentResolver().query(HONKDBProvider.CONTENT_URI_FLASHERTRIPS,
                new String[]{"type"}, "type = ?", new String[]{"Rider to Newark Airport"}, null);
        assertEquals(1, trips.getCount());
        trips.close();
    }
}
