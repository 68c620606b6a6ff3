/*
 * Shows service categories from the server in a two-column grid. It keeps the latest location fix
 * in static fields. On a double tap of the floating button, it posts a panic request with those
 * coordinates and texts every phone number saved in preferences. It also gets the device's
 * OneSignal player id, stores it in the session and posts it to the server. The login model loaded
 * from the session supplies the user id for every request, and the loading dialog is shown around
 * each request. SMS status receivers are registered in onResume and removed in onPause, so those
 * two calls must stay paired.
 */
package com.minovan.android.eculaw;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.facebook.FacebookSdk;
import com.minovan.android.eculaw.adapter.SchedulesAdapter;
import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.model.UserServiceListModel;
import com.minovan.android.eculaw.shopping.CategoryActivity;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.minovan.android.eculaw.util.Perser;
import com.minovan.android.eculaw.util.SessionManager;
import com.onesignal.OneSignal;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Created afresh in each onResume and unregistered in onPause, so one pair at a time listens
     * for the SMS_SENT and SMS_DELIVERED actions that sendMySMS attaches to each text.
     */
    private BroadcastReceiver sentStatusReceiver, deliveredStatusReceiver;
    /**
     * Category models parsed from the ServiceList array of the last successful category reply;
     * each load replaces it rather than appending to it.
     */
    private List<UserServiceListModel> contentArray;
    private FloatingActionButton floatingActionButton;
    private RecyclerView recyclerView;
    private boolean change_view_status = true;
    /**
     * Passed to SchedulesAdapter as its layout mode; no code here assigns it anything but "grid".
     */
    private String view_status = "grid";
    private SchedulesAdapter adapter, artistAdapter;
    LoadingDialog loadingDialog;
    public CoordinatorLayout coordinatorLayout;
    private SessionManager session;
    private LoginModel loginModel;
    private HashMap<String, LoginModel> user;
    public static final int RequestPermissionCodes = 2;
    private static final int REQUEST_SMS = 0;
    private static final int REQ_PICK_CONTACT = 2;
    /**
     * Static, so the last fix is shared by every instance and outlives the view. Both stay null
     * until the first location update arrives, and PanicAPI sends whatever they hold at tap time.
     */
    public static String latitide, longitude;
    /**
     * Armed by the first floating button tap, and cleared either 2000 ms later or by the second
     * tap.
     */
    boolean doubleBackToExitPressedOnce = false;
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences mPreferences;
    /**
     * Phone number set last read by sendMySMS; null when nothing was saved under PHONE_KEY.
     */
    Set<String> set;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is never called and the shop action
        // does not appear in the toolbar.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        floatingActionButton = view.findViewById(R.id.floatingActionButton);

        session = new SessionManager(getActivity());
        user = session.getUserDetails();
        loadingDialog = new LoadingDialog(getContext());
        loginModel = user.get("loginCredentialModel");

        // Sets recyclerView, which the scroll listener below needs. It also starts categoryListApi
        // at once, which is why loadingDialog must be built above.
        initRecyclerView(view);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is the vertical scroll delta. Scrolling the list down by 12 pixels gives dy =
                // 12 and hides a visible button, and scrolling back up gives a negative dy and
                // shows it again. The visibility checks make hide or show run only when the state
                // would change.
                if (dy > 0 && floatingActionButton.getVisibility() == View.VISIBLE) {
                    floatingActionButton.hide();
                } else if (dy < 0 && floatingActionButton.getVisibility() != View.VISIBLE) {
                    floatingActionButton.show();
                }
            }
        });

        // Each location fix overwrites the static latitide and longitude strings; the updates are
        // stopped in onDestroyView.
        SmartLocation.with(getActivity()).location()
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {

                        latitide = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());

                    }
                });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first tap only arms the flag and shows the prompt. A second tap within 2000
                // ms of it sends the request and the texts and disarms the flag, so the next tap
                // only prompts again.
                if (doubleBackToExitPressedOnce) {
                    // The floating button passes empty service fields with "Panic" as the
                    // emergency type. sendMySMS runs at once and does not wait for the server
                    // reply.
                    PanicAPI("", "", "Panic");
                    sendMySMS();
                    doubleBackToExitPressedOnce = false;
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Toast.makeText(getContext(), "Please click again to call for help", Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread and clears the flag after 2000 ms,
                // which closes the window for the second tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;

                    }
                }, 2000);
            }
        });
        // Starts the OneSignal id lookup; its callback stores the id in the session and posts it
        // to the server.
        getIds();
        return view;
    }


    public void sendMySMS() {
        // The numbers texted come from the "PHONE_KEY" string set in the "SHARD" preferences, read
        // at each panic so that numbers saved since the tab was built are texted too.
        mPreferences = getContext().getSharedPreferences("SHARD", Context.MODE_PRIVATE);

        // This is null when nothing was ever saved. In that case phone stays empty and no texts
        // are sent.
        set = mPreferences.getStringSet("PHONE_KEY", null);
        List<String> phone = new ArrayList<>();
        if (set != null) {
            phone.addAll(set);
            Log.d("HomeFragment", "sendMySMS: "+set);
        }
        for (String strNum : phone) {
            // An empty entry gets a toast and is skipped, while the other numbers are still
            // texted, in the set's iteration order.
            if (strNum.isEmpty()) {
                Toast.makeText(FacebookSdk.getApplicationContext(), "Please Enter a Valid Phone Number", Toast.LENGTH_SHORT).show();
            } else {
                SmsManager sms = SmsManager.getDefault();

                // The sent and delivered PendingIntents broadcast SMS_SENT and SMS_DELIVERED.
                // These reach the receivers only while they are registered, between onResume and
                // onPause.
                sms.sendTextMessage(strNum, null, "Help Me! \nI am in problem please help me.", PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_SENT"), 0), PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_DELIVERED"), 0));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //---when the SMS has been sent---
        sentStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // the result code is read but not acted upon
                getResultCode();
            }
        };

        //---when the SMS has been delivered---
        deliveredStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultCode();
            }
        };
        // A new pair is registered on each resume, and onPause must unregister these same
        // instances, because unregistering a receiver that is not registered throws.
        getContext().registerReceiver(sentStatusReceiver, new IntentFilter("SMS_SENT"));
        getContext().registerReceiver(deliveredStatusReceiver, new IntentFilter("SMS_DELIVERED"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop listening for SMS status broadcasts.
        getContext().unregisterReceiver(sentStatusReceiver);
        getContext().unregisterReceiver(deliveredStatusReceiver);
    }

    /**
     * Sends the emergency to URL_PANIC as a multipart POST of string fields for the logged-in
     * user, together with the current coordinates.
     */
    private void PanicAPI(final String service, final String serviceType, final String emergencyType) {
        if (AppController.getInstance().isConnected()) {
            loadingDialog.showDialog();
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,
                    Constants.URL_PANIC, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("Status");
                        String msg = jsonObject.getString("Message");
                        // Status "1" takes the success path; any other value shows the server's
                        // Message text instead.
                        if (status.equals("1")) {
                            Helper.toast(getActivity(), coordinatorLayout, "Request has been sent. Your nearest service provider will get in touch with you soon.");
                            // 2000 ms later, and only if the fragment is still attached, this
                            // starts MainActivity with selected_position "2", which MainActivity
                            // uses as the bottom navigation index to open.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // getActivity() returns null once the fragment is detached,
                                    // and the Intent below needs it.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Intent i = new Intent(getActivity(), MainActivity.class);
                                    i.putExtra("selected_position", "2");
                                    startActivity(i);
                                }
                            }, 2000);

                        } else {
                            Helper.toast(getActivity(), coordinatorLayout, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helper.toast(getActivity(), coordinatorLayout, "Json error: " + e.getMessage());
                        loadingDialog.hideDialog();
                    }

                    // Reached after the success branch and after a JSON error alike, so the dialog
                    // closes whichever way parsing went.
                    loadingDialog.hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Returns early when the fragment is no longer attached, because getActivity()
                    // would then be null for the toast.
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getActivity(), "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    loadingDialog.hideDialog();
                }
            });

            smr.addStringParam("UserId", loginModel.getUserId());
            smr.addStringParam("Emergency_Service", service);
            smr.addStringParam("Emergency_Service_Type", serviceType);
            smr.addStringParam("Emergency_Lat", latitide);
            smr.addStringParam("Emergency_Lng", longitude);
            smr.addStringParam("Emergency_Type", emergencyType);
            smr.addStringParam("Emergency_Comment", "Please help me! I am in trouble");

            // Queued on the app-wide request queue; the callbacks above run when the server
            // answers.
            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the updates started in onCreateView, so the listener no longer writes the
        // coordinates after the view is gone; the last values stay in the static fields.
        SmartLocation.with(getActivity()).location().stop();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The shop item from menu_create opens CategoryActivity; any other item goes to the
        // default handling.
        if (id == R.id.action_shop) {
            Intent i = new Intent(getActivity(), CategoryActivity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*recyle view initializations*/
    private void initRecyclerView(View v) {

        recyclerView = v.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // Lays out the categories two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // An adapter is attached only when this request succeeds, so the grid stays empty until
        // then.
        categoryListApi();
    }

    public void categoryListApi() {
        loadingDialog.showDialog();
        // A missing activity also takes the else branch, so no request is sent for a detached
        // fragment.
        if (AppController.getInstance().isConnected() && getActivity() != null) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(
                    Constants.URL_USER_CATEGORY,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("Status");
                                // Status "1" replaces contentArray and builds a fresh adapter from
                                // it; any other status shows the server Message and leaves the
                                // previous grid in place.
                                if (status.equals("1")) {
                                    contentArray = Perser.getUSerCategoryData(jsonObject.optJSONArray("ServiceList"));

                                    adapter = new SchedulesAdapter(getActivity(), view_status, contentArray);
                                    recyclerView.setAdapter(adapter);

                                } else {
                                    Helper.toast(getActivity(), coordinatorLayout, jsonObject.getString("Message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            loadingDialog.hideDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.hideDialog();
                }
            });
            AppController.getInstance().addToRequestque(smr);
        } else {
            Helper.toast(getActivity(), coordinatorLayout, "No internet connection");
            loadingDialog.hideDialog();
        }
    }


    private void getIds() {

        // The callback receives the OneSignal player id as userId and, when registration
        // succeeded, a push registration id.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {

                // postText is used only for the log line in the failure branch.
                String postText = "UserId: " + userId + "\n\nRegistrationId: ";

                if (null != registrationId) {
                    postText += registrationId;

                    // Tags this device with the app's own user id, but only when a registration id
                    // came back.
                    OneSignal.sendTag("userid", loginModel.getUserId());

                } else {
                    postText += "Did not register. See Android LogCat for errors.";
                    Log.i("OneSignalExample", postText + "\n");
                }

                // The player id is saved in the session whether or not registration succeeded, and
                // is then posted to the server.
                loginModel.setPlayerID(userId);
                session.createLoginSession(loginModel);
                callplayer_idApi(userId);
            }
        });
    }

    /**
     * Posts the user id and player id to SAVE_PLAERID_URL with type "1". On status "1" the id is
     * written to the session again, as getIds already did.
     */
    private void callplayer_idApi(final String userId) {

        loadingDialog.showDialog();
        if (AppController.getInstance().isConnected()) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.SAVE_PLAERID_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("Status");
                                String msg = jsonObject.getString("Message");

                                if (status.equals("1")) {

                                    loginModel.setPlayerID(userId);
                                    session.createLoginSession(loginModel);

                                } else {
                                    Helper.toast(getActivity(), coordinatorLayout, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingDialog.hideDialog();
                            }
                            loadingDialog.hideDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    loadingDialog.hideDialog();
                }
            });
            smr.addStringParam("userid", loginModel.getUserId());
            smr.addStringParam("playerid", userId);
            smr.addStringParam("type", "1");

            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();
        }
    }
}
