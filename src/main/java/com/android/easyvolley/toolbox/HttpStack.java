package com.android.easyvolley.toolbox;

import com.android.easyvolley.AuthFailureError;
import com.android.easyvolley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Wraps the HTTP client and returns an Apache HttpResponse, failing with IOException or
 * AuthFailureError.
 */
public interface HttpStack {
    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request the request to perform
     * @param additionalHeaders 额外的请求头
     * @return the HTTP response
     */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
