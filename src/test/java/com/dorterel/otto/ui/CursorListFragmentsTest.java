package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list fragments whose from/to arrays do not pair up show the columns their rows are for. */
@RunWith(RobolectricTestRunner.class)
public class CursorListFragmentsTest {

    private Activity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(HONKDBProvider.class, "com.dorterel.honksdbprovider");
        activity = Robolectric.setupActivity(Activity.class);
    }

    private View firstRow(Fragment fragment) {
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        MainLooper.idleUntil(() -> list.getAdapter().getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void commentsListShowsTheCommentText() {
        ContentValues row = new ContentValues();
        for (String column : new String[]{"serial", "type", "name", "ddatetimecreate", "fare1", "fare2",
                "completed_time", "driver_price", "fee", "markup", "amount_paid", "thumb"}) {
            row.put(column, "1");
        }
        row.put("comments", "Friendly and on time");
        activity.getContentResolver().insert(HONKDBProvider.CONTENT_URI_USERCOMMENTS, row);

        View view = firstRow(new ViewCommentsListFragment());

        assertEquals("Friendly and on time", ((TextView) view.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void logsListShowsTimeSourceAndMessage() {
        ContentValues row = new ContentValues();
        row.put("screen_source", "ApiStartMatchResponse");
        row.put("source", "onResponse");
        row.put("message", "matched rider 7");
        row.put("ddatetime", "2026-12-17 10:05:00");
        activity.getContentResolver().insert(HONKDBProvider.CONTENT_URI_LOGS, row);

        View view = firstRow(new LOGsListFragment());

        assertEquals("2026-12-17 10:05:00", ((TextView) view.findViewById(R.id.textDate)).getText().toString());
        assertEquals("ApiStartMatchResponse onResponse", ((TextView) view.findViewById(R.id.textTag)).getText().toString());
        assertEquals("matched rider 7", ((TextView) view.findViewById(R.id.textMessage)).getText().toString());
    }
}
