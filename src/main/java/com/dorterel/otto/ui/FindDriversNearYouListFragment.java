package com.dorterel.otto.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiTripmapQueryResponse;
import com.dorterel.otto.models.TripmapPostData;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.FragmentTripListRefresh;

import de.greenrobot.event.EventBus;

/**
 * Lists the posted trips of the level and the type looked for, the ones the map shows as markers,
 * through loader 0 in FindDriversNearYouListFragmentAdapter's rows. The screen's refresh button
 * (FragmentTripListRefresh) asks the server for the level's trips again; the rows it stores show.
 */
public class FindDriversNearYouListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] COLUMNS = {"_id", "type", "dcity", "dstate", "partnerserial"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(new FindDriversNearYouListFragmentAdapter(getActivity(),
                R.layout.row_drivers_near_you, null, COLUMNS, new int[] {R.id.tv_marker_title}));
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(FragmentTripListRefresh event) {
        TripmapPostData tripmapPostData = new TripmapPostData();
        tripmapPostData.addTripmapPostData(PrefUtils.getPrefLastLon(getActivity()), PrefUtils.getPrefLastLat(getActivity()),
                "", "", PrefUtils.getPrefLevel(getActivity()), "", "", "", "", "", "", "", " ", "", "", "");
        EventBus.getDefault().postSticky(tripmapPostData);
        new ApiTripmapQueryResponse().apiTripmapResponse(PrefUtils.getprefSessionID(getActivity()));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The type stored for a trip starts with the role, e.g. "driver" or "Driver to Airport".
        return new CursorLoader(getActivity(), HONKDBProvider.CONTENT_URI_TRIPS, COLUMNS,
                "level = ? AND type LIKE ?", new String[] {PrefUtils.getPrefLevel(getActivity()),
                PrefUtils.getPrefTypeToFind(getActivity()) + "%"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }
}
