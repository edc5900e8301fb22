/*
 * make() keeps the title, start date, listener and fragment manager in plain fields, and show()
 * displays the dialog under TAG through that manager. onCreateDialog fills a DateTimePicker with
 * the start date; OK reads it back with getDate and passes the Date to the listener. Since nothing
 * goes into the argument Bundle, setRetainInstance is what carries these fields across a
 * configuration change.
 */
package com.dorterel.otto.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.dorterel.otto.R;

import java.util.Date;

/**
 * A dialog with a DateTimePicker. Its OK button hands the chosen Date to the listener; Cancel
 * hands on nothing.
 */
public class SimpleDateTimePicker extends DialogFragment {

    private static final String TAG = SimpleDateTimePicker.class.getSimpleName();

    private String mTitle;
    private Date mInitialDate;
    private DateTimePicker.OnDateTimeSetListener mListener;
    private FragmentManager mFragmentManager;

    public static SimpleDateTimePicker make(String title, Date initialDate,
                                            DateTimePicker.OnDateTimeSetListener listener,
                                            FragmentManager fragmentManager) {
        SimpleDateTimePicker picker = new SimpleDateTimePicker();
        picker.mTitle = title;
        picker.mInitialDate = initialDate;
        picker.mListener = listener;
        picker.mFragmentManager = fragmentManager;
        // Without retaining, a fragment recreated by the system would come back with empty fields,
        // and onCreateDialog would hand a null date to setDate.
        picker.setRetainInstance(true);
        return picker;
    }

    /**
     * Only works after make(), which is the one place that sets mFragmentManager.
     */
    public void show() {
        show(mFragmentManager, TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The retained picker outlives a rotation, so OK reports to the new host screen.
        if (context instanceof DateTimePicker.OnDateTimeSetListener) {
            mListener = (DateTimePicker.OnDateTimeSetListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the dialog's teardown during a rotation from
        // dismissing the retained fragment, so the dialog shows again on the new screen.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DateTimePicker dateTimePicker = (DateTimePicker) getActivity().getLayoutInflater()
                .inflate(R.layout.date_time_picker, null);
        // mInitialDate must not be null, since setDate passes it straight to Calendar.setTime.
        dateTimePicker.setDate(mInitialDate);
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(dateTimePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The date is read at the moment OK is tapped, after any value being typed
                        // is committed by getDate.
                        mListener.DateTimeSet(dateTimePicker.getDate());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
