// Stand-in for com.android.volley.Request of the VolleyPlus multipart fork (not served).
// Only what this app uses: Method.POST, and the hooks RequestQueue runs a request through.
package com.android.volley;

import com.android.volley.error.VolleyError;

public abstract class Request<T> {

    public interface Method {
        int POST = 1;
    }

    private final String mUrl;
    private final Response.ErrorListener mErrorListener;

    public Request(String url, Response.ErrorListener errorListener) {
        mUrl = url;
        mErrorListener = errorListener;
    }

    public String getUrl() {
        return mUrl;
    }

    protected abstract String getBodyContentType();

    /** Built on the queue's background thread; a VolleyError here fails the request. */
    protected abstract byte[] getBody() throws VolleyError;

    protected abstract T parseResponse(byte[] data);

    /** Called on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Called on the main thread. */
    void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }
}
