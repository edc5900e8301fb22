package com.dorterel.otto.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorterel.otto.R;

/**
 * Binds a comment row into row_viewcomments, whose one view shows the comment text. The from
 * array starts with _id, so the view is bound by column name.
 */
public class ViewCommentsListFragmentAdapter extends SimpleCursorAdapter {

    public ViewCommentsListFragmentAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(cursor.getString(cursor.getColumnIndexOrThrow("comments")));
    }
}
