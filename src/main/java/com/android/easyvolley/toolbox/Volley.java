package com.android.easyvolley.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.easyvolley.ExecutorDelivery;
import com.android.easyvolley.RequestQueue;

public class Volley
{
    /**
     * Creates a queue whose requests go over HttpURLConnection and whose listeners run on the
     * main thread. Nothing is cached, so the context is not needed.
     */
    public static RequestQueue newRequestQueue(Context context)
    {
        return new RequestQueue(new BasicNetwork(new HurlStack()),
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }
}
