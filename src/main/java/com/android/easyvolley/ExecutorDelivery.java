/*
 * Hands each request's result to its listeners on the thread that owns the given Handler. Every
 * post wraps the work in a Runnable queued on that Handler, which calls the request's
 * deliverResponse or deliverError depending on whether the Response succeeded. It then runs an
 * optional extra Runnable. An error takes the same path, wrapped as a failed Response.
 */
package com.android.easyvolley;

import android.os.Handler;

/**
 * Delivers responses and errors through a Handler, so the listeners run on its (the main) thread.
 */
public class ExecutorDelivery implements ResponseDelivery
{
    private final Handler mHandler;

    public ExecutorDelivery(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response)
    {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The extra runnable runs only after the listener has returned, on the same
                // Handler thread.
                deliver(request, response);
                if (runnable != null)
                {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error)
    {
        postResponse(request, Response.error(error));
    }

    /**
     * No request here takes a LoadingListener, so there is nobody to tell.
     */
    @Override
    public void postProgress(Request<?> request, boolean cache, long current, long total)
    {
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Request<T> request, Response<?> response)
    {
        // The unchecked cast holds because RequestQueue passes the Response that this same
        // request's parseNetworkResponse built.
        if (response.isSuccess())
        {
            request.deliverResponse(((Response<T>) response).result);
        }
        else
        {
            request.deliverError(response.error);
        }
    }
}
