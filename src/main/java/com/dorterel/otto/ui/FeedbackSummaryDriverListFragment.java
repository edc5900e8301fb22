/*
 * Lists the user's trips whose type begins with a driver-style prefix, read from the my-trips
 * content provider, and lets a row be cancelled. onActivityCreated installs
 * FeedbackSummaryListFragmentAdapter with no cursor and starts loader 0. onCreateLoader builds the
 * filtered query, and the loaded cursor is swapped in by onLoadFinished and out by onLoaderReset
 * and onDestroy. While the fragment is started, onEventMainThread handles the
 * DeleteDriverTripResponseEvent posted by the adapter's delete button: it reads that row's serial,
 * sends the cancellation with the session ID, and deletes the local row.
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
import com.dorterel.otto.util.eventbus.DeleteDriverTripResponseEvent;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

public class FeedbackSummaryDriverListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    Activity activity;
    SimpleCursorAdapter adapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor = null;
    private String str_where = "";
    private String TAG = "FeedbackSummaryDriverLF";
    // Handlers
    Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so delete events reach this fragment only between
        // onStart and onStop.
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

        // The projection must include "_id", because CursorAdapter requires that column and the
        // adapter's getItemId and delete button read it.
        String[] from = new String[]{"type", "expdisplay", "ocity", "ostate", "serial", "_id"};
        // The cursor starts null and arrives through onLoadFinished. The from/to mapping goes to
        // the base class, but the adapter's own bindView fills each row by reading the columns
        // itself.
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
        // swapCursor, unlike changeCursor, leaves the old cursor open; the loader closes the
        // cursors it delivered, so here the adapter only drops its reference.
        super.onDestroy();
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }


    /////////////////////////////////////////////
    /////// Loader
    //////////////////////////////////////////////

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only trips whose type starts with a driver prefix
        String[] from = new String[]{"type", "expdisplay", "ocity", "ostate", "serial", "_id"};
        // Matches the first six characters against the "driver" and "take t" spellings and the
        // first five against "any t"; for example "Driver to Boston" gives Substr "Driver" and is
        // listed.
        str_where = "Substr(type,1,6) IN('driver', 'Driver', 'DRIVER','take t', 'Take T','TAKE T') OR Substr(type,1,5) IN('any t', 'Any t', 'ANY T' ) ";
        CursorLoader loader = new CursorLoader(getActivity(), HONKDBProvider.CONTENT_URI_MYTRIPS, from, str_where,
                null, " ");

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        ((SimpleCursorAdapter) getListAdapter()).swapCursor(data);
        ((SimpleCursorAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

    //////------bus-------------start------------
    public void alert(String toastmsg) {
        // Logs the message as an Espresso step before showing it as a long toast.
        EspressoAlert(toastmsg);
        Toast toast = Toast.makeText(getActivity(), toastmsg, Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name.
     * event.message is the row's _id as text: for "42", the serial of row 42 is read and cancelled
     * remotely, and then row 42 is deleted locally.
     */
    public void onEventMainThread(DeleteDriverTripResponseEvent event) {

        // retrive the tripserial from the myTrips table
        ContentResolver contentResolver = VolleyApplication.getMyContext().getContentResolver();
       String[] from = new String[]{"serial"};
       String[] where = new String[]{String.valueOf(event.message)};

       String str_where = "_id = ? ";
       String myTripSerial ="";

       // do the query
        Cursor trips = contentResolver.query(HONKDBProvider.CONTENT_URI_MYTRIPS, from, str_where, where, null);

        // The remote cancellation is sent only when the _id matched a row; with no match, the
        // delete below still runs and removes nothing.
        if ( trips.getCount() > 0 ){
            trips.moveToFirst();
            myTripSerial = trips.getString(trips.getColumnIndexOrThrow("serial"));
            ApiCancelTripWriteResponse acanceltripWriteResponse = new ApiCancelTripWriteResponse();
            acanceltripWriteResponse.apiCancelTripWriteResponse(PrefUtils.getprefSessionID(getActivity().getBaseContext()), myTripSerial);

        }
        // Closed on both paths, before the delete touches the same table.
        trips.close();

        //remove the row locally, so the list updates w/o the deleted row

        ContentResolver contentResolverUpdate = VolleyApplication.getMyContext().getContentResolver();
        contentResolverUpdate.delete(HONKDBProvider.CONTENT_URI_MYTRIPS, "_id = ? ", where);
        // This redraws from the adapter's current cursor without re-running the query; fresh rows
        // reach the list only through onLoadFinished.
        adapter.notifyDataSetChanged();



    }



    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Runs only when the bug-issue preference is set, and writes an Espresso-style assertion to
     * Crashlytics at ERROR level; a toast "Trip cancelled" becomes isToastMessageDisplayed("Trip
     * cancelled");.
     */
    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = "-                               :Espresso: isToastMessageDisplayed(";
            IdAsString += "\"" + toastmsg + "\"" + ");";
            Crashlytics.log(Log.ERROR, TAG, IdAsString);
        }

    }


}
