package com.android.easyvolley;

/**
 * Encapsulates a parsed response for delivery.
 */
public class Response<T>
{

    /**
     * Callback interface for delivering parsed responses.
     */
    public interface Listener<T>
    {
        /**
         * Success Notice
         * @param response response
         */
        void onResponse(T response);
    }

    /**
     * Callback interface for delivering load responses.
     */
    public interface LoadingListener
    {
        /**
         * 加载监听
         * @param cached 是否来自缓存
         * @param current 当前
         * @param total 总共
         */
        void onLoading(boolean cached, long current, long total);
    }

    /**
     * Callback interface for delivering error responses.
     */
    public interface ErrorListener
    {
        /**
         * Error Notice
         * @param error
         */
        void onErrorResponse(VolleyError error);
    }

    /* Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry)
    {
        // The error stays null here, so isSuccess() is true even when result is null.
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(VolleyError error)
    {
        // The result and cacheEntry stay null, so check isSuccess() before reading them.
        return new Response<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final Cache.Entry cacheEntry;

    /** Detailed error information if <code>isSuccess()</code> is false. */
    public final VolleyError error;

    /** True if this request resulted in a response. False if it resulted in an error. */
    public boolean isSuccess() { return this.error == null; }

    /** Returns true if this response was a soft-expired one and a second one MAY be delivered. */
    public boolean intermediate = false;

    /**
     * Only success() and error() build instances, and error is null exactly when built through
     * success().
     */
    private Response(T result, Cache.Entry cacheEntry)
    {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /**
     * The intermediate flag keeps its default of false for error responses.
     */
    private Response(VolleyError error)
    {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
