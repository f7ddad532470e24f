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
import com.solrivik.bida.adapter.ProductListAdapter;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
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
 * 产品列表：按入口给出的条件（类别、年龄段、险种、优惠）分页加载，滚到底部时取下一页
 */
public class ProductListActivity extends BaseActivity {
    /**
     * The filters a caller may put in the intent; each one given is sent as it is, an absent one
     * is not sent (the elders' tile gives no applyAgeHigh: no upper bound).
     */
    private static final String[] FILTERS = {"category", "applyAgeLow", "applyAgeHigh", "riskClass", "discountProd"};

    protected ProductListAdapter mAdapter;
    protected ArrayList<ProductListItem> mEntities = new ArrayList<>();

    protected boolean mHasNextPage = false;
    private boolean mIsRequesting = false;
    protected int mNextPageIndex = 1;
    /** The page of the request in flight; the reply to page 1 replaces the list. */
    private int mRequestedPage = 1;
    /** The call that reads a page; MyMarkActivity reads the followed products (103). */
    protected int mCallId = EventSet.CALL_GET_PRODUCTS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        EventManager.getInstance().register(this);

        ((TextView) findViewById(R.id.tv_tip)).setText(getIntent().getStringExtra("tip"));
        ListView listView = (ListView) findViewById(R.id.lv_products);
        mAdapter = createAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductListItem item = mAdapter.getItem(position);
                Intent intent = new Intent(ProductListActivity.this, ProductInfoActivity.class);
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
                // 最后一行可见时取下一页；请求未回来之前不再发
                if (mHasNextPage && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestPage();
                }
            }
        });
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
        ((TextView) findViewById(R.id.tv_nav_page_title)).setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    protected ProductListAdapter createAdapter() {
        return new ProductListAdapter(this, mEntities);
    }

    protected void requestPage() {
        if (mIsRequesting) return;
        mIsRequesting = true;
        mRequestedPage = mNextPageIndex;
        HashMap<String, String> param = new HashMap<>();
        param.put("pageIndex", String.valueOf(mNextPageIndex));
        Bundle extras = getIntent().getExtras();
        for (String key : FILTERS) {
            if (extras != null && extras.containsKey(key)) {
                param.put(key, String.valueOf(extras.get(key)));
            }
        }
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(mCallId, 0, param));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        if (event.eventId != mCallId + 200 || !(event.data instanceof ProductList)) return;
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
        if (event.eventId != mCallId + 400) return;
        mIsRequesting = false;
        mHasNextPage = false;
    }
}
