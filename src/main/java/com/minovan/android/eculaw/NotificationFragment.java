/*
 * Shows the logged-in user's emergency list from the server in a ListView, and swaps it for a
 * no-value text when the server reports a non-success status. The list is requested when the view
 * is created and on each swipe-to-refresh, with the loading dialog shown while the request runs.
 * The user id sent comes from the login model held in the session.
 */
package com.minovan.android.eculaw;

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
import com.minovan.android.eculaw.adapter.NotificationFragmentAdapter;
import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView lv;
    /**
     * Shown instead of the list when the status is not "1".
     */
    private TextView no_value_tv;
    private SwipeRefreshLayout mItemsContainer;

    LoadingDialog loadingDialog;
    private SessionManager session;
    private LoginModel loginModel;
    private HashMap<String, LoginModel> user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notification, container, false);

        loadingDialog = new LoadingDialog(getContext());

        session = new SessionManager(getActivity());
        user = session.getUserDetails();
        loginModel = user.get("loginCredentialModel");

        lv = (ListView) view.findViewById(R.id.lv);
        no_value_tv = (TextView) view.findViewById(R.id.no_value_tv);

        mItemsContainer = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        // Pulls are handled by this fragment's onRefresh.
        mItemsContainer.setOnRefreshListener(this);

        // The list loads each time the view is created, and again on each pull.
        notificationListApi();
        return view;
    }


    /**
     * Posts the user id to URL_NOTIFICATION and builds a new adapter from the EmergencyList array
     * in the reply.
     */
    private void notificationListApi() {
        loadingDialog.showDialog();
        if (AppController.getInstance().isConnected()) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_NOTIFICATION,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A reply that arrives after the fragment is detached is dropped,
                            // since getActivity() would be null for the adapter and the toasts.
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("Status");

                                // Status "1" shows the list with a new adapter; any other value
                                // hides the list and shows no_value_tv.
                                if (status.equals( "1" ))
                                {
                                    no_value_tv.setVisibility( View.GONE );
                                    lv.setVisibility( View.VISIBLE );
                                    // getJSONArray throws when EmergencyList is missing, which
                                    // lands in the catch below with a toast.
                                    lv.setAdapter( new NotificationFragmentAdapter(getActivity(),jsonObject.getJSONArray("EmergencyList")))  ;

                                } else {
                                    no_value_tv.setVisibility( View.VISIBLE );
                                    lv.setVisibility( View.GONE );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            loadingDialog.hideDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getActivity(), "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    loadingDialog.hideDialog();
                }
            });
            smr.addStringParam("userid", loginModel.getUserId());

            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();
        }
    }

    @Override
    public void onRefresh() {
        // A pull reloads the list from the server and stops the spinner.
        notificationListApi();
        // Runs as soon as the request is queued, not when the server answers, so the loading
        // dialog covers the wait.
        mItemsContainer.setRefreshing( false );
    }

}
