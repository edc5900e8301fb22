// Stand-in for the request-queue library's StringRequest (that library is not served): the
// answer reaches the listener as the body's text.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A POST or GET whose callers override getParams() with the form fields.
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected String parseResponse(String body) {
        return body;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
