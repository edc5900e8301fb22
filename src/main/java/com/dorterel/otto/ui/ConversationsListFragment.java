/*
 * Lists partner conversations from the content provider in a ListFragment. onActivityCreated
 * builds a cursor adapter with no cursor yet, attaches it and starts loader 0. onCreateLoader
 * queries the partner URI, onLoadFinished hands the cursor to the adapter, and onLoaderReset and
 * onDestroy detach it again. The Espresso helpers write replay statements to the Crashlytics log,
 * each gated on pref_bug_issue.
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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;

public class ConversationsListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    final String TAG = ConversationsListFragment.class.getSimpleName();
    final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Held from onAttach so onDestroy can read a string resource from it.
     */
    Activity activity;
    SimpleCursorAdapter adapter;
    Handler handler = new Handler();
    boolean pref_bug_issue;

    public ConversationsListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cursor columns bound by position to the view ids in the next array: the n-th column
        // fills the n-th view of each row.
        String[] columns = new String[]{
                "name",
                "lastlines",
                "lastcontacted",
                "image_url",
                "partnerserial"
        };

        int[] to = new int[]{
                R.id.tv_marker_title,
                R.id.tv_message,
                R.id.tv_timestamp,
                R.id.tv_partnerserial,
                R.id.tv_imageurl
        };

        // Created with a null cursor; rows appear only after onLoadFinished swaps in the loader's
        // result.
        adapter = new ConversationsListFragmentAdapter(getActivity(),
                R.layout.row_conversations, null,
                columns, to);

        setListAdapter(adapter);

        ListView listView = getListView();
        // Turns off the overscroll effect at the list's ends.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Loader id 0 with no arguments; if a loader with this id already exists, as after a
        // configuration change, the LoaderManager reuses it and redelivers its last cursor instead
        // of querying again.
        getLoaderManager().initLoader(0, null, this);
    }


    /**
     * Only forwards to the default handling; a tap opens nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // swapCursor(null) detaches the cursor from the adapter without closing it; closing stays
        // with the loader.
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, activity.getString(R.string.str_ondestroy));
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }

    // LoaderManager.LoaderCallbacks<Cursor>
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // _id is included because CursorAdapter needs a column named _id for row ids, even though
        // no view shows it.
        String[] projection = {
                "name",
                "lastlines",
                "lastcontacted",
                "image_url",
                "partnerserial",
                "_id"
        };
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                HONKDBProvider.CONTENT_URI_PARTNER, projection, null, null, " ");
        return cursorLoader;
    }

    /**
     * swapCursor, unlike changeCursor, does not close the previous cursor, which the loader owns
     * and closes itself.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(data);
    }

    /**
     * Runs before the loader closes its cursor, so the adapter drops its reference here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
    }


    /**
     * Logs the message as a toast check, then shows it with the hosting activity as context.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(getActivity(), toastmsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Logs two statements, opening the drawer and then clicking the view by its id name.
     */
    private void EspressoDrawerButtonClicked(View v) {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");

        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }


    /**
     * The content description in the logged matcher is this fragment's simple name,
     * ConversationsListFragment.
     */
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id." + IdAsString + "))).perform(click());");
        }
    }

    private void EspressoEditText(EditText editText) {
        if (pref_bug_issue) {
            String IdAsString = editText.getResources().getResourceName(editText.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + editText.getText().toString() + "\"));");
        }
    }

    /**
     * A back press yields pressBack followed by a one-second sleep statement for the replay.
     */
    private void EspressoBack() {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");

    }

    private void EspressoResume() {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);

    }

    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue)
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
    }

}
