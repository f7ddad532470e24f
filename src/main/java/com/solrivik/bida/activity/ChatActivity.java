/*
 * Runs a one-to-one chat screen on the Tencent TIM SDK. onCreate reads the peer and the local user
 * from the launching intent, builds the views, opens a C2C conversation, adds a message listener
 * and a connectivity receiver, and then loads the history. Every change to the list goes through
 * getMessage: a new message from this peer, a send, or a scroll to the top all re-fetch the newest
 * mLoadMsgNum messages and rebuild mMessages in place. The input bar switches between the text
 * field, an emoji pager, a "more" panel for the gallery and camera, and a hold-to-record voice
 * button. Picked or captured images go through ImagePreviewActivity before sendFile, and
 * per-message menus report copy, delete or resend back through onActivityResult.
 */
package com.solrivik.bida.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.solrivik.base.Callback;
import com.solrivik.base.FileUtils;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.base.sys.Density;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.ChatManager;
import com.solrivik.chat.adapter.ChatMessageListAdapter;
import com.solrivik.chat.adapter.EmojiAdapter;
import com.solrivik.chat.adapter.ViewPagerAdapter;
import com.solrivik.chat.model.MessageEntity;
import com.solrivik.chat.utils.EmojiHelper;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.utils.SimpleTextWatcher;
import com.solrivik.utils.TextTools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every button on the input bar; the dispatch happens in onClick by
 * view id.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvNetwork;
    private ImageView mBtnBack;
    private TextView mPageTitle;
    private TextView mBtnShowConsultant;
    /**
     * Created and configured in startRecording only while null, and released and nulled again by
     * every path through stopRecording, so each press of the record button gets a new recorder
     * writing to a new temp file.
     */
    private MediaRecorder mRecorder = null;
    private AnimationDrawable mStartRecordAnim;
    /**
     * Tool-bar buttons: emoji panel, more panel, voice mode, camera and gallery picker, all routed
     * to onClick.
     */
    private ImageButton mIBtnEmoji, mIBtnMore, mIBtnVoice, mIBtnToolCamera, mIBtnSendPhoto; // view
    private TextView mTvVoiceRecorder;
    private ImageView mIvVoiceRecorder;
    private EditText mETMsgInput;
    private Button mBtnSendMsg, mBtnVoiceRecorder;
    /**
     * Stays null unless the chat type is C2C. getMessage checks for null, but sendMsgContent and
     * sendFile call sendMessage on it directly.
     */
    private TIMConversation mConversation;
    /**
     * Built in the constructor so that the same instance can be added in onInitView and removed in
     * onDestroy.
     */
    private TIMMessageListener mChatMessageListener;
    private ListView mLvMessage;
    private ChatMessageListAdapter mAdapter;
    /**
     * Owned by mAdapter. getMessage clears and refills this same list object rather than replacing
     * it, so the adapter keeps showing the current data after notifyDataSetChanged.
     */
    private List<MessageEntity> mMessages;
    /**
     * The peer fields describe the other side and the user fields describe the local account.
     * getMessage picks one pair per message from isSelf.
     */
    private String mPeerName, mPeerId, mPeerAvatar, mUserAvatar, mUsername;
    private View mLLMore, mMoreContainer;
    private LinearLayout mLLemojis;
    private InputMethodManager inputKeyBoard;
    /**
     * mChatFrom chooses between the FAQ header and a prefilled question in onInitView.
     */
    private int mChatFrom, itemPos;
    private ClipboardManager mClipboard;
    private View mVoiceRecorderTipZone;
    /**
     * Y of the ACTION_DOWN on the record button. Later events compare against it, and a finger
     * that moved up by more than 50 px means cancel.
     */
    private float mPosY;
    /**
     * Temp file the current recording is written to. On release, sendFile reads its bytes back as
     * the sound element data.
     */
    private File mPttFile;
    private int mChatType;
    /**
     * Holds the start time in milliseconds while recording. stopRecording then overwrites it with
     * the elapsed time, and with whole seconds if the clip is long enough. Example: start 10000,
     * stop 13500 gives 3500 ms, then 3 s after integer division, and sendFile uses that as the
     * sound duration.
     */
    private long mPttRecordTime;
    private ProgressBar mPBLoadData;

    private ViewPager vpEmoji;
    /**
     * One blank view, then one GridView per emoji page, then another blank view; the blank ends
     * exist only so onPageSelected can bounce back from them.
     */
    private ArrayList<View> pageViews;
    private List<List<String>> emojis;
    private List<EmojiAdapter> emojiAdapters;

    private View mHeaderView;
    private TextView mTvQuestion, mTvAnswer;
    private CheckBox mCbxAnswerMore;

    /**
     * Index into emojiAdapters, kept equal to the pager position minus one by onPageSelected.
     */
    private int mCurrentEmojiPage = 0;

    /**
     * True from the moment a scroll to the top starts a load until getMessage finishes, so a
     * second idle-at-top event does not start a parallel fetch.
     */
    private boolean mIsLoading = false;
    /**
     * Cleared by getMessage once a load-more returns fewer messages than requested; after that,
     * scrolling to the top no longer fetches.
     */
    private boolean mHasMore = true;
    /**
     * Size of every fetch. It starts at one page and grows by one page per load-more, and the
     * whole range is re-fetched each time; with a page size of 20 the requests go 20, 40, 60.
     */
    private int mLoadMsgNum = ChatConfig.MAX_PAGE_NUM;
    /**
     * While true, a short first fetch does not clear mHasMore, because a conversation with few
     * messages should not count as exhausted before any load-more was tried.
     */
    private boolean mBNeverLoadMore = true; // 尚未加载过更多消息

    // 获取消息监听器
    public ChatActivity() {
        // Reloads the whole conversation rather than inserting the new messages, so the list
        // always matches what the SDK returns.
        mChatMessageListener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {

                // Only the top activity reloads. The loop stops at the first message whose peer is
                // this chat, since one reload picks up all of them.
                if (isTopActivity()) {
                    for (TIMMessage msg : list) {
                        if (msg.getConversation().getPeer().equals(mPeerId)) {
                            getMessage(mConversation);
                            return false;
                        }
                    }
                }
                return false;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);

        // Registers this object for onNormalAckEvent; the matching unregister is at the end of
        // onDestroy.
        EventManager.getInstance().register(this);

        /**
         * 获取页面跳转的意图
         */
        Intent intent = getIntent();

        // mChatFrom comes from "from" and mChatType from "chatType". Only mChatType 0 opens a C2C
        // conversation, and otherwise mConversation stays null and getMessage returns without
        // loading anything.
        itemPos = intent.getIntExtra("itemPos", 0);
        mChatType = intent.getIntExtra("chatType", 0);
        mPeerName = intent.getStringExtra("realname");
        mPeerId = intent.getStringExtra("id");
        mPeerAvatar = intent.getStringExtra("avatar");

        // The user's own avatar and name label messages with isSelf true. If the name is null,
        // getMessage falls back to the SDK sender id.
        mUserAvatar = intent.getStringExtra("user_avatar");
        mUsername = intent.getStringExtra("user_name");
        mChatFrom = intent.getIntExtra("from", 0);

        // Must come after the extras are read, because onInitView uses mChatFrom, mChatType,
        // mPeerId and mPeerName to build the header, the title and the conversation.
        onInitView(intent);

        /**
         * 注册网络状态监听
         */
        registerReceiver(mNetworkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // First load of the history. mIsLoading is still false, so getMessage scrolls to the last
        // message.
        getMessage(mConversation);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // Inflates the chat title bar into the toolbar. The mPageTitle found here is the view that
        // onInitView later fills with the peer name.
        getLayoutInflater().inflate(R.layout.title_bar_chat, toolbar);

        mPageTitle = (TextView) toolbar.findViewById(R.id.tv_nav_page_title);

        mBtnBack = (ImageView) toolbar.findViewById(R.id.iv_nav_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });
        mBtnShowConsultant = (TextView) findViewById(R.id.tv_nav_consultant);
        mBtnShowConsultant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the peer's profile screen only when a peer id was passed in.
                if (TextTools.isNotNull(mPeerId)) {
                    Bundle bundle = new Bundle();
                    // A peer id that is not a number leaves id at 0, so AgentItemActivity receives
                    // userId 0 instead of the launch failing.
                    int id = 0;
                    try {
                        id = Integer.parseInt(mPeerId);
                    } catch (Exception e) {
                    }
                    bundle.putInt("userId", id);
                    Intent intent = new Intent(ChatActivity.this, AgentItemActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The voice player is a static field on the adapter, so it is stopped and released here so
        // that playback does not continue after leaving the screen. It is nulled so that no
        // released player is reused.
        if (ChatMessageListAdapter.mPlayer != null) {
            ChatMessageListAdapter.mPlayer.stop();
            ChatMessageListAdapter.mPlayer.release();
            ChatMessageListAdapter.mPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a chat session dropped while the screen was hidden is restored
        // when it comes back.
        AccountManager am = AccountManager.getInstance(getApplicationContext());
        if (!am.isChatLogin()) {
            if (am.getLoginStatus() == 1) {
                // 已经登陆，需要检测聊天登陆状态后进行连接操作
                am.loginChatServer(am.isCustomer(), am.getChatUid(), am.getChatSig());
            } else {
                // 未登录，需要重新登陆系统，成功后再登录聊天系统
                am.login(false, null, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call made in onCreate; leaving it registered would leak the
        // receiver with this activity.
        unregisterReceiver(mNetworkStatusReceiver);
        mNetworkStatusReceiver.clearAbortBroadcast();
        // Removes the same listener instance that onInitView added, so the SDK stops calling into
        // this destroyed activity.
        ChatManager.getInstance().removeChatMessageListener(mChatMessageListener);
        if (mLvMessage != null) {
            mLvMessage.removeAllViewsInLayout();
            mLvMessage.invalidate();
        }
        // Empties the list shared with the adapter, so late SDK callbacks have nothing of this
        // screen to show.
        if (mMessages != null) {
            mMessages.clear();
        }
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Each click first resets the bar to the "more" icon with the send button hidden. The
        // branches below show the send button again when the input still holds text.
        mIBtnMore.setVisibility(View.VISIBLE);
        mBtnSendMsg.setVisibility(View.GONE);
        switch (v.getId()) {
            // Toggles the emoji panel, switches this button between the keyboard and emoji icons,
            // and closes the voice recorder and the more panel.
            case R.id.btn_emoji:
                hideMsgInputKeyboard();
                if (mLLemojis.getVisibility() == View.GONE) {
                    // The panel is shown 50 ms after hideMsgInputKeyboard instead of in the same
                    // pass, while the emoji icon changes right away.
                    mMoreContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMoreContainer.setVisibility(View.VISIBLE);
                            mLLemojis.setVisibility(View.VISIBLE);
                        }
                    }, 50);

                    mIBtnEmoji.setImageResource(R.drawable.selector_ic_keyboard);
                } else {
                    mMoreContainer.setVisibility(View.GONE);
                    mLLemojis.setVisibility(View.GONE);
                    mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
                }
                mIBtnMore.setImageResource(R.drawable.selector_ic_more);
                mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
                mETMsgInput.setVisibility(View.VISIBLE);
                mLLMore.setVisibility(View.GONE);
                mBtnVoiceRecorder.setVisibility(View.GONE);
                if (!mETMsgInput.getText().toString().isEmpty()) {
                    mIBtnMore.setVisibility(View.GONE);
                    mBtnSendMsg.setVisibility(View.VISIBLE);
                }
                break;

            // Toggles voice mode: while the record button is showing, the text field is hidden,
            // and switching back restores the field and the send-or-more choice based on its text.
            case R.id.btn_voice:
                hideMsgInputKeyboard();
                mMoreContainer.setVisibility(View.GONE);
                mLLemojis.setVisibility(View.GONE);
                mLLMore.setVisibility(View.GONE);
                mIBtnVoice.setVisibility(View.VISIBLE);

                if (mBtnVoiceRecorder.getVisibility() == View.GONE) {
                    mIBtnVoice.setImageResource(R.drawable.selector_ic_keyboard);
                    mBtnVoiceRecorder.setVisibility(View.VISIBLE);
                    mETMsgInput.setVisibility(View.GONE);
                    mBtnSendMsg.setVisibility(View.GONE);
                    mIBtnMore.setVisibility(View.VISIBLE);
                } else {
                    mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
                    mETMsgInput.setVisibility(View.VISIBLE);
                    mBtnVoiceRecorder.setVisibility(View.GONE);
                    if (TextTools.notNull(mETMsgInput.getText().toString())) {
                        mIBtnMore.setVisibility(View.GONE);
                        mBtnSendMsg.setVisibility(View.VISIBLE);
                    } else {
                        mIBtnMore.setVisibility(View.VISIBLE);
                        mBtnSendMsg.setVisibility(View.GONE);
                    }
                }
                mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
                mIBtnMore.setImageResource(R.drawable.selector_ic_more);
                break;

            // Toggles the more panel (gallery and camera) the same way the emoji branch toggles
            // the emoji panel, and closes the emoji panel and voice recorder.
            case R.id.btn_more:
                hideMsgInputKeyboard();
                mBtnVoiceRecorder.setVisibility(View.GONE);
                mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
                mLLemojis.setVisibility(View.GONE);
                mETMsgInput.setVisibility(View.VISIBLE);

                if (mLLMore.getVisibility() == View.GONE) {
                    mMoreContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mMoreContainer.setVisibility(View.VISIBLE);
                            mLLMore.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    mIBtnMore.setImageResource(R.drawable.selector_ic_keyboard);
                } else {
                    mMoreContainer.setVisibility(View.GONE);
                    mLLMore.setVisibility(View.GONE);
                    mIBtnMore.setImageResource(R.drawable.selector_ic_more);
                }
                mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
                if (mETMsgInput.getText().toString().isEmpty()) {
                    mIBtnMore.setImageResource(R.drawable.selector_ic_more);
                } else {
                    mIBtnMore.setVisibility(View.GONE);
                    mBtnSendMsg.setVisibility(View.VISIBLE);
                }
                break;

            // Both the gallery and the camera return through onActivityResult, which sends the
            // image on to the preview.
            case R.id.btn_send_photo:
                selectPhoto();
                break;
            // Tapping the text field closes every panel and restores the default icons, then lets
            // the send button show if there is text.
            case R.id.et_msg_input:
                mETMsgInput.setVisibility(View.VISIBLE);
                mMoreContainer.setVisibility(View.GONE);
                mLLemojis.setVisibility(View.GONE);
                mLLMore.setVisibility(View.GONE);
                mBtnVoiceRecorder.setVisibility(View.GONE);
                mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
                mIBtnMore.setImageResource(R.drawable.selector_ic_more);
                if (mETMsgInput.getText().toString().isEmpty()) {
                    mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
                } else {
                    mIBtnMore.setVisibility(View.GONE);
                    mBtnSendMsg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_camera:
                startCamera();
                break;
            // Collapses every panel and sends the typed text. sendText returns early on empty or
            // too-long input, and the field is emptied afterwards.
            case R.id.btn_send_msg:
                mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
                mIBtnMore.setImageResource(R.drawable.selector_ic_more);
                mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
                mMoreContainer.setVisibility(View.GONE);
                mLLemojis.setVisibility(View.GONE);
                mLLMore.setVisibility(View.GONE);
                mBtnVoiceRecorder.setVisibility(View.GONE);
                // 发送文字聊天消息
                String msg = mETMsgInput.getText().toString();
                sendText(msg);
                mETMsgInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Image quality level passed to sendFile: 1 by default, 0 after the preview returned pic_org
     * true. It keeps its last value for later sends, and sendFile uses it only for image elements.
     */
    private int mPicLevel = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the gallery and camera route through the preview before an image is sent.
        if (resultCode == RESULT_OK) {

            // Image flow: gallery pick or camera capture opens the preview, and the preview's
            // result carries the final file path to send.
            switch (requestCode) {
                case ChatConfig.REQ_SELECT_PHOTO:
                    // Turns the gallery result into a file path. A null path, for example when the
                    // media query fails, drops the pick without opening the preview.
                    String filePath = parsePicturesPath(data);
                    if (filePath != null) {
                        Intent intent = new Intent(ChatActivity.this, ImagePreviewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("photo_url", filePath);
                        startActivityForResult(intent, ChatConfig.REQ_PHOTO_PREVIEW);
                    }
                    break;
                case ChatConfig.REQ_START_CAMERA:
                    // mStrPhotoPath is the static path that startCamera gave to the camera, so it
                    // is still available here after the camera returns.
                    if (mStrPhotoPath != null && mStrPhotoPath.trim().length() != 0) {
                        File file = new File(mStrPhotoPath);
                        if (file.exists()) {
                            Intent intent = new Intent(this, ImagePreviewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("photo_url", mStrPhotoPath);
                            startActivityForResult(intent, ChatConfig.REQ_PHOTO_PREVIEW);
                        }
                    }
                    break;
                case ChatConfig.REQ_PHOTO_PREVIEW:
                    if (data != null) {
                        boolean bOrg = data.getBooleanExtra("pic_org", false);
                        String file = data.getStringExtra("filePath");
                        if (file != null) {
                            // Level 0 is used when the preview reports that the original image was
                            // chosen, otherwise level 1.
                            mPicLevel = bOrg ? 0 : 1;
                            sendFile(file, TIMElemType.Image, mPicLevel);
                        }
                    }
                    break;
            }
        }
        // The message item menus return custom result codes (copy, delete, resend) rather than
        // RESULT_OK. That is why they are handled outside the check above.
        switch (requestCode) {
            case ChatConfig.REQ_TEXT_MSG:
                if (data != null) {
                    // The menu sends back the position of the item it was opened for, with -1 when
                    // the extra is missing. That same index is used both for the adapter lookup
                    // and for mMessages.remove.
                    final int pos = data.getIntExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, -1);
                    MessageEntity messageEntity = mAdapter.getItem(pos);
                    if (messageEntity != null) {
                        switch (resultCode) {
                            case ChatConfig.RESULT_OP_COPY:
                                // Copy puts the element's text on the system clipboard, then
                                // redraws the list.
                                TIMTextElem elem = (TIMTextElem) messageEntity.elem;
                                if (elem != null) {
                                    mClipboard.setText(elem.getText());
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;

                            case ChatConfig.RESULT_OP_DELETE:
                                TIMMessage msg = messageEntity.message;
                                // The local row is removed only when the SDK reports that it
                                // removed the message. The selection then moves one row up; for
                                // example, deleting position 5 selects position 4.
                                if (msg.remove()) {
                                    mMessages.remove(pos);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                mLvMessage.setSelection(pos - 1);
                                break;

                            case ChatConfig.RESULT_OP_RESEND:
                                // Resend passes the same TIMMessage object back through
                                // sendMsgContent, which repeats the network check.
                                sendMsgContent(messageEntity.message);
                                break;
                        }
                    }
                }
                break;

            // Image items support delete and resend only, following the same steps as the
            // text-item branch above.
            case ChatConfig.REQ_IMG_MSG:
                if (data != null) {
                    int imgPos = data.getIntExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, -1);
                    MessageEntity msgEntity = mAdapter.getItem(imgPos);
                    if (msgEntity != null) {
                        switch (resultCode) {
                            case ChatConfig.RESULT_OP_DELETE:
                                TIMMessage msg = msgEntity.message;
                                if (msg.remove()) {
                                    mMessages.remove(imgPos);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                mLvMessage.setSelection(imgPos - 1);
                                break;

                            case ChatConfig.RESULT_OP_RESEND:
                                TIMMessage msg1 = msgEntity.message;
                                if (msg1 != null) {
                                    sendMsgContent(msg1);
                                }
                                break;
                        }
                    }
                }
                break;
        }

    }

    /**
     * Binds every view and listener in an order that matters: the header before setAdapter, the
     * conversation before any fetch, and the text watcher before the input is prefilled.
     */
    private void onInitView(Intent intent) {
        mLvMessage = (ListView) findViewById(R.id.lv_msg_items);

        mIBtnEmoji = (ImageButton) findViewById(R.id.btn_emoji);
        mIBtnEmoji.setOnClickListener(this);

        mIBtnMore = (ImageButton) findViewById(R.id.btn_more);
        mIBtnMore.setOnClickListener(this);

        mETMsgInput = (EditText) findViewById(R.id.et_msg_input);
        mETMsgInput.setOnClickListener(this);

        mBtnVoiceRecorder = (Button) findViewById(R.id.btn_voice_record);
        mBtnVoiceRecorder.setOnClickListener(this);
        mVoiceRecorderTipZone = findViewById(R.id.ll_voice_recorder);
        mIvVoiceRecorder = (ImageView) findViewById(R.id.iv_voice_recorder_img);
        mTvVoiceRecorder = (TextView) findViewById(R.id.tv_voice_recorder_Text);

        mBtnSendMsg = (Button) findViewById(R.id.btn_send_msg);
        mBtnSendMsg.setOnClickListener(this);

        mIBtnVoice = (ImageButton) findViewById(R.id.btn_voice);
        mIBtnVoice.setOnClickListener(this);

        mMoreContainer = findViewById(R.id.ll_more_container);
        mLLMore = findViewById(R.id.ll_more);

        mIBtnSendPhoto = (ImageButton) findViewById(R.id.btn_send_photo);
        mIBtnSendPhoto.setOnClickListener(this);

        mIBtnToolCamera = (ImageButton) findViewById(R.id.btn_camera);
        mIBtnToolCamera.setOnClickListener(this);

        mLLemojis = (LinearLayout) findViewById(R.id.ll_emojis);
        mPBLoadData = (ProgressBar) findViewById(R.id.pb_load_more);
        /**
         * 软键盘相关：
         */
        inputKeyBoard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard stays hidden when the screen opens, so the message list is not covered
        // until the user taps the input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        /**
         * ListView 相关：
         */
        mMessages = new ArrayList<MessageEntity>();
        // The adapter is given mMessages itself, so rebuilding that list in getMessage is enough
        // to update the screen.
        mAdapter = new ChatMessageListAdapter(this, mMessages);
        mTvNetwork = (TextView) findViewById(R.id.tv_network_tips);

        // The FAQ header is added before setAdapter, because ListView on older Android versions
        // rejects addHeaderView after an adapter has been set.
        if (mChatFrom == ChatConfig.CHAT_FROM_ONE_TOUCH_BY_FAQ) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_faq, null);
            mTvQuestion = (TextView) mHeaderView.findViewById(R.id.tv_chat_item_1);
            mTvAnswer = (TextView) mHeaderView.findViewById(R.id.tv_chat_item_2);
            mCbxAnswerMore = (CheckBox) mHeaderView.findViewById(R.id.cbx_chat_item_1);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.selector_load_more);
            // Bounds of 40 dp by 40 dp have to be set explicitly for the expand checkbox drawable.
            drawable.setBounds(0, 0, Density.dip2px(40), Density.dip2px(40));
            mCbxAnswerMore.setButtonDrawable(drawable);
            mLvMessage.addHeaderView(mHeaderView);

            mCbxAnswerMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the whole answer; unchecked truncates it back to five lines
                    // with an ellipsis at the end.
                    if (isChecked) {
                        mTvAnswer.setEllipsize(null);
                        mTvAnswer.setSingleLine(false);
                    } else {
                        mTvAnswer.setMaxLines(5);
                        mTvAnswer.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            });
        }

        mLvMessage.setAdapter(mAdapter);

        // mMessages is still empty at this point, so the scroll to the newest message that takes
        // effect happens in getMessage.
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            if (count > 1) {
                mLvMessage.setSelection(count - 1);
            }
        }

        if (mChatType == ChatConfig.CHAT_TYPE_C2C) {
            mConversation = ChatManager.getInstance().getC2cConversation(mPeerId);
        }

        // 添加消息监听器
        ChatManager.getInstance().addChatMessageListener(mChatMessageListener);

        initEmoji();

        // Keeps exactly one of the more button and the send button visible: more while the input
        // is empty, send as soon as it has text.
        mETMsgInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEmpty = TextUtils.isEmpty(s);
                mIBtnMore.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                mBtnSendMsg.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
            }
        });

        // Installs the press-and-hold handling for voice recording.
        setOnTouchListeners();

        // Any touch on the list collapses all panels and the keyboard. Returning false lets the
        // list still scroll and handle taps.
        mLvMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMsgInputKeyboard();
                mBtnVoiceRecorder.setVisibility(View.GONE);
                mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
                mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
                mIBtnMore.setImageResource(R.drawable.selector_ic_more);
                mMoreContainer.setVisibility(View.GONE);
                mLLMore.setVisibility(View.GONE);
                mLLemojis.setVisibility(View.GONE);
                mETMsgInput.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // Load-more trigger: when scrolling stops with the first row visible, the page size grows
        // by one page and the whole range is re-fetched. Example: with a page size of 20,
        // mLoadMsgNum goes from 20 to 40.
        mLvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (view.getFirstVisiblePosition() == 0 && !mIsLoading && mHasMore) {
                            mPBLoadData.setVisibility(View.VISIBLE);
                            mBNeverLoadMore = false;
                            mIsLoading = true;
                            mLoadMsgNum += ChatConfig.MAX_PAGE_NUM;
                            getMessage(mConversation);
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Uses the real name when one was passed, otherwise the fixed prefix followed by the peer
        // id.
        mPageTitle.setText(new StringBuffer(mPeerName != null ? mPeerName : "顾问-" + mPeerId));

        Bundle data = intent.getBundleExtra("data");

        switch (mChatFrom) {
            case ChatConfig.CHAT_FROM_ONE_TOUCH_BY_FAQ:
                if (data != null) {
                    // The "faq" list is read as question at index 0 and answer at index 1, both
                    // rendered as HTML.
                    ArrayList<String> faq = data.getStringArrayList("faq");
                    mTvQuestion.setText(Html.fromHtml(faq.get(0)));
                    mTvAnswer.setText(Html.fromHtml(faq.get(1)));
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                break;

            case ChatConfig.CHAT_FROM_ONE_TOUCH_BY_CATEGORIES: // 预填问题
                // The text watcher is already attached, so prefilling the question here also swaps
                // the more button for the send button.
                mETMsgInput.setText(data.getString("pre_question", ""));
                break;

            default:
                break;
        }

        // Gaining focus while a panel is open collapses it and returns the bar to text mode, as
        // the et_msg_input branch of onClick does.
        mETMsgInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mMoreContainer.getVisibility() == View.VISIBLE) {
                    mETMsgInput.setVisibility(View.VISIBLE);
                    mMoreContainer.setVisibility(View.GONE);
                    mLLemojis.setVisibility(View.GONE);
                    mLLMore.setVisibility(View.GONE);
                    mBtnVoiceRecorder.setVisibility(View.GONE);
                    mIBtnEmoji.setImageResource(R.drawable.selector_ic_emoji);
                    mIBtnMore.setImageResource(R.drawable.selector_ic_more);
                    if (mETMsgInput.getText().toString().isEmpty()) {
                        mIBtnVoice.setImageResource(R.drawable.selector_ic_voice);
                    } else {
                        mIBtnMore.setVisibility(View.GONE);
                        mBtnSendMsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void setOnTouchListeners() {
        // Press to start recording, slide up by more than 50 px to arm cancel, release to stop.
        // The clip is sent only when the release point is not far enough up and the recording was
        // long enough. Returning true consumes every event on the button.
        mBtnVoiceRecorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBtnVoiceRecorder.setBackgroundResource(R.drawable.shape_voice_pressed);
                        // Stores the press point that later move and release events compare
                        // against.
                        mPosY = event.getY();
                        startRecording();
                        mVoiceRecorderTipZone.setVisibility(View.VISIBLE);
                        if (mStartRecordAnim == null) {
                            mStartRecordAnim = (AnimationDrawable) ContextCompat.getDrawable(ChatActivity.this, R.drawable.start_record);
                        }
                        mIvVoiceRecorder.setImageDrawable(mStartRecordAnim);
                        mStartRecordAnim.start();
                        mTvVoiceRecorder.setText(R.string.chat_cancel_tip);
                        mTvVoiceRecorder.setBackgroundDrawable(null);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float currentPos = event.getY();
                        // Y shrinks as the finger moves up. Example: pressed at 300 and moved to
                        // 240 gives 60, which is more than 50, so the cancel hint shows; moving
                        // back down restarts the animation and restores the normal hint.
                        if (mPosY - currentPos > 50) {
                            mStartRecordAnim.stop();
                            mIvVoiceRecorder.setImageResource(R.mipmap.pic_tip_voice_cancel);
                            mTvVoiceRecorder.setText(R.string.chat_cancel_msg);
                        } else {
                            if (mStartRecordAnim == null) {
                                mStartRecordAnim = (AnimationDrawable) ContextCompat.getDrawable(ChatActivity.this, R.drawable.start_record);
                            }
                            mIvVoiceRecorder.setImageDrawable(mStartRecordAnim);
                            mStartRecordAnim.start();
                            mTvVoiceRecorder.setText(R.string.chat_cancel_tip);
                            mTvVoiceRecorder.setBackgroundDrawable(null);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (mStartRecordAnim != null && mStartRecordAnim.isRunning()) {
                            mStartRecordAnim.stop();
                        }
                        mBtnVoiceRecorder.setBackgroundResource(R.drawable.shape_voice_unpressed);
                        final float newPosY = event.getY();
                        // A positive diff means the finger ended above where it started; diff
                        // under 50 counts as a normal release, and 50 or more as a cancel.
                        final float diff = mPosY - newPosY;
                        mVoiceRecorderTipZone.setVisibility(View.GONE);
                        // 停止录音，并判断是否发送录音消息
                        boolean isStopped = stopRecording(new Callback<Object>() {
                            @Override
                            public void invoke(Object obj) {
                                // stopRecording calls this only for a too-short clip. The "too
                                // short" tip is shown for 200 ms, and only when the release was
                                // not a cancel.
                                if (diff < 50) {
                                    mVoiceRecorderTipZone.setVisibility(View.VISIBLE);
                                    mIvVoiceRecorder.setImageResource(R.mipmap.pic_tip_voice_short);
                                    mTvVoiceRecorder.setText(R.string.chat_voice_msg_short);
                                    mVoiceRecorderTipZone.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mVoiceRecorderTipZone.setVisibility(View.GONE);
                                        }
                                    }, 200);
                                }
                            }
                        });
                        // Sends only when stopRecording confirms a long enough clip and the
                        // release was not a cancel. The file that startRecording created is read
                        // back by sendFile.
                        if (isStopped && diff < 50) {
                            sendFile(mPttFile.getAbsolutePath(), TIMElemType.Sound, mPicLevel);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // The system took the gesture: the recording stops and is not sent.
                        if (mStartRecordAnim != null && mStartRecordAnim.isRunning()) {
                            mStartRecordAnim.stop();
                        }
                        mBtnVoiceRecorder.setBackgroundResource(R.drawable.shape_voice_unpressed);
                        mVoiceRecorderTipZone.setVisibility(View.GONE);
                        stopRecording(null);
                        break;
                }
                return true;
            }
        });
    }

    private void hideMsgInputKeyboard() {
        // Hides the keyboard through the focused view's window token, and does nothing when no
        // view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputKeyBoard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Builds the emoji pager: a transparent blank page, one 7-column GridView per emoji page from
     * EmojiHelper, and another blank page. onPageSelected stops the pager from resting on either
     * blank page.
     */
    private void initEmoji() {
        EmojiHelper.getInstance().initData();
        emojis = EmojiHelper.getInstance().mEmojiPageList;
        vpEmoji = (ViewPager) findViewById(R.id.vp_pager_emoji);
        pageViews = new ArrayList<>();

        // 左侧添加空页
        View nullView1 = new View(getBaseContext());
        // 设置透明背景
        nullView1.setBackgroundColor(0x00000000);
        // Left blank page at pager position 0; onPageSelected moves away from it to position 1 at
        // once.
        pageViews.add(nullView1);

        emojiAdapters = new ArrayList<>();

        // 中间添加表情页
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(getBaseContext());
            // One adapter per page is kept in emojiAdapters so that a click can look up the tapped
            // emoji by the current page index and the grid position.
            EmojiAdapter adapter = new EmojiAdapter(getBaseContext(), emojis.get(i));
            view.setAdapter(adapter);
            emojiAdapters.add(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // mCurrentEmojiPage is the emoji page index, which is the ViewPager position
                    // minus 1 because of the blank page added on the left.
                    String strEmoji = (String) emojiAdapters.get(mCurrentEmojiPage).getItem(position);
                    // 如果点击了最后一个回退按钮,则调用删除键事件
                    if (strEmoji.equals(EmojiHelper.EMOJI_DELETE_NAME)) {
                        // The delete key removes a whole "[...]" tag when the character before the
                        // cursor is "]", otherwise one character. Example: in "hi[smile]" with the
                        // cursor at 9, the "[" is found at 2, so characters 2 to 9 are deleted.
                        if (!TextUtils.isEmpty(mETMsgInput.getText())) {
                            int selection = mETMsgInput.getSelectionStart();
                            String strInputText = mETMsgInput.getText().toString();
                            if (selection > 0) {
                                String strText = strInputText.substring(selection - 1, selection);
                                // 光标前为表情的结尾时，删除整个表情
                                int start = strInputText.lastIndexOf("[", selection - 1);
                                if ("]".equals(strText) && start >= 0) {
                                    mETMsgInput.getText().delete(start, selection);
                                } else {
                                    mETMsgInput.getText().delete(selection - 1, selection);
                                }
                            }
                        }
                    } else {
                        // Appends the emoji as a span built by EmojiHelper; a null span is skipped
                        // and the input is unchanged.
                        SpannableString spannableString = EmojiHelper.getInstance().addEmoji(getBaseContext(), strEmoji);
                        if (spannableString != null) {
                            mETMsgInput.append(spannableString);
                        }
                    }
                }
            });
            view.setBackgroundColor(0x00000000);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0x00000000);
            // Seven emojis per row; the page lists from EmojiHelper decide how many rows each grid
            // has.
            view.setNumColumns(7);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setPadding(5, 0, 5, 0);
            // 取消GridView中Item选中时默认的背景色
            view.setSelector(new ColorDrawable(0x00000000));
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        //右侧添加空页面
        View nullView2 = new View(getBaseContext());
        //设置透明背景
        nullView2.setBackgroundColor(0x00000000);
        pageViews.add(nullView2);
        // The pager's adapter is given the full list including both blank pages, so pager
        // positions are offset by one from emoji page indexes.
        vpEmoji.setAdapter(new ViewPagerAdapter(pageViews));

        // Opens on the first real emoji page, not on the left blank page.
        vpEmoji.setCurrentItem(1);
        vpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example with three emoji pages: pageViews has 5 entries, positions 1 to 3 are
                // emoji pages, selecting 0 jumps to 1 and selecting 4 jumps to 3.
                // mCurrentEmojiPage briefly reads -1 or 3 before the jump.
                mCurrentEmojiPage = position - 1;
                // 判断是否是第一屏或最后一屏
                if (position == pageViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        vpEmoji.setCurrentItem(position + 1);
                    } else {
                        vpEmoji.setCurrentItem(position - 1);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates a new temp file and, when no recorder exists, configures one for microphone input
     * with 3GPP output and AAC encoding. Then it records the start time and starts. Failures are
     * only logged.
     */
    private void startRecording() {
        try {
            File file = new File("record_tmp.mp3");
            if(file.exists()) {
                file.delete();
            }
            // createTempFile makes a new, uniquely named file in the default temp directory on
            // each press, so recordings never overwrite each other.
            mPttFile = File.createTempFile("record_tmp", ".mp3");
            if (mRecorder == null) {
                mRecorder = new MediaRecorder(); // 创建MediaRecorder
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 设置输出格式
                mRecorder.setOutputFile(mPttFile.getAbsolutePath()); // 设置输出文件
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecorder.setPreviewDisplay(null); // 预览
                mRecorder.prepare(); // 准备录制
            }
            // The start time is taken just before start() and is turned into an elapsed time by
            // stopRecording.
            mPttRecordTime = System.currentTimeMillis();
            // On a recorder error the recording is stopped with no callback, so no "too short" tip
            // is shown.
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mp, int what, int extra) {
                    stopRecording(null);
                }
            });
            mRecorder.start(); // 开始录制
        } catch (IOException e) {
            Log.e(mClazzTag, "start record error" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(mClazzTag, "start record error2" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the recorder stopped cleanly and the clip lasted at least
     * MIN_VOICE_RECORD_TIME ms. A failed stop releases the recorder and returns false without
     * calling the callback, and the callback runs only for a clip that was too short.
     */
    private boolean stopRecording(Callback<Object> callback) {

        if (mRecorder != null) {
            // The error listener is cleared first so that an error raised during stop does not
            // call back into stopRecording.
            mRecorder.setOnErrorListener(null);
            try {
                mRecorder.stop();
            } catch (IllegalStateException ex) {
                mRecorder.release();
                mRecorder = null;
                return false;
            } catch (Exception e) {
                mRecorder.release();
                mRecorder = null;
                return false;
            }
            mRecorder.release();
            mRecorder = null;
        }
        // Turns the stored start time into the elapsed milliseconds; the result is compared with
        // the minimum length below.
        mPttRecordTime = System.currentTimeMillis() - mPttRecordTime;
        if (mPttRecordTime < ChatConfig.MIN_VOICE_RECORD_TIME) {
            if (callback != null) {
                callback.invoke(null);
            }
            return false;
        }
        // Converts to whole seconds for the sound element. Example: 3500 ms becomes 3, and 999 ms
        // would be 0 if the minimum allowed it.
        mPttRecordTime = mPttRecordTime / 1000;
        return true;
    }

    /**
     * Asks the SDK for the newest mLoadMsgNum messages; a null last message means the fetch starts
     * from the latest one. The list is then rebuilt from scratch, and the view scrolls to the
     * bottom, or to the top after a load-more. A null conversation makes this a no-op.
     */
    private void getMessage(final TIMConversation conversation) {
        if (conversation == null) {
            return;
        }

        conversation.getMessage(mLoadMsgNum, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                // On failure only the progress bar and the loading flag are reset, so a later idle
                // scroll at the top can try again.
                mPBLoadData.setVisibility(View.GONE);
                mIsLoading = false;
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                mPBLoadData.setVisibility(View.GONE);
                if (msgs.size() > 0) {
                    // Marks the conversation read up to the first returned message, the one that
                    // ends up at the bottom of the list after the reverse below.
                    conversation.setReadMessage(msgs.get(0));
                }
                // Example: a load-more that asked for 40 and got 35 means the history is
                // exhausted, so later scrolls to the top stop fetching.
                if (!mBNeverLoadMore && msgs.size() < mLoadMsgNum) {
                    mHasMore = false;
                }

                mMessages.clear();
                for (TIMMessage msg : msgs) {
                    long size = msg.getElementCount();
                    for (int j = 0; j < size; ++j) {
                        TIMElem te = msg.getElement(j);
                        // Each non-null element of a message that is not deleted becomes its own
                        // row, so a message with two elements produces two entries sharing the
                        // same TIMMessage.
                        if (te == null || msg.status()
                                == TIMMessageStatus.HasDeleted) {
                            continue;
                        }
                        MessageEntity entity = new MessageEntity();
                        entity.message = msg;
                        entity.elem = te;
                        boolean isSelf = msg.isSelf();
                        entity.isSelf = isSelf;
                        entity.time = msg.timestamp();
                        entity.msgStatus = msg.status();
                        entity.senderName = isSelf ? mUsername : mPeerName;
                        entity.senderAvatar = isSelf ? mUserAvatar : mPeerAvatar;
                        // Without a name from the intent, the SDK sender id is shown instead.
                        if (entity.senderName == null) {
                            entity.senderName = msg.getSender();
                        }
                        mMessages.add(entity);
                    }
                }
                // Reverses the SDK order so that the first message returned is shown last, at the
                // bottom where the view scrolls.
                Collections.reverse(mMessages);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // 滚动至底部
                mLvMessage.setVisibility(View.VISIBLE);
                int count = mAdapter.getCount();
                if (count > 1) {
                    // 加载更多时停在顶部，否则滚动到最后一条
                    mLvMessage.setSelection(mIsLoading ? 0 : count - 1);
                    mIsLoading = false;
                }
            }
        });
    }

    /**
     * Needs mounted external storage. The camera writes to a new file in the pictures directory
     * named by makeFileName, and that path is kept for the REQ_START_CAMERA result.
     */
    private void startCamera() {
        if (FileUtils.isExternalStorageMounted()) {
            final File picturesDir = FileUtils.getPicturesDir();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                String strDir = picturesDir.getAbsolutePath();
                mStrPhotoPath = new StringBuffer(strDir).append("/").append(makeFileName()).append(".jpg").toString();
                // The camera writes the full image straight to this file instead of returning a
                // small bitmap.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mStrPhotoPath)));
                startActivityForResult(intent, ChatConfig.REQ_START_CAMERA);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "启动失败：" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "没有可用的SD卡.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so the camera output path is shared by all instances of this activity and is still
     * set when the result comes back to a recreated one.
     */
    private static String mStrPhotoPath;

    private String makeFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The name is "jx" followed by an underscore, the date and the time to the second, so two
        // captures in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
        StringBuffer buffer = new StringBuffer();
        buffer.append("jx").append(dateFormat.format(date));

        return buffer.toString();
    }

    /**
     * The length limit counts UTF-8 bytes, not characters; for example, a Chinese character is
     * three bytes, so far fewer Chinese characters fit than ASCII ones. Empty text, an encoding
     * failure or an element the SDK rejects all return without sending.
     */
    private void sendText(String str) {
        if (str == null || str.length() == 0) {
            return;
        }
        // 聊天长度上限
        try {
            byte byte_num[] = str.getBytes("utf8");
            if (byte_num.length > ChatConfig.MAX_TEXT_MSG_LENGTH) {
                Toast.makeText(getBaseContext(), String.format(Locale.getDefault(), "消息太长，最多%d个字符", ChatConfig.MAX_TEXT_MSG_LENGTH), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            return;
        }

        // 创建文本消息
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(str);
        // addElement returns 0 on success; any other code is logged and nothing is sent.
        int iRet = msg.addElement(elem);
        if (iRet != 0) {
            Log.d(mClazzTag, "add element error:" + iRet);
            return;
        } else {
            sendMsgContent(msg);
        }
    }

    /**
     * Refuses to send without a network connection. Otherwise it hands the message to the SDK and
     * reloads the list at once, and reloads again from whichever callback fires.
     */
    private void sendMsgContent(TIMMessage msg) {
        Log.d(mClazzTag, "ready send  msg");
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(getBaseContext(), "网络不可用，请检查网络设置!", Toast.LENGTH_SHORT).show();
            return;
        }
        mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {

            @Override
            public void onSuccess(TIMMessage message) {
                getMessage(mConversation);
            }

            @Override
            public void onError(int code, String desc) {
                String str_desc = desc;
                // Two SDK error codes get specific wording; any other code shows the SDK's own
                // description before the failure suffix.
                if (code == ChatConfig.ERROR_TEXT_MSG_TOO_LONG) {// 消息超长
                    str_desc = "消息太长";
                } else if (code == ChatConfig.ERROR_PEER_NOT_LOGIN) {
                    str_desc = "对方账号不存在或未登陆过！";
                }
                Toast.makeText(getBaseContext(), str_desc + "发送失败.", Toast.LENGTH_SHORT).show();
                getMessage(mConversation);
            }
        });
        getMessage(mConversation);
    }

    /**
     * 调用系统相册
     */
    private void selectPhoto() {
        // Opens the system picker on external images; the chosen item returns under
        // REQ_SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ChatConfig.REQ_SELECT_PHOTO);
    }

    /**
     * Sends an image or voice file. It requires a network connection, a non-empty path and a
     * non-empty file, then reads the whole file into memory and builds the element that matches
     * type. Image elements carry the path and level; sound elements carry the bytes and
     * mPttRecordTime in seconds.
     */
    private void sendFile(String path, TIMElemType type, int level) {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(getBaseContext(), "网络不可用，请检查网络设置!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (path.length() == 0) {
            return;
        }
        File f = new File(path);
        if (f.length() == 0) {
            return;
        }
        byte[] fileData = new byte[(int) f.length()];
        // try-with-resources closes the stream on both success and failure. Any read failure
        // returns without sending.
        try (DataInputStream dis = new DataInputStream(new FileInputStream(f))) {
            dis.readFully(fileData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        TIMMessage msg = new TIMMessage();
        try {
            switch (type) {
                case Image: {
                    TIMImageElem imageElem = new TIMImageElem();
                    // Level 0 is chosen when the preview returns pic_org, meaning original image,
                    // otherwise 1.
                    imageElem.setLevel(level);
                    imageElem.setPath(path);
                    if (msg.addElement(imageElem) != 0) {
                        return;
                    }
                    break;
                }

                case Sound: {
                    TIMSoundElem soundElem = new TIMSoundElem();
                    soundElem.setData(fileData);
                    // Duration in whole seconds, as left by stopRecording for the clip just
                    // recorded.
                    soundElem.setDuration(mPttRecordTime);
                    if (msg.addElement(soundElem) != 0) {
                        return;
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                String str_desc = desc;
                if (code == ChatConfig.ERROR_PEER_NOT_LOGIN) {
                    str_desc = "对方账号不存在或未登陆过,";
                }
                final String tip = str_desc + "发送失败.";
                // The error callback posts its toast and reload through runOnUiThread before
                // touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), tip, Toast.LENGTH_SHORT).show();
                        getMessage(mConversation);
                    }
                });

            }

            @Override
            public void onSuccess(TIMMessage msg) {
                getMessage(mConversation);
            }
        });
        getMessage(mConversation);
    }

    /**
     * 返回图片地址
     */
    private String parsePicturesPath(Intent data) {

        String path[] = {MediaStore.Images.Media.DATA};
        Uri uri = data.getData();
        String picPath = null;

        // Without a URI, the bitmap in the "data" extra is first inserted into MediaStore, and the
        // URI it returns is then resolved like any other.
        if (uri == null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            String strUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            uri = Uri.parse(strUri);
        }

        if ("file".equals(uri.getScheme())) {
            picPath = uri.getSchemeSpecificPart();
        } else {
            ContentResolver cr = getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, path, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picPath = cursor.getString(column_index);
            } catch (Exception e) {
                return picPath;
            } finally {
                // The cursor is closed on every path out of the query, including the early return
                // from the catch.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return picPath;
    }

    /**
     * 网络状态监听
     */
    private BroadcastReceiver mNetworkStatusReceiver = new BroadcastReceiver() {
        // Reacts only to connectivity changes, and only while this screen is on top and the banner
        // view exists.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (isTopActivity()) {
                    if (mTvNetwork != null) {
                        boolean isConnected = NetworkUtils.isNetworkConnected(context);
                        showNetworkStatus(isConnected);
                    }
                }
            }
        }
    };

    /**
     * The banner is hidden when connected and otherwise shown with a 30 dp icon and 10 dp padding.
     * The icon is cleared on hide so that a later show sets it again.
     */
    private void showNetworkStatus(boolean isConnected) {
        if (isConnected) {
            mTvNetwork.setVisibility(View.GONE);
            mTvNetwork.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_im_no_web);
            drawable.setBounds(0, 0, Density.defaultDip2Px(30), Density.defaultDip2Px(30));
            mTvNetwork.setCompoundDrawablePadding(Density.defaultDip2Px(10));
            mTvNetwork.setCompoundDrawables(drawable, null, null, null);
            mTvNetwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delivered on a background thread, so any UI work is posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        if (event != null) {
            switch (event.eventId) {
                case EventSet.ACK_CHAT_ACCOUNT_LOGOUT:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a forced logout of the chat account, the top screen opens
                            // LoginActivity with CLEAR_TOP, which drops activities above it in the
                            // task, and then closes itself.
                            if (isTopActivity()) { // 强制下线回到登录页面

                                Intent intent2 = new Intent(ChatActivity.this, LoginActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent2);
                                finish();
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }
}
