/*
 * Binds my-trips cursor rows into row_trip_review views and turns each row's delete button into an
 * EventBus event. bindView strips "… to " prefixes from the type column to show the destination,
 * fills in the origin, display time and serial, and attaches a click listener that captures the
 * row's _id and raw type. Depending on that type, the click posts either a
 * DeleteDriverTripResponseEvent or a DeleteRiderTripResponseEvent, which the driver and passenger
 * list fragments handle. The Espresso helpers are active only when the bug-issue preference is
 * set, and write Espresso-style test steps to Crashlytics.
 */
package com.dorterel.otto.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.DeleteDriverTripResponseEvent;
import com.dorterel.otto.util.eventbus.DeleteRiderTripResponseEvent;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

public class FeedbackSummaryListFragmentAdapter extends SimpleCursorAdapter {

    private final LayoutInflater inflater;

    private final String TAG = "FeedbackSummaryLFA";
    /**
     * These spellings are checked with case-sensitive String.contains when the click listener
     * chooses which delete event to post.
     */
    public static final String DRIVER = "driver";
    public static final String DRIVER1 = "Driver";
    public static final String DRIVER2 = "DRIVER";
    public static final String LINE = "line";
    public static final String LINE1 = "Line";
    public static final String LINE2 = "LINE";
    public static final String LINE3 = "listline";
    public static final String LINE4 = "Listline";
    public static final String LINE5 = "LISTLINE";
    /**
     * bindView removes these prefixes from the type to leave the destination; replace acts
     * anywhere in the string, not only at the start.
     */
    public static final String DRIVER_TO = "Driver to ";
    public static final String DRIVER_TO1 = "driver to ";
    public static final String DRIVER_TO2 = "DRIVER to ";
    public static final String RIDER_TO = "Rider to ";
    public static final String RIDER_TO1 = "rider to ";
    public static final String RIDER_TO2 = "RIDER to ";
    private static final String LINE_TO = "Carpool line to ";
    /**
     * Overwritten on every bindView, so it holds only the text of the most recently bound row;
     * each listener uses a final copy instead.
     */
    private String clickedPrimaryValue ="";


    public FeedbackSummaryListFragmentAdapter(Context context,
                                    int layout,
                                    Cursor cursor,
                                    String[] from,
                                    int[] view)
    {
        super(context, layout, cursor, from, view);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stable ids come from each row's _id through getItemId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Builds a ViewHolder and stores it as the view's tag, but bindView does its own findViewById
     * lookups and never reads the holder.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.row_trip_review, parent, false);
        holder.h_tripmapserial =((TextView) view.findViewById(R.id.tv_tripmapserial));
        holder.h_from =((TextView) view.findViewById(R.id.tv_from));
        holder.h_to =((TextView) view.findViewById(R.id.tv_to));
        holder.h_traveltimestamp =((TextView) view.findViewById(R.id.tv_traveltimestamp));
        holder.position = cursor.getPosition();

        bindView(view, context, cursor);
        view.setTag(holder);

        return view;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView tv_tripmapserial = (TextView) view.findViewById(R.id.tv_tripmapserial);
        TextView tv_from = (TextView) view.findViewById(R.id.tv_from);
        TextView tv_to = (TextView) view.findViewById(R.id.tv_to);
        TextView tv_traveltimestamp = (TextView) view.findViewById(R.id.tv_traveltimestamp);

        Button btn_delete = (Button) view.findViewById(R.id.btn_delete);


        // The views are looked up before this check, so a null cursor leaves the row's previous
        // text and listener in place.
        if(cursor == null) {
            return;
        }


        // Prepending "" turns a null type into the text "null", so the replace calls below cannot
        // throw.
        String type = ""+cursor.getString(cursor.getColumnIndexOrThrow("type"));

        // For example, "Driver to Seattle" becomes "Seattle" and "Carpool line to Austin" becomes
        // "Austin"; a type with none of these prefixes is shown unchanged.
        type = type.replace(DRIVER_TO, "").replace(DRIVER_TO1, "").replace(DRIVER_TO2, "").replace(RIDER_TO, "").replace(RIDER_TO1, "").replace(RIDER_TO2, "").replace(LINE_TO, "");
        tv_to.setText(type);
        clickedPrimaryValue = tv_to.getText().toString();
        // Each listener captures its own row's values through these finals; the shared field would
        // otherwise reflect whichever row was bound last.
        final String myPrimaryValue = clickedPrimaryValue;

        // A null city or state is concatenated as "null", as in "Portland, null".
        tv_from.setText(cursor.getString(cursor.getColumnIndexOrThrow("ocity"))+ ", " + cursor.getString(cursor.getColumnIndexOrThrow("ostate")));
        tv_traveltimestamp.setText(cursor.getString(cursor.getColumnIndexOrThrow("expdisplay")));
        tv_tripmapserial.setText(cursor.getString(cursor.getColumnIndexOrThrow("serial")));

        String myTripid = cursor.getString(cursor.getColumnIndexOrThrow("serial"));
        // The _id travels as text in the event's message and becomes the selection argument of the
        // fragment's query and delete.
        final String myKey = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        // The click test below inspects this raw type, taken before the prefixes are stripped.
        final String myType = cursor.getString(cursor.getColumnIndexOrThrow("type"));

