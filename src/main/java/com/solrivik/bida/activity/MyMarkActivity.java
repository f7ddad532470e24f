package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.adapter.MyMarkAdapter;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.model.ProductList;
import com.solrivik.bida.core.model.ProductListItem;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏：已收藏的产品，分页加载；每次回到本页都从第一页重新读取（详情页里可能取消了收藏）
 */
public class MyMarkActivity extends BaseActivity {
    private MyMarkAdapter mAdapter;
    private ArrayList<ProductListItem> mEntities = new ArrayList<>();

    private boolean mHasNextPage = false;
    private boolean mIsRequesting = false;
    private int mNextPageIndex = 1;
    /** The page of the request in flight; the reply to page 1 replaces the list. */
    private int mRequestedPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mark);
        EventManager.getInstance().register(this);

        ListView listView = (ListView) findViewById(R.id.lv_products);
        mAdapter = new MyMarkAdapter(this, mEntities);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductListItem item = mAdapter.getItem(position);
                Intent intent = new Intent(MyMarkActivity.this, ProductInfoActivity.class);
                intent.putExtra("id", item.id);
                intent.putExtra("prodDetailHref", item.prodDetailHref);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHasNextPage && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestPage();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mNextPageIndex = 1;
        mHasNextPage = false;
        requestPage();
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_type_1, toolbar);
        findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_nav_page_title)).setText("我的收藏");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    private void requestPage() {
        if (mIsRequesting) return;
        mIsRequesting = true;
        mRequestedPage = mNextPageIndex;
        HashMap<String, String> param = new HashMap<>(1);
        param.put("pageIndex", String.valueOf(mNextPageIndex));
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(103, 0, param));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        if (event.eventId != 303 || !(event.data instanceof ProductList)) return;
        mIsRequesting = false;
        ProductList data = (ProductList) event.data;
        if (mRequestedPage == 1) mEntities.clear();
        mHasNextPage = false;
        if (data.result == 1 && data.list != null && !data.list.isEmpty()) {
            mEntities.addAll(data.list);
            mHasNextPage = (data.nextPage == 1);
            if (mHasNextPage) ++mNextPageIndex;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event.eventId != 503) return;
        mIsRequesting = false;
        mHasNextPage = false;
    }
}
