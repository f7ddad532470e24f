/*
 * Shows the user's score records in a list that grows page by page. onCreate joins the event bus,
 * builds an adapter over one shared list and asks for page 1. Each successful ack appends its
 * records and reads whether another page exists, and the scroll listener asks for that page once
 * the last row is visible. A requesting flag, cleared by both the ack and the error subscriber,
 * keeps one request in flight at a time.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.Score;
import com.solrivik.bida.core.model.ScoreList;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's score records, paged: request 106 is answered by ack 306; the next page loads when
 * the last row shows.
 */
public class PointsDetailActivity extends BaseActivity {

    private List<Score> mScores = new ArrayList<Score>();
    private BaseAdapter mAdapter;
    /**
     * The page to ask for next; it moves up by one only after a reply says another page exists.
     */
    private int mNextPageIndex = 1;
    /**
     * Starts false, so scrolling requests nothing until the first reply reports a next page.
     */
    private boolean mHasNextPage = false;
    /**
     * onScroll fires many times while the last row stays visible, and this flag stops those calls
     * from sending the same page again.
     */
    private boolean mIsRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_list);
        EventManager.getInstance().register(this);
        ListView listView = (ListView) findViewById(R.id.lv_me_list);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mScores.size();
            }

            @Override
            public Object getItem(int position) {
                return mScores.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_points_detail, parent, false);
                }
                // Positive scores gain a plus sign and negatives already print their minus: 5
                // shows "+5", -3 shows "-3" and 0 shows "0".
                Score score = mScores.get(position);
                ((TextView) convertView.findViewById(R.id.tv_score_detail)).setText(score.scoreDetail);
                ((TextView) convertView.findViewById(R.id.tv_score_time)).setText(score.createTime);
                ((TextView) convertView.findViewById(R.id.tv_score)).setText(
                        (score.score > 0 ? "+" : "") + score.score);
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when the visible rows reach the end: a first visible index of 0 with 10
                // visible rows out of 10 gives 10 >= 10.
                if (!mIsRequesting && mHasNextPage && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestScores(mNextPageIndex);
                }
            }
        });
        requestScores(1);
    }

    private void requestScores(int pageIndex) {
        // Set before posting, so a scroll during the wait cannot send another request.
        mIsRequesting = true;
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("pageIndex", String.valueOf(pageIndex));
        EventManager.getInstance().postEvent(new NetworkCallEvent<>(EventSet.CALL_GET_MY_SCORES, 0, params));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        if (event.eventId == EventSet.ACK_GET_MY_SCORES) {
            // Any reply for this call ends the request, even one that is not a success.
            mIsRequesting = false;
            if (event.data instanceof ScoreList && ((ScoreList) event.data).result == 1) {
                ScoreList scoreList = (ScoreList) event.data;
                if (scoreList.list != null) {
                    // Appended, not replaced, since each reply holds one page.
                    mScores.addAll(scoreList.list);
                }
                // For example, after page 1 returns with nextPage 1, the index becomes 2 and the
                // flag lets the next scroll fetch it; any other value stops paging.
                mHasNextPage = scoreList.nextPage == 1;
                if (mHasNextPage) {
                    mNextPageIndex++;
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event.eventId == EventSet.ACK_ERR_GET_MY_SCORES) {
            // Clearing the flag lets the next scroll to the end try the same page again.
            mIsRequesting = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_me_page, toolbar);
        ((TextView) toolbar.findViewById(R.id.tv_me_page_title)).setText(R.string.me_points_detail);
        toolbar.findViewById(R.id.iv_me_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
