// Stand-in for com.android.volley.Response of the VolleyPlus multipart fork (not served):
// the two callback interfaces the app implements.
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
