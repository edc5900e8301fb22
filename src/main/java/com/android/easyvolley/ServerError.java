/*
 * A VolleyError subtype, built either from a NetworkResponse or with no arguments.
 */
package com.android.easyvolley;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) { super(response); }

    public ServerError() {
        super();
    }
}
