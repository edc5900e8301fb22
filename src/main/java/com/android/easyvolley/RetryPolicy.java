/*
 * Exposes the current timeout and retry count, plus a retry step that may throw VolleyError.
 */
package com.android.easyvolley;

/**
 * 超时或重试接口
 */
public interface RetryPolicy
{

    public int getCurrentTimeout();

    public int getCurrentRetryCount();

    public void retry(VolleyError error) throws VolleyError;

}
