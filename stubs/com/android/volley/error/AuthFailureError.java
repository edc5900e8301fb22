// Stand-in for the request-queue library's authentication error (that library is not served).
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
