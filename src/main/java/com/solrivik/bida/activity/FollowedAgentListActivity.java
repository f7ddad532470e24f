/*
 * Shows a paged, pull-to-refresh list of the consultants the user follows, plus an entry that
 * opens a chat with customer service. Data moves through the event bus:
 * tryRequestFollowedConsultants posts a CALL_GET_MY_CONSULTANTS request with a page index, and the
 * ack or error subscriber on the main thread appends rows, updates the paging state and stops the
 * spinner. mIsRequesting, mNextPageIndex and mHasNextPage are shared by the refresh listener, the
 * scroll listener, the ack handlers and onActivityResult, which use the flag to avoid posting
 * repeat requests. Tapping a row opens AgentItemActivity for a result, and an unfollow there
 * reloads the list from page one.
 */
package com.solrivik.bida.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.ConsultantsItem;
import com.solrivik.bida.core.model.CustomerService;
import com.solrivik.bida.core.model.FollowedConsultants;
import com.solrivik.chat.ChatConfig;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.CircleBitmapImageViewTarget;
import com.solrivik.utils.TextTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowedAgentListActivity extends BaseActivity {

    /**
     * Backing list read directly by MyAdapter; pages are appended in arrival order, and the list
     * is cleared only on pull-to-refresh or after an unfollow.
     */
    private List<ConsultantsItem> mEntities;
    private MyAdapter mMyAdapter;
    private ListView mLvFollowed;

    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Page to request next when scrolling reaches the end; starts at 1 and advances only when an
     * ack reports another page, e.g. after page 1 returns with nextPage == 1 it becomes 2.
     */
    private int mNextPageIndex = 1;
    /**
     * False until an ack says more pages exist, so scrolling does not request page 1 again before
     * the first reply arrives.
     */
    private boolean mHasNextPage = false;
    /**
     * True from posting a request until its ack or error arrives; the refresh and scroll listeners
     * check it before posting another request.
     */
    private boolean mIsRequesting = false;
    /** Set when this screen asks for the online service, so only its own 260 opens a chat. */
    private boolean mIsServiceRequesting = false;

    private ImageView mIvServiceStaff;
    private View mLLService;
    private Context mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed_agentlist);
        // Registered before the first request at the end of onCreate so the reply reaches the
        // subscribers below; unregistered in onDestroy.
        EventManager.getInstance().register(this);
        mAppContext = getApplicationContext();
        mLvFollowed = (ListView) findViewById(R.id.lv_consultants);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.sl_swipe_layout);
        mSwipeLayout.setColorSchemeResources(R.color.goldenrod);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull while a page is still loading is dropped and its spinner hidden; the
                // pending ack still appends its page when it arrives.
                if (mIsRequesting) {
                    if (mSwipeLayout != null && mSwipeLayout.isRefreshing())
                        mSwipeLayout.setRefreshing(false);
                    return;
                }
                // Clearing before the new page 1 arrives keeps the old rows from being shown
                // twice.
                if (mEntities != null) {
                    mEntities.clear();
                    mMyAdapter.notifyDataSetChanged();
                }
                tryRequestFollowedConsultants(1);
                // Paging state resets after the post; the request itself carries the literal page
                // 1, so it does not read these fields.
                mNextPageIndex = 1;
                mHasNextPage = false;
            }
        });

        mEntities = new ArrayList<ConsultantsItem>();
        mMyAdapter = new MyAdapter(this);
        mLvFollowed.setAdapter(mMyAdapter);
        mLvFollowed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FollowedAgentListActivity.this, AgentItemActivity.class );
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // The row position indexes mEntities directly, the same list the adapter reads.
                bundle.putInt("userId", mEntities.get(position).userId);
                intent.putExtras(bundle);
                // Request code 1 is the code onActivityResult checks for an unfollow.
                startActivityForResult(intent, 1);
            }
        });

        mLvFollowed.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                View firstView = view.getChildAt(firstVisibleItem);
                // Swipe-to-refresh is enabled only while the list sits at its very top, so a
                // downward drag elsewhere scrolls the list instead of refreshing.
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
                // onScroll fires many times during a fling; this flag keeps the end-of-list check
                // from posting the same page repeatedly.
                if (mIsRequesting) return;
                // Reaching the last row loads the next page, e.g. first 15 + 6 visible >= 20
                // total, but only if the last ack said more pages exist.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && mHasNextPage) {
                    tryRequestFollowedConsultants(mNextPageIndex);
                }
            }
        });
        mIvServiceStaff = (ImageView) findViewById(R.id.iv_service_avatar);
        Glide.with(mAppContext)
                .load(R.mipmap.ic_service_staff)
                .asBitmap()
                .centerCrop()
                .into(new CircleBitmapImageViewTarget(this, mIvServiceStaff));
        mLLService = findViewById(R.id.ll_service_staff);
        mLLService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this screen as the requester, so the shared ACK_GET_ONLINE_SERVICE reply
                // opens a chat here only after this tap.
                mIsServiceRequesting = true;
                NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_ONLINE_SERVICE, 0);
                EventManager.getInstance().postEvent(event);
            }
        });

        tryRequestFollowedConsultants(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the page request and sets mIsRequesting; only the ack and error handlers below clear
     * that flag. synchronized serializes callers on this activity.
     */
    private synchronized void tryRequestFollowedConsultants(int pageIndex) {
        HashMap<String, String> param = new HashMap<String, String>(1);
        param.put("pageIndex", String.valueOf(pageIndex));
        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_MY_CONSULTANTS, 0, param);
        EventManager.getInstance().postEvent(event);
        mIsRequesting = true;
    }

    /**
     * For a consultants ack it always stops the spinner, clears mIsRequesting and redraws, even
     * when data is missing or result is not 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_GET_MY_CONSULTANTS:
                stopRefresh();
                mIsRequesting = false;
                if (event.data != null && (event.data instanceof FollowedConsultants)) {
                    FollowedConsultants followed = ((FollowedConsultants) event.data);
                    if (followed.result == 1) {
                        // An empty page is treated as the end, so paging stops without advancing
                        // the index.
                        if (followed.list == null || followed.list.isEmpty()) {
                            mHasNextPage = false;
                        } else {
                            for (ConsultantsItem entity : followed.list) {
                                mEntities.add(entity);
                            }
                            // nextPage == 1 marks that another page exists; only then is the index
                            // advanced for the next scroll.
                            mHasNextPage = (followed.nextPage == 1);
                            if (mHasNextPage) {
                                mNextPageIndex ++;
                            }
                        }
                    }

                }
                refresh(true);
                break;
            case EventSet.ACK_GET_ONLINE_SERVICE:
                // The flag is cleared only when a CustomerService payload arrives, whatever its
                // result.
                if (mIsServiceRequesting && event.data != null && (event.data instanceof CustomerService)) {
                    mIsServiceRequesting = false;
                    final CustomerService service = (CustomerService) event.data;
                    // Only result 1 opens a C2C chat with the returned agent's id and name,
                    // passing the current account's username.
                    if (service.result == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(FollowedAgentListActivity.this, ChatActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("itemPos", 0);
                                intent.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
                                intent.putExtra("realname", service.realname);
                                intent.putExtra("id", String.valueOf(service.agentId));
                                intent.putExtra("avatar", "R.mipmap.ic_service_staff");
                                intent.putExtra("user_avatar", "");
                                intent.putExtra("user_name", AccountManager.getInstance(getApplicationContext()).getUsername());
                                startActivity(intent);
                            }
                        });
                    }
                }
                break;
        }
    }
    /**
     * Notifies the adapter directly when already on the main thread, otherwise posts the notify to
     * it; every caller in this class passes true.
     */
    private void refresh(final boolean isMainThread) {
        if (isMainThread) {
            if (mMyAdapter != null) {
                mMyAdapter.notifyDataSetChanged();
            }
        } else {
            if (mMyAdapter != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMyAdapter != null) {
                            mMyAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the spinner stop through runOnUiThread, which runs it at once when already on the main
     * thread.
     */
    private void stopRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event) {
        switch (event.eventId) {
            // A failed page request only resets the loading state; mNextPageIndex is unchanged, so
            // if mHasNextPage was already true, reaching the end requests the same page again.
            case EventSet.ACK_ERR_GET_MY_CONSULTANTS:
                stopRefresh();
                mIsRequesting = false;
                refresh(true);
                break;
        }
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // Inflates the custom toolbar layout, whose back icon finishes the activity.
        getLayoutInflater().inflate(R.layout.toolbar_type_1, toolbar);

        toolbar.findViewById(R.id.iv_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_nav_page_title);
        title.setText("我的关注");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops acks from reaching this activity after it is destroyed.
        EventManager.getInstance().unregister(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    // After an unfollow the list is reloaded from page 1 so the removed consultant
                    // no longer appears.
                    case AgentItemActivity.RESULT_UNFOLLOW_OK:
                        if (mEntities != null) {
                            mEntities.clear();
                            if (mMyAdapter != null) mMyAdapter.notifyDataSetChanged();
                        }
                        tryRequestFollowedConsultants(1);
                        mNextPageIndex = 1;
                        mHasNextPage = false;
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the enclosing activity's mEntities directly, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mEntities.size();
        }

        @Override
        public ConsultantsItem getItem(int position) {
            return mEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are reused: a new row inflates the layout and caches its views in a ViewHolder
            // tag, and a recycled row takes the holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_followed_consultants, null);
                holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_agent_avatar);
                holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_agent_nickname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ConsultantsItem c = mEntities.get(position);
            if (c != null) {
                final ViewHolder vh = holder;
                // A non-empty avatar URL is loaded with the default avatar as placeholder and
                // error image; otherwise the default avatar resource itself is loaded, so a
                // recycled row's old picture is replaced.
                if (TextTools.isNotNull(c.avatar)) {
                    Glide.with(mAppContext)
                            .load(c.avatar)
                            .asBitmap()
                            .placeholder(R.mipmap.ic_default_avatar)
                            .error(R.mipmap.ic_default_avatar)
                            .centerCrop()
                            .into(new CircleBitmapImageViewTarget(FollowedAgentListActivity.this, vh.imgAvatar));
                } else {
                    Glide.with(mAppContext)
                            .load(R.mipmap.ic_default_avatar)
                            .asBitmap()
                            .placeholder(R.mipmap.ic_default_avatar)
                            .error(R.mipmap.ic_default_avatar)
                            .centerCrop()
                            .into(new CircleBitmapImageViewTarget(FollowedAgentListActivity.this, vh.imgAvatar));
                }
                holder.tvNickname.setText(c.realname);
            }
            return convertView;
        }

    }

    static class ViewHolder{
        public ImageView imgAvatar;
        public TextView tvNickname;
    }
}
