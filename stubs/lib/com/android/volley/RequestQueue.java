// Stand-in for com.android.volley.RequestQueue of the VolleyPlus multipart fork (not served).
// add() runs the request on a background thread over HttpURLConnection (always a POST of the
// request's body) and delivers the reply, or a VolleyError for a failure or a non-2xx status,
// on the main thread.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike Volley's queue, which needs a cache, a network and a start() call before it sends
 * anything, this queue runs each request on its thread pool as soon as add is called.
 */
public class RequestQueue {

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue() {
    }

    public <T> Request<T> add(final Request<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(final Request<T> request) {
        try {
            byte[] body = request.getBody();
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
                int status = connection.getResponseCode();
                // A status outside 200 to 299 gives a plain VolleyError with the code in its
                // message, while Volley gives a VolleyError subclass that carries the response.
                if (status < 200 || status > 299) {
                    postError(request, new VolleyError("HTTP status " + status));
                    return;
                }
                final T response = request.parseResponse(readAll(connection.getInputStream()));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverResponse(response);
                    }
                });
            } finally {
                connection.disconnect();
            }
        } catch (VolleyError e) {
            postError(request, e);
        } catch (IOException e) {
            postError(request, new VolleyError(e));
        }
    }

    private void postError(final Request<?> request, final VolleyError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
