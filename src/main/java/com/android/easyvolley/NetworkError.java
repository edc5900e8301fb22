package com.android.easyvolley;

/**
 * The request got no answer from the server.
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError
{
    public NetworkError()
    {
        super();
    }

    public NetworkError(Throwable cause)
    {
        super(cause);
    }
}
