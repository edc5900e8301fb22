/*
 * Binds each row of a trips cursor into a row_trips view and wires two taps per row, passing most
 * trip details to the next screen through PrefUtils preferences rather than intent extras. Tapping
 * the destination text stores the row's trip-map serial, may fill the partner serial preference
 * from the local trips table, then opens the trips list or the map, depending on a stored
 * preference. Tapping the info button stores the row's key, serial and "from to" description and
 * opens ContactReserveActivity with the row's fee as an extra. When the bug-issue preference is
 * on, taps and toasts are logged to Crashlytics as Espresso test statements.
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
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.zmainapp.VolleyApplication;

public class TripsListFragmentAdapter extends SimpleCursorAdapter {

    private Context contexts;
    private Cursor gCursor;
    /**
     * These hold values from the most recently bound row, and every bindView overwrites them, so a
     * click handler must not read them at tap time.
     */
    private String partnerserial = "", tripmapserial = "", fees = "";
    private Integer key = 0 ;
    private String myLevel = "";

    /**
     * TAG is the Crashlytics tag used by every Espresso logging helper below.
     */
    private String TAG = "TripsListFragAdptr", TYPE = "TYPE"  ; ;
    /**
     * This is one field for the whole adapter rather than a per-row capture, so at tap time it
     * holds the expdisplay text of whichever row was bound last.
     */
    private String  clickedPrimaryValue = "";

    /**
     * Created once from the constructor's context and reused for every row, whatever layout id was
     * passed to the constructor.
     */
    private final LayoutInflater inflater;

    public TripsListFragmentAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        inflater = LayoutInflater.from(context);
    }

    /**
     * getItemId returns each row's _id column, so the ids follow database rows rather than list
     * positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){

        contexts = context;
        // The holder is filled and set as the view's tag, but bindView finds its views again with
        // findViewById and does not read the tag.
        ViewHolder holder = new ViewHolder();
        final View view = inflater.inflate(R.layout.row_trips, parent, false);
        holder.h_from = (TextView) view.findViewById(R.id.tv_from);
        holder.h_to = (TextView) view.findViewById(R.id.tv_to);
        holder.h_traveldate = (TextView) view.findViewById(R.id.tv_traveltimestamp);
        holder.h_travelby = (TextView) view.findViewById(R.id.tv_travelby);
        holder.h_ib_info = (ImageButton) view.findViewById(R.id.ib_info);
        holder.h_key = (TextView) view.findViewById(R.id.tv_key);
        holder.h_partnerserial = (TextView) view.findViewById(R.id.tv_partnerserial);
        holder.h_travelby_literal = (TextView) view.findViewById(R.id.tv_travelby_literal);
        // This records the cursor position at inflation time only and is not updated when the view
        // is later rebound to another row.
        holder.position = cursor.getPosition();

        // CursorAdapter.getView also calls bindView after newView, so a freshly inflated row is
        // bound twice.
        bindView(view, context, cursor) ;

        view.setTag(holder);

        return view ;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {

        // Every bind, including each scroll, resets the stored partner image URL to a single
        // space.
        PrefUtils.setPrefSmsPartnerURL( context, " ");

        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_row);

        final TextView tv_from = (TextView) view.findViewById(R.id.tv_from);
        final TextView tv_to = (TextView) view.findViewById(R.id.tv_to);
        final TextView tv_traveldate = (TextView) view.findViewById(R.id.tv_traveldate);
        final TextView tv_travelby = (TextView) view.findViewById(R.id.tv_travelby);
        final TextView tv_travelby_literal = (TextView) view.findViewById(R.id.tv_travelby_literal);

        final ImageButton ib_info = (ImageButton) view.findViewById(R.id.ib_info); // Open a different activity with info on the selected route
        final TextView tv_key = (TextView) view.findViewById(R.id.tv_key);
        final TextView tv_partnerserial = (TextView) view.findViewById(R.id.tv_partnerserial);

        // With a null cursor the views keep their old text, and the listeners below are still
        // attached using the field values left by the previous bind.
        if (cursor != null) {
            gCursor = cursor ;

            // A null ocity leaves the view empty.
            tv_from.setText(cursor.getString(cursor.getColumnIndexOrThrow("ocity")));
            tv_to.setText(cursor.getString(cursor.getColumnIndexOrThrow("dcity")));
            tv_traveldate.setText(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));
            tv_travelby.setText(cursor.getString(cursor.getColumnIndexOrThrow("expdisplay")));
            // Read back from the TextView, so a null expdisplay gives "" here instead of null.
            clickedPrimaryValue = tv_travelby.getText().toString() ;
            partnerserial = cursor.getString(cursor.getColumnIndexOrThrow("partnerserial"));
            tv_partnerserial.setText(partnerserial );
            tripmapserial = cursor.getString(cursor.getColumnIndexOrThrow("tripmapserial"));
            fees =  cursor.getString(cursor.getColumnIndexOrThrow("fee"));
            // Each bound row overwrites this preference, so the click handlers set it again for
            // the tapped row.
            PrefUtils.setPrefTripmapserial(context, tripmapserial);
            myLevel = cursor.getString(cursor.getColumnIndexOrThrow("level"));
            // The level column must not be null, or equals throws NullPointerException. Rows with
            // any level other than "2" get the layout's "by" text back.
            if(myLevel.equals("2")){
                tv_travelby_literal.setText("exp");
            } else {
                tv_travelby_literal.setText(R.string.lc_by);
            }
            // The _id is written into tv_key, and both click handlers read it back from there as
            // text.
            key = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            tv_key.setText(String.valueOf(key));
        }
        // These finals freeze this row's fee and trip-map serial for its listeners, because
        // binding the next row overwrites the fields before any tap.
        final String rowFees = fees;
        final String rowTripmapserial = tripmapserial;

        tv_to.setOnClickListener(new View.OnClickListener() { // opens the trips list or the map, depending on the preference
            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v, clickedPrimaryValue) ;

                PrefUtils.setPrefTripmapserial(context, rowTripmapserial);

                String rowPartnerserial = tv_partnerserial.getText().toString();
                // A serial shorter than five characters triggers the lookup: "" or "P12" (length
                // 3) do, "P1234" (length 5) does not. Integer.valueOf needs tv_key to hold the
                // number written at bind time.
                if(rowPartnerserial.length() <5){

                    QueryPartnerSerial(Integer.valueOf(tv_key.getText().toString()));  // look up the partner serial in the local trips table
                }

                // Both branches below replace this intent, so FindDriversNearYouActivity is never
                // the one started.
                Intent i = new Intent(context, FindDriversNearYouActivity.class);

                // Only the exact value "list" opens TripsActivity, and any other stored value,
                // including "", opens the map.
                if (PrefUtils.getPrefShowMapOrList(VolleyApplication.getMyContext()).equals("list")) {
                    i = new Intent(VolleyApplication.getMyContext(), TripsActivity.class);
                } else {
                    alert("Loading map.");
                    i = new Intent(VolleyApplication.getMyContext(), MapActivity.class);
                    // NEW_TASK with CLEAR_TASK finishes the activities in the existing task, so
                    // the map starts with an empty back stack, unlike the list branch.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                context.startActivity(i);

            }
        });


        ib_info.setOnClickListener(new View.OnClickListener() {  // This button activation will request for information about the trip by contacting the owner
            @Override
            public void onClick(View v) {

                EspressoButtonClicked(v, clickedPrimaryValue) ;

                // Key, serial and description are read from the tapped row's TextViews, and the
                // fee is the one bound with that row, so they match what the user sees in it.
                PrefUtils.setPrefReserveTripKey(VolleyApplication.getMyContext(),tv_key.getText().toString());
                PrefUtils.setPrefTripmapserial(context, rowTripmapserial);

                PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), tv_partnerserial.getText().toString());
                PrefUtils.setPrefReserveTripDesc(VolleyApplication.getMyContext(), tv_from.getText().toString() + " to " + tv_to.getText().toString());
                Intent i = new Intent(context, ContactReserveActivity.class);

                i.putExtra("fees", rowFees);
                // The TYPE extra is always a single space from this adapter.
                i.putExtra(ContactReserveActivity.TYPE, " ");

                context.startActivity(i);

            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Moving the adapter's shared cursor changes its position as a side effect, and the _id is
        // read as an int before widening to long. Without a cursor the id is -1.
        Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            return -1;
        }
    }

    /**
     * Looks up a partner by serial using a bound selection argument and reads only the first
     * match. On a match it stores the serial, and stores the name and image URL with null turned
     * into "". With no match the preferences are left as they were.
     */
    private void MarkerDBPartnerinfo(final String _partnerserial){
        ContentResolver cr1 = VolleyApplication.getMyContext().getContentResolver();
        String[] projection1 = new String[]{
                "partnerserial",
                "name",
                "image_url",
                "_id"};
        Cursor cursor1 = cr1.query(HONKDBProvider.CONTENT_URI_PARTNER, projection1, "partnerserial = ? ", new String[]{_partnerserial}, null);

        if(cursor1.getCount() > 0){
            cursor1.moveToFirst();
            PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), _partnerserial);
            PrefUtils.setPrefSmsPartnerName(VolleyApplication.getMyContext(), cursor1.getString(cursor1.getColumnIndexOrThrow("name")) != null ? cursor1.getString(cursor1.getColumnIndexOrThrow("name")) : "");
            PrefUtils.setPrefSmsPartnerURL( VolleyApplication.getMyContext(), cursor1.getString(cursor1.getColumnIndexOrThrow("image_url")) != null ? cursor1.getString(cursor1.getColumnIndexOrThrow("image_url")) : "");
        }
        cursor1.close();
    }

    /**
     * Reads the trip's partner serial from the local trips table and stores it as the SMS partner
     * serial. The where clause is built by concatenation, so key 42 gives _id = '42'. With no
     * matching row the preference is left unchanged.
     */
    private void QueryPartnerSerial(final int _key_id) {

        Boolean pFlag = false;

        ContentResolver cr3 = VolleyApplication.getMyContext().getContentResolver();
        String[] projection3 = new String[]{
                "partnerserial",
                "expdatetime"};
        String str_which =  "_id" +" = '" + _key_id + "'" ;
        Cursor cursor = cr3.query(HONKDBProvider.CONTENT_URI_TRIPS, projection3, str_which, null, null);

        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            PrefUtils.setPrefSmsPartnerSerial(VolleyApplication.getMyContext(), cursor.getString(cursor.getColumnIndex("partnerserial")));
        }
        cursor.close();

    }

    /**
     * The Espresso log line is written before the long toast is shown on the application context.
     */
    public void alert(String toastmsg){
            EspressoAlert(toastmsg) ;

        Toast.makeText(VolleyApplication.getMyContext(),toastmsg,Toast.LENGTH_LONG).show();
    }

    /**
     * Caches the row's child views and the cursor position at inflation time.
     */
    protected static class ViewHolder {
        protected TextView h_from;
        protected TextView h_to;
        protected TextView h_traveldate;
        protected TextView h_travelby;
        protected TextView h_travelby_literal;
        protected ImageButton h_ib_info;
        protected TextView h_key;
        protected TextView h_partnerserial;
        protected int position;
    }

    public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips response) {

    }

    //  Espresso tracking ----------------------------------------------------------------------------------------------------
    private void EspressoButtonClicked(View v, String _withTextValue){
        // Logging happens only while the bug-issue preference is true. A tap on tv_to with "Car"
        // bound last logs onView(allOf(withId(R.id.tv_to),
        // hasSibling(withText("Car")))).perform(click());
        if(PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())){

            String value = v.getResources()
                    .getResourceName(v.getId());

            // The package prefix is stripped, so "com.dorterel.otto:id/tv_to" becomes "tv_to".
            // getResourceName throws Resources.NotFoundException for a view with no id.
            String IdAsString = value.replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withId(R.id."+IdAsString+"), hasSibling(withText(\""+ _withTextValue +"\")))).perform(click());");
        }
    }

    /**
     * Same as the two-argument form, but the logged matcher uses the view id alone.
     */
    private void EspressoButtonClicked(View v){
        if(PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())){

            String value = v.getResources()
                    .getResourceName(v.getId());

            String IdAsString = value.replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(click());");
        }
    }


    /**
     * Logs a typeText statement carrying the field's current text, matched by the field's resource
     * id with the package prefix removed.
     */
    private void EspressoEditText(EditText _edittext){
        if(PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())){

            String value = _edittext.getResources()
                    .getResourceName(_edittext.getId());

            String IdAsString = value.replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(typeText(\""+ _edittext.getText().toString() +"\"));");
        }
    }

    /**
     * Two separately guarded logs emit pressBack followed by a one-second sleep statement.
     */
    private void EspressoBack(){
        if(PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())){
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if(PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())){
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Logs a comment line marking onResume with this adapter's tag.
     */
    private void EspressoResume(){
        if(PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())){
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume "+ TAG );
        }
    }

    /**
     * Logs an assertion that the given toast text is displayed.
     */
    private void EspressoAlert(String toastmsg){
        if(PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())){
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+ toastmsg +"\");");
        }
    }
}
