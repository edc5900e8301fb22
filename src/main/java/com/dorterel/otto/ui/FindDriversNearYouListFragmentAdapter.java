/*
 * Shows a cursor's rows (destination city and state, type, partner serial, _id) as list rows, and
 * makes each row's arrow button save that row's partner serial to prefs and open
 * ContactReserveActivity. newView inflates the row and fills a ViewHolder, then hands off to
 * bindView. bindView also overwrites the shared fields ivThumb, myPartnerSerial and key, so those
 * always reflect whichever row was bound last. The onEventMainThread handlers act on those
 * last-bound values, loading the partner image into ivThumb. The Espresso helpers write replayable
 * test steps to Crashlytics only while the bug-issue pref is on.
 */
package com.dorterel.otto.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiPartnerQueryResponse_GetMyTrips;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.squareup.picasso.Picasso;

public class FindDriversNearYouListFragmentAdapter extends SimpleCursorAdapter {
    public static final String HTTP = "http";
    public static final String TYPE = "type";

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Holds the partner serial of the last row bound. Query4UsersImageURL and
     * requestPartnerQueryResponse use it, so it may not match the row that was clicked.
     */
    private String myPartnerSerial = "";
    /**
     * Thumbnail of the last row bound; the partner-query event loads its image into this view.
     */
    ImageView ivThumb = null;
    /**
     * The _id of the last row bound. bindView copies it into a final local so each row's click
     * listener keeps its own row's id.
     */
    Integer key = 0;


    private String TAG = "FindDriverNearYouLFA";

    private String clickedPrimaryValue = "";


    public FindDriversNearYouListFragmentAdapter(Context context,
                                                 int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);

        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * Safe to report stable ids because getItemId returns the row's _id column, not its list
     * position.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();


        final View view = inflater.inflate(
                R.layout.row_drivers_near_you, parent, false);


        holder.h_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
        holder.h_destination = (TextView) view.findViewById(R.id.tv_destination);
        holder.h_fullname = (TextView) view.findViewById(R.id.tv_marker_title);
        holder.h_partnerserial = (TextView) view.findViewById(R.id.tv_partnerserial);

        // Set only here when the view is created; bindView never updates it, so it keeps the first
        // position after the view is reused.
        holder.position = cursor.getPosition();

        // Fills the new row's texts and click listener before the holder is attached as its tag.
        bindView(view, context, cursor);

        view.setTag(holder);

