/*
 * When the process starts, stores itself in a static field and initialises the Facebook SDK and
 * OneSignal. It then holds a shared request queue and a connectivity check. getInstance returns
 * null if called before onCreate.
 */
package com.minovan.android.eculaw.util;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;

public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FacebookSdk.sdkInitialize(this);
        OneSignal.startInit(this).init();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public boolean isConnected() {
        return new ConnectionDetector(this).isConnectingToInternet();
    }

    public <T> void addToRequestque(Request<T> req) {
        // The queue is created on the first add and reused afterwards.
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue();
        }
        mRequestQueue.add(req);
    }
}
