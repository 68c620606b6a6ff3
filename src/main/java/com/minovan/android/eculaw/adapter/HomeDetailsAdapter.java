/*
 * Shows one emergency service as a header row followed by its service types as rows with
 * checkboxes. Adapter position 0 is the header and position p is service type p-1.
 * selectedPosition lets only one row be checked at a time. Checking a row opens a dialog. One
 * button opens HomeDetailsPostActivity to write a comment. The other calls PanicAPI, which posts
 * an immediate help request with the logged-in user id and the location kept in HomeFragment.
 * After a success reply it returns to MainActivity two seconds later. Unchecking the row hides the
 * layout passed in as rl.
 */
package com.minovan.android.eculaw.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.HomeDetailsActivity;
import com.minovan.android.eculaw.HomeDetailsPostActivity;
import com.minovan.android.eculaw.HomeFragment;
import com.minovan.android.eculaw.MainActivity;
import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.model.UserServiceListModel;
import com.minovan.android.eculaw.model.UserServiceTypeModel;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.minovan.android.eculaw.util.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HomeDetailsAdapter
 */

public class HomeDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The header is the first adapter position; every other position is a service type row.
     */
    private static final int TYPE_HEADER = 0;  //Type for List Header
    private static final int TYPE_ITEM = 1;    //Type for List Item
    /**
     * A layout owned by the caller; unchecking the selected row hides it.
     */
    private RelativeLayout rl;
    /**
     * Holds a service type index (adapter position minus one), not an adapter position; -1 means
     * no row is checked.
     */
    private int selectedPosition = -1;
    /**
     * Set in onCreateViewHolder from the session; PanicAPI reads its user id.
     */
    LoginModel loginModel;
    private Context context;
    /**
     * A new dialog is obtained for each PanicAPI request and dismissed in that request's
     * callbacks.
     */
    private ProgressDialog progressDialog;
    SessionManager session;
    private HashMap<String, LoginModel> user;


    UserServiceListModel userServiceListModel;

    public HomeDetailsAdapter(Context context, RelativeLayout rl, UserServiceListModel userServiceListModel) {
        this.context = context;
        this.rl = rl;
        this.userServiceListModel = userServiceListModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The session is read each time a holder is created. A row can only be clicked after its
        // holder exists, so loginModel is always set before PanicAPI can run.
        session = new SessionManager(context);
        user = session.getUserDetails();
        loginModel = user.get("loginCredentialModel");
        //Inflating layout
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_details, parent, false);
            return new VHItem(view);//Item layout Here item_home_details
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_home_details, parent, false);
            return new VHHeader(view);//Header Layout header_home_details
        } else {
            // getItemViewType returns only TYPE_HEADER or TYPE_ITEM, so this branch is reached
            // only if those values change.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) { //cast holder to VHItem and set data
            // Moves past the header. For example, with three service types getItemCount is 4, and
            // positions 1 to 3 map to list indexes 0 to 2.
            final int itemPosition = position - 1;
            final VHItem VHitem = (VHItem) holder;
            VHitem.cb.setTag(itemPosition);
            // The checked state is set on every bind because a recycled holder keeps the state
            // from the row it showed before.
            if (itemPosition == selectedPosition) {
                VHitem.cb.setChecked(true);
            } else
                VHitem.cb.setChecked(false);

            // A new listener is set on each bind so it holds this row's index, not the index of
            // the row the holder showed earlier.
            VHitem.cb.setOnClickListener(onStateChangedListener(VHitem.cb, itemPosition,rl));
            //rl is relativeLayout

            VHitem.sub_name_tv.setText(userServiceListModel.
                    getUserServiceTypeModelList().get(itemPosition).getService_Type_Name());
            VHitem.sub_desc_tv.setText(userServiceListModel.
                    getUserServiceTypeModelList().get(itemPosition).getService_Type_Short_Desc());
        } else if (holder instanceof VHHeader) {
            //cast holder to VHHeader and set data for header.
            VHHeader VHheader = (VHHeader) holder;

            VHheader.name_tv.setText(userServiceListModel.getService_Name());
            VHheader.main_desc_tv.setText(userServiceListModel.getService_Short_Desc());
            // Picasso shows defaultpic until the service image loads.
            Picasso.with(context).load(userServiceListModel.getService_Image()).
                    placeholder(R.drawable.defaultpic).into(VHheader.big_iv);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is for the header at position 0.
        return userServiceListModel.getUserServiceTypeModelList().size() + 1; // one extra for Header
    }

    /**
     * This Method will check weather the position is Header or Item
     */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Header View Holder
     */
    class VHHeader extends RecyclerView.ViewHolder {
        ImageView big_iv;
        TextView name_tv, main_desc_tv;

        public VHHeader(View itemView) {
            super(itemView);
            big_iv = (ImageView) itemView.findViewById(R.id.big_iv);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            main_desc_tv = (TextView) itemView.findViewById(R.id.main_desc_tv);
        }
    }

    /**
     * Item View Holder
     */
    class VHItem extends RecyclerView.ViewHolder {

        CheckBox cb;
        TextView sub_name_tv, sub_desc_tv;

        public VHItem(View itemView) {
            super(itemView);
            cb = (CheckBox) itemView.findViewById(R.id.cb);
            sub_name_tv = (TextView) itemView.findViewById(R.id.sub_name_tv);
            sub_desc_tv = (TextView) itemView.findViewById(R.id.sub_desc_tv);

        }
    }

    /**
     * OnClickListener For sub list item
     */
    private View.OnClickListener onStateChangedListener(final CheckBox checkBox, final int position, final RelativeLayout rl) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state. Checking makes this the only selection and opens the dialog; unchecking
                // clears the selection and hides rl.
                if (checkBox.isChecked()) {
                    selectedPosition = position;
                    openDailog(checkBox, userServiceListModel.
                            getUserServiceTypeModelList().get(position));
                } else {
                    selectedPosition = -1;
                    rl.setVisibility(View.GONE);
                }
                // Rebinds every row so a box checked before is unchecked. For example, with index
                // 2 checked, checking index 0 sets selectedPosition to 0 and the rebind clears
                // index 2.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Material Dialog
     *
     * @param v                     is view
     * @param userServiceTypeModel is UserServiceTypeModelList
     */
    private void openDailog(final View v, final UserServiceTypeModel userServiceTypeModel) {

        // Title and text come from the chosen service type. "Enter your comment" opens the comment
        // screen and "Get Help" sends the help request right away.
        new MaterialDialog.Builder(context)
                .title(userServiceTypeModel.getService_Type_Name())
                .content(userServiceTypeModel.getService_Type_Short_Desc())
                .positiveText("Enter your comment")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent i = new Intent(context, HomeDetailsPostActivity.class);
                        // Both models go as intent extras, so each must be Serializable or
                        // Parcelable for putExtra to accept them.
                        i.putExtra("UserServiceListModel", userServiceListModel);
                        i.putExtra("UserServiceTypeListModel", userServiceTypeModel);
                        context.startActivity(i);
                    }
                })
                .negativeText("Get Help").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Always sent with Emergency_Type "Normal".
                PanicAPI(userServiceListModel.getService_Id(), userServiceTypeModel.getService_Type_Id(), "Normal");
            }
        })
                .show();
    }

    /**
     * API to calling Immediate Help
     *
     * @param Service_Id        is Emergenct_Service
     * @param Service_Type_Id   is Emergency_Service_Type
     * @param Emergency_Type   is Emergency_Type (Normal)
     */
    private void PanicAPI(final String Service_Id, final String Service_Type_Id, final String Emergency_Type) {
        if (AppController.getInstance().isConnected()) {
            // The dialog is obtained before the request is queued, and each response path below
            // dismisses it.
            progressDialog = Helper.setProgressDailog(context);
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_PANIC,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jObj = null;
                            try {
                                jObj = new JSONObject(response);
                                final String status = jObj.getString("Status");
                                final String msg = jObj.getString("Message");
                                // Only "1" counts as success; any other status shows the server's
                                // message and stays on this screen.
                                if (status.equals("1")) {
                                    // The message is shown in the coordinator layout that
                                    // HomeDetailsActivity keeps in a static field.
                                    Helper.toast(context, HomeDetailsActivity.coordinatorLayouts,
                                            "Request has been sent. Your nearest service provider will get in touch with you soon.");
                                    // Volley delivers responses on the main thread, so this
                                    // Handler posts to the main looper. The 2000 ms delay leaves
                                    // the success message on screen before MainActivity starts.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent i = new Intent(context, MainActivity.class);
                                            // Passed to MainActivity as the string "2", not as an
                                            // int.
                                            i.putExtra("selected_position", "2");
                                            context.startActivity(i);
                                        }
                                    }, 2000);
                                } else {
                                    Helper.toast(context, HomeDetailsActivity.coordinatorLayouts, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that isn't JSON, or lacks "Status" or "Message", shows
                                // the parser's message instead of a server message.
                                Helper.toast(context, HomeDetailsActivity.coordinatorLayouts, "Json error: " + e.getMessage());

                                progressDialog.dismiss();
                            }
                            // Runs after the success and error branches and after the JSON
                            // failure.
                            progressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(context, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();

                            progressDialog.dismiss();
                        }
                    });
            // loginModel was filled from the session when the view holders were created.
            simpleMultiPartRequest.addStringParam("UserId", loginModel.getUserId());
            simpleMultiPartRequest.addStringParam("Emergency_Service", Service_Id);                                  //Service_Id
            simpleMultiPartRequest.addStringParam("Emergency_Service_Type", Service_Type_Id);                      //Service_Type_Id
            // Latitude and longitude are read from HomeFragment's static fields when the request
            // is sent, so the request carries whatever values were last stored there.
            simpleMultiPartRequest.addStringParam("Emergency_Lat", HomeFragment.latitide);
            simpleMultiPartRequest.addStringParam("Emergency_Lng", HomeFragment.longitude);
            simpleMultiPartRequest.addStringParam("Emergency_Type", Emergency_Type);                                 //Normal
            // The comment text is fixed; this path never sends user input.
            simpleMultiPartRequest.addStringParam("Emergency_Comment", "Please help me! I am in trouble");
            AppController.getInstance().addToRequestque(simpleMultiPartRequest);
        } else {

            // Offline, no request is sent and no dialog is created by this call.
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
            // the dialog only exists once a request has been started
            if (progressDialog != null) {
                progressDialog.hide();
            }
        }
    }
}
