package com.android.easyvolley.toolbox;

import com.android.easyvolley.AuthFailureError;

/**
 * An interface for retrieving a valid auth token.
 */
public interface Authenticator
{

    /**
     * Synchronously retrieves an up-to-date auth token.
     * @throws AuthFailureError If authentication did not succeed
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * Invalidates the provided auth token.
     * @param authToken Auth token to invalidate
     */
    public void invalidateAuthToken(String authToken);

}
