/*
 * Fetches the helpline list from the server once, in onCreate, and shows it as a list or as an
 * empty-state text. helpLineApi posts no parameters. Its reply builds a fresh list of country and
 * phone entries and installs a new HelpLineAdapter. Both the success path and the error path hide
 * the loading dialog, while an offline device gets only a toast.
 */
package com.minovan.android.eculaw;

import android.os.Bundle;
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
import com.minovan.android.eculaw.adapter.HelpLineAdapter;
import com.minovan.android.eculaw.model.EmergencyPhoneList;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emergency helpline numbers by country; each row can call its number.
 */
public class HelpLineActivity extends AppCompatActivity {

    /**
     * No adapter is set until the reply arrives, so the list stays blank while the request is
     * loading.
     */
    private RecyclerView recycler;
    private TextView no_value_tv;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpline);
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

        helpLineApi();
    }

    /**
     * Sends a POST to the helpline endpoint. All view updates happen in the response listener.
     */
    private void helpLineApi() {
        if (AppController.getInstance().isConnected()) {
            loadingDialog.showDialog();
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_HELPLINE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A local list is built per reply, so rows from an earlier call
                                // can never mix with new ones.
                                List<EmergencyPhoneList> phoneLists = new ArrayList<>();
                                // Any Status other than "1" leaves the list empty, which shows the
                                // empty text; for example, Status "0" gives zero rows.
                                if (jsonObject.getString("Status").equals("1")) {
                                    JSONArray array = jsonObject.getJSONArray("HelpLineList");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        EmergencyPhoneList phoneList = new EmergencyPhoneList();
                                        phoneList.setCountry(item.optString("Country"));
                                        phoneList.setPhone(item.optString("Phone"));
                                        phoneLists.add(phoneList);
                                    }
                                }
                                // A new adapter replaces any earlier one along with its data.
                                recycler.setAdapter(new HelpLineAdapter(HelpLineActivity.this, phoneLists));
                                // Only one of the two views is visible at a time. An empty list
                                // shows the text and hides the recycler; otherwise it is the
                                // reverse.
                                no_value_tv.setVisibility(phoneLists.isEmpty() ? View.VISIBLE : View.GONE);
                                recycler.setVisibility(phoneLists.isEmpty() ? View.GONE : View.VISIBLE);
                            } catch (JSONException e) {
                                // Malformed JSON or a missing Status or HelpLineList skips the
                                // view updates and leaves the recycler without an adapter. The
                                // dialog is still hidden below.
                                e.printStackTrace();
                            }
                            loadingDialog.hideDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(HelpLineActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    loadingDialog.hideDialog();
                }
            });
            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
