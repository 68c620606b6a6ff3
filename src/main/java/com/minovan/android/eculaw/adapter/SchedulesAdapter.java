/*
 * Binds each UserServiceListModel in the list to one item_schedules cell. The cell shows the
 * service name, and Picasso loads the image URL with defaultpic shown while it loads. A model with
 * a null or empty image URL gets defaultpic directly. A tap on the cell passes that same model,
 * which is Serializable, to HomeDetailsActivity under the extra key "UserServiceListModel". The
 * item count is read from the list at each call, so the list must not be null.
 */
package com.minovan.android.eculaw.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovan.android.eculaw.HomeDetailsActivity;
import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.model.UserServiceListModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of service categories on the home tab: a picture and a name per cell. A tap opens the
 * category's details.
 */
public class SchedulesAdapter extends RecyclerView.Adapter<SchedulesAdapter.ViewHolder> {
    private Context context;
    private String viewStatus;
    private List<UserServiceListModel> list;

    public SchedulesAdapter(Context context, String viewStatus, List<UserServiceListModel> list) {
        this.context = context;
        this.viewStatus = viewStatus;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the cell the RecyclerView's layout params
        // but leaves the attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedules, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserServiceListModel model = list.get(position);
        holder.name_tv.setText(model.getService_Name());
        if (model.getService_Image() != null && !model.getService_Image().isEmpty()) {
            Picasso.with(context).load(model.getService_Image()).placeholder(R.drawable.defaultpic).into(holder.image_iv);
        } else {
            // A recycled holder may still have a load pending for an earlier position; cancelling
            // it stops that picture from landing over the default.
            Picasso.with(context).cancelRequest(holder.image_iv);
            holder.image_iv.setImageResource(R.drawable.defaultpic);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, HomeDetailsActivity.class);
                // This works because the model and its UserServiceTypeModel list elements
                // implement Serializable.
                i.putExtra("UserServiceListModel", model);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_iv;
        TextView name_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            image_iv = (ImageView) itemView.findViewById(R.id.image_iv);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }
}
