// Stand-in for the request-queue library's RequestQueue (that library is not served): each
// request goes over HttpURLConnection off the main thread, with its getParams() form-encoded as
// the POST body, and its answer or error is delivered on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    /**
     * Both timeouts are ten seconds and a failure is never retried in this stub, unlike Volley,
     * whose default retry policy allows 2500 ms and one retry.
     */
    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService mNetworkThreads = Executors.newFixedThreadPool(4);
    private final Handler mMainThread = new Handler(Looper.getMainLooper());

    /**
     * The request runs at once on a pool thread, with no start() needed and no cache lookup.
     * Volley's queue does nothing until started and consults its cache first.
     */
    public <T> Request<T> add(final Request<T> request) {
        mNetworkThreads.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T response = request.parseResponse(perform(request));
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(response);
                        }
                    });
                } catch (final VolleyError error) {
                    mMainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                }
            }
        });
        return request;
    }

    private static String perform(Request<?> request) throws VolleyError {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (request.getMethod() == Request.Method.POST) {
                byte[] body = formBody(request.getParams()).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP " + status + " from " + request.getUrl());
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            throw new VolleyError(e);
        }
    }

    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as empty here; in Volley, a null parameter value makes the
                // request fail.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
