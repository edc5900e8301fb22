package com.dorterel.otto.zmainapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorterel.otto.R;

/**
 * Lists the addresses found for what the user typed. The title and the items come in the
 * arguments under the str_alerttitle and str_alertitems keys; the index picked goes to the host
 * activity when it listens for it.
 */
public class AlertDialogGeoFragment extends DialogFragment {

    public interface OnAlertDialogActionSelectedListener {
        void OnAlertDialogActionSelected(int position);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString(getString(R.string.str_alerttitle));
        String[] items = args.getStringArray(getString(R.string.str_alertitems));
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // GoNowDestinationActivity shows this list without listening for the pick.
                        if (getActivity() instanceof OnAlertDialogActionSelectedListener) {
                            ((OnAlertDialogActionSelectedListener) getActivity()).OnAlertDialogActionSelected(which);
                        }
                    }
                })
                .create();
    }
}
