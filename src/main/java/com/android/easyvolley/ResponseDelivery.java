package com.android.easyvolley;

/**
 * Interface responsible for transporting the results of a request.
 * 请求结果返回接口
 */
public interface ResponseDelivery {
    public void postResponse(Request<?> request, Response<?> response);
    /**
     * This works like postResponse, with an extra Runnable passed along to the delivery.
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);
    public void postError(Request<?> request, VolleyError error);
    /**
     * The cache flag matches the cached argument of LoadingListener.onLoading.
     */
    public void postProgress(Request<?> request, boolean cache, long current, long total);
}
