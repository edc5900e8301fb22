/*
 * Returns the whole response body, decoded as UTF-8 text, to a listener on the delivery thread.
 * Parsing does not fail on any bytes, so this request reaches its error listener only through
 * network errors.
 */
package com.android.easyvolley.toolbox;

import com.android.easyvolley.NetworkResponse;
import com.android.easyvolley.Request;
import com.android.easyvolley.Response;

import java.nio.charset.Charset;

/**
 * A request for retrieving the response body as a String.
 */
public class StringRequest extends Request<String>
{
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        // Malformed UTF-8 sequences decode to replacement characters instead of throwing.
        return Response.success(new String(response.data, Charset.forName("UTF-8")), null);
    }

    @Override
    protected void deliverResponse(String response)
    {
        mListener.onResponse(response);
    }
}
