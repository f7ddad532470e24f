/*
 * Settings screen that shows the signed-in account and leads to password change, the user
 * agreement, the about page, phone support and logout. Logout is a round trip on the event bus.
 * After the confirm dialog, requestLogout posts a logout call event, and onNormalAckEvent receives
 * the matching acknowledgement on the main thread. It then clears the stored account state,
 * broadcasts the logout, sets result_logout and finishes. The activity registers with EventManager
 * in onCreate and unregisters in onDestroy.
 */
package com.solrivik.bida.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Result;
import com.solrivik.bida.widget.DialogBuilder;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Account name taken from the launching intent's extras under "account" and shown as is.
     */
    private String account;
    private TextView mMyAccount;
    private View mLogout;
    private Result mResult;
    private Context mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_setting);

        // getExtras() may return null, and then the next getString throws.
        Bundle savedBundle = getIntent().getExtras();
        mAppContext = getApplicationContext();
        account = savedBundle.getString("account");

        initView();
        // Must stay paired with the unregister in onDestroy.
        EventManager.getInstance().register(this);
    }

    /**
     * 发送退出登录请求
     */
    private synchronized void requestLogout(){
        NetworkCallEvent<String> logoutEvent = new NetworkCallEvent<String>(EventSet.CALL_LOGOUT_MANUAL,1,null);
        // The reply does not return here; it arrives later as an AckEvent with ACK_LOGOUT_MANUAL,
        // handled in onNormalAckEvent.
        EventManager.getInstance().postEvent(logoutEvent);
    }

    /**
     * 处理网络请求后的回调事件
     * @param ack
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent ack) {
        switch (ack.eventId) {
            case EventSet.ACK_LOGOUT_MANUAL:
                // Only a Result payload completes the logout; any other payload leaves the account
                // as it was and the screen open.
                if (ack.data != null && ack.data instanceof Result) {
                    mResult = (Result)ack.data;
                    // Credentials, login flags, ids and chat identity are all reset before the
                    // logout broadcast goes out.
                    AccountManager.getInstance(mAppContext).setUsername("");
                    AccountManager.getInstance(mAppContext).setPassword("");
                    AccountManager.getInstance(mAppContext).setLoginStatus(0);
                    AccountManager.getInstance(mAppContext).setUid(0);
                    AccountManager.getInstance(mAppContext).setAutoLoginEnabled(false);
                    AccountManager.getInstance(mAppContext).setChatSig("");
                    AccountManager.getInstance(mAppContext).setChatUid("");
                    AccountManager.getInstance(mAppContext).setAsCustomer(false);
                    AccountManager.getInstance(mAppContext).clearAccount(true);

                    Intent intent=new Intent(BiDaApplication.ACTION_ACCOUNT_LOGOUT);
                    sendBroadcast(intent);

                    AccountManager.getInstance(mAppContext).login(false, null, null);

                    // The caller learns of the logout through this result code.
                    setResult(R.integer.result_logout);
                    finish();
                }
                break;
        }
    }

    private void initView(){
        mMyAccount = (TextView) findViewById(R.id.tv_account);
        mMyAccount.setText(account);

        findViewById(R.id.btn_change_psw).setOnClickListener(this);
        findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        findViewById(R.id.tv_about_jinxiang).setOnClickListener(this);
        findViewById(R.id.rl_service_call).setOnClickListener(this);

        mLogout = findViewById(R.id.tv_logout);
        mLogout.setOnClickListener(this);
    }

    @Override
    public void onCreateCustomToolBar(android.support.v7.widget.Toolbar toolbar){
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.toolbar_activity_setting,toolbar);
        toolbar.findViewById(R.id.img_setting_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // One listener serves all five clickable views, dispatched by view id.
        switch (v.getId()) {
            case R.id.btn_change_psw:
                startActivity(new Intent(this,ResetPwdActivity.class));
                break;
            case R.id.tv_user_protocol:
                Intent intent = new Intent(this,AgreementActivity.class);
                // CLEAR_TOP reuses an AgreementActivity already in the task and closes whatever
                // sits above it; type 0 travels as an extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tv_about_jinxiang:
                startActivity(new Intent(this,AboutJinXiangActivity.class));
                break;
            case R.id.tv_logout:
                DialogBuilder builder=new DialogBuilder(this,2);
                builder.setContent("是否退出登录？");
                builder.setCancelable(false);
                builder.setAction(new DialogBuilder.OnActionCallback() {
                    @Override
                    public void onSubmit() {
                        // Logout starts only after the user confirms; cancelling does nothing.
                        logout();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                builder.show();
                break;
            case R.id.rl_service_call:
                // ACTION_DIAL opens the dialer with the number filled in, and the user places the
                // call.
                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "4000000000");
                intent1.setData(data);
                startActivity(intent1);
                break;
        }
    }

    private void logout() {
        requestLogout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the event bus from delivering to this destroyed activity.
        EventManager.getInstance().unregister(this);
    }
}