        btn_delete.setOnClickListener(new View.OnClickListener() {


                                                  @Override
                                                  public void onClick(View v) {

                                                      EspressoButtonClicked( v, myPrimaryValue);

                                                      // The test is a case-sensitive substring match.
                                                      // "Driver to Seattle" contains "Driver" and posts
                                                      // DeleteRiderTripResponseEvent, while "Rider to
                                                      // Boston" contains none of the three spellings and
                                                      // posts DeleteDriverTripResponseEvent.
                                                      if (!myType.contains(DRIVER) && !myType.contains(DRIVER1) && !myType.contains(DRIVER2)) {
                                                          EventBus.getDefault().post(new DeleteDriverTripResponseEvent(myKey));

                                                      } else {
                                                          EventBus.getDefault().post(new DeleteRiderTripResponseEvent(myKey));

                                                      }

                                                  }
                                              });
    }

    /**
     * As a side effect, moves the shared cursor to position, then returns its _id widened to long;
     * with no cursor it returns -1.
     */
    @Override
    public long getItemId(int position) {
        Cursor cursor = this.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            return cursor.getInt(cursor.getColumnIndex("_id"));
        }
        return -1;
    }


    /**
     * newView fills this holder, setting only position and the four trip TextViews.
     */
    protected static class ViewHolder {
        protected int position;
        protected TextView h_no_correct_no_rows;
        protected TextView h_pkg;
        protected TextView h_date;
        protected TextView h_from;
        protected TextView h_to;
        protected TextView h_traveltimestamp;
        protected TextView h_tripmapserial;
    }


    /**
     * Writes a click step that finds the button by its resource id next to a sibling with the
     * given text; btn_delete beside "Seattle" logs onView(allOf(withId(R.id.btn_delete),
     * hasSibling(withText("Seattle")))).perform(click());.
     */
    private void EspressoButtonClicked(View v, String _withTextValue) {
        // onView(allOf(withId(R.id.btn_cancel),hasSibling(withText("[2  @  4:00AM]"))));
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            // Strips the package prefix from the resource name:
            // "com.dorterel.otto:id/btn_delete" becomes "btn_delete".
            String IdAsString = (v.getResources().getResourceName(v.getId())).replace("com.dorterel.otto:id/", "");
            String switchword1 = "-                               :Espresso: onView(allOf(withId(R.id.";
            String switchword2 = "hasSibling";
            String switchword3 = "withText(";
            String switchword4 = ")).perform(click());";
            String IdAsString0 = switchword1 + IdAsString + "), ";
            String IdAsString1 = switchword2 + "(";
            String IdAsString2 = switchword3 + "\"" + _withTextValue + "\"))";
            Crashlytics.log(Log.ERROR, TAG, IdAsString0 + IdAsString1 + IdAsString2 + switchword4);
        }
    }

    /**
     * Works like the method above but without the sibling text: btn_delete logs
     * onView(withId(R.id.btn_delete)).perform(click());.
     */
    private void EspressoButtonClicked(View v) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = (v.getResources().getResourceName(v.getId())).replace("com.dorterel.otto:id/", "");
            String switchword1 = "-                               :Espresso: onView(withId(R.id.";
            String switchword4 = ")).perform(click());";
            Crashlytics.log(Log.ERROR, TAG, switchword1 + IdAsString + switchword4);
        }
    }

    /**
     * Records a typeText step holding the field's text at the moment of the call.
     */
    private void EspressoEditText(EditText _edittext) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = (_edittext.getResources().getResourceName(_edittext.getId())).replace("com.dorterel.otto:id/", "");
            String switchword1 = "-                               :Espresso: onView(withId(R.id.";
            String switchword3 = ")).perform(typeText(";
            String switchword4 = "));";
            String edittextString = (_edittext.getText()).toString();
            Crashlytics.log(Log.ERROR, TAG, switchword1 + IdAsString + switchword3 + "\"" + edittextString + "\"" + switchword4);
        }

    }

    /**
     * Writes a pressBack step followed by a one-second sleep step, each behind its own preference
     * check.
     */
    private void EspressoBack() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String switchword1 = "-                               :Espresso: pressBack();";
            Crashlytics.log(Log.ERROR, TAG, switchword1);
        }
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String switchword1 = "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));";
            Crashlytics.log(Log.ERROR, TAG, switchword1);
        }
    }

    /**
     * Writes an Espresso comment line that marks onResume.
     */
    private void EspressoResume() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = "-                               :Espresso: // onResume FeedbackSummaryLFA";
            Crashlytics.log(Log.ERROR, TAG, IdAsString);
        }
    }

    /**
     * Same output as the fragments' EspressoAlert, but logged under this adapter's tag.
     */
    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = "-                               :Espresso: isToastMessageDisplayed(";
            IdAsString += "\"" + toastmsg + "\"" + ");";
            Crashlytics.log(Log.ERROR, TAG, IdAsString);
        }

    }



}
