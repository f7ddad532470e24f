/*
 * Reuses the paged product list screen for saved products, with its own request id and adapter. It
 * hides the tip view and restarts paging from page 1 on every resume.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.adapter.MyMarkAdapter;
import com.solrivik.bida.adapter.ProductListAdapter;
import com.solrivik.bida.core.EventSet;

/**
 * 我的收藏：已收藏的产品，分页加载；每次回到本页都从第一页重新读取（详情页里可能取消了收藏）
 */
public class MyMarkActivity extends ProductListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place during the parent's
        // setup.
        mCallId = EventSet.CALL_GET_MY_PRODUCTS;
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
    }

    @Override
    protected ProductListAdapter createAdapter() {
        return new MyMarkAdapter(this, mEntities);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page index is reset to 1 and the next-page flag cleared before the first page is
        // requested again.
        mNextPageIndex = 1;
        mHasNextPage = false;
        requestPage();
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        ((TextView) findViewById(R.id.tv_nav_page_title)).setText("我的收藏");
    }
}
