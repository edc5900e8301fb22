// Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt). The
// stand-in opens no login screen, so no activity result is its own: a login ends in the callback
// registered with LoginManager straight from the LoginButton click.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
