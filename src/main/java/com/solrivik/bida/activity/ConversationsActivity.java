/*
 * Shows the user's one-to-one chat conversations in a list, with a pinned system-message row above
 * them. The list is rebuilt from ChatManager on resume, on pull-to-refresh, on every new incoming
 * message and on chat login/logout acks. Each C2C conversation fetches recent messages
 * asynchronously and adds one row, kept newest-first, then posts a network event asking for that
 * peer's consultant profile. Answers come back through EventManager subscriptions: consultant info
 * fills a row's nickname and avatar, and the latest system message fills the pinned row and its
 * unread badge from stored message ids. mEntities is shared by reference with the adapter and
 * changed from these callbacks; the message listener and event registration made in onCreate are
 * removed in onDestroy.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Consultant;
import com.solrivik.bida.core.model.SystemMsg;
import com.solrivik.bida.core.model.SystemMsgList;
import com.solrivik.bida.widget.DialogBuilder;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.ChatManager;
import com.solrivik.chat.ChatValueCallback;
import com.solrivik.chat.adapter.ConversationListAdapter;
import com.solrivik.chat.model.ConversationEntity;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话列表.
 */
public class ConversationsActivity extends BaseActivity {
    /**
     * Row position that refresh() scrolls the list to after every data change.
     */
    private int backPos = 0;
    private ImageView mSysAvatar;
    private TextView mSysNameTv;
    private TextView mSysMsgTv;
    private TextView mSysSendTimeTv;

    /**
     * Pinned system-message row, kept GONE until an ACK_GET_LATEST_SYS_MSG answer with a non-empty
     * list arrives.
     */
    private View mSysRoot;
    /**
     * Badge showing how many system messages are newer than the stored read id.
     */
    private TextView mTvUnreadNum;

    /**
     * Conversation count read at the start of the latest loadConversation and used as its loop
     * bound.
     */
    private long mConversationNum;

    private SwipeRefreshLayout mSRefresh;

    /**聊天会话列表*/
    private ListView mConversationsView;
    /**
     * Same list instance the adapter displays, so edits here only show after refresh() calls
     * notifyDataSetChanged.
     */
    private List<ConversationEntity> mEntities;
    private ConversationListAdapter mAdapter;

    /**
     * Any batch of new messages rebuilds the whole list rather than patching the affected row.
     */
    private TIMMessageListener mMsgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            loadConversation();

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        // Registered before any request is posted so that acks for this screen's requests are
        // received.
        EventManager.getInstance().register(this);
        ChatManager.getInstance().addChatMessageListener(mMsgListener);

        // The pinned row's views must be bound before onResume calls loadRecentSystemMessage,
        // whose ack writes into them.
        initSystemMsgView();

        mSRefresh = (SwipeRefreshLayout) findViewById(R.id.sl_swipe_layout);
        mSRefresh.setColorSchemeResources(R.color.goldenrod);

        mConversationsView = (ListView) findViewById(R.id.lv_conversation_list);
        mEntities = new ArrayList<>();
        mAdapter = new ConversationListAdapter(this, mEntities);
        mConversationsView.setAdapter(mAdapter);

