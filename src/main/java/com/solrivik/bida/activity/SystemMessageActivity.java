/*
 * Shows system messages in a list. The first page is requested with CALL_GET_SYSTEM_MESSAGE on
 * create, and later pages with CALL_LOAD_MORE_SYS_MSG when the user pulls to refresh. Replies
 * reach onNormalAckEvent on the main thread, which inserts each page above the rows already shown
 * and then scrolls through setSelection. A new-message event (ACK_HAS_NEW_SYS_MSG_UPDATE) clears
 * the list and reloads from page 1. The first-page reply also stores the first message's id as the
 * last read id and clears the application's unread flag.
 */
package com.solrivik.bida.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.solrivik.bida.R;
import com.solrivik.bida.adapter.SystemMessageAdapter;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.model.SystemMsg;
import com.solrivik.bida.core.model.SystemMsgList;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemMessageActivity extends BaseActivity{

    /**
     * False until a reply reports nextPage 1, so a refresh before that shows the no-more-data
     * toast.
     */
    private boolean hasNextPage;
    /**
     * Next page to request; it advances only when a reply reports nextPage 1, and is reset to 1 on
     * a new-message update.
     */
    private int pageIndex = 1;

    private SystemMessageAdapter mAdapter;
    private List<SystemMsg> data;

    private ListView mListView;
    private MaterialRefreshLayout materialRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);

        mListView = (ListView) findViewById(R.id.lv_list);
        //注册订阅者
        EventManager.getInstance().register(this);

        data = new ArrayList<>();
        mAdapter = new SystemMessageAdapter(this, data);
        mListView.setAdapter(mAdapter);
        getSystemMessage(true,pageIndex);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // The request (or the toast) happens 3000 ms after the pull, and the refresh
                // indicator is finished in the same Runnable.
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Left within the delay: nothing to ask for.
                        if (isDestroyed()) return;
                        if (hasNextPage) {
                            getSystemMessage(false,pageIndex);
                        } else {
                            ToastUtils.show(SystemMessageActivity.this, "没有更多数据了...");
                        }
                        materialRefreshLayout.finishRefresh();
                    }
                }, 3000);
                // Called right away, not after the delay.
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }
        });
    }
    /**
     * 获取系统消息
     */
    private synchronized void getSystemMessage(boolean isInit,int index) {
        HashMap<String,String> param = new HashMap<>(1);
        param.put("pageIndex",String.valueOf(index));
        // isInit picks the call, and that decides whether the reply is handled as
        // ACK_GET_SYSTEM_MESSAGE (sets the read marker) or ACK_LOAD_MORE_SYS_MSG.
        NetworkCallEvent callEvent = new NetworkCallEvent<>(isInit ? EventSet.CALL_GET_SYSTEM_MESSAGE : EventSet.CALL_LOAD_MORE_SYS_MSG,0,param);
        EventManager.getInstance().postEvent(callEvent);

    }

    /**
     * Runs on the main thread, so data and the adapter change together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event){
        switch (event.eventId){
            case EventSet.ACK_GET_SYSTEM_MESSAGE:
                if(event.data!=null && event.data instanceof SystemMsgList){
                    SystemMsgList systemMsgList = (SystemMsgList) event.data;
                    if(systemMsgList.result==1){
                        if(systemMsgList.list!=null && !systemMsgList.list.isEmpty()){
                            // A nextPage value other than 0 or 1 leaves hasNextPage and pageIndex
                            // as they were.
                            if(systemMsgList.nextPage==1){
                                hasNextPage=true;
                                pageIndex++;
                            }else if(systemMsgList.nextPage==0){
                                hasNextPage=false;
                            }
                            boolean isLatest = false;
                            for(SystemMsg msg : systemMsgList.list){
                                // A null entry is skipped. The first message of the first page is
                                // stored as the last read id and clears the unread flag.
                                if(msg==null) continue;
                                if(!isLatest && msg!=null){
                                    isLatest = true;
                                    StorageManager.getInstance(mAppContext).putPreferValue("Application", "sys_latest_read_id", msg.id);
                                    BiDaApplication.getInstance().setHasUnreadSysMsg(false);
                                }
                                if(msg.noticeType==1){
                                }
                                if(msg.noticeType==2){
                                }
                                // Each message is put at index 0, so a page is shown reversed
                                // above older rows. Example: reply [m1, m2, m3] on an empty list
                                // gives [m3, m2, m1].
                                data.add(0,msg);
                            }
                            // On a first load into an empty list, getCount()-1 is the last row,
                            // which holds the reply's first message; for [m3, m2, m1] that is
                            // index 2, m1.
                            setSelection(mAdapter.getCount()-1);
                        }
                    }
                }
                break;
            case EventSet.ACK_LOAD_MORE_SYS_MSG:
                if(event.data!=null && event.data instanceof SystemMsgList){
                    SystemMsgList systemMsgList = (SystemMsgList) event.data;
                    if(systemMsgList.result==1){
                        if(systemMsgList.list!=null && !systemMsgList.list.isEmpty()){
                            if(systemMsgList.nextPage==1){
                                hasNextPage=true;
                                pageIndex++;
                            }else if(systemMsgList.nextPage==0){
                                hasNextPage=false;
                            }
                            for(SystemMsg msg : systemMsgList.list){
                                if(msg==null) continue;
                                if(msg.noticeType==1){

                                }
                                if(msg.noticeType==2){

                                }
                                data.add(0,msg);
                            }
                            // Example: three messages inserted at indices 0 to 2, so the selection
                            // goes to index 2, the row just above the rows shown before.
                            setSelection(systemMsgList.list.size()-1);
                        }
                    }
                }
                break;
            case EventSet.ACK_HAS_NEW_SYS_MSG_UPDATE:
                // Only the payload's type is checked; its value is not used.
                if(event.data!=null && event.data instanceof Long){
                    if(data!=null && !data.isEmpty()){
                        data.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // Reset before the request so that later load-more calls count from the new
                    // first page.
                    pageIndex = 1;
                    getSystemMessage(true,1);
                }
                break;
        }
    }
       /*
     * 设置列表视图需要显示到的位置
     */
    private void setSelection(final int index) {
        // Notifies the adapter before moving the selection, so the index refers to the updated
        // rows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    if (mListView != null) {
                        mListView.setSelection(index);
                    }
                }
            }
        });
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_system_message,toolbar);
        // The back view is looked up inside the toolbar that was just inflated into.
        toolbar.findViewById(R.id.lv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so replies stop reaching this activity.
        EventManager.getInstance().unregister(this);
    }

}
