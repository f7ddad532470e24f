package com.solrivik.bida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivik.base.encrypt.MD5;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountDataHelper;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Account;
import com.solrivik.bida.core.model.Registration;
import com.solrivik.bida.core.model.RegistrationStatus;
import com.solrivik.bida.core.model.Result;
import com.solrivik.bida.sys.JsonKeys;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.TextTools;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "注册": phone, SMS code, password and the user agreement; logs in once registered.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneEt, mCodeEt, mPasswordEt;
    private TextView mGetCodeTv;
    private CheckBox mCbAgree;

    // the account being registered, logged in once the server accepts it
    private String mPhone;
    private String mPassword;

    // resend countdown in seconds
    private volatile int mTime;
    private final Handler mHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTime--;
            resetResend(mTime <= 0);
            if (mTime > 0) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        EventManager.getInstance().register(this);

        mPhoneEt = findViewById(R.id.et_register_phone);
        mCodeEt = findViewById(R.id.et_register_code);
        mPasswordEt = findViewById(R.id.et_register_password);
        mGetCodeTv = findViewById(R.id.tv_register_getcode);
        mCbAgree = findViewById(R.id.cb_register_agree);

        mGetCodeTv.setOnClickListener(this);
        findViewById(R.id.tv_register_agreement).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = mPhoneEt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_register_getcode:
                if (TextTools.notNull(phone)) {
                    // ask whether the phone is registered before sending the code
                    mGetCodeTv.setEnabled(false);
                    postCall(EventSet.CALL_CHECK_REGISTRATION, phoneParams(phone));
                } else {
                    showToast(true, "手机号码不能为空");
                }
                break;
            case R.id.tv_register_agreement:
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.btn_register:
                String code = mCodeEt.getText().toString().trim();
                String password = mPasswordEt.getText().toString();
                if (!TextTools.notNull(phone)) {
                    showToast(true, "手机号码不能为空");
                } else if (!TextTools.notNull(code)) {
                    showToast(true, "验证码不能为空");
                } else if (!TextTools.notNull(password)) {
                    showToast(true, "密码不能为空");
                } else if (!mCbAgree.isChecked()) {
                    showToast(true, "请先阅读并同意用户协议");
                } else {
                    mPhone = phone;
                    mPassword = password;
                    Map<String, String> params = phoneParams(phone);
                    params.put(JsonKeys.KEY_USERNAME, phone);
                    params.put(JsonKeys.KEY_PASSWORD, MD5.md5Encode(password));
                    params.put(JsonKeys.KEY_VERIFY_CODE, code);
                    params.put(JsonKeys.KEY_IS_AGENT, "0");
                    postCall(EventSet.CALL_REGISTER, params);
                }
                break;
        }
    }

    private Map<String, String> phoneParams(String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(JsonKeys.KEY_MOBILE, phone);
        return params;
    }

    private void postCall(int id, Map<String, String> params) {
        EventManager.getInstance().postEvent(new NetworkCallEvent<Object>(id, 0, params));
    }

    private void resetResend(boolean enabled) {
        mGetCodeTv.setEnabled(enabled);
        if (enabled) {
            mGetCodeTv.setTextColor(getResources().getColor(R.color.config_blue));
            mGetCodeTv.setText("获取验证码");
        } else {
            mGetCodeTv.setTextColor(getResources().getColor(R.color.config_grey_white));
            mGetCodeTv.setText("重发（" + mTime + "秒）");
        }
    }

    private void startCountdown() {
        mTime = 60;
        resetResend(false);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckEvent(AckEvent event) {
        if (event == null || event.sticky != 0) {
            return;
        }
        switch (event.eventId) {
            case EventSet.ACK_CHECK_REGISTRATION:
                if (event.data instanceof RegistrationStatus) {
                    if (((RegistrationStatus) event.data).registerStatus == 1) {
                        resetResend(true);
                        showToast(true, "该手机号已注册");
                    } else {
                        startCountdown();
                        postCall(EventSet.CALL_GET_VERIFICATION_CODE, phoneParams(mPhoneEt.getText().toString().trim()));
                    }
                }
                break;
            case EventSet.ACK_GET_VERIFICATION_CODE:
                // the code was not sent: let the user ask again
                if (event.data instanceof Result && ((Result) event.data).result != 1) {
                    mTime = 0;
                }
                break;
            case EventSet.ACK_REGISTER:
                if (event.data instanceof Registration && mPhone != null) {
                    Registration registration = (Registration) event.data;
                    if (registration.result == 1) {
                        AccountManager.getInstance(mAppContext).login(true, mPhone, mPassword);
                    } else if (registration.result == 3) {
                        showToast(true, "验证码不正确");
                    } else if (registration.result == 4) {
                        showToast(true, "该手机号已注册");
                    } else {
                        showToast(true, "注册失败");
                    }
                }
                break;
        }
    }

    /**
     * Logs in as LoginActivity does; on the background thread as there, so that a LoginActivity
     * below this screen, answered first, does not overwrite the account.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginAckEvent(AckEvent event) {
        if (event == null || event.sticky != 0 || event.eventId != EventSet.ACK_LOGIN
                || !(event.data instanceof Account) || mPhone == null) {
            return;
        }
        Account account = (Account) event.data;
        if (account.result != 1 || account.loginStatus != 1) {
            showToast(false, "登录失败");
            return;
        }
        AccountManager am = AccountManager.getInstance(mAppContext);
        am.setUsername(mPhone);
        am.setPassword(mPassword);
        AccountDataHelper.writeUsername(mAppContext, mPhone);
        if (AccountDataHelper.isPasswordPersisted(mAppContext)) {
            AccountDataHelper.writePassword(mAppContext, mPassword);
        }
        am.setLoginStatus(account.loginStatus);
        am.setUid(account.userId);
        am.setAutoLoginEnabled(true);
        am.setChatSig(account.sig);
        am.setChatUid(String.valueOf(account.userId));
        am.setAsCustomer(true);
        am.loginChatServer(true, String.valueOf(account.userId), account.sig);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventManager.getInstance().postEvent(new NetworkCallEvent(EventSet.CALL_GET_MY_OVERVIEW, 0));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNormalAckErrEvent(AckErrEvent event) {
        if (event == null) {
            return;
        }
        switch (event.eventId) {
            case EventSet.ACK_ERR_GET_VERIFICATION_CODE:
                mTime = 0;
                break;
            case EventSet.ACK_ERR_CHECK_REGISTRATION:
                resetResend(true);
                showToast(true, "网络错误,请稍后重试");
                break;
            case EventSet.ACK_ERR_REGISTER:
            case EventSet.ACK_ERR_LOGIN:
                showToast(true, "网络错误,注册失败");
                break;
        }
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_register, toolbar);
        toolbar.findViewById(R.id.tv_register_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTick);
        EventManager.getInstance().unregister(this);
    }
}
