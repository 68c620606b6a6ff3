/*
 * Wraps the map view that SupportMapFragment builds in a FrameLayout that watches touches. Each
 * touch-down and touch-up calls the listener, if one is set, before the event goes on to the map.
 * A tap therefore gives two calls, and moves between them give none. The listener can be set or
 * replaced at any time, and setting it to null stops the calls.
 */
package com.minovan.android.eculaw.other;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener mListener;

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        // getActivity is non-null here because onCreateView runs while the fragment is attached.
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.addView(layout);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // The listener is set only once location permission is granted.
                    if (mListener != null) {
                        mListener.onTouch();
                    }
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
