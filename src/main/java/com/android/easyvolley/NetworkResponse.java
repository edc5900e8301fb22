package com.android.easyvolley;

/**
 * Data and status code returned from {@link Network#performRequest(Request)}.
 */
public class NetworkResponse
{
    /** The HTTP status code. */
    public final int statusCode;

    /** Raw data from this response. */
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data)
    {
        this.statusCode = statusCode;
        this.data = data;
    }
}
