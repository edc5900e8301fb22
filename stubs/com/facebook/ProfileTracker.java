// Stand-in for the Facebook SDK's ProfileTracker (a sign-in service, not rebuilt): from its
// construction until stopTracking() it is told each time the current Profile is set.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> sTrackers = new ArrayList<ProfileTracker>();

    public ProfileTracker() {
        sTrackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        sTrackers.remove(this);
    }

    static void currentProfileChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<ProfileTracker>(sTrackers)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
