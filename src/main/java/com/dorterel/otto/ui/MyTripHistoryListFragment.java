package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.VolleyApplication;

/**
 * List of conversation rows loaded from CONTENT_URI_SMS by a CursorLoader into a
 * MyTripHistoryFragmentAdapter.
 */
public class MyTripHistoryListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = MyTripHistoryListFragment.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    SimpleCursorAdapter adapter;
    Handler handler = new Handler();
    Activity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Activity currentActivity = this.activity;
    }
    // overide methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every column named here must also be in the loader projection, or binding fails.
        String[] uiBindFrom = {"fullname", "message", "ddatetime"}; // FROM
        // map each column in the cursor to a text view in the list item layout
        int[] uiBindTo = new int[]{R.id.tv_marker_title, R.id.tv_message, R.id.tv_timestamp}; // TO
        // The adapter starts with a null cursor. The loader supplies one later through swapCursor.
        adapter = new MyTripHistoryFragmentAdapter(getActivity(), R.layout.row_conversations, null, uiBindFrom, uiBindTo);
        setListAdapter(adapter); // set adapter in listFragment
        ListView mList = getListView();
        getListView();
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER); // no over-scroll effect
        // The loader must start after setListAdapter, because its callbacks cast getListAdapter().
        // Id 0 reconnects to the same loader when the fragment is recreated.
        getLoaderManager().initLoader(0, null, this); //init loaders once the adapter has been created, after this put in the cursor
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }
    @Override
    public void onDestroy() {
        // swapCursor(null) drops the adapter's reference without closing the cursor, which the
        // loader owns.
        super.onDestroy();
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "fullname",
                "message",
                "ddatetime",
                "_id",
                "userserial",
        };// this will be what you show in your table listview
        CursorLoader cursor = new CursorLoader(getActivity(),
                HONKDBProvider.CONTENT_URI_SMS,
                projection,
                null,
                null,
                " ");
        return cursor;
    }
    //use result data.  this is where the results are returned from the loader
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(c);
    }
    /**
     * On reset the adapter lets go of the cursor before the loader closes it. onLoadFinished also
     * uses swapCursor, so closing is always left to the loader.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getActivity(), toastmsg, Toast.LENGTH_LONG).show();
    }

    private void EspressoAlert(String toastmsg) {
        // Espresso
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

}
