package com.dorterel.otto.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;

/**
 * Binds message rows (message, ffromm, image_url, ddatetime) into row_viewconversation and labels
 * each row by its sender.
 */
public class ViewConversationListFragmentAdapter extends SimpleCursorAdapter
{

    private final LayoutInflater 	inflater;

    public ViewConversationListFragmentAdapter(final Context context, final int layout, final Cursor c, final String[] from, final int[] to)
    {
        super(context, layout, c, from, to);

        //Get the layout inflater from context
        this.inflater = LayoutInflater.from(context);


    } // ViewConversationListFragmentAdapter



    //Let the list adapter know that each row in the data adapter has a unique ID assigned.
    //This way if the row backing the data changes, the getItemId will return the same ID because it's the same row.
    @Override
    public boolean hasStableIds(){
        return true;
    }

	/**
	 * Inflates the row and binds it in the same pass. The holder is stored as the tag, but
	 * bindView looks its views up again by id.
	 */
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        final ViewHolder holder = new ViewHolder();

		final View view = this.inflater.inflate(R.layout.row_viewconversation, parent, false);

        holder.h_message = (TextView) view.findViewById(R.id.tv_to);
        holder.h_from = (TextView) view.findViewById(R.id.tv_from);
        holder.h_imageurl = (TextView) view.findViewById(R.id.tv_imageurl);
        holder.h_image = (ImageView) view.findViewById(R.id.iv_image);
        holder.h_timestamp = (TextView) view.findViewById(R.id.tv_traveltimestamp);
        // Set only here, so a recycled row keeps the position it was first created for.
        holder.position = cursor.getPosition();

        bindView(view, context, cursor);

        view.setTag(holder);

        return view;
	} // newView

    @Override
	public void bindView(final View view, final Context context, final Cursor cursor)
	{

        final TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        final TextView tv_from = (TextView) view.findViewById(R.id.tv_from);
        final TextView tv_imageurl = (TextView) view.findViewById(R.id.tv_imageurl);
        final ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        final TextView tv_timestamp = (TextView) view.findViewById(R.id.tv_timestamp);

        // With a null cursor nothing is set, and a recycled row keeps its previous text.
        if (cursor != null)
		{

            tv_message.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("message")));
            tv_from.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("ffromm")));
            tv_imageurl.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("image_url")));

            tv_timestamp.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("ddatetime")));

            // The image is always hidden; image_url is shown only as text.
            iv_image.setVisibility(View.GONE);

            // ffromm "0" marks the partner's message, shown as "<partner name> said:" using the
            // name from preferences. Any other value, null included, is labelled "You said:".
            if (tv_from.getText().toString().equals("0")) {
                tv_from.setText(PrefUtils.getPrefSmsPartnerName(view.getContext())
                        + " said:");
            } else {
                tv_from.setText("You said:");
            }

        }



    } // bindView

    /***
     *
     * @return The id of the item at the given position of the data set, or -1
     *         if it is not defined.
     */
    @Override
    public long getItemId(final int position) {
        // Moves the shared cursor to position, so its position afterwards is that row. The _id is
        // read as an int and widened to long; -1 comes back only when there is no cursor.
        final Cursor cursor = getCursor();

        if (cursor != null) {
            cursor.moveToPosition(position);
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } else {
            return -1;
        }
    }


    /**
     * Caches the list item views.
     **/
    protected static class ViewHolder
    {

        protected TextView h_fullname;
        protected TextView h_message;

        protected TextView h_from;
        protected TextView h_imageurl;
        protected TextView h_timestamp;

        protected ImageView h_image;
        protected int position;



    } // ViewHolder

} // ViewConversationListFragmentAdapter
