/*
 * Shows a paged list of strategies in one of three categories picked with a radio group, and opens
 * a tapped row in WebActivity. Pages are requested by posting a NetworkCallEvent on the event bus,
 * and the replies come back as AckEvent or AckErrEvent to the two subscriber methods. Those
 * methods append rows, move mNextPageIndex forward and set mHasNextPage, which the scroll listener
 * reads before asking for the next page. mIsRequesting lets one request be pending at a time, and
 * mRequestCategory lets a reply notice that the category changed while it was in flight.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivik.base.net.NetworkUtils;
import com.solrivik.bida.R;
import com.solrivik.bida.adapter.StrategyListAdapter;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.Strategy;
import com.solrivik.bida.core.model.StrategyList;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StrategyListActivity extends BaseActivity
{
    /**
     * Its change listener is the only place the category is switched after creation.
     */
    private RadioGroup mRgChoice;
    private ListView mStrategiesLv;

    private StrategyListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter, so changing it and calling notifyDataSetChanged updates
     * the rows.
     */
    private ArrayList<Strategy> mEntities;

    /**
     * Read and written on the UI thread only: the replies are handled there too.
     */
    private volatile boolean mHasNextPage = false;
    /**
     * Category now shown (1, 2 or 3); it starts at 1, matching the request sent at the end of
     * onCreate.
     */
    private volatile int mStrategyCategory = 1;
    /**
     * Page number to request next; the ack handler increments it only when a reply says there is
     * another page.
     */
    private volatile int mNextPageIndex = 1;
    /**
     * One request at a time; mRequestCategory is the kind the pending request asked for.
     */
    private volatile boolean mIsRequesting = false;
    private volatile int mRequestCategory = 1;

    /**
     * Holds the last posted request event.
     */
    private NetworkCallEvent mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_list);
        // Registered before the first request is posted, so its reply can reach the subscriber
        // methods; onDestroy undoes this.
        EventManager.getInstance().register(this);

        mRgChoice = (RadioGroup) findViewById(R.id.rg_choice);
        mStrategiesLv = (ListView) findViewById(R.id.lv_strategy);
        mEntities = new ArrayList<>();
        mAdapter = new StrategyListAdapter(this, mEntities);
        mStrategiesLv.setAdapter(mAdapter);
        mStrategiesLv.setClickable(true);

        mStrategiesLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row is looked up by the row id cast to int, not by position.
                final Strategy strategy = (Strategy) parent.getAdapter().getItem((int) id);
                Intent intent = new Intent(StrategyListActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", strategy.title);
                intent.putExtra("linkUrl", strategy.href);
                // Passes the value stored under TOU360SSID in the Application preferences, or an
                // empty string when none is stored.
                intent.putExtra("TOU360SSID", StorageManager.getInstance(mAppContext).getPreferValue("Application", "TOU360SSID", ""));
                StrategyListActivity.this.startActivity(intent);
            }
        });

        mStrategiesLv.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True whenever the last row is visible; postEvent sends nothing while a request is
                // pending, so each page is asked for once.
                if (firstVisibleItem + visibleItemCount >= totalItemCount)
                {
                    if (mHasNextPage)
                    {
                        // mNextPageIndex already points past the last page received, because the
                        // ack handler advanced it.
                        postEvent(mStrategyCategory, mNextPageIndex);
                    }
                }
            }
        });

        mRgChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (mEntities != null)
                {
                    // Rows of the old category are removed at once, so the new category's replies
                    // are appended to an empty list.
                    mEntities.clear();
                    mAdapter.notifyDataSetChanged();
                }

                switch (checkedId)
                {
                    case R.id.item_1:
                        // Paging is reset before the first page is requested, so a scroll event
                        // cannot ask for a page of the old category; while a request is pending,
                        // its reply asks for this page instead.
                        mHasNextPage = false;
                        mStrategyCategory = 1;
                        mNextPageIndex = 1;
                        postEvent(1, 1);
                        break;
                    case R.id.item_2:
                        mHasNextPage = false;
                        mStrategyCategory = 2;
                        mNextPageIndex = 1;
                        postEvent(2, 1);
                        break;
                    case R.id.item_3:
                        mHasNextPage = false;
                        mStrategyCategory = 3;
                        mNextPageIndex = 1;
                        postEvent(3, 1);
                        break;
                }
            }
        });

        // The radio listener runs only on a change, so the first page of the default category is
        // requested here.
        mNextPageIndex = 1;
        postEvent(mStrategyCategory, 1);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar)
    {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_type_1, toolbar);
        findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StrategyListActivity.this.finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_nav_page_title);
        tvTitle.setText("金象攻略");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Without this, replies could still be delivered to a finished activity.
        EventManager.getInstance().unregister(this);
    }

    /**
     * Returns without sending when a request is pending; callers rely on the reply handlers to
     * clear mIsRequesting and resend for the current category.
     */
    private synchronized void postEvent(int strategyType, int pageIndex)
    {
        if (mIsRequesting) return;
        mIsRequesting = true;
        mRequestCategory = strategyType;
        HashMap<String, String> param = new HashMap<>(2);
        param.put("strategyType", String.valueOf(strategyType));
        param.put("pageIndex", String.valueOf(pageIndex));
        // The reply arrives as ACK_GET_STRATEGY_LIST on success or ACK_ERR_GET_STRATEGY_LIST on
        // failure.
        mEvent = new NetworkCallEvent<>(EventSet.CALL_GET_STRATEGY_LIST, 0, param);
        EventManager.getInstance().postEvent(mEvent);
    }

    /**
     * Runs on the UI thread, as scrolling and the kind switch do, so a reply and a switch never interleave.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event)
    {
        if (event != null && event.eventId == EventSet.ACK_GET_STRATEGY_LIST && event.data != null && event.data instanceof StrategyList)
        {
            final StrategyList data = (StrategyList) event.data;
            // Cleared before the category check so the postEvent call below is not blocked by the
            // request that just finished.
            mIsRequesting = false;
            // Example: a page 1 request for category 1 is pending and the user picks category 2,
            // so postEvent(2, 1) returns early. When the category 1 reply arrives, 1 differs from
            // 2 and page mNextPageIndex (1) of category 2 is requested here.
            if (mRequestCategory != mStrategyCategory)
            {
                // a reply for the kind no longer shown is dropped
                postEvent(mStrategyCategory, mNextPageIndex);
                return;
            }
            if (data.result == 1)
            {
                if (data.list != null && !data.list.isEmpty())
                {
                    // Example: page 1 comes back with rows and nextPage 1, so mHasNextPage becomes
                    // true and mNextPageIndex becomes 2 for the next scroll. When result is not 1,
                    // the paging state stays as it was.
                    mHasNextPage = (data.nextPage == 1);
                    if (mHasNextPage)
                    {
                        ++mNextPageIndex;
                    }
                }
                else
                {
                    mHasNextPage = false;
                }
            }
            // The handler already runs on the main thread, so runOnUiThread runs this Runnable at
            // once.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Rows are appended only on success; otherwise the adapter is just refreshed.
                    if (data.result == 1 && data.list != null)
                    {
                        mEntities.addAll(data.list);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event)
    {
        if (event != null && event.eventId == EventSet.ACK_ERR_GET_STRATEGY_LIST)
        {
            // Same order as the success path: clear the flag first, then resend if the category
            // changed meanwhile.
            mIsRequesting = false;
            if (mRequestCategory != mStrategyCategory)
            {
                postEvent(mStrategyCategory, mNextPageIndex);
                return;
            }
            // Stops scroll-triggered paging after a failure, so the failed page is not retried
            // automatically.
            mHasNextPage = false;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The toast is shown only when no network connection is found; other failures
                    // are silent.
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext()))
                    {
                        Toast.makeText(StrategyListActivity.this, "请确认您的网络是否已连接", Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
