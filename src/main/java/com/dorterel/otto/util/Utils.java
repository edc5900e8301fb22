/*
 * Holds two static Android helpers: one makes a floating button's image scale with FIT_CENTER, the
 * other turns a "yyyy-MM-dd HH:mm:ss" string into a localized date-and-time label. Two private
 * instance methods use the application context from VolleyApplication. One checks for a connected
 * active network, and the other posts the internet-unavailable string resource as a
 * VolleyReturnEvent on the default EventBus.
 */
package com.dorterel.otto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorterel.otto.R;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    public static void configureFab(View fabButton) {
        // The cast throws ClassCastException if the view is not an ImageButton.
        ImageButton imageButton = (ImageButton) fabButton;
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public static String formatDateTime(Context context, String timeToFormat) {

        String finalDateTime = "";
        // The pattern uses the default time zone, so the parsed instant is the local wall-clock
        // time written in the string.
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        if (timeToFormat != null) {
            Date date = null;
            try {
                date = iso8601Format.parse(timeToFormat);
            } catch (ParseException e) {
                // Unparsable text leaves date null, so the method returns "" just as it does for
                // null input.
                date = null;
            }

            if (date != null) {
                long when = date.getTime();
                // The flags ask for time, date and year, with an abbreviated month name.
                int flags = DateUtils.FORMAT_SHOW_TIME;
                flags |= DateUtils.FORMAT_SHOW_DATE;
                flags |= DateUtils.FORMAT_SHOW_YEAR;
                flags |= DateUtils.FORMAT_ABBREV_MONTH;
                // The zone offset at that instant is added before formatting. In a zone at UTC-5
                // the offset is -18,000,000 ms, so a string reading 12:00:00 is shown as 7:00.
                finalDateTime = android.text.format.DateUtils.formatDateTime(context, when + TimeZone.getDefault().getOffset(when), flags);
            }
        }
        return finalDateTime;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) VolleyApplication.getMyContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable just like a known network that
        // is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void apiNetworkUnAvailableMsg(String _purpose) {
        String mReturn = "";
        // The text is read from a string resource through the application context and posted as an
        // event, not returned.
        mReturn = VolleyApplication.getMyContext().getString(R.string.str_internet_connection_unavailable);
        EventBus.getDefault().post(new VolleyReturnEvent(mReturn));
    }
}
