/*
 * Adapts a cursor of conversation partners to list rows built from R.layout.row_conversations,
 * showing each partner's name, last lines, last-contacted time, partner serial and image URL.
 * newView inflates a row, records a ViewHolder and calls bindView to fill it. bindView also wires
 * the details button and the whole row to the same action: copy that row's serial, image URL and
 * name into PrefUtils, then open ViewConversationPartnerActivity through viewConversationActivity.
 * getItemId maps positions to the cursor's "_id" column, which is what makes hasStableIds
 * truthful. The Espresso helpers write replayable test steps to Crashlytics while the bug-issue
 * preference is on.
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
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.modelinterfaces.ApiPartnerQueryResponse_GetMyTrips;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.zmainapp.VolleyApplication;

public class ConversationsListFragmentAdapter extends SimpleCursorAdapter {

    /**
     * Intent extra key; viewConversationActivity always sets it to false.
     */
    public static final String JUST_GOBACK = "just_goback";

    /**
     * Static and overwritten by every newView call, so it holds the last context that built a row
     * and stays null until the first row is created.
     */
    private static Context contexti;
    private final LayoutInflater inflater;
    /**
     * Overwritten on every bindView, so it holds the serial of the most recently bound row, not of
     * the row the user tapped.
     */
    private String mPartnerSerial = "";
    private String TAG = "ConversationsLFAdptr";

    public ConversationsListFragmentAdapter(Context context, int layout, Cursor c,
                                            String[] from, int[] to) {
        super(context, layout, c, from, to);
        inflater = LayoutInflater.from(context);
    }


    /**
     * Valid only because getItemId returns the row's "_id" value rather than its position.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Saved for requestPartnerQueryResponse, which needs a context to read the session ID.
        contexti = context;

        ViewHolder holder = new ViewHolder();
        final View view = inflater.inflate(
                R.layout.row_conversations, parent, false);

        final TextView tv_fullname = (TextView) view.findViewById(R.id.tv_from);
        final TextView tv_message = (TextView) view.findViewById(R.id.tv_to);
        final TextView tv_timestamp = (TextView) view.findViewById(R.id.tv_traveltimestamp);
        final TextView tv_partnerserial = (TextView) view.findViewById(R.id.tv_partnerserial);
        final TextView tv_imageurl = (TextView) view.findViewById(R.id.tv_imageurl);
        final RelativeLayout rl_row = (RelativeLayout) view.findViewById(R.id.rl_row);

        holder.h_fullname = tv_fullname;
        holder.h_message = tv_message;
        holder.h_timestamp = tv_timestamp;
        holder.h_partnerserial = tv_partnerserial;
        holder.h_imageurl = tv_imageurl;
        holder.h_rl_row = rl_row;
        // Captured once at creation. bindView never updates the holder, so after a recycled row is
        // rebound this still names the first position it showed.
        holder.position = cursor.getPosition();

        // Fills the fresh row from the cursor's current position before the holder is attached as
        // its tag.
        bindView(view, context, cursor);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final TextView tv_fullname = (TextView) view.findViewById(R.id.tv_marker_title);
        final TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        final TextView tv_timestamp = (TextView) view.findViewById(R.id.tv_timestamp);
        final TextView tv_partnerserial = (TextView) view.findViewById(R.id.tv_partnerserial);
        final TextView tv_imageurl = (TextView) view.findViewById(R.id.tv_imageurl);
        final ImageButton ib_contact_details = (ImageButton) view.findViewById(R.id.ib_contact_details);
        final RelativeLayout rl_row = (RelativeLayout) view.findViewById(R.id.rl_row);

        // With a null cursor the text views keep whatever they showed before, but the click
        // listeners below are still replaced.
        if (cursor != null) {
            // Concatenating with "" turns a null name into the text "null" instead of an empty
            // field.
            tv_fullname.setText("" + cursor.getString(cursor.getColumnIndexOrThrow("name")));
            tv_message.setText(cursor.getString(cursor.getColumnIndexOrThrow("lastlines")));
            tv_timestamp.setText(cursor.getString(cursor.getColumnIndexOrThrow("lastcontacted")));
            tv_partnerserial.setText(cursor.getString(cursor.getColumnIndexOrThrow("partnerserial")));

            mPartnerSerial = cursor.getString(cursor.getColumnIndexOrThrow("partnerserial"));

            tv_imageurl.setText(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        }

        // The listener reads the text views at click time instead of the cursor, because the
        // cursor will have moved to other rows by then; the views hold exactly what this row
        // displays.
        ib_contact_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v, tv_fullname.getText().toString());

                // Stored before launching so the partner activity can read the selection from
                // preferences as well as from the intent extra.
                PrefUtils.setPrefSmsPartnerSerial(v.getContext(), tv_partnerserial.getText().toString());
                PrefUtils.setPrefSmsPartnerURL(v.getContext(), tv_imageurl.getText().toString());
                PrefUtils.setPrefSmsPartnerName(v.getContext(), tv_fullname.getText().toString());

                viewConversationActivity(context, tv_partnerserial.getText().toString());
            }
        });

        // A tap anywhere on the row does exactly what the details button does.
        rl_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v, tv_fullname.getText().toString());

                PrefUtils.setPrefSmsPartnerSerial(v.getContext(), tv_partnerserial.getText().toString());
                PrefUtils.setPrefSmsPartnerURL(v.getContext(), tv_imageurl.getText().toString());
                PrefUtils.setPrefSmsPartnerName(v.getContext(), tv_fullname.getText().toString());

                viewConversationActivity(context, tv_partnerserial.getText().toString());
            }
        });
    }

    /**
     * Static so other screens can open a conversation by serial alone; the serial travels under
     * the extra key "which".
     */
    public static void viewConversationActivity(final Context context, String partnerserial) {
        Intent it = new Intent(context, ViewConversationPartnerActivity.class);
        it.putExtra("which", partnerserial);
        it.putExtra(JUST_GOBACK, false);
        context.startActivity(it);
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursor();
        // -1 is returned when there is no cursor.
        long l = (long) -1;
        if (cursor != null) {
            // Moves the shared cursor as a side effect, so callers that depend on its current
            // position must reposition it afterwards.
            cursor.moveToPosition(position);
            l = (long) cursor.getInt(cursor.getColumnIndex("_id"));
        }
        return l;
    }

    /**
     * Depends on contexti, so it only works after newView has run at least once.
     */
    private void requestPartnerQueryResponse() {
        ApiPartnerQueryResponse_GetMyTrips aUser = new ApiPartnerQueryResponse_GetMyTrips();
        aUser.apiPartnerResponse(PrefUtils.getprefSessionID(contexti), "");
    }

    public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips event) {
    }

    // The Espresso* helpers log the user's steps as Espresso statements when bug reporting is enabled.
    private void EspressoButtonClicked(View v, String _withTextValue) {
        // Logs only while the bug-issue preference is on. The package prefix is stripped from the
        // resource name, so "com.dorterel.otto:id/rl_row" becomes "rl_row".
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withId(R.id." + IdAsString + "), hasSibling(withText(\"" + _withTextValue + "\")))).perform(click());");
        }
    }

    /**
     * Same as the overload above but without the sibling-text matcher, for views whose ID alone
     * identifies them.
     */
    private void EspressoButtonClicked(View v) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    /**
     * Logs the field's current text as a typeText step, so it should run after the user has
     * finished typing.
     */
    private void EspressoEditText(EditText _edittext) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    /**
     * Each line checks the preference separately; the second emits a one-second sleep so the
     * replayed test waits for the back navigation.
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
     * Emits a Java comment line, which marks where this screen resumed in the replayed test
     * without performing any action.
     */
    private void EspressoResume() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    /**
     * The message is inserted as is, so a quote in it would break the generated statement.
     */
    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }

    /**
     * Attached as each row's tag in newView.
     */
    protected static class ViewHolder {
        protected TextView h_fullname;
        protected TextView h_message;
        protected TextView h_timestamp;
        protected TextView h_partnerserial;
        protected TextView h_imageurl;
        protected int position;
        protected RelativeLayout h_rl_row;
    }

}
