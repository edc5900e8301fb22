/*
 * Performs one HTTP exchange with HttpURLConnection and wraps the result as an Apache
 * HttpResponse. It opens the request's URL with connect and read timeouts and sets the extra
 * headers. For a POST with RequestParams, it streams the multipart body before asking for the
 * status. The status code, message and body stream are then copied into a BasicHttpResponse. The
 * entity holds the live connection stream, so the caller has to read it.
 */
package com.android.easyvolley.toolbox;

import com.android.easyvolley.Request;
import com.android.easyvolley.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An {@link HttpStack} based on {@link HttpURLConnection}: a POST writes the request's
 * RequestParams as its multipart body.
 */
public class HurlStack implements HttpStack
{
    /**
     * In milliseconds; the value applies separately to connecting and to each blocking read.
     */
    private static final int TIMEOUT_MS = 10000;

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        for (Map.Entry<String, String> header : additionalHeaders.entrySet())
        {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        RequestParams params = request.getRequestParams();
        // Any other method keeps the connection's default, GET; a POST with null params goes out
        // with no body.
        if (request.getMethod() == Request.Method.POST)
        {
            connection.setRequestMethod("POST");
            if (params != null)
            {
                connection.setDoOutput(true);
                // The header's boundary must match the one writeTo uses, so both come from the
                // same params object.
                connection.setRequestProperty("Content-Type", params.getContentType());
                OutputStream out = connection.getOutputStream();
                try
                {
                    params.writeTo(out);
                }
                catch (IOException e)
                {
                    // On a failed write, the stream is closed and the connection dropped, with
                    // disconnect running even if close throws; the write's exception is rethrown
                    // unless close threw its own.
                    try
                    {
                        out.close();
                    }
                    finally
                    {
                        connection.disconnect();
                    }
                    throw e;
                }
                out.close();
            }
        }
        // Sends the request if it has not gone yet and blocks until the status arrives, within the
        // timeouts.
        int statusCode = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), statusCode, connection.getResponseMessage()));
        // An error answer without a body has no error stream, and then no entity.
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in != null)
        {
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(in);
            // HttpURLConnection reports -1 when the length is unknown, and the entity then has an
            // unknown length.
            entity.setContentLength(connection.getContentLength());
            response.setEntity(entity);
        }
        return response;
    }
}
