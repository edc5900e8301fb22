/*
 * Lists rows from the logs content URI in a ListFragment, loading them off the main thread through
 * a CursorLoader with id 0. The LOGsListFragmentAdapter starts with no cursor. onLoadFinished
 * hands it each new cursor, and onLoaderReset and onDestroy detach it. The selection depends on
 * the simple class name of the hosting activity.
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
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;

public class LOGsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = LOGsListFragment.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	/**
	 * Compared with the host activity's simple class name in onCreateLoader.
	 */
	public static final String NEAR_YOU_ACTIVITY= "NearYouActivity";

    Activity activity;
	SimpleCursorAdapter adapter;
	Handler handler = new Handler();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		// Kept as a field, though the loader code reads getActivity() instead.
		this.activity = activity;
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		// "_id" must be part of the adapter's columns and the projection, because CursorAdapter
		// requires that column.
		String[] columns = new String[] { 	
				"_id",
				"ddatetime",
				"screen_source",

				"source",
				"message"
				};
	
		int[] to = new int[] { 
					R.id.textDate,
	                R.id.textTag,
	                R.id.textMessage
	               };
	
		// The null cursor leaves the list empty until the loader delivers its first result.
		adapter = new LOGsListFragmentAdapter(
	 				getActivity(),
	                R.layout.row_logs_list, 
	                null,
	                columns,
	                to);
	 		
		 setListAdapter(adapter);
	 		
		 ListView mListView = getListView();
		 getListView();
		 // Turns off the overscroll glow at the list edges.
		 mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		 
		 // Loader id 0 is the only loader here. On a configuration change initLoader reconnects to
		 // the existing loader instead of querying again.
		 getLoaderManager().initLoader(0, null, this);
		 
	}

    @Override
    public void onDestroy() {

        // swapCursor(null) detaches the cursor without closing it; the loader that produced it
        // keeps ownership.
        super.onDestroy();
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = { 	
				"_id",
				"ddatetime",
				"screen_source",

				"source",
				"message"
				};
		// The filter follows whichever activity hosts this fragment.
		String parentActivity = getActivity().getClass().getSimpleName();
	
		String str_where = "";
		// A NearYouActivity host sees only rows whose screen_source is ApiStartVicinityResponse;
		// for any other host str_where stays empty.
		if( parentActivity.equals(NEAR_YOU_ACTIVITY)){
			str_where = "screen_source = 'ApiStartVicinityResponse' ";
		}
		else if( parentActivity.equals(NEAR_YOU_ACTIVITY)){
			str_where = "screen_source = 'ApiStartMatchResponse' ";
		}
		else if( parentActivity.equals(NEAR_YOU_ACTIVITY)){
			str_where = "screen_source > ' ' ";
		}
		// Now create and return a CursorLoader that will take care of creating a Cursor for the data being displayed.
		CursorLoader cLoader = new CursorLoader(getActivity(), HONKDBProvider.CONTENT_URI_LOGS, projection, str_where, null, null);
		return cLoader;
	}
	
	/**
	 * swapCursor does not close the previous cursor, which stays with the loader.
	 * notifyDataSetChanged then redraws the list with the new rows.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
		
		((SimpleCursorAdapter) getListAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Called when the loader's data is about to become invalid, so the adapter must stop
	 * referencing the cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
		}
	}
