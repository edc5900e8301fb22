/*
 * Runs one parameterized test per trips or messaging screen. For each screen it builds a fresh
 * backend with a member who has posted a trip and a partner who has sent that member a message,
 * and saves both in prefs. It then opens the screen from an Intent built from the row's extras and
 * waits for it to resume. Every screen must show its expected action-bar title. Where a table is
 * given, a row is added after the screen's own loading ends. Where row text is given, the test
 * waits until that text appears somewhere in the window.
 */
package com.dorterel.otto.ui;

import static com.dorterel.otto.ScreenText.shows;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dorterel.otto.Backend;
import com.dorterel.otto.MainLooper;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Each trips and messaging screen opens from the Intent its callers build, for a
 * signed-in rider whose partner has sent a message and who has posted a trip, and shows its title;
 * a list screen shows a row of its table, from the backend's answer or put in the table.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HandshakeTripsMessagingScreensTest {

    /**
     * Each row holds the screen class, its extras as key/value pairs, the expected title, the text
     * to find or null, and a table to insert into or null; the test name is the screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {FeedbackSummaryActivity.class, new String[]{}, "MyTrips", "Boston", null},
                {ConversationsActivity.class, new String[]{}, "Conversations", "See you at 8", null},
                {ViewConversationPartnerActivity.class, new String[]{"which", "PARTNER", "just_goback", "false"}, "Send Message", "See you at 8", null},
                {ViewConversationContactActivity.class, new String[]{}, "Send Message", null, null},
                {ViewCommentsActivity.class, new String[]{"which", "userserial", "userserial", ""}, "View Comments", "Always on time", HONKDBProvider.CONTENT_URI_USERCOMMENTS},
        });
    }

    /**
     * The activity class started for this row.
     */
    private final Class<? extends Activity> screen;
    /**
     * Flat key/value pairs, read two at a time when the Intent is built.
     */
    private final String[] extras;
    private final String title;
    /**
     * Null means only the title is checked.
     */
    private final String rowText;
    /**
     * Non-null only for the comments screen, whose row is put in locally rather than coming from
     * the backend.
     */
    private final Uri table;

    public HandshakeTripsMessagingScreensTest(Class<? extends Activity> screen, String[] extras, String title,
                                              String rowText, Uri table) {
        this.screen = screen;
        this.extras = extras;
        this.title = title;
        this.rowText = rowText;
        this.table = table;
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void opensFromItsIntentAndShowsItsTitleAndRows() {
        // Each parameter row gets its own fresh backend, since the test method runs once per row.
        Backend.fresh();
        Backend.Member me = new Backend.Member("rider@mail.example", "secret1");
        Backend.Member partner = new Backend.Member("driver@mail.example", "secret2");
        partner.post("sendmsg_sms", "recipientserial", me.userserial, "content", "See you at 8", "tripmapserial", "");
        // The trip's destination "Boston" is the text the trips summary screen must show.
        me.post("tripmap", "type", "driver", "dest", "Boston", "level", "1", "departuredate", "2026-12-24",
                "departurehour", "8", "departureminute", "0", "pickupcity", "Fort Lee", "pickupstate", "NJ", "fee", "5");
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.setPrefUserSerial(context, me.userserial);
        PrefUtils.setPrefSessionID(context, me.sessionid);
        PrefUtils.setPrefSmsPartnerSerial(context, partner.userserial);
        // The partner is saved both as the message partner and as the partner being waited for, so
        // screens reading either pref find it.
        PrefUtils.setPrefWaiting4PartnerSerial(context, partner.userserial);

        Intent intent = new Intent(context, screen);
        for (int i = 0; i < extras.length; i += 2) {
            // `PARTNER` in a value becomes the partner's serial; for example `which`, `PARTNER`,
            // `just_goback`, `false` gives `which` set to the serial and `just_goback` set to
            // boolean false.
            String value = extras[i + 1].replace("PARTNER", partner.userserial);
            if (value.equals("false")) {
                intent.putExtra(extras[i], false);
            } else {
                intent.putExtra(extras[i], value);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // Every listed screen is used as an AppCompatActivity to read its support action bar.
        final AppCompatActivity activity = (AppCompatActivity) controller.get();
        MainLooper.idleUntil(() -> true);

        // The lifecycle monitor confirms the screen actually reached resumed, rather than
        // finishing during setup.
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        if (table != null) {
            // The row goes in once the screen's own answers are in, as those refill the table.
            MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            // The text goes in the `comments` column.
            insert(table, "comments", rowText);
        }
        if (rowText != null) {
            // `shows` searches the whole window's view tree for the text, so it does not depend on
            // which list holds the row.
            MainLooper.idleUntil(() -> shows(activity.getWindow().getDecorView(), rowText));
        }
        // Finishes the lifecycle so the screen does not outlive its parameter row.
        controller.pause().stop().destroy();
    }

    /** Puts a row in a table: the column holds the text, every other column "1". */
    private static void insert(Uri table, String column, String text) {
        // Queries the table only to learn its column names.
        Cursor all = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null);
        ContentValues row = new ContentValues();
        for (String name : all.getColumnNames()) {
            // `_id` is left out so the provider assigns it.
            if (!name.equals("_id")) {
                row.put(name, "1");
            }
        }
        all.close();
        // Set last so it replaces the "1" for that column; with columns `_id`, `comments` and `x`,
        // the row is `comments` set to the text and `x` set to "1".
        row.put(column, text);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }
}
