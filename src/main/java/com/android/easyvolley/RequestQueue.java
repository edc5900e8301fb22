package com.android.easyvolley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each added request through the Network on a worker thread and hands its parsed response,
 * or its error, to the ResponseDelivery.
 */
public class RequestQueue
{
    private final Network mNetwork;

    private final ResponseDelivery mDelivery;

    /** Idle worker threads end after a minute, so a queue made for one request leaves none. */
    private final ExecutorService mNetworkThreads = Executors.newCachedThreadPool();

    public RequestQueue(Network network, ResponseDelivery delivery)
    {
        mNetwork = network;
        mDelivery = delivery;
    }

    public <T> Request<T> add(final Request<T> request)
    {
        mNetworkThreads.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    NetworkResponse networkResponse = mNetwork.performRequest(request);
                    mDelivery.postResponse(request, request.parseNetworkResponse(networkResponse));
                }
                catch (VolleyError error)
                {
                    mDelivery.postError(request, error);
                }
            }
        });
        return request;
    }
}
