// Stand-in for the request-queue library's Request (that library is not served): a method, a
// URL, the form parameters a subclass gives in getParams(), and the answer handed to the subclass.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The form parameters of a POST; null sends an empty body. */
    public Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /** Turns the answer's body into the type the listener takes; runs off the main thread. */
    protected abstract T parseResponse(String body);

    /** Hands the parsed answer to the listener, on the main thread. */
    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
