package com.dorterel.otto.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorterel.otto.MainLooper;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The log list, whose five columns meet three views, shows each row's time, source and message. */
@RunWith(RobolectricTestRunner.class)
public class LOGsListFragmentTest {

    @Test
    public void aLogRowShowsItsTimeSourceAndMessage() {
        Robolectric.setupContentProvider(HONKDBProvider.class, "com.dorterel.honksdbprovider");
        Activity activity = Robolectric.setupActivity(Activity.class);
        ContentValues row = new ContentValues();
        row.put("screen_source", "ApiStartMatchResponse");
        row.put("source", "onResponse");
        row.put("message", "matched rider 7");
        row.put("ddatetime", "2026-12-17 10:05:00");
        activity.getContentResolver().insert(HONKDBProvider.CONTENT_URI_LOGS, row);

        LOGsListFragment fragment = new LOGsListFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView list = fragment.getListView();
        MainLooper.idleUntil(() -> list.getAdapter().getCount() == 1);
        View view = list.getAdapter().getView(0, null, list);

        assertEquals("2026-12-17 10:05:00", ((TextView) view.findViewById(R.id.textDate)).getText().toString());
        assertEquals("ApiStartMatchResponse onResponse", ((TextView) view.findViewById(R.id.textTag)).getText().toString());
        assertEquals("matched rider 7", ((TextView) view.findViewById(R.id.textMessage)).getText().toString());
    }
}
