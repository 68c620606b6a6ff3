/*
 * Loads the logged-in user's family members from the server and lists them, with an empty-state
 * text when there are none. onCreate reads the session's LoginModel, gives the adapter the shared
 * familyModels list, registers an observer on it and then calls familyListApi. The reply refills
 * that list in place and notifies the adapter, so a server refresh reaches showList through the
 * same observer that follows deletions. showList rewrites the stored number set and switches which
 * view is visible. The floating button moves to the add screen and closes this one.
 */
package com.minovan.android.eculaw;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.adapter.Family_member_adapter;
import com.minovan.android.eculaw.model.FamilyModel;
import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.SessionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's family members. Their phone numbers are kept as the "PHONE_KEY" string set
 * of the "SHARD" preferences, which HomeFragment's panic button texts.
 */
public class FamilyActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private TextView no_value_tv;
    /**
     * Handed to the adapter in onCreate and only cleared and refilled, never reassigned, so the
     * reference the adapter holds stays the one that carries the data.
     */
    private List<FamilyModel> familyModels = new ArrayList<>();
    private LoginModel loginModel;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        // Its UserId is the only parameter familyListApi posts.
        loginModel = new SessionManager(this).getUserDetails().get("loginCredentialModel");
        loadingDialog = new LoadingDialog(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        no_value_tv = (TextView) findViewById(R.id.no_value_tv);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        Family_member_adapter adapter = new Family_member_adapter(this, familyModels);
        // The adapter removes a deleted member from this same list and calls
        // notifyDataSetChanged, so the stored numbers and the empty text follow it here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showList();
            }
        });
        recycler.setAdapter(adapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add_FamilyActivity opens a fresh list after a successful add, so this one closes.
                startActivity(new Intent(FamilyActivity.this, Add_FamilyActivity.class));
                finish();
            }
        });

        // Until the reply arrives showList has not run, so the visibility of the list and the
        // empty text is whatever the layout declares.
        familyListApi();
    }

    /**
     * Posts the UserId to the family list endpoint and rebuilds familyModels from the reply. With
     * no connection it only shows a toast, and the list and the stored numbers stay as they were.
     */
    private void familyListApi() {
        if (AppController.getInstance().isConnected()) {
            loadingDialog.showDialog();
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_FAMILY_LIST,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Cleared before the status check, so a reply whose Status is not
                                // "1" ends with zero members, an empty stored number set and the
                                // empty text showing; for example, Status "0" gives an empty list.
                                familyModels.clear();
                                if (jsonObject.getString("Status").equals("1")) {
                                    JSONArray array = jsonObject.getJSONArray("FamilyList");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        FamilyModel familyModel = new FamilyModel();
                                        // optString does not throw on a missing field, so an
                                        // incomplete entry still becomes a row. Only malformed
                                        // JSON or a missing Status or FamilyList reaches the
                                        // catch.
                                        familyModel.setFamilyId(item.optString("Family_Id"));
                                        familyModel.setName(item.optString("Name"));
                                        familyModel.setEmail(item.optString("Email"));
                                        familyModel.setPhone(item.optString("Phone"));
                                        familyModels.add(familyModel);
                                    }
                                }
                                // Fires the observer's onChanged, so showList runs after every
                                // parse that gets this far, including the empty case.
                                recycler.getAdapter().notifyDataSetChanged();
                            } catch (JSONException e) {
                                // A parse error skips the notification, so showList does not run
                                // for this reply. The dialog is still hidden below.
                                e.printStackTrace();
                            }
                            loadingDialog.hideDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(FamilyActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    loadingDialog.hideDialog();
                }
            });
            smr.addStringParam("UserId", loginModel.getUserId());
            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the list or the empty text and stores the members' numbers for the panic texts. */
    private void showList() {
        // Built fresh from the current list, so a removed member's number drops out. Because it is
        // a HashSet, two members with the same Phone store a single value.
        Set<String> phones = new HashSet<>();
        for (FamilyModel familyModel : familyModels) {
            phones.add(familyModel.getPhone());
        }
        // The new set replaces the previous one under PHONE_KEY, and apply writes it in the
        // background.
        getSharedPreferences("SHARD", MODE_PRIVATE).edit().putStringSet("PHONE_KEY", phones).apply();
        no_value_tv.setVisibility(familyModels.isEmpty() ? View.VISIBLE : View.GONE);
        recycler.setVisibility(familyModels.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
