/*
 * Adapts a JSONArray of job objects for an AdapterView: the count is the array length, an item is
 * the object at that index, and an item id is its position. getView reuses a recycled row when one
 * is given, keeping its views in a ViewHolder tag so that each lookup happens once per row. It
 * then fills the row from the object and sets a click listener.
 */
package com.minovan.android.eculaw.serviceprovider.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.serviceprovider.JobDetailsActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per job of the provider's EmergencyList: requester, service, status and date. A tap
 * opens JobDetailsActivity with the item's JSON text as "detailsnotification".
 */
public class ProviderNotificationFragmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * The array is read on every call, so after it changes, the owner must call
     * notifyDataSetChanged.
     */
    private JSONArray jsonArray;

    public ProviderNotificationFragmentAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null instead of throwing when the index is out of range or the
        // element is not an object.
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Position ids change whenever the array is reordered, so they do not identify a job.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_provider_notification, parent, false);
            holder = new ViewHolder();
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.service_tv = (TextView) convertView.findViewById(R.id.service_tv);
            holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.posted_date_tv = (TextView) convertView.findViewById(R.id.posted_date_tv);
            holder.menu_iv = (ImageView) convertView.findViewById(R.id.menu_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // getString throws JSONException on a missing key, so a gap stops the fill midway: if
            // Emergency_EntryDate were absent, a recycled row would keep the previous job's date
            // while the fields before it updated.
            JSONObject item = jsonArray.getJSONObject(position);
            holder.name_tv.setText(item.getString("User_Name"));
            // An empty Service_Name (a panic) falls back to Emergency_Type, as JobDetailsActivity does.
            if (item.getString("Service_Name").equals("")) {
                holder.service_tv.setText(item.getString("Emergency_Type"));
            } else {
                holder.service_tv.setText(item.getString("Service_Name"));
            }
            holder.status_tv.setText(item.getString("Emergency_AStatus"));
            holder.posted_date_tv.setText(item.getString("Emergency_EntryDate"));
            if (!item.getString("User_Image").equals("")) {
                Picasso.with(context).load(item.getString("User_Image")).error(R.drawable.demo_profile).placeholder(R.drawable.demo_profile).into(holder.menu_iv);
            } else {
                // A recycled row must not keep (or still receive) the previous requester's picture.
                Picasso.with(context).cancelRequest(holder.menu_iv);
                holder.menu_iv.setImageResource(R.drawable.demo_profile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set on every bind so that the captured position matches the job now shown; the object is
        // sent as its JSON text.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, JobDetailsActivity.class);
                i.putExtra("detailsnotification", jsonArray.optJSONObject(position).toString());
                context.startActivity(i);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView name_tv, service_tv, status_tv, posted_date_tv;
        ImageView menu_iv;
    }
}
