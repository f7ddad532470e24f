/*
 * Reuses ProductListAdapter but forces every row to the complex layout, overriding the parent's
 * choice of layout by position.
 */
package com.solrivik.bida.adapter;

import android.content.Context;

import com.solrivik.bida.core.model.ProductListItem;

import java.util.List;

public class MyMarkAdapter extends ProductListAdapter {


    public MyMarkAdapter(Context context, List<ProductListItem> entities) {
        super(context,entities);
    }

    @Override
    public int getItemViewType(int position) {
        return LAYOUT_TYPE_COMPLEX;
    }
}
