/*
 * Supplies a ViewPager with exactly four pages, each made from the same product details layout
 * with no data bound. instantiateItem inflates a page, adds it to the pager and returns the view
 * itself as the page key. destroyItem removes that view, and isViewFromObject checks that a view
 * and a key are the same object.
 */
package com.minovan.android.eculaw.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minovan.android.eculaw.R;

/**
 * The type Product details view pager.
 */
public class ProductDetailsViewPager  extends PagerAdapter {

    private LayoutInflater inflater;
    public ProgressDialog pdspinnerGeneral;

    private Context context;
    private int noProgressDialog=1;

    /**
     * Instantiates a new Product details view pager.
     *
     * @param context the context
     */
    public ProductDetailsViewPager(Context context) {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view itself, so this is a plain identity check. The cast needs the
        // page layout's root to be a LinearLayout, or it throws ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the view is added to the pager by hand on the next line.
        View itemView = inflater.inflate(R.layout.item_product_details_view_pager, container,false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.flag);

        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        // The page count is fixed at four, whatever data the screen holds.
        return 4;
    }
}
