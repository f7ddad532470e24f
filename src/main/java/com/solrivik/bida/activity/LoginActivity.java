/*
 * Runs the login screen. It restores the saved username and, when "remember password" is on, the
 * saved password. It keeps the typed values in fields and persists them through AccountDataHelper
 * on every edit. A login tap hands the credentials to AccountManager, and the outcome comes back
 * on the event bus as AckEvent or AckErrEvent. A successful acknowledgement stores the account
 * data, starts the chat login, requests the overview data, and finishes with RESULT_OK. The
 * activity is subscribed to the bus from onCreate until onDestroy.
 */
package com.solrivik.bida.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountDataHelper;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Account;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.utils.SimpleTextWatcher;
import com.solrivik.utils.TextTools;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "登陆"
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // login page params
    private EditText mUserNameEt, mPasswordEt;
    /**
     * Mirrors the persisted remember-password flag; its listener writes both the flag and the
     * stored password.
     */
    private CheckBox mCbRememberPassword;

    private Button mLoginBtn;

    /**
     * Current text of the two input fields, kept in sync by the text watchers; the login click and
     * the success acknowledgement both read these.
     */
    private String mUsername;
    private String mPassword;

    private String mStatName;

    // is password cached
    private boolean mIsRemembered = false;

    // for logcat output
    private static final String TAG = "LoginActivity";

    /**
     * Storage and AccountManager calls are given the application context rather than the activity.
     */
    private Context mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registration must happen before any login request so the acknowledgement handlers below
        // can receive results.
        EventManager.getInstance().register(this);
        mAppContext = getApplicationContext();

        initView();
    }

    private void initView() {
        mCbRememberPassword = findViewById(R.id.cb_remember_password);
        mUserNameEt = findViewById(R.id.login_accounts);
        mPasswordEt = findViewById(R.id.login_password);

        //forget password
        findViewById(R.id.btn_forget_password).setOnClickListener(this);

        mLoginBtn = findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);

        //register a new account
        findViewById(R.id.bt_to_register).setOnClickListener(this);

        // load remember password settings
        mIsRemembered = AccountDataHelper.isPasswordPersisted(mAppContext);
        // The check-change listener is attached later, so restoring the saved state here writes
        // nothing back.
        mCbRememberPassword.setChecked(mIsRemembered);

        // roll back username and password
        mUsername = AccountDataHelper.readUsername(mAppContext);

        // The field is filled before its watcher is attached, so this does not trigger
        // writeUsername.
        mUserNameEt.setText(mUsername);
        if (mIsRemembered) {
            mPassword = AccountDataHelper.readPassword(mAppContext);
            mPasswordEt.setText(mPassword);
        }

        // Every edit saves the username at once, whether or not remember-password is checked, and
        // recolours the login button from the current username and password.
        mUserNameEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                /*
                 * if user don't input username, cache it as empty string
                 */
                mUsername = String.valueOf(s == null ? "" : s);
                AccountDataHelper.writeUsername(mAppContext, mUsername);

                if (TextTools.notNull(mUsername) && TextTools.notNull(mPassword)) {
                    mLoginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,
                            R.color.selector_color_golden));
                } else {
                    mLoginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,
                            R.color.color_btn_disable_bg));
                }
            }
        });

        // Every edit updates mPassword but persists it only while remember-password is on; the
        // button colour follows the same rule as the username watcher.
        mPasswordEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && !TextTools.notNull(s.toString())) {
                    if (mIsRemembered) {
                        AccountDataHelper.writePassword(mAppContext, mPassword);
                    }
                }
                /*
                 * user already input password, so cache it
                 */
                mPassword = String.valueOf(s == null ? "" : s);
                // For example, with the box unchecked, typing "abc" only sets mPassword; after
                // checking the box, the check listener stores "abc".
                if (mIsRemembered) {
                    AccountDataHelper.writePassword(mAppContext, mPassword);
                }
                if (TextTools.notNull(mUsername) && TextTools.notNull(mPassword)) {
                    mLoginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,
                            R.color.selector_color_golden));
                } else {
                    mLoginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,
                            R.color.color_btn_disable_bg));
                }
            }
        });

        // Checking the box stores the current mPassword; unchecking overwrites the stored password
        // with "", so a later launch fills in no password.
        mCbRememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsRemembered = isChecked;
                AccountDataHelper.writePasswordStatus(mAppContext, isChecked);
                AccountDataHelper.writePassword(mAppContext, isChecked ? mPassword : "");
            }
        });

        // The label toggles the checkbox; setChecked fires the listener above when the state
        // changes, which persists the flag and password.
        findViewById(R.id.tv_remember_password).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCbRememberPassword.isChecked()) {
                    mCbRememberPassword.setChecked(false);
                    mIsRemembered = false;
                } else {
                    mCbRememberPassword.setChecked(true);
                    mIsRemembered = true;
                }
            }
        });

        mStatName = "登陆";
        // The fields were filled before the watchers existed, so re-read them here; otherwise
        // mPassword stays null when nothing was remembered.
        mUsername = mUserNameEt.getText().toString();
        mPassword = mPasswordEt.getText().toString();
        // Sets the initial button colour for the restored values, for example golden when both a
        // saved username and password are present.
        if (TextTools.notNull(mUsername) && TextTools.notNull(mPassword)) {
            mLoginBtn.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.selector_color_golden));
        } else {
            mLoginBtn.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.color_btn_disable_bg));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // The colour only signals readiness; the button is always clickable, so this check
                // repeats the watchers' rule. The result arrives asynchronously as an AckEvent.
                if (TextTools.notNull(mUsername) && TextTools.notNull(mPassword)) {
                    AccountManager.getInstance(mAppContext).login(true, mUsername, mPassword);
                } else {
                    showToast(true, "账号或密码不能为空");
                }
                break;
            case R.id.bt_to_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_forget_password:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
        }
    }

    /**
     * EventBus BACKGROUND mode delivers this off the main thread, so finishing the activity is
     * routed through runOnUiThread below.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(final AckEvent event) {
        // Only non-sticky events are handled; a sticky value other than 0 is ignored.
        if (event != null && event.sticky == 0) {
            switch (event.eventId) {
                // login acknowledgement
                case EventSet.ACK_LOGIN: {
                    if (event.data != null && event.data instanceof Account) {
                        final Account account = (Account) event.data;
                        // show login results
                        switch (account.result) {
                            case 0:
                                showToast(false, "登录失败");
                                break;
                            case 1:
                                // show login status
                                switch (account.loginStatus) {
                                    case 0:
                                        showToast(false, "账号或密码错误");
                                        break;
                                    // Success: the credentials typed on this screen and the ids
                                    // from the response are written into AccountManager, marking
                                    // the user as a customer with auto-login on.
                                    case 1:
                                        // update account info
                                        AccountManager.getInstance(mAppContext).setUsername(mUsername);
                                        AccountManager.getInstance(mAppContext).setPassword(mPassword);
                                        AccountManager.getInstance(mAppContext).setLoginStatus(account.loginStatus);
                                        AccountManager.getInstance(mAppContext).setUid(account.userId);
                                        AccountManager.getInstance(mAppContext).setAutoLoginEnabled(true);
                                        AccountManager.getInstance(mAppContext).setChatSig(account.sig);
                                        // The chat uid is the numeric user id as text, e.g. 42
                                        // becomes "42".
                                        AccountManager.getInstance(mAppContext).setChatUid(String.valueOf(account.userId));
                                        AccountManager.getInstance(mAppContext).setAsCustomer(true);

                                        // This reads back the status just set to 1, so the
                                        // chat-server login always runs on this path.
                                        if (AccountManager.getInstance(mAppContext).getLoginStatus() == 1) {
                                            AccountManager.getInstance(mAppContext)
                                                    .loginChatServer(true, String.valueOf(account.userId), account.sig);
                                        }
                                        if (account.loginStatus == 1) {
                                            this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The overview request is posted before finish, and
                                                    // the caller receives RESULT_OK.
                                                    NetworkCallEvent netEvent = new NetworkCallEvent(EventSet.CALL_GET_MY_OVERVIEW, 0);
                                                    EventManager.getInstance().postEvent(netEvent);

                                                    LoginActivity.this.setResult(RESULT_OK);
                                                    LoginActivity.this.finish();
                                                }
                                            });
                                        }
                                        break;
                                    // Statuses 3 and 6 show their own messages; any other status
                                    // ends silently.
                                    case 3:
                                        showToast(false, "邮箱帐号验证或者帐号被冻结");
                                        break;
                                    case 6:
                                        showToast(false, "对不起，您的身份是蓝鲸保险顾问，请用蓝鲸保险顾问端登陆");
                                        break;
                                }
                                break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles transport-level login failures reported separately from AckEvent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(final AckErrEvent event) {
        if (event != null) {
            switch (event.eventId) {
                // login error acknowledgement
                case EventSet.ACK_ERR_LOGIN: {
                    // Error codes 1 and 6 show a network or timeout toast; other codes show
                    // nothing.
                    switch (event.errCode) {
                        case 1:
                            showToast(false, "网络错误,登录失败");
                            break;
                        case 6:
                            showToast(false, "请求超时,登录失败");
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Inflates a custom layout into the toolbar; its back view closes the screen with
     * RESULT_CANCELED, so the caller can tell this apart from a successful login.
     */
    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.showOverflowMenu();
        this.getLayoutInflater().inflate(R.layout.toobar_login_activity, toolbar);
        findViewById(R.id.lv_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Unregistering stops bus deliveries to this destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this);
    }
}
