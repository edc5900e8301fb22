// Stand-in for the Facebook SDK's Profile (a sign-in service, not rebuilt): the signed-in
// person, current after a login that LoginManager.signInAs allowed; setting it tells every
// ProfileTracker.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile sCurrentProfile;

    private final String mId;
    private final String mFirstName;
    private final String mLastName;
    private final Uri mLinkUri;

    public Profile(String id, String firstName, String lastName, Uri linkUri) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
        mLinkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = sCurrentProfile;
        sCurrentProfile = profile;
        ProfileTracker.currentProfileChanged(oldProfile, profile);
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public Uri getLinkUri() {
        return mLinkUri;
    }

    /** The picture lies under the profile's link. */
    public Uri getProfilePictureUri(int width, int height) {
        return mLinkUri.buildUpon().appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
