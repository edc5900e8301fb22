// Stand-in for the Facebook SDK's LoginResult (a sign-in service, not rebuilt): a login's
// success; the signed-in person is the current Profile.
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
