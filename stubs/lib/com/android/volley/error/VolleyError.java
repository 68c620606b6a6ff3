// Stand-in for com.android.volley.error.VolleyError of the VolleyPlus multipart fork (not served).
package com.android.volley.error;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