        // Both loads stop the spinner when they answer, so it stops on whichever finishes first.
        mSRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecentSystemMessage();
                loadConversation();
            }
        });

        mConversationsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // nickname and faceUrl may still be null here if the consultant info for this row
                // has not arrived yet.
                ConversationEntity entity = (ConversationEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(ConversationsActivity.this, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
                intent.putExtra("id", entity.peerId);
                intent.putExtra("realname", entity.nickname);
                intent.putExtra("avatar", entity.faceUrl);
                intent.putExtra("itemPos", position);

                // The current user's avatar is read from preferences stored under the uid as a
                // string, defaulting to an empty string.
                String avatar = StorageManager.getInstance(mAppContext).getPreferValue(String.valueOf(AccountManager
                        .getInstance(mAppContext).getUid()), "avatar", "");
                intent.putExtra("user_avatar", avatar);
                intent.putExtra("user_name", AccountManager.getInstance(mAppContext).getUsername());

                startActivity(intent);
            }
        });


        mConversationsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
                final ConversationEntity entity = (ConversationEntity) parent.getAdapter().getItem(position);
                DialogBuilder builder = new DialogBuilder(ConversationsActivity.this, 2)
                        .setTitle(R.string.dialog_title_tips)
                        .setContent(R.string.chat_delete_conversation)
                        .setAction(new DialogBuilder.OnActionCallback() {
                            @Override
                            public void onSubmit() {
                                // The conversation is taken from the row's stored message, so the
                                // type and peer deleted match the row pressed.
                                TIMConversation conversation = entity.msg.getConversation();
                                boolean result = TIMManager.getInstance().deleteConversationAndLocalMsgs(conversation.getType(), conversation.getPeer());
                                if (result) {
                                    // Only after a successful delete is the conversation marked
                                    // read and the list rebuilt so the row disappears; a failed
                                    // delete leaves the list unchanged.
                                    conversation.setReadMessage();
                                    loadConversation();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                builder.show();
                // Returning true consumes the long press so the item click does not also open the
                // chat.
                return true;
            }
        });
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_conversation_list, toolbar);
        findViewById(R.id.iv_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any login status other than 1 opens LoginActivity with request code 1 instead of
                // the followed-agent list.
                if (AccountManager.getInstance(mAppContext).getLoginStatus() != 1) {
                    Intent intent = new Intent(ConversationsActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(ConversationsActivity.this, FollowedAgentListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Hides the pinned row first; it reappears only when the posted request's ack delivers a
     * non-empty list.
     */
    private synchronized void loadRecentSystemMessage() {
        mSysRoot.setVisibility(View.GONE);

        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_LATEST_SYS_MSG, 0);
        EventManager.getInstance().postEvent(event);
    }

    private void stopRefreshing() {
        // Callers include IM SDK callbacks and the BACKGROUND event handler, so the spinner is
        // always touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSRefresh != null && mSRefresh.isRefreshing()) {
                    mSRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Avatar and title of the pinned row are fixed here; time, text and badge are filled later
     * from the ack.
     */
    private void initSystemMsgView() {
        mSysRoot = findViewById(R.id.ll_conversation_item);
        mSysRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(ConversationsActivity.this, SystemMessageActivity.class);
            }
        });

        mSysRoot.setVisibility(View.GONE);

        mSysAvatar = (ImageView) findViewById(R.id.img_avatar);
        Glide.with(mAppContext).load(R.mipmap.pic_im_sys).asBitmap().into(mSysAvatar);

        mSysNameTv = (TextView) findViewById(R.id.recent_name);
        mSysNameTv.setText("系统消息");

        mSysSendTimeTv = (TextView) findViewById(R.id.recent_time);

        mSysMsgTv = (TextView) findViewById(R.id.recent_msg);

        mTvUnreadNum = (TextView) findViewById(R.id.recent_unread_num);
    }

    /**
     * Clears the rows and refreshes at once, so the list shows empty until the asynchronous
     * callbacks add rows back. Conversations of any type other than C2C are skipped.
     */
    private synchronized void loadConversation() {
        mConversationNum = ChatManager.getInstance().getConversationCount();

        mEntities.clear();
        if (mAdapter != null) {
            refresh();
        }

        // With no conversations no message callback will fire, so the spinner has to be stopped
        // here.
        if (mConversationNum == 0) {
            stopRefreshing();
        }

        for (long i = 0; i < mConversationNum; i++) {
            TIMConversation cs = ChatManager.getInstance().getConversationByIndex(i);

            if (cs.getType() == TIMConversationType.C2C) {
                // Requests up to 5 messages with a null starting message; each conversation
                // answers independently and in any order.
                cs.getMessage(5, null, new ChatValueCallback<List<TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        stopRefreshing();
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> msgs) {
                        stopRefreshing();

                        // Uses the first message in the returned list whose status is not
                        // HasDeleted; if every one is deleted the conversation gets no row.
                        if (msgs.size() >= 1) {
                            TIMMessage msg = null;

                            for (TIMMessage m : msgs) {
                                if (m.status() != TIMMessageStatus.HasDeleted) {
                                    msg = m;
                                    break;
                                }
                            }

                            if (msg == null) {
                                return;
                            }

                            processC2CMessage(msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Merges one row into mEntities without refreshing the adapter; the display updates when the
     * consultant ack or its error arrives. An existing row for the same peer with an equal or
     * newer timestamp wins and the new message is dropped; otherwise the old row is removed first.
     */
    private void processC2CMessage(TIMMessage msg) {
        if (msg != null) {
            TIMConversation conversation = msg.getConversation();
            String peerId = conversation.getPeer();
            ConversationEntity entity = new ConversationEntity();
            entity.msg = msg;
            entity.peerId = peerId;
            entity.unreadNum = conversation.getUnreadMessageNum();
            entity.timestamp = msg.timestamp();

            for (int i = 0; i < mEntities.size(); i++) {
                if (mEntities.get(i).peerId.equals(peerId)) {
                    if (mEntities.get(i).msg.timestamp() >= msg.timestamp()) {
                        return;
                    }

                    mEntities.remove(i);
                    break;
                }
            }

            // keep the list ordered by the latest message time, newest first
            for (int i = 0; i < mEntities.size(); i++) {
                // Strict comparison, so a message with an equal timestamp goes after existing
                // rows. Example: rows at 300, 200, 100 and a new entity at 250 stops at index 1
                // and gives 300, 250, 200, 100.
                if (entity.msg.timestamp() > mEntities.get(i).msg.timestamp()) {
                    mEntities.add(i, entity);
                    requestConsultantInfo(peerId);
                    return;
                }
            }

            // Reached when the list is empty or every row is at least as new, so the entity goes
            // last.
            mEntities.add(entity);
            requestConsultantInfo(peerId);
        }
    }

    private void requestConsultantInfo(String peerId) {
        // One-entry map holding the peer id; the answer comes back as ACK_GET_CONSULTANT_INFO or
        // ACK_ERR_GET_CONSULTANT_INFO.
        HashMap<String, String> param = new HashMap<>(1);
        param.put("id", peerId);
        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_CONSULTANT_INFO, 0, param);
        EventManager.getInstance().postEvent(event);
    }

    /**
     * Runs on the main thread, so the rows and the adapter change together. Events with a nonzero
     * sticky value are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        if (event != null && event.sticky == 0) {
            switch (event.eventId) {
                // Chat login and logout both rebuild the list from the current ChatManager state.
                case EventSet.ACK_CHAT_ACCOUNT_LOGIN:
                case EventSet.ACK_CHAT_ACCOUNT_LOGOUT: {
                    loadConversation();
                }
                break;

                case EventSet.ACK_HAS_NEW_SYS_MSG_UPDATE: {
                    // Only a Long payload triggers a reload; the value itself is not read.
                    if (event.data != null && event.data instanceof Long) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadRecentSystemMessage();
                            }
                        });
                    }
                }
                break;

                case EventSet.ACK_GET_LATEST_SYS_MSG: {
                    // The spinner stops on any answer, successful or not.
                    stopRefreshing();
                    if (event.data != null && event.data instanceof SystemMsgList) {
                        SystemMsgList result = (SystemMsgList) event.data;
                        // A result of 1 is treated as success, and the first list element is
                        // treated as the latest message.
                        if (result.result == 1) {
                            final List<SystemMsg> list = result.list;
                            if (list != null && list.size() > 0) {
                                final SystemMsg latest = list.get(0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSysSendTimeTv.setText(latest.createDate);
                                        mSysMsgTv.setText(latest.title);

                                        // The received id is stored on every update; the badge is
                                        // derived from ids. Example: read id 40 and latest id 43
                                        // show 3. With no read id stored (-1), any positive latest
                                        // id shows 1.
                                        int latestReadId = StorageManager.getInstance(mAppContext)
                                                .getPreferValue("Application", "sys_latest_read_id", -1);
                                        StorageManager.getInstance(mAppContext)
                                                .putPreferValue("Application", "sys_latest_recv_id", latest.id);

                                        if (latestReadId == -1) {
                                            if (latest.id > 0) {
                                                mTvUnreadNum.setText(String.valueOf(1));
                                                mTvUnreadNum.setVisibility(View.VISIBLE);
                                            } else {
                                                mTvUnreadNum.setVisibility(View.GONE);
                                            }
                                        } else {
                                            int unread = latest.id - latestReadId;
                                            if (unread > 0) {
                                                mTvUnreadNum.setText(String.valueOf(unread));
                                                mTvUnreadNum.setVisibility(View.VISIBLE);
                                            } else {
                                                mTvUnreadNum.setVisibility(View.GONE);
                                            }
                                        }

                                        mSysRoot.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                }
                break;

                case EventSet.ACK_GET_CONSULTANT_INFO: {
                    if (event.data != null && event.data instanceof Consultant) {
                        Consultant c = (Consultant) event.data;
                        if (c.result == 1) {
                            int size = mEntities.size();
                            for (int i = 0; i < size; i++) {
                                // The numeric userId is compared as text with peerId, and only the
                                // first matching row is updated.
                                if (mEntities.get(i).peerId.equals(String.valueOf(c.userId))) {
                                    mEntities.get(i).nickname = c.nickname;
                                    mEntities.get(i).faceUrl = c.avatar;
                                    break;
                                }
                            }
                        }
                    }
                    // Refreshes even when the result is not 1, so rows added by processC2CMessage
                    // still appear.
                    refresh();
                }
                break;
            }
        }
    }

    /**
     * Handled off the main thread; both refresh and stopRefreshing post their UI work to the main
     * thread themselves.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event != null && event.sticky == 0) {
            switch (event.eventId) {
                case EventSet.ACK_ERR_GET_CONSULTANT_INFO:
                    refresh();
                    break;
                case EventSet.ACK_ERR_GET_LATEST_SYS_MSG:
                    stopRefreshing();
                    break;
            }
        }
    }

    /**
     * Posts to the UI thread because callers include background and SDK threads.
     */
    private void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mConversationsView.setSelection(backPos);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both sources on every return to the screen, so the rows and badge reflect reads
        // made in the chat screens.
        loadRecentSystemMessage();
        loadConversation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed here to stop new-message callbacks from rebuilding a destroyed screen's list.
        ChatManager.getInstance().removeChatMessageListener(mMsgListener);
        EventManager.getInstance().unregister(this);
    }
}
