/*
 * Sets the shop layout, a toolbar titled Shop whose up arrow finishes the activity, and a
 * ViewPager fed by ProductDetailsViewPager.
 */
package com.minovan.android.eculaw.shopping;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.adapter.ProductDetailsViewPager;

/**
 * Shop screen opened from the home tab's shop action: the product pager.
 */
public class CategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Shop");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just before, so it is non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish goes back to the screen that opened the shop.
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The activity itself is the context the pager adapter receives.
        viewPager.setAdapter(new ProductDetailsViewPager(this));
    }
}
