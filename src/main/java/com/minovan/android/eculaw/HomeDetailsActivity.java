/*
 * Shows one service category taken from the UserServiceListModel passed in the intent. Its name
 * becomes the toolbar title, and HomeDetailsAdapter builds the list of its types. The activity
 * hands the adapter itself, the rl layout and the whole model, and keeps no list of its own.
 */
package com.minovan.android.eculaw;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.minovan.android.eculaw.adapter.HomeDetailsAdapter;
import com.minovan.android.eculaw.model.UserServiceListModel;

/**
 * One service category: its header and its service types. Ticking a type offers to ask for help.
 */
public class HomeDetailsActivity extends AppCompatActivity {
    // HomeDetailsAdapter shows its messages on this layout.
    public static CoordinatorLayout coordinatorLayouts;
    private RecyclerView recyclerView;
    private RelativeLayout rl;
    private UserServiceListModel userServiceListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details);

        // The caller must put a UserServiceListModel under this key, since its name is read for
        // the title straight away.
        userServiceListModel = (UserServiceListModel) getIntent().getSerializableExtra("UserServiceListModel");

        // Set on every onCreate, so the static field points at the layout of the most recently
        // created instance.
        coordinatorLayouts = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        rl = (RelativeLayout) findViewById(R.id.rl);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(userServiceListModel.getService_Name());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the whole category model and the rl layout and builds its rows from
        // them.
        recyclerView.setAdapter(new HomeDetailsAdapter(this, rl, userServiceListModel));
    }
}
