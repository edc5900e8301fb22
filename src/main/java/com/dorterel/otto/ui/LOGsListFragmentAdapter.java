package com.dorterel.otto.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorterel.otto.R;

/**
 * Binds a log row into row_logs_list: the time, the screen and source that wrote it, and the
 * message. The from/to arrays given do not pair up, so each view is bound by column name.
 */
public class LOGsListFragmentAdapter extends SimpleCursorAdapter {

    public LOGsListFragmentAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textDate = (TextView) view.findViewById(R.id.textDate);
        TextView textTag = (TextView) view.findViewById(R.id.textTag);
        TextView textMessage = (TextView) view.findViewById(R.id.textMessage);

        textDate.setText(cursor.getString(cursor.getColumnIndexOrThrow("ddatetime")));
        textTag.setText(cursor.getString(cursor.getColumnIndexOrThrow("screen_source")) + " "
                + cursor.getString(cursor.getColumnIndexOrThrow("source")));
        textMessage.setText(cursor.getString(cursor.getColumnIndexOrThrow("message")));
    }
}
