package com.dorterel.otto.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.util.PrefUtils;

/**
 * Watches one EditText and, when the bug-issue preference is on, writes what was typed to
 * Crashlytics as an Espresso typeText line, the same line the screens' EspressoEditText writes.
 */
public class EspressoTextWatcher implements TextWatcher {

    private static final String TAG = EspressoTextWatcher.class.getSimpleName();

    private final EditText _edittext;

    public EspressoTextWatcher(EditText _edittext) {
        this._edittext = _edittext;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (PrefUtils.getPrefBugIssue(_edittext.getContext())) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId())
                    .replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + s.toString() + "\"));");
        }
    }
}
