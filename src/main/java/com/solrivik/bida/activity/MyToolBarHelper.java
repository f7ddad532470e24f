/*
 * Builds a vertical LinearLayout whose first child is a new Toolbar sized and colored from the
 * theme, then inflates the screen's layout beneath it. The caller takes the toolbar and the
 * combined view separately.
 */
package com.solrivik.bida.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;

import com.solrivik.bida.R;

/**
 * Puts a screen's layout under a toolbar; the content view holds both.
 */
public class MyToolBarHelper {

    private final LinearLayout mContentView;
    private final Toolbar mToolBar;

    public MyToolBarHelper(Context context, int layoutResID) {
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Indexes 0 and 1 below follow this array's order. A theme lacking either attribute gives
        // 0, which means a zero-height toolbar or a transparent background.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize, R.attr.colorPrimary});
        int height = a.getDimensionPixelSize(0, 0);
        int color = a.getColor(1, 0);
        // Recycled only after both values are read, since the array cannot be used afterwards.
        a.recycle();
        mToolBar = new Toolbar(context);
        mToolBar.setBackgroundColor(color);
        mContentView.addView(mToolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // Attached to the LinearLayout after the toolbar, so the screen's views stack below it.
        LayoutInflater.from(context).inflate(layoutResID, mContentView, true);
    }

    public Toolbar getToolBar() {
        return mToolBar;
    }

    public View getContentView() {
        return mContentView;
    }
}
