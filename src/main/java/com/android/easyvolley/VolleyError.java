package com.android.easyvolley;

/**
 * Exception style class encapsulating Volley errors
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception
{
    /** The server's reply when there was one (ServerError), else null. */
    public final NetworkResponse networkResponse;

    public VolleyError()
    {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response)
    {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage)
    {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(Throwable cause)
    {
        super(cause);
        networkResponse = null;
    }
}
