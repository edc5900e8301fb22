// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt). It signs
// nobody in by itself: a login ends in the callback's onCancel, unless a run or a test handed it
// a profile through signInAs beforehand; then the callback's onSuccess gets a LoginResult, and
// the profile becomes the current Profile, which tells the ProfileTrackers.
package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {

    private static LoginManager sInstance;

    private static Profile sProfileToSignIn;

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** The person the next logins sign in as; null: logins end in onCancel. */
    public static void signInAs(Profile profile) {
        sProfileToSignIn = profile;
    }

    /** The callback registered last (by the screen created last) gets the logins. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /** What a LoginButton click starts. */
    public void logIn() {
        if (mCallback == null) {
            return;
        }
        if (sProfileToSignIn == null) {
            mCallback.onCancel();
            return;
        }
        mCallback.onSuccess(new LoginResult());
        Profile.setCurrentProfile(sProfileToSignIn);
    }
}
