/*
 * Lists the user-comment rows held by HONKDBProvider. onActivityCreated installs a
 * ViewCommentsListFragmentAdapter with no cursor and starts loader 0. onCreateLoader queries
 * CONTENT_URI_USERCOMMENTS, and onLoadFinished swaps the returned cursor into the adapter, so the
 * list redraws whenever the loader delivers new data. onLoaderReset and onDestroy detach the
 * cursor.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;

public class ViewCommentsListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    Activity activity;

    SimpleCursorAdapter adapter = null;

    Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] columns = {"_id", "comments", "thumb"};

        int[] viewfields = {R.id.tv_message};

        // Starting with a null cursor shows an empty list until the loader's first result arrives.
        adapter = new ViewCommentsListFragmentAdapter(getActivity(),
                R.layout.row_viewcomments, null, columns, viewfields
        );
        setListAdapter(adapter);

        final ListView listView = getListView();
        getListView();
        // Turns off the over-scroll glow at the list's ends.
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // initLoader with id 0 reuses an existing loader of that id, for example after a rotation,
        // instead of querying again.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        String[] projection = {"_id", "comments", "thumb"};
        // With no selection, arguments or sort order, every row is returned in the provider's
        // default order.
        CursorLoader cd = new CursorLoader(getActivity(),
                HONKDBProvider.CONTENT_URI_USERCOMMENTS, projection, null, null, null);

        return cd;
    }

    /**
     * swapCursor, unlike changeCursor, does not close the old cursor; the loader closes the
     * cursors it delivered.
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        ((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
        ((SimpleCursorAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

}
