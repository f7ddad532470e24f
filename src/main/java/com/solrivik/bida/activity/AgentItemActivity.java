/*
 * Shows one consultant's profile, picked by the "userId" int extra, and lets the user follow,
 * unfollow or open a one-to-one chat. Every server call is posted as a NetworkCallEvent on the
 * EventManager bus. Replies come back in onNormalAckEvent on the main thread, and failures in
 * onNormalAckErrEvent on a background thread, which hands its work to the UI thread. The
 * subscription starts in onCreate before the first fetch and ends in onDestroy. Successful follow
 * and unfollow replies trigger a fresh profile fetch, and each sets a result code for the calling
 * activity.
 */
package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Consultant;
import com.solrivik.bida.core.model.Result;
import com.solrivik.bida.ui.ImageViewCheckBox;
import com.solrivik.bida.widget.DialogBuilder;
import com.solrivik.chat.ChatConfig;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgentItemActivity extends BaseActivity {
    /**
     * Result code set after a successful unfollow; a later successful follow on this screen
     * replaces it with RESULT_CANCELED.
     */
    public static final int RESULT_UNFOLLOW_OK = 100;

    /**
     * Copied from beAttentionCount on each successful profile reply and shown in mTxtScores.
     */
    private int mScores;//被关注人数
    private CircleImageView mAvatar;//头像
    private TextView mName;//姓名
    private RatingBar mStar;//五星
    private TextView mSlogan;//一句话简介
    private ImageViewCheckBox mMark;//关注多选按钮
    private TextView mInstitution;//所属机构
    private TextView mCity;//所在城市
    private TextView mAge;//年龄
    private TextView mBrief;//简介
    private TextView mTxtScores;
    private RelativeLayout mSendMessage;
    /**
     * Last profile reply for this agentId. It stays null until the first reply arrives, and the
     * error handler only toasts while it is still null.
     */
    private Consultant consultant;
    private Result attResult;
    private ImageView mToolBarBack;
    private ImageView mToolBarMessage;
    /**
     * Holds the same object as consultant, set even when result is not 1; the send-message button
     * does nothing while this is null.
     */
    private Consultant mConsultant;
    /**
     * Consultant id from the launching intent; every request uses it, and profile replies for
     * other ids are dropped.
     */
    private int agentId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_item);
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when "userId" is absent, so the screen would then request id 0.
        agentId = bundle.getInt("userId");
        mAvatar = (CircleImageView)findViewById(R.id.img_avatar_agent);
        mName = (TextView)findViewById(R.id.tv_name);
        mStar = (RatingBar)findViewById(R.id.rb_agent_item_star);
        mSlogan = (TextView)findViewById(R.id.tv_slogan);
        mMark = (ImageViewCheckBox)findViewById(R.id.cb_agent_mark);
        // Starts unchecked; only a profile reply with isAttention == 1 checks it here.
        mMark.setChecked(false);
        mInstitution = (TextView)findViewById(R.id.tv_agent_institution);
        mCity = (TextView)findViewById(R.id.tv_agent_city);
        mAge = (TextView)findViewById(R.id.tv_agent_age);
        mBrief = (TextView) findViewById(R.id.tv_brief);
        mTxtScores = (TextView)findViewById(R.id.tv_scores);
        mSendMessage = (RelativeLayout)findViewById(R.id.rl_agent_bottom_sendmessage);

        mSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a loaded profile, because the chat screen is given the consultant's name,
                // id and avatar.
                if(mConsultant != null){
                    Intent intent = new Intent(AgentItemActivity.this, ChatActivity.class);
                    // If a ChatActivity is already in the task, the activities above it are
                    // cleared and that one is reused instead of a new one being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("itemPos", 0);
                    intent.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
                    intent.putExtra("realname", mConsultant.realname);
                    intent.putExtra("id", String.valueOf(mConsultant.userId));
                    intent.putExtra("avatar",mConsultant.avatar);
                    StorageManager storageManager = StorageManager.getInstance(mAppContext);
                    // The signed-in user's avatar is read from preferences keyed by the user's
                    // uid, with an empty default when none is stored.
                    String userAvatar = storageManager.getPreferValue(String.valueOf(AccountManager.getInstance(mAppContext).getUid()), "avatar", "");
                    intent.putExtra("user_avatar",userAvatar);
                    intent.putExtra("user_name",AccountManager.getInstance(mAppContext).getUsername());
                    AgentItemActivity.this.startActivity(intent);
                }
            }
        });

        mTxtScores = (TextView)findViewById(R.id.tv_scores);
        // Registering before getAgentInfo posts means this subscriber is on the bus before any
        // reply to that request is posted.
        EventManager.getInstance().register(this);
        getAgentInfo(agentId);
        initMark();
    }

    private void initMark(){
        mMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any login status other than 1 opens LoginActivity with request code 1; on
                // RESULT_OK, onActivityResult refetches so that isAttention reflects the signed-in
                // user.
                if(AccountManager.getInstance(AgentItemActivity.this).getLoginStatus() !=1) {
                    Intent intent = new Intent(AgentItemActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    // Checked means followed: an unfollow asks for confirmation first, while a
                    // follow is posted at once.
                    if(mMark.isChecked()) {
                        DialogBuilder cancelFollowDialog = new DialogBuilder(AgentItemActivity.this, 2);
                        cancelFollowDialog.setContent("您确定取消对TA的关注？");
                        cancelFollowDialog.setCancelable(false);
                        cancelFollowDialog.setAction(new DialogBuilder.OnActionCallback() {
                            @Override
                            public void onSubmit() {
                                cancelAttentionAgent(agentId);
                            }

                            // Dismissing the dialog sends nothing and leaves the follow state as
                            // it was.
                            @Override
                            public void onCancel() {

                            }
                        });
                        cancelFollowDialog.show();
                    } else {
                        attentionAgent(agentId);
                    }
                }

            }
        });
    }

    /**
     * Posts the request and returns at once; the answer arrives later as ACK_GET_CONSULTANT_INFO
     * or ACK_ERR_GET_CONSULTANT_INFO in the subscribers below. This request uses the key "id",
     * while both follow calls use "agentId".
     */
    private synchronized void getAgentInfo(int id){
        HashMap<String, String> p = new HashMap<>(1);
        p.put("id", String.valueOf(id));
        NetworkCallEvent ck = new NetworkCallEvent<>(EventSet.CALL_GET_CONSULTANT_INFO, 0, p);
        EventManager.getInstance().postEvent(ck);
    }

    /**
     * The server's answer comes back as ACK_FOLLOW_CONSULTANT.
     */
    private synchronized void attentionAgent(int id) {
        HashMap<String, String> p = new HashMap<>(1);
        p.put("agentId", String.valueOf(id));
        NetworkCallEvent ck = new NetworkCallEvent<>(EventSet.CALL_FOLLOW_CONSULTANT, 0, p);
        EventManager.getInstance().postEvent(ck);
    }

    /**
     * The server's answer comes back as ACK_UNFOLLOW_CONSULTANT.
     */
    private synchronized void cancelAttentionAgent(int id) {
        HashMap<String, String> p = new HashMap<>(1);
        p.put("agentId", String.valueOf(id));
        NetworkCallEvent ck = new NetworkCallEvent<>(EventSet.CALL_UNFOLLOW_CONSULTANT, 0, p);
        EventManager.getInstance().postEvent(ck);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        switch (event.eventId) {
            case EventSet.ACK_GET_CONSULTANT_INFO:
                // Replies of a different type, or about another consultant, are dropped silently.
                if(event.data == null || !(event.data instanceof Consultant)
                        || ((Consultant) event.data).userId != agentId)
                    return;
                // Stored even when result is not 1. That enables the chat button and suppresses
                // the error toast, but fills no views.
                consultant = (Consultant) event.data;

                mConsultant = consultant;
                // Only result == 1 fills the views.
                if(consultant.result == 1){
                    if(consultant != null) {
                        Glide.with(this).load(consultant.avatar).asBitmap().placeholder(R.mipmap.ic_default_avatar)
                                .error(R.mipmap.ic_default_avatar).into(mAvatar);
                    }
                    mName.setText(consultant.realname);
                    // RatingBar takes a float, so star is cast.
                    mStar.setRating((float) consultant.star);
                    mInstitution.setText(consultant.institution);
                    mCity.setText(consultant.city);
                    mBrief.setText(consultant.brief);
                    // The birthday field is shown as-is in the age view.
                    mAge.setText(consultant.birthday);
                    mScores = consultant.beAttentionCount;
                    mTxtScores.setText(String.valueOf(mScores));

                    // Only ever sets checked; a reply with isAttention other than 1 leaves the box
                    // as it was.
                    if(consultant.isAttention == 1){
                        mMark.setChecked(true);
                    }
                }
                break;

            case EventSet.ACK_FOLLOW_CONSULTANT:
                if(event.data == null || !(event.data instanceof Result))
                    return;
                attResult = (Result) event.data;
                // Only result == 1 changes the UI; any other result passes with no feedback.
                if(attResult.result == 1){
                    mMark.setChecked(true);
                    // Followed again after an unfollow here: the caller's list stands as it was.
                    setResult(RESULT_CANCELED);
                    getAgentInfo(agentId); //重新获取
                    // Shows mScores from the previous profile reply; the new count appears when
                    // the refetch reply arrives.
                    mTxtScores.setText(String.valueOf(mScores));
                    ToastUtils.show(this, "关注成功");
                }
               break;
            case EventSet.ACK_UNFOLLOW_CONSULTANT:
                if(event.data == null || !(event.data instanceof Result))
                    return;
                attResult = (Result) event.data;
                // Only result == 1 changes the UI or sets a result code.
                if(attResult.result == 1){
                    mMark.setChecked(false);
                    getAgentInfo(agentId); //重新获取
                    // This still shows the old count until the refetch above answers.
                    mTxtScores.setText(String.valueOf(mScores));
                    showToast(true, "已取消关注");
                    // Tells the caller the user unfollowed; FollowedAgentListActivity then reloads
                    // its list.
                    setResult(RESULT_UNFOLLOW_OK );
                }
                break;
            default:break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent err){
        switch (err.eventId){
            case EventSet.ACK_ERR_GET_CONSULTANT_INFO:
                // This subscriber runs on a background thread, so the toast is posted to the UI
                // thread; error ids other than this one are ignored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only while this screen's own profile is still missing.
                        if (consultant == null) showToast(true, "获取顾问信息失败");
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the login launched from the follow button.
            case 1:
                if (resultCode == RESULT_OK) {
                    getAgentInfo(agentId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        // Inflates the custom layout into the toolbar; its back view closes this screen.
        getLayoutInflater().inflate(R.layout.toobar_agent_item_activity, toolbar);
        findViewById(R.id.lv_agent_item_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies that arrive after this point from reaching this destroyed
        // activity's views.
        EventManager.getInstance().unregister(this);
    }
}
