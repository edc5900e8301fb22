/*
 * Turns an HttpStack answer into a NetworkResponse or a VolleyError. It calls the stack with no
 * extra headers and reads the whole entity into a byte array. Failures are mapped in this order: a
 * socket timeout becomes a TimeoutError, any other IOException a NoConnectionError, and a status
 * outside 200..299 a ServerError that carries the response.
 */
package com.android.easyvolley.toolbox;

import com.android.easyvolley.Network;
import com.android.easyvolley.NetworkResponse;
import com.android.easyvolley.NoConnectionError;
import com.android.easyvolley.Request;
import com.android.easyvolley.ServerError;
import com.android.easyvolley.TimeoutError;
import com.android.easyvolley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * A network performing requests over an {@link HttpStack}: a 2xx answer is the response, any
 * other status is a ServerError, and no answer is a TimeoutError or a NoConnectionError.
 */
public class BasicNetwork implements Network
{
    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack)
    {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError
    {
        HttpResponse httpResponse;
        byte[] data;
        try
        {
            httpResponse = mHttpStack.performRequest(request, Collections.<String, String>emptyMap());
            HttpEntity entity = httpResponse.getEntity();
            // A response without an entity gives an empty array, so data is never null here.
            data = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
        }
        catch (SocketTimeoutException e)
        {
            // This catch must come before the IOException one because SocketTimeoutException is
            // its subclass; the other order does not compile.
            throw new TimeoutError();
        }
        catch (IOException e)
        {
            throw new NoConnectionError(e);
        }
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        NetworkResponse networkResponse = new NetworkResponse(statusCode, data);
        // For example, 204 is returned, while 301 or 404 throw with the status and body attached.
        if (statusCode < 200 || statusCode > 299)
        {
            throw new ServerError(networkResponse);
        }
        return networkResponse;
    }
}