        return view;
    }


    public void ConnectPartnersActivity(Context c) {


    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
        ivThumb = iv_thumb;
        final TextView tv_destination = (TextView) view.findViewById(R.id.tv_destination);
        final TextView tv_fullname = (TextView) view.findViewById(R.id.tv_marker_title);
        final TextView tv_partnerserial = (TextView) view.findViewById(R.id.tv_partnerserial);
        ImageButton ib_arrow = (ImageButton) view.findViewById(R.id.ib_arrow);


        // With a null cursor the texts keep their old values, and key stays unchanged, so the
        // listener reuses the previous row's id.
        if (cursor != null) {

            // Builds "city, state"; for example dcity "Austin" and dstate "TX" give "Austin, TX".
            // A null column shows as "null", and a missing column throws IllegalArgumentException.
            tv_destination.setText(cursor.getString(cursor.getColumnIndexOrThrow("dcity")) + ", "
                    + cursor.getString(cursor.getColumnIndexOrThrow("dstate")));


            // The row title comes from the type column; the arrow's Espresso log later matches on
            // this text.
            tv_fullname.setText(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
            clickedPrimaryValue = tv_fullname.getText().toString();

            tv_partnerserial.setText(cursor.getString(cursor.getColumnIndexOrThrow("partnerserial")));

            myPartnerSerial = cursor.getString(cursor.getColumnIndexOrThrow("partnerserial"));  //   used for connecting to partner

            key = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        }


        // The listener logs this row's displayed name text; the partner is this row's.
        final int rowKey = key;
        ib_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v, tv_fullname.getText().toString());


                // The row's partner serial is looked up by its _id in the trips table and stored in
                // prefs before the activity starts.
                QueryPartnerSerial(rowKey);

                // Uses the context passed to bindView, not the field. The fees and type extras are
                // sent as an empty string and a single space.
                Intent i = new Intent(context, ContactReserveActivity.class);

                i.putExtra("fees", "");
                i.putExtra("type", " ");

                context.startActivity(i);


            }
        });


    }


    /**
     * Moves the adapter's shared cursor to the given position, so later reads of that cursor start
     * there. It reads _id as an int widened to long, and returns -1 when there is no cursor.
     */
    @Override
    public long getItemId(int position) {

        long result = -1;

        Cursor cursor = getCursor();

        if (cursor != null) {

            cursor.moveToPosition(position);

            result = cursor.getInt(cursor.getColumnIndex("_id"));

        }

        return result;
    }


    protected static class ViewHolder {   //   ViewHolder Holds view(s) to show on ListView's.

        protected ImageView h_thumb;
        protected TextView h_destination;
        protected TextView h_fullname;
        protected TextView h_partnerserial;
        protected int position;
    }


    /**
     * Logs a toast check for Espresso, then shows a long toast; alerts below does the same with a
     * short one.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(context, toastmsg, Toast.LENGTH_LONG).show();

    }

    public void alerts(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(context, toastmsg, Toast.LENGTH_SHORT).show();

    }


    /**
     * Looks up the partner table for myPartnerSerial and takes image_url from the first matching
     * row. It returns an empty string when no row matches, and may return null if the column is
     * null.
     */
    public String Query4UsersImageURL() {
        String returnString = "";
        ContentResolver cr = context.getContentResolver();

        final String[] projection = {"image_url", "partnerserial", "_id"};

        String which_state = "partnerserial = ?";
        String[] which_args = {String.valueOf(myPartnerSerial)};

        Cursor query = cr.query(HONKDBProvider.CONTENT_URI_PARTNER, projection, which_state, which_args, null);

        if (query.getCount() > 0) {
            query.moveToFirst();
            returnString = query.getString(query.getColumnIndex("image_url"));


            if (returnString != null && returnString.length() > 10 && returnString.contains(HTTP)) {   // double check data valid

                PrefUtils.setPrefSmsPartnerURL(context, returnString);

            }
        }
        query.close();

        return returnString;
    }


    /**
     * Sends the stored session ID and the last-bound partner serial to the partner-response API
     * call.
     */
    private void requestPartnerQueryResponse() {
        ApiPartnerQueryResponse_GetMyTrips aUser = new ApiPartnerQueryResponse_GetMyTrips();
        aUser.apiPartnerResponse(PrefUtils.getprefSessionID(context), myPartnerSerial);

    }


    /**
     * Shows a toast only when the message contains the no-internet string; every other Volley
     * message is ignored here.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if (event.message.contains((context.getString(R.string.str_internet_connection_unavailable)))) {
            alert(event.message);
        }
    }


    /**
     * Rereads the image URL and loads it into the last-bound thumbnail. This check only needs more
     * than 5 chars, so a URL too short or lacking "http" for the pref is still loaded.
     */
    public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips event) {
        String myurl = Query4UsersImageURL();

        if (myurl != null && myurl.length() > 5) {
            Picasso.with(context)
                    .load(myurl)
                    .placeholder(R.drawable.photo_loading)
                    .error(R.drawable.photo_missing)
                    .into(ivThumb);
        }

    }


    /**
     * Uses the application context rather than the adapter's. If no trips row matches, the pref
     * keeps whatever serial it held before.
     */
    private void QueryPartnerSerial(int _key_id) {
        Boolean itExists = false;
        ContentResolver cr = VolleyApplication.getMyContext().getContentResolver();
        final String[] projection = {"partnerserial"};

        // The id is written into the selection as a quoted literal; for example key 42 gives "_id
        // = '42'".
        String str_which = "_id = '" + _key_id + "'";

        Cursor query = cr.query(HONKDBProvider.CONTENT_URI_TRIPS, projection, str_which, null, null);
        if (query.getCount() > 0) {
            query.moveToFirst();
            PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), query.getString(query.getColumnIndex("partnerserial")));
        }
        query.close();

    }


    /**
     * Runs only when the bug-issue pref is on. It logs a replayable Espresso click to Crashlytics
     * at ERROR level. The package prefix is stripped, so "com.dorterel.otto:id/ib_arrow" becomes
     * "ib_arrow".
     */
    private void EspressoButtonClicked(View v, String _withTextValue)
    {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withId(R.id." + IdAsString + "), hasSibling(withText(\"" + _withTextValue + "\")))).perform(click());");
        }
    }

    /**
     * Same as the version above, but with no sibling-text matcher, so it only fits ids that are
     * unique on screen.
     */
    private void EspressoButtonClicked(View v)
    {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }


    /**
     * Logs a typeText step that carries the field's current text.
     */
    private void EspressoEditText(EditText _edittext) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }


    /**
     * Logs a pressBack step followed by a one-second sleep step, checking the pref separately
     * before each.
     */
    private void EspressoBack() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }

        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }


    /**
     * Logs only a comment line that marks a resume of this tag, not an action.
     */
    private void EspressoResume() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "// onResume " + TAG);
        }
    }


    /**
     * Logs an assertion that the given toast text is displayed.
     */
    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }


}
