/*
 * Base fragment that posts a Fabric log event on each resume and loads the default shared
 * preferences once on demand. It also defines the preference key names for the last screen per
 * section and for the study, practice and test filters. Subclasses call initializePreference
 * before using preferences, editor or prefLastScreen.
 */
package com.dorterel.otto.ui;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorterel.otto.eventbus.FabricLogEvent;

import de.greenrobot.event.EventBus;

public class MyFragment extends Fragment {

    private static final String TAG = "MyFragment";
    public static final String PREF_LAST_SCREEN = "prefLastScreen";
    public static final String PREF_LAST_SCREEN_MAIN = "prefLastScreenMain";
    public static final String PREF_LAST_SCREEN_MORE = "prefLastScreenMore";
    public static final String PREF_LAST_SCREEN_STUDY = "prefLastScreenStudy";
    public static final String PREF_LAST_SCREEN_PRACTICE = "prefLastScreenPractice";
    public static final String PREF_LAST_SCREEN_TEST = "prefLastScreenTest";
    public static final String PREF_LAST_SCREEN_REPORT = "prefLastScreenReport";

    public static final String PREF_STUDY_FILTER = "prefStudyFilter";
    public static final String PREF_STUDY_FILTER_REFRESH = "prefStudyFilterRefresh";
    public static final String PREF_PRACTICE_FILTER = "prefPracticeFilter";
    public static final String PREF_PRACTICE_FILTER_REFRESH = "prefPracticeFilterRefresh";
    public static final String PREF_TEST_FILTER = "prefTestFilter";
    public static final String PREF_TEST_FILTER_REFRESH = "prefTestFilterRefresh";

    public static final String PREF_PACKAGE_ALL = "PREF_PACKAGE_ALL";

    /**
     * Null until initializePreference runs.
     */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor = null;
    protected boolean isInitialized = false;

    /**
     * A single space is the default both here and when the key is absent from the preferences.
     */
    protected String prefLastScreen = " ";

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void post(Object event) {
        // Intentionally empty.
    }


    /**
     * Needs preferences set, so it is reached through initializePreference.
     */
    protected void loadPreferences() {

        prefLastScreen = preferences.getString(PREF_LAST_SCREEN, " ");
    }

    /**
     * Runs its body once per instance. It needs an attached activity for getActivity(), so it
     * belongs in onActivityCreated or later.
     */
    public void initializePreference() {
        if (!isInitialized) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Initialize the preferences
            editor = preferences.edit();
            // Commits an editor with no pending changes; the same editor stays in the field for
            // subclasses to fill and commit.
            editor.commit();

            loadPreferences();

            isInitialized = true;
        }
    }
}
