package com.dorterel.otto;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.util.PrefUtils;
import com.flurry.android.FlurryAgent;

/**
 * A {@link PreferenceActivity} that presents a set of application
 * settings as a single list.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Tag.
     */
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * TAG KEY.
     */
    private static final String PREF_BUG_ISSUE              = "PREF_BUG_ISSUE";

    /**
     * Bug Issue.
     */
    private boolean pref_bug_issue;

    /**
     * The bug-issue preference is read once here, so later changes are not seen until the activity
     * is recreated.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TAG);
        this.pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
    }

    /**
     * Preferences are added after onCreate has finished, once the activity is fully created.
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.setupSimplePreferencesScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.pref_bug_issue) {
            // Priority 6 equals android.util.Log.ERROR, so this is logged at error level.
            Crashlytics.log(6, TAG, getString(R.string.str_ondestroy));
        }
    }

    /**
     * Shows the simplified, single-pane settings UI.
     */
    @SuppressWarnings("deprecation")
    private void
            setupSimplePreferencesScreen() {

        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.

        // Add 'general' preferences.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onBackPressed() {
        // The log lines are written before super.onBackPressed() finishes the activity.
        this.EspressoBack();
        super.onBackPressed();
        // overridePendingTransition must follow the finish done by super.onBackPressed() for this
        // exit animation to apply.
        this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Espresso Back.
     */
    private void EspressoBack() {
        // Espresso-style step lines are written only when the bug-issue preference is on.
        if (this.pref_bug_issue) {
            Crashlytics.log(6, TAG, "-                               :Espresso: pressBack();");
        }
        if (this.pref_bug_issue) {
            Crashlytics.log(6, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }
}
