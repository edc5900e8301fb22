package com.android.easyvolley;

/**
 * Base class for all network requests: a method, a URL, the body parameters and the listeners.
 *
 * @param <T> The type of parsed response this request expects.
 */
public abstract class Request<T>
{
    /**
     * Supported request methods.
     */
    public interface Method
    {
        int POST = 1;
    }

    private final int mMethod;

    private final String mUrl;

    private final Response.ErrorListener mErrorListener;

    /** The body parameters, sent as multipart/form-data; null sends no body. */
    private RequestParams mRequestParams;

    /** An opaque token tagging this request. */
    private Object mTag;

    public Request(int method, String url, Response.ErrorListener listener)
    {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod()
    {
        return mMethod;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setTag(Object tag)
    {
        mTag = tag;
    }

    public void setRequestParams(RequestParams params)
    {
        mRequestParams = params;
    }

    public RequestParams getRequestParams()
    {
        return mRequestParams;
    }

    /**
     * Parses the raw network response into the type the listener takes; runs on a worker thread.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Hands the parsed response to the listener, on the main thread.
     */
    protected abstract void deliverResponse(T response);

    /**
     * Hands the error to the error listener, on the main thread.
     */
    public void deliverError(VolleyError error)
    {
        if (mErrorListener != null)
        {
            mErrorListener.onErrorResponse(error);
        }
    }
}
