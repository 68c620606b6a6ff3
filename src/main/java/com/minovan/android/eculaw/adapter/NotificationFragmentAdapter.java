/*
 * Lists the user's emergency requests from a JSONArray in a ListView, one row per object. Each row
 * shows the assigned provider's name and image, the entry date and the request status. A delete
 * icon appears only when both the request and the provider are marked Completed. Deleting posts
 * the row's Emergency_Id. After a success reply the object is removed from the array and the list
 * is redrawn. Tapping a row opens the provider's public profile with that row's JSON, but only
 * when a provider is assigned.
 */
package com.minovan.android.eculaw.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.LoadingDialog;
import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.serviceprovider.ProviderPublicProfile;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationFragmentAdapter
 */
public class NotificationFragmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's array, read directly by getCount and getView; a successful delete removes from
     * it.
     */
    private JSONArray jsonArray;
    private ProgressDialog progressDialog;

    private String base_url;

    private String status;


    private String user_id;

    public NotificationFragmentAdapter(Context context, JSONArray jsonArray) {

        this.context = context;
        this.jsonArray = jsonArray;
        loadingDialog=new LoadingDialog(context);

    }

    /**
     * Declared after the constructor but still a normal field; the constructor creates it before
     * any delete can run.
     */
    LoadingDialog loadingDialog;

    @Override
    public int getCount() {

        // The row count is the array length, so a removal shrinks the list on the next redraw.
        return jsonArray.length();

    }

    @Override
    public Object getItem(int position) {

        return null;

    }

    @Override
    public long getItemId(int position) {

        // The row id is just its position.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A recycled view brings its ViewHolder in its tag, so findViewById runs only once per
        // inflated view.
        if(convertView==null)
        {

            LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.item_notification, null);

            holder=new ViewHolder();
            iniTView(holder, convertView);
            convertView.setTag(holder);

        }
        else
        {

            holder=(ViewHolder) convertView.getTag();

        }


        try {
            // An empty provider name means no provider is assigned yet, so fixed text is shown
            // instead.
            if (jsonArray.getJSONObject(position).getString("ServiceProvider_Name").equals("")){
                holder.name_tv.setText("No service provider Assigned");;
            }
            else {

                holder.name_tv.setText(jsonArray.getJSONObject(position).getString("ServiceProvider_Name"));
            }

            holder.posted_date_tv.setText(jsonArray.getJSONObject(position).getString("Emergency_EntryDate"));
            // The status string is added as it is; for example "Completed" gives "Your request has
            // been Completed".
            holder.primary_tv.setText("Your request has been "+jsonArray.getJSONObject(position).getString("Emergency_AStatus"));

            // The delete icon needs both status fields to equal "Completed" exactly, with the same
            // case.
            if (jsonArray.getJSONObject(position).getString("Emergency_AStatus").equals("Completed")&&(jsonArray.getJSONObject(position).getString("ServiceProvider_Status")).equals("Completed")){
                holder.icon_delete.setVisibility(View.VISIBLE);

                // The listener holds this call's position, and it is replaced each time the view
                // is reused for another row.
                holder.icon_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteapi(position);
                    }
                });
            } else {
                // Hidden explicitly because a recycled view may still show the icon from a
                // completed row.
                holder.icon_delete.setVisibility(View.GONE);
            }

            // An image is only loaded for a non-empty URL. If loading fails, or the URL is empty,
            // demo_profile is shown.
            if (!(jsonArray.getJSONObject(position).getString("ServiceProvider_Image")).equals("")){
                Picasso.with(context).load(jsonArray.getJSONObject(position).getString("ServiceProvider_Image")).error(R.drawable.demo_profile).placeholder(R.drawable.demo_profile).into(holder.menu_iv);
            } else {
                // Cancels any image load still pending for the view's previous row, so it can't
                // replace the default picture after it is set here.
                Picasso.with(context).cancelRequest(holder.menu_iv);
                holder.menu_iv.setImageResource(R.drawable.demo_profile);
            }

        } catch (JSONException e) {
            // A missing key stops the rest of this row's setup; fields set before it keep their
            // new values.
            e.printStackTrace();
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    // An empty provider user id means no profile can be opened, so only a toast is
                    // shown.
                    if (jsonArray.getJSONObject(position).getString("ServiceProvider_UserId").equals("")){

                        Toast.makeText(context, "Service Provider Not Assigned", Toast.LENGTH_SHORT).show();;
                    }
                    else {

                        Intent i = new Intent(context, ProviderPublicProfile.class);
                        // The whole row object is passed as a JSON string for the profile screen
                        // to parse.
                        i.putExtra("detailsnotification", jsonArray.getJSONObject(position).toString());
                        context.startActivity(i);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        return convertView;
    }







    private void deleteapi(final int position){

        // The dialog is shown before the connectivity check, which is why the offline branch hides
        // it.
        loadingDialog.showDialog();

        if (AppController.getInstance().isConnected()) {


            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_NOTIFICATION_DELETE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jObj = null;

                            try {
                                jObj = new JSONObject(response);

                                String status = jObj.getString("Status");
                                // Only "1" counts as success; other statuses leave the array as it
                                // is and show nothing.
                                if (status.equals("1")){
                                    Toast.makeText(context, "Delete Sucessfull", Toast.LENGTH_SHORT).show();

                                    // JSONArray.remove exists only from API 19 (KITKAT), so on
                                    // older devices the row stays in the list even after the
                                    // success toast.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                        jsonArray.remove(position);
                                        notifyDataSetChanged();

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                            // Runs whether or not the reply parsed, so the dialog closes after
                            // every response.
                            loadingDialog.hideDialog();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(context, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();

                            loadingDialog.hideDialog();

                        }
                    });
            try {
                // The id is taken from the array when the request is built, before any reply can
                // remove the row.
                simpleMultiPartRequest.addStringParam("Emergency_Id",jsonArray.getJSONObject(position).getString("Emergency_Id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppController.getInstance().addToRequestque(simpleMultiPartRequest);

        }
        else {

            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();

        }
    }

    /**
     * Finds each row view once and stores it in the holder that getView keeps in the view's tag.
     */
    private void iniTView(ViewHolder holder, View convertView) {

        holder.name_tv=(TextView) convertView.findViewById(R.id.name_tv);
        holder.posted_date_tv=(TextView) convertView.findViewById(R.id.posted_date_tv);
        holder.menu_iv=(ImageView) convertView.findViewById(R.id.menu_iv);
        holder.primary_tv=(TextView) convertView.findViewById(R.id.primary_tv);
        holder.icon_delete=(ImageView) convertView.findViewById(R.id.icon_delete);

    }


    /**
     * Keeps each row's view references so a recycled view doesn't need new findViewById calls.
     */
    private class ViewHolder{

        TextView name_tv, posted_date_tv, primary_tv;
        private ImageView menu_iv;
        private ImageView icon_delete;
    }

}
