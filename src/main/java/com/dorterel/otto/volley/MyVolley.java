package com.dorterel.otto.volley;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Holds the app's one request queue: VolleyApplication creates it with init(), the Api classes
 * send through getRequestQueue().
 */
public class MyVolley {

    private static RequestQueue mRequestQueue;

    private MyVolley() {
    }

    public static void init(Context context) {
        mRequestQueue = new RequestQueue();
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
}
