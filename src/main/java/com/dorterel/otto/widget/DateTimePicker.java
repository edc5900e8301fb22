/*
 * setDate spreads one Date over the two child pickers and getDate joins their values back into one
 * Date. Both look the pickers up by id on every call, so the date_time_picker children must
 * already be inflated under this layout, as SimpleDateTimePicker does before calling setDate.
 */
package com.dorterel.otto.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dorterel.otto.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker above a time picker (layout date_time_picker), read back as one Date.
 */
public class DateTimePicker extends LinearLayout {

    /**
     * SimpleDateTimePicker's OK button reports the read-back Date through this.
     */
    public interface OnDateTimeSetListener {
        void DateTimeSet(Date date);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DatePicker datePicker = (DatePicker) findViewById(R.id.dtp_date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = (TimePicker) findViewById(R.id.dtp_time);
        // The clock face follows the device's 24-hour setting, while setCurrentHour takes 0 to 23
        // either way, e.g. 15 shows as 3 PM in 12-hour view.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public Date getDate() {
        DatePicker datePicker = (DatePicker) findViewById(R.id.dtp_date);
        TimePicker timePicker = (TimePicker) findViewById(R.id.dtp_time);
        // clearFocus commits a value still being typed into a spinner.
        datePicker.clearFocus();
        timePicker.clearFocus();
        Calendar calendar = Calendar.getInstance();
        // clear drops the seconds and milliseconds that getInstance took from the current time, so
        // the same picked minute always gives an equal Date; months are 0-based in both DatePicker
        // and Calendar, so none is shifted.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return calendar.getTime();
    }
}
