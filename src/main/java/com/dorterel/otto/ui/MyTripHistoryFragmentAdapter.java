/*
 * Fills conversation rows from a cursor and opens the partner screen from each row's contact
 * button. newView inflates row_conversations, binds it at once through bindView and stores a
 * ViewHolder as the view's tag, while recycled rows are only rebound through bindView. getItemId
 * reads the _id column at the requested position, and together with hasStableIds this lets the
 * ListView treat database ids as row ids. The Espresso* helpers read the bug-issue preference from
 * the application context on every call and log matching Espresso lines to Crashlytics.
 */
package com.dorterel.otto.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.VolleyApplication;

/**
 * Cursor adapter for conversation rows. It fills each row from the fullname, message and
 * ddatetime columns and opens the partner view from the contact button.
 */
public class MyTripHistoryFragmentAdapter extends SimpleCursorAdapter {

    /**
     * Extra key sent to ViewConversationPartnerActivity; this adapter always sends false with it.
     */
    public static final String JUST_GOBACK = "just_goback";
    private String TAG = "MyTripHistoryFragAdptr";
    private final LayoutInflater inflater;
    /**
     * Fullname of the most recently clicked row; a single field shared by all rows and overwritten
     * on each click.
     */
    private String clickedPrimaryValue = "";

    // CONSTRUCTOR
    public MyTripHistoryFragmentAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        // Built once from the constructor's context and reused by every newView call.
        inflater = LayoutInflater.from(context);
    }
    // hasStableIds
    @Override
    public boolean hasStableIds() {
        // true tells the list that an id stays with its row across data changes; the ids are the
        // _id values returned by getItemId.
        return true;
    }
    // view lookup cache stored in tag
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        MyTripHistoryFragmentAdapter.ViewHolder holder = new MyTripHistoryFragmentAdapter.ViewHolder();
        View view = inflater.inflate(R.layout.row_conversations, parent, false);
        holder.h_fullname = (TextView) view.findViewById(R.id.tv_from);
        holder.h_message = (TextView) view.findViewById(R.id.tv_to);
        holder.h_timestamp = (TextView) view.findViewById(R.id.tv_traveltimestamp);
        // Records the cursor row that was current when the view was created; it is not updated
        // when bindView later reuses the view.
        holder.position = cursor.getPosition();
        // Binding before returning means a freshly created row already shows its data.
        bindView(view, context, cursor);
        view.setTag(holder);
        return view;
    }
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final TextView tv_fullname = (TextView) view.findViewById(R.id.tv_marker_title);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tv_timestamp = (TextView) view.findViewById(R.id.tv_timestamp);
        ImageButton ib_contact_details = (ImageButton) view.findViewById(R.id.ib_contact_details);
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the
            // cursor must carry fullname, message and ddatetime. The "" prefix turns a null
            // fullname into the text "null".
            tv_fullname.setText("" + cursor.getString(cursor.getColumnIndexOrThrow("fullname")));
            tv_message.setText(cursor.getString(cursor.getColumnIndexOrThrow("message")));
            tv_timestamp.setText(cursor.getString(cursor.getColumnIndexOrThrow("ddatetime")));
        }
        // set OnClickListener for ib_contact_details button
        ib_contact_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedPrimaryValue = tv_fullname.getText().toString();
                EspressoButtonClicked(view, clickedPrimaryValue);
                viewConversationActivity(context);
            }
        });
    }
    public static void viewConversationActivity(Context context) {
        Intent intent;
        intent = new Intent(context, ViewConversationPartnerActivity.class);
        // Always false here; startActivity is called on the context passed to bindView.
        intent.putExtra(JUST_GOBACK, false);
        context.startActivity(intent);
    }
    // ----------------------------------------------------------------------
    // Required to get proper row_id when item is clicked
    // ----------------------------------------------------------------------
    @Override
    public long getItemId(int position) {
        long id;
        Cursor cursor = getCursor();
        if (cursor != null) {
            // Moves the adapter's own cursor, so it is left at this row afterwards; getInt narrows
            // the _id to int before it widens back to long. Example: position 2 moves to the third
            // row and returns that row's _id.
            cursor.moveToPosition(position);
            id = cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            // -1 stands for no id while no cursor has been set.
            id = -1;
        }
        return id;
    }

    private void EspressoButtonClicked(View v, String _withTextValue) {
        // Espresso
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            // hasSibling(withText) uses the row's fullname to pick this row's button among rows
            // that share the same button id.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withId(R.id." + IdAsString + "), hasSibling(withText(\"" + _withTextValue + "\")))).perform(click());");
        }
    }

    private void EspressoButtonClicked(View v) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    private void EspressoEditText(EditText _edittext) {
        // Espresso
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private void EspressoBack() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    // ----------------------------------------------------------------------
    // STATIC INNER CLASS FOR EACH VIEW HOLDER
    // ----------------------------------------------------------------------
    protected static class ViewHolder {
        protected TextView h_fullname;
        protected TextView h_message;
        protected TextView h_timestamp;
        protected int position;
    }

}
