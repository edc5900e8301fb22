/*
 * Shows a tappable list of destinations under a title, both carried in the fragment's arguments
 * from newInstance to onCreateDialog, and a tap saves and announces the chosen entry.
 */
package com.dorterel.otto.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ChosenDestinationEvent;

import de.greenrobot.event.EventBus;

/**
 * Lists the user's previous destinations. The one picked is stored as the destination flasher
 * and announced with a ChosenDestinationEvent, on which the host fills its destination field.
 */
public class GoNowPrevDialogList extends DialogFragment {

    private static final String TITLE = "title";
    private static final String ITEMS = "items";

    /**
     * Title and items go into the argument Bundle rather than fields, so a dialog the system
     * recreates after a rotation still finds them in onCreateDialog.
     */
    public static GoNowPrevDialogList newInstance(String title, String[] items) {
        GoNowPrevDialogList dialog = new GoNowPrevDialogList();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(ITEMS, items);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array is final so the click listener can index it; which is the tapped row's
        // position in this same array, e.g. 1 picks the second destination.
        final String[] items = getArguments().getStringArray(ITEMS);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference is written before the event is posted, so a subscriber
                        // that reads it on the event already finds the new destination.
                        PrefUtils.setPrefDestFlasher(getActivity().getBaseContext(), items[which]);
                        EventBus.getDefault().post(new ChosenDestinationEvent(items[which]));
                    }
                })
                .create();
    }
}
