/*
 * Shows a service provider's notification list, fetched from a server. When the view is created,
 * it reads the stored provider login from the session, wires up the list, the empty-state text and
 * pull-to-refresh, then posts the user id in a multipart request. The response either fills the
 * list through a new adapter or shows the empty-state text. Pull-to-refresh reruns the same
 * request.
 */
package com.minovan.android.eculaw.serviceprovider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.LoadingDialog;
import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.model.LoginModelProvider;
import com.minovan.android.eculaw.serviceprovider.adapter.ProviderNotificationFragmentAdapter;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.SessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views, the dialog and the login model are set in onCreateView and then read by the request
 * callbacks, so the request must not run before the view exists.
 */
public class ProviderNotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView lv;
    ProviderNotificationFragmentAdapter providerNotificationFragmentAdapter;
    private TextView no_value_tv;
    LoadingDialog loadingDialog;
    private SwipeRefreshLayout mItemsContainer;
    private SessionManager session;
    private LoginModelProvider loginModel;
    private HashMap<String, LoginModelProvider> user;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_notification_provider, container, false);
        session = new SessionManager(getActivity());
        user = session.getProviderDetails();
        // The user id sent with every notification request is taken from this stored model.
        loginModel = user.get("loginCredentialModelProvider");
        lv=(ListView)view.findViewById(R.id.lv);
        no_value_tv=(TextView)view.findViewById(R.id.no_value_tv);
        mItemsContainer = (SwipeRefreshLayout)view. findViewById(R.id.container_items);
        // Swiping down calls onRefresh on this fragment.
        mItemsContainer.setOnRefreshListener(this);
        loadingDialog=new LoadingDialog(getContext());
        // The first load starts before the view is returned, and its callbacks arrive later on the
        // main thread.
        notificationListApi();
            return view;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter only exists once a successful response has arrived
        if (isVisibleToUser && providerNotificationFragmentAdapter != null) {
            providerNotificationFragmentAdapter.notifyDataSetChanged();
        }
    }
    private void notificationListApi() {
        loadingDialog.showDialog();
        if (AppController.getInstance().isConnected()) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_NOTIFICATION_PROVIDER, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A response can arrive after the fragment has been detached; getActivity
                    // would then be null, so the result is dropped and the dialog is left as it
                    // is.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("Status");
                        // Only a status of "1" means there are notifications to show; any other
                        // value switches to the empty-state text.
                        if (status.equals("1")) {
                            no_value_tv.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jObj.getJSONArray("EmergencyList");
                            // Each successful response builds a fresh adapter, so a refresh
                            // replaces the whole list rather than appending to it.
                            providerNotificationFragmentAdapter = new ProviderNotificationFragmentAdapter(getActivity(), jsonArray);
                            lv.setAdapter(providerNotificationFragmentAdapter);
                        } else {
                            no_value_tv.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // If parsing fails, the views keep their previous state, but the dialog
                        // below is still hidden.
                        e.printStackTrace();
                    }
                    loadingDialog.hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    // Any network or server error ends the same way: a short toast and the dialog
                    // closed.
                    Toast.makeText(getActivity(), "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    loadingDialog.hideDialog();
                }
            });
            smr.addStringParam("userid", loginModel.getUserId());
            AppController.getInstance().addToRequestque(smr);
        } else {
            // When offline, no request is queued, so the dialog shown above is closed here.
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();
        }
    }

    @Override
    public void onRefresh() {
        notificationListApi();
        // The swipe spinner is stopped at once rather than when the reply arrives; the loading
        // dialog shows progress instead.
        mItemsContainer.setRefreshing(false);
    }
}
