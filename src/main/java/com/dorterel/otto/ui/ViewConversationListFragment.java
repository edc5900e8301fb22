/*
 * Lists the SMS messages for one partner through a cursor loader, binding four columns into
 * row_viewconversation rows. onActivityCreated installs an adapter without a cursor and starts
 * loader 0. onCreateLoader filters the sms provider by the partner serial stored in preferences.
 * onLoadFinished swaps the new cursor in, scrolls and posts the event. The serial is read only
 * when the loader is created, so later reloads keep that filter.
 */
package com.dorterel.otto.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.SMSListReloaded;

import de.greenrobot.event.EventBus;

/**
 * The messages exchanged with the current SMS partner, from the sms table, oldest first. The
 * list opens at its first message when the conversation sort is FIRST, else at its last. Each
 * load is announced with SMSListReloaded, on which the host closes its "reading texts" spinner.
 */
public class ViewConversationListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String FIRST = "First";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pairs with to by position (message to tv_message, and so on), so both arrays must keep
        // the same length and order.
        String[] columns = new String[]{
                "message",
                "ffromm",
                "image_url",
                "ddatetime"
        };

        int[] to = new int[]{
                R.id.tv_message,
                R.id.tv_from,
                R.id.tv_imageurl,
                R.id.tv_timestamp
        };

        // Starts empty; rows appear only once onLoadFinished swaps a cursor in.
        setListAdapter(new ViewConversationListFragmentAdapter(getActivity(),
                R.layout.row_viewconversation, null, columns, to));

        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // initLoader reuses an existing loader 0, handing its last cursor to onLoadFinished again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // CursorAdapter requires an "_id" column.
        String[] projection = {
                "_id",
                "message",
                "ffromm",
                "image_url",
                "ddatetime"
        };
        // A null sort order leaves row order to the provider.
        return new CursorLoader(getActivity(), HONKDBProvider.CONTENT_URI_SMS, projection,
                "partnerserial = ?",
                new String[]{PrefUtils.getPrefSmsPartnerSerial(getActivity().getBaseContext())}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(data);
        ListView listView = getListView();
        // The match is exact and case-sensitive, so any other stored value scrolls to the end.
        if (PrefUtils.getprefConversationSort(getActivity().getBaseContext()).equals(FIRST)) {
            listView.setSelection(0);
        } else {
            // For 12 messages this selects position 11, the last row.
            listView.setSelection(data.getCount() - 1);
        }
        // Posted after every load, including reloads caused by data changes.
        EventBus.getDefault().post(new SMSListReloaded("done"));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }
}
