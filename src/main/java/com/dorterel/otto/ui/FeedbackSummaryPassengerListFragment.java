/*
 * Follows the driver list's flow for trips whose type begins with a rider-style prefix. Loader 0
 * feeds FeedbackSummaryListFragmentAdapter from the my-trips provider. While the fragment is
 * started, it handles DeleteRiderTripResponseEvent by reading the row's serial, sending the
 * cancellation with the session ID, and deleting the local row. EventBus registration spans
 * onStart to onStop, and the cursor is swapped in by onLoadFinished and out by onLoaderReset and
 * onDestroy.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiCancelTripWriteResponse;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.DeleteRiderTripResponseEvent;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

public class FeedbackSummaryPassengerListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    Activity activity;
    SimpleCursorAdapter adapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor = null;
    private String str_where = "";
    private String TAG = "FeedbackSummaryPassengerLF";
    // Handlers
    Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        // Between this call and the unregister in onStop, delete events posted by the adapter
        // reach onEventMainThread.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // "_id" must be in the projection, because CursorAdapter requires it and both getItemId
        // and the delete event use it.
        String[] from = new String[]{"type", "expdisplay", "ocity", "ostate", "serial", "_id"};
        adapter = new FeedbackSummaryListFragmentAdapter(getActivity(), R.layout.row_trip_review, null, from,
                new int[]{R.id.tv_from, R.id.tv_to, R.id.tv_traveltimestamp});

        setListAdapter(adapter);

        ListView list = this.getListView();
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);

        getLoaderManager().initLoader(0, null, this);

        AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
            }
        };
        getListView().setOnItemClickListener(onClickListener);
    }


    @Override
    public void onDestroy() {
        // Drops the adapter's reference; swapCursor does not close the cursor, which the loader
        // owns.
        super.onDestroy();
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }


    /////////////////////////////////////////////
    /////// Loader
    //////////////////////////////////////////////

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only trips whose type starts with a rider prefix
        String[] from = new String[]{"type", "expdisplay", "ocity", "ostate", "serial", "_id"};
        // Five-character prefix test: "Rider to Boston" yields "Rider" and is listed. A type
        // starting "Take T" or "take t" also passes the driver list's six-character filter, so
        // such a row appears in both lists.
        str_where = "Substr(type,1,5) IN('rider', 'Rider', 'RIDER','take ', 'Take ','TAKE ') ";
        CursorLoader loader = new CursorLoader(getActivity(), HONKDBProvider.CONTENT_URI_MYTRIPS, from, str_where,
                null, " ");

        return loader;
    }

    /**
     * swapCursor notifies the list itself when it is given a new cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        ((SimpleCursorAdapter) getListAdapter()).swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }


    //////------bus-------------start------------
    public void alert(String toastmsg) {
        // Logs the Espresso step before the toast is shown.
        EspressoAlert(toastmsg);
        Toast toast = Toast.makeText(getActivity(), toastmsg, Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * event.message is the _id as text: for "7", the serial of row 7 is read and cancelled
     * remotely with the session ID, and then row 7 is deleted locally.
     */
    public void onEventMainThread(DeleteRiderTripResponseEvent event) {
        // retrive the tripserial from the myTrips table
        ContentResolver contentResolver = VolleyApplication.getMyContext().getContentResolver();
        String[] from = new String[]{"serial"};
        String[] where = new String[]{String.valueOf(event.message)};

        String str_where = "_id = ? ";
        String myTripSerial ="";

        // do the query
        Cursor trips = contentResolver.query(HONKDBProvider.CONTENT_URI_MYTRIPS, from, str_where, where, null);

        // If no row matches, no remote call is made, though the delete below still runs.
        if ( trips.getCount() > 0 ){
            trips.moveToFirst();
            myTripSerial = trips.getString(trips.getColumnIndexOrThrow("serial"));
            ApiCancelTripWriteResponse acanceltripWriteResponse = new ApiCancelTripWriteResponse();
            acanceltripWriteResponse.apiCancelTripWriteResponse(PrefUtils.getprefSessionID(getActivity().getBaseContext()), myTripSerial);

        }
        trips.close();

        //remove the row locally, so the list updates w/o the deleted row

        ContentResolver contentResolverUpdate = VolleyApplication.getMyContext().getContentResolver();
        // Uses the same _id argument array as the lookup.
        contentResolverUpdate.delete(HONKDBProvider.CONTENT_URI_MYTRIPS, "_id = ? ", where);
        // Redraws from the current cursor; the list changes only when the loader delivers a new
        // one.
        adapter.notifyDataSetChanged();
    }



    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Runs only when the bug-issue preference is set, and writes the toast text as an
     * isToastMessageDisplayed step under this fragment's tag.
     */
    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = "-                               :Espresso: isToastMessageDisplayed(";
            IdAsString += "\"" + toastmsg + "\"" + ");";
            Crashlytics.log(Log.ERROR, TAG, IdAsString);
        }

    }


}
