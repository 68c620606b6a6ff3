/*
 * Shows a list of family contacts (name, phone, email) and lets the user delete one from the
 * server. The constructor takes the list and creates one LoadingDialog that every delete request
 * reuses. Tapping a row's delete icon calls deleteapi with that row's family id and current
 * position. deleteapi posts the id and waits for the reply. Only after a successful reply does it
 * remove the entry from the list and redraw the rows, so the server and the list stay in step.
 */
package com.minovan.android.eculaw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.LoadingDialog;
import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.model.FamilyModel;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the family member list
 */

public class Family_member_adapter extends RecyclerView.Adapter<Family_member_adapter.MyViewHolder> {

    /**
     * The caller's own list, not a copy; onBindViewHolder and getItemCount read it, and a
     * successful delete removes from it.
     */
    private List<FamilyModel> familyModels;
    /**
     * Created once in the constructor and shown or hidden by every delete request, so requests
     * that overlap share one dialog.
     */
    LoadingDialog loadingDialog;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView phone_number;
        TextView email;
        ImageView delete_btn;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            phone_number = (TextView) view.findViewById(R.id.phone_number);
            email = (TextView) view.findViewById(R.id.email);
            delete_btn = (ImageView) view.findViewById(R.id.delete_btn);

            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the icon is tapped, not when the row was bound, so
                    // it matches the row's place after earlier deletes. The same value is later
                    // used as the index to remove.
                    deleteapi(familyModels.get(getAdapterPosition()).getFamilyId(),getAdapterPosition());

                }
            });
        }
    }

    /**
     * Posts the family id for deletion. Once the server answers status "1", the row at
     * adapterPosition is removed from the same list the caller passed in.
     */
    private void deleteapi(final String id, final int adapterPosition){
        // When offline no request is built, the dialog is never shown, and the else branch only
        // shows a toast.
        if (AppController.getInstance().isConnected()) {
            loadingDialog.showDialog();
            // Volley sends a multipart POST and hands back the raw response string, which is
            // parsed as JSON below.
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_DELETE_FAMILY,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jObj = null;

                            try {
                                jObj = new JSONObject(response);

                                // getString throws JSONException if "Status" or "Message" is
                                // missing, so the toast and the removal are skipped and control
                                // goes to the catch block.
                                String status = jObj.getString("Status");
                                String msg = jObj.getString("Message");
                                Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();
                                // The row is removed only when the server answers status "1";
                                // any other status keeps it.
                                if (status.equals("1")) {
                                    familyModels.remove(adapterPosition);
                                    // notifyDataSetChanged rebinds every row, so the rows after
                                    // the removed one show their new positions. For example,
                                    // removing index 1 from three entries makes the old index 2
                                    // show as index 1.
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                loadingDialog.hideDialog();
                            }
                            // Runs after both a parsed reply and a JSON failure, so the dialog
                            // closes in either case.
                            loadingDialog.hideDialog();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Handles any Volley failure, such as no answer or an error status,
                            // with a fixed message; the list is not changed.
                            Toast.makeText(context, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();

                            loadingDialog.hideDialog();

                        }
                    });

            // The family id is the only form field sent.
            simpleMultiPartRequest.addStringParam("Family_Id",id);
            AppController.getInstance().addToRequestque(simpleMultiPartRequest);
        } else {

            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();
        }
    }

    /**
     * Takes the context used for toasts and the dialog, plus the list that backs every row.
     */
    public Family_member_adapter(Context context, List<FamilyModel> familyModels) {
        this.familyModels=familyModels;
        this.context = context;
        loadingDialog=new LoadingDialog(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.familyadd_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FamilyModel familyModel=familyModels.get(position);
        holder.title.setText(familyModel.getName());
        holder.phone_number.setText(familyModel.getPhone());
        holder.email.setText(familyModel.getEmail());

    }


    @Override
    public int getItemCount() {
        return familyModels.size();
    }
}
