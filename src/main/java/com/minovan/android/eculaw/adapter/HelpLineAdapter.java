/*
 * Shows emergency helpline numbers by country and starts a phone call when a row's call icon is
 * tapped. Each row binds an EmergencyPhoneList entry. The click handler asks for the CALL_PHONE
 * permission through TedPermission and dials only after it is granted.
 */
package com.minovan.android.eculaw.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.model.EmergencyPhoneList;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the emergency helpline list
 */

public class HelpLineAdapter extends RecyclerView.Adapter<HelpLineAdapter.MyViewHolder> {

    /**
     * The list passed to the constructor; binding and clicks both index it by adapter position.
     */
    private List<EmergencyPhoneList> phoneLists;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView phone_number;
        ImageView call_btn;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            phone_number = (TextView) view.findViewById(R.id.phone_number);
            call_btn = (ImageView) view.findViewById(R.id.call_btn);

        // Set up once for each view holder. The number to dial is looked up when the permission is
        // granted, so it follows whatever row the holder is bound to at that moment.
        call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CALL places the call directly, and Android needs CALL_PHONE for that at
                // runtime, so the intent is sent only from the granted callback.
                TedPermission.with(context)
                        .setPermissionListener(new PermissionListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onPermissionGranted() {
                                // Builds a tel: URI from the row's phone string as stored, with no
                                // formatting.
                                Intent callIntent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + phoneLists.get(getAdapterPosition()).getPhone()));
                                context.startActivity(callIntent);
                            }

                            // Denial does nothing here; the only feedback is the message given to
                            // setDeniedMessage below.
                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        })
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.CALL_PHONE)
                        .check();

            }
        });
        }
    }

    public HelpLineAdapter(Context context, List<EmergencyPhoneList> phoneLists) {
        this.phoneLists=phoneLists;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.helpphone_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        EmergencyPhoneList helpLine = phoneLists.get(position);
        // The title shows the country, not a service name.
        holder.title.setText(helpLine.getCountry());
        holder.phone_number.setText(helpLine.getPhone());

    }


    @Override
    public int getItemCount() {
        return phoneLists.size();
    }
}
