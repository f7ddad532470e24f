/*
 * Shows one product's detail page in a WebView and lets the user follow or unfollow the product,
 * share it and open a chat with a customer service agent. Each network request is posted as a
 * NetworkCallEvent through EventManager. Its reply comes back as an AckEvent or AckErrEvent to one
 * of the two subscriber methods on a background thread, which switch to the UI thread with
 * runOnUiThread before touching views. The product id and page URL come from the launching intent.
 * The product info reply fills in the follow state and the share fields, and reveals the bottom
 * bar and share button. isRequesting blocks a new product info load and follow clicks while it is
 * set, and isIMRequesting blocks a second agent request until its reply or error arrives.
 */
package com.solrivik.bida.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.base.FileUtils;
import com.solrivik.base.net.NetworkUtils;
import com.solrivik.base.sys.Density;
import com.solrivik.bida.R;
import com.solrivik.bida.context.BaseActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.EventSet;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.CustomerService;
import com.solrivik.bida.core.model.Product;
import com.solrivik.bida.core.model.Result;
import com.solrivik.bida.widget.DialogBuilder;
import com.solrivik.bida.widget.ProgressDialog;
import com.solrivik.chat.ChatConfig;
import com.solrivik.chat.ChatManager;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.sharesdk.ShareManager;
import com.solrivik.utils.TextTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 产品详情
 */
public class ProductInfoActivity extends BaseActivity {
    /**
     * Request code for the login screen, started from both the follow button and the share button.
     * A RESULT_OK reply reloads product info so the follow state matches the signed-in account.
     */
    private static final int REQ_LOGIN = 0x01;

    /**
     * Product id from the intent extra "id", 0 when absent. It is sent as the "id" parameter of
     * the info request and the "prodId" parameter of follow and unfollow.
     */
    private int mProductId;
    private WebView mWebView;
    private LinearLayout mContentRoot;

    private ProgressDialog mProgressDialog;
    private View mBtnChatView;
    private TextView mTvTitle;
    private ImageView mBtnMsg;

    /**
     * Absolute path of the launcher icon copy, set by getLogoPath when the product info reply
     * arrives. It stays null when storage is unmounted or the copy fails, and it is used as the
     * share image.
     */
    private String imgUrl;
    /**
     * Product label from a successful info reply, used as the share text.
     */
    private String content;
    private String mProductName;
    private View mIvShare;
    private View mBottomRoot;
    /**
     * Page URL from the intent extra "prodDetailHref". It is loaded into the WebView, compared in
     * onPageStarted to restore the default title, and shared as the link.
     */
    private String mProductWebUrl;

    /**
     * Written on the background subscriber thread and read by the click handler on the UI thread,
     * hence volatile. When it is true, a click asks to unfollow; when false, a click follows.
     */
    private volatile boolean mIsFollowed = false;
    /**
     * Set when the share sheet opens and cleared in onResume, so repeated taps before coming back
     * to this screen open only one sheet.
     */
    private boolean isShareShowing;
    private CheckedTextView mFollowView;
    /**
     * Set by tryRequestData and cleared by every product info, follow and unfollow reply or error.
     * While it is set, tryRequestData and the follow button do nothing.
     */
    private boolean isRequesting = false;
    /**
     * Set by the chat button and cleared by the agent reply or error, so only one agent request is
     * outstanding at a time.
     */
    private volatile boolean isIMRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        EventManager.getInstance().register(this);
        Intent intent = getIntent();
        mProductId = intent.getIntExtra("id", 0);
        mProductWebUrl = intent.getStringExtra("prodDetailHref");
        initView();
        tryRequestData(mProductId);
    }

    /**
     * Builds the WebView in code with the application context, adds it to the content container
     * and sets up cookies, storage and caching. It then installs the clients and loads
     * mProductWebUrl if one was passed.
     */
    private void initWebView() {
        mContentRoot = (LinearLayout) findViewById(R.id.ll_content_root);
        mWebView = new WebView(mAppContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(param);
        mContentRoot.addView(mWebView);

        // Creates the CookieSyncManager that older platforms use to persist cookies, then lets the
        // WebView accept cookies.
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        WebSettings settings = mWebView.getSettings();

        // Pinch zoom stays possible while the on-screen zoom buttons are hidden. Wide viewport
        // together with overview mode fits wide pages to the screen width.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Database and app cache files go under the app's "cache" files directory when it exists,
        // otherwise under the context cache directory.
        File f = FileUtils.getAppFilesDir("cache");
        String cachePath = null;
        if (null != f && f.exists()) {
            cachePath = f.toString();
        } else {
            cachePath = getCacheDir().toString();
        }
        settings.setDatabasePath(cachePath);
        settings.setAppCachePath(cachePath);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true so the system does not
                // hand the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Back at the product URL, the toolbar title returns to the default, since
                // onReceivedTitle may have replaced it with another page's title.
                if (!TextUtils.isEmpty(url) && url.equals(mProductWebUrl)) {
                    mTvTitle.setText("产品详情");
                }
                // Dismisses any dialog left from an earlier page start, so only one progress
                // dialog is referenced and shown at a time.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = ProgressDialog.show(ProductInfoActivity.this, "", "正在玩命加载中...", true);
                mProgressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });

        try {
            // On API 17 and below the platform WebView registers these JavaScript bridge objects
            // itself; removing them keeps page scripts from reaching them. Any exception is
            // ignored so setup continues.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibility");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Exception ignore) {
        }

        // On release of the back key, the WebView steps back in its history when it can and
        // consumes the event. Otherwise it returns false so the activity handles back and closes.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean processed = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        processed = true;
                    }
                }
                return processed;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each page's own title replaces the toolbar title.
                mTvTitle.setText(title);
            }
        });

        // When TextTools.isNotNull rejects the URL, nothing is loaded and the page stays blank.
        if (TextTools.isNotNull(mProductWebUrl)) {
            try {
                mWebView.loadUrl(mProductWebUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the bottom bar until the product info reply or its error arrives, and sets the follow
     * icon as a 28dp square top drawable. It then builds the WebView and wires the follow and chat
     * buttons.
     */
    private void initView() {
        mBottomRoot = findViewById(R.id.ll_bottom);
        mBottomRoot.setVisibility(View.GONE);
        mFollowView = (CheckedTextView) findViewById(R.id.tv_follow);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.selector_follow_status);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they must be
        // set before that call.
        drawable.setBounds(0, 0, Density.defaultDip2Px(28), Density.defaultDip2Px(28));
        mFollowView.setCompoundDrawables(null, drawable, null, null);

        mBtnChatView = findViewById(R.id.ll_chat);
        initWebView();
        mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while isRequesting is set, for example while the first product info load
                // is still pending.
                if (isRequesting) return;
                // Signed-out users go to login. On RESULT_OK, onActivityResult reloads product
                // info instead of following directly.
                if (!AccountManager.getInstance(mAppContext).isLogin()) {
                    Intent intent = new Intent(ProductInfoActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQ_LOGIN);
                } else {
                    // Unfollowing asks for confirmation in a dialog that cannot be cancelled. Only
                    // onSubmit posts the request; onCancel leaves everything unchanged.
                    if (mIsFollowed) {
                        DialogBuilder builder = new DialogBuilder(ProductInfoActivity.this, 2);
                        builder.setContent("您确定要取消对此产品的收藏？");
                        builder.setCancelable(false);
                        builder.setAction(new DialogBuilder.OnActionCallback() {
                            @Override
                            public void onSubmit() {
                                HashMap<String, String> param = new HashMap<>(1);
                                param.put("prodId", String.valueOf(mProductId));
                                // unfollow product
                                NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_UNFOLLOW_PRODUCT, 0, param);
                                EventManager.getInstance().postEvent(event);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        builder.show();
                    } else {
                        // Following needs no confirmation. The button's checked state changes only
                        // when the ACK_FOLLOW_PRODUCT reply arrives.
                        HashMap<String, String> param = new HashMap<>(1);
                        param.put("prodId", String.valueOf(mProductId));
                        // follow product
                        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_FOLLOW_PRODUCT, 0, param);
                        EventManager.getInstance().postEvent(event);
                    }
                }
            }
        });

        mBtnChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before posting so a second tap cannot post another request
                // before this one is answered.
                if (isIMRequesting) return;
                isIMRequesting = true;
                // request a customer service agent
                NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_ONLINE_SERVICE, 0);
                EventManager.getInstance().postEvent(event);
            }
        });
    }

    /**
     * The flag check turns a load requested while another is pending into a no-op, for example a
     * login returning before the first reply arrives.
     */
    private synchronized void tryRequestData(int id) {
        if (isRequesting) return;
        isRequesting = true;
        HashMap<String, String> param = new HashMap<>(1);
        param.put("id", String.valueOf(id));
        // load product info
        NetworkCallEvent event = new NetworkCallEvent<>(EventSet.CALL_GET_PRODUCT_INFO, 0, param);
        EventManager.getInstance().postEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    tryRequestData(mProductId);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckEvent(AckEvent event) {
        if (null == event || event.sticky != 0) return;
        switch (event.eventId) {
            case EventSet.ACK_GET_UNREAD_CHAT_MSG_NUM: // unread message count
                // A count above zero shows the new-message icon. Passing false tells
                // updateMessageIndicator it is not on the main thread.
                if (event.data instanceof Long) {
                    Long val = (Long) event.data;
                    updateMessageIndicator(false, val > 0);
                }
                break;
            case EventSet.ACK_GET_ONLINE_SERVICE: // customer service agent
                // Only a reply this screen asked for opens a chat (other screens ask for 260 too).
                if (!isIMRequesting) return;
                isIMRequesting = false;
                if (event.data == null || !(event.data instanceof CustomerService)) {
                    return;
                }
                final CustomerService cs = (CustomerService) event.data;
                // A result of 1 means an agent was assigned; any other value does nothing. The
                // chat screen gets the agent's name and id plus the current user's stored avatar
                // and name.
                if (cs.result == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ProductInfoActivity.this, ChatActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("itemPos", 0);
                            intent.putExtra("chatType", ChatConfig.CHAT_TYPE_C2C);
                            intent.putExtra("realname", cs.realname);
                            intent.putExtra("id", String.valueOf(cs.agentId));
                            // This extra is the literal text of a resource name, not a resolved
                            // resource id.
                            intent.putExtra("avatar", "R.mipmap.ic_service_staff");
                            // The user's avatar is read from preferences stored under the current
                            // uid.
                            String avatar = StorageManager.getInstance(mAppContext)
                                    .getPreferValue(String.valueOf(AccountManager
                                            .getInstance(mAppContext).getUid()), "avatar", "");
                            intent.putExtra("user_avatar", avatar);
                            intent.putExtra("user_name", AccountManager.getInstance(getApplicationContext()).getUsername());
                            startActivity(intent);
                        }
                    });

                }
                break;
            case EventSet.ACK_GET_PRODUCT_INFO: // product info
                // Cleared before the type check so a reply of the wrong type still unblocks later
                // requests.
                isRequesting = false;
                if (event.data == null || !(event.data instanceof Product)) return;
                final Product p = (Product) event.data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bottom bar and share button appear on any reply of the right type.
                        // The follow state and share fields are set only when result is 1.
                        mBottomRoot.setVisibility(View.VISIBLE);
                        mIvShare.setEnabled(true);
                        if (p.result == 1) {
                            boolean checked = (p.isFavorite == 1);
                            mFollowView.setChecked(checked);
                            mFollowView.setText(checked ? "已收藏" : "收藏");
                            mIsFollowed = checked;
                            mProductName = p.prodName;
                            content = p.prodLabel;
                        }

                    }
                });
                // getLogoPath does disk IO, so it runs here on the background thread. The share
                // button needs this path as well as the name and label.
                imgUrl = getLogoPath();
                break;
            case EventSet.ACK_FOLLOW_PRODUCT: // follow product
                // Cleared before the type check, as for the product info reply.
                isRequesting = false;
                if (event.data == null || !(event.data instanceof Result)) return;
                Result result = (Result) event.data;
                switch (result.result) {
                    // 1 confirms the follow. 0 reports failure and resets the button to
                    // unfollowed. Other values leave the state untouched.
                    case 1:
                        mIsFollowed = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFollowView.setChecked(true);
                                mFollowView.setText("已收藏");
                                showToast(true, "收藏成功");
                            }
                        });
                        break;
                    case 0:
                        mIsFollowed = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFollowView.setChecked(false);
                                mFollowView.setText("收藏");
                                showToast(true, "收藏失败");
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            case EventSet.ACK_UNFOLLOW_PRODUCT: // unfollow product
                // Same handling as the follow reply. Here 1 unchecks the button without a toast,
                // and 0 restores the followed state and shows a toast.
                isRequesting = false;
                if (event.data == null || !(event.data instanceof Result)) return;
                Result result1 = (Result) event.data;
                switch (result1.result) {
                    case 1:
                        mIsFollowed = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFollowView.setChecked(false);
                                mFollowView.setText("收藏");
                            }
                        });
                        break;
                    case 0:
                        mIsFollowed = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFollowView.setChecked(true);
                                mFollowView.setText("已收藏");
                                showToast(true, "取消收藏失败");
                            }
                        });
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
     * Returns the absolute path of ic_launcher.png in the pictures directory, writing the launcher
     * icon there as PNG the first time. An existing file is reused without rewriting. It returns
     * null when external storage is not mounted, when the directory is null, or when the file
     * still does not exist after the attempt.
     */
    private String getLogoPath() {
        String logoPath = null;
        if (FileUtils.isExternalStorageMounted()) {
            File dir = FileUtils.getPicturesDir();
            if (null != dir) {
                File logo = new File(dir, "ic_launcher.png");
                if (!logo.exists()) {
                    try {
                        logo.createNewFile();
                        FileOutputStream out = new FileOutputStream(logo);
                        Bitmap image = BitmapFactory.decodeResource(
                                getResources(), R.mipmap.ic_launcher);
                        // Quality 50 is passed, but PNG is lossless, so the quality argument has
                        // no effect.
                        image.compress(Bitmap.CompressFormat.PNG, 50, out);
                        out.flush();
                        out.close();
                        // Frees the decoded bitmap once its bytes have been written to the file.
                        if (null != image && !image.isRecycled()) {
                            image.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (logo.exists()) {
                    logoPath = logo.getAbsolutePath();
                } else {
                    logoPath = null;
                }
            }
        }
        return logoPath;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalAckErrEvent(AckErrEvent errEvent) {
        if (null == errEvent) return;
        switch (errEvent.eventId) {
            case EventSet.ACK_ERR_GET_PRODUCT_INFO: // product info failed
                isRequesting = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBottomRoot.setVisibility(View.VISIBLE);
                        mIvShare.setEnabled(true);
                    }
                });
                break;
            case EventSet.ACK_ERR_FOLLOW_PRODUCT: // follow failed
                isRequesting = false;
                break;
            case EventSet.ACK_ERR_UNFOLLOW_PRODUCT: // unfollow failed
                isRequesting = false;
                break;
            case EventSet.ACK_ERR_GET_ONLINE_SERVICE: // customer service request failed
                isIMRequesting = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first so no further replies reach this screen. removeAllViews detaches child
        // views before destroy releases the WebView.
        EventManager.getInstance().unregister(this);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen, including from the share sheet, allows sharing again.
        isShareShowing = false;
        // Shows the new-message icon when there are unread one-to-one chat messages or unread
        // system messages. It passes true because onResume runs on the main thread.
        updateMessageIndicator(true, ChatManager.getInstance().getUnreadC2cMsgNum() > 0 ||
                BiDaApplication.getInstance().hasUnReadSysMsg());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Dismisses the page-loading dialog once the screen is no longer visible. onPageStarted
        // shows a fresh one if loading starts again.
        super.onStop();
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        getLayoutInflater().inflate(R.layout.toolbar_product, toolbar);
        toolbar.findViewById(R.id.iv_nav_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow works like the back key: it steps back in web history
                // first, then closes the screen.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        mTvTitle = (TextView) toolbar.findViewById(R.id.tv_page_title);
        mTvTitle.setText("产品详情");
        mBtnMsg = (ImageView) toolbar.findViewById(R.id.iv_nav_message);
        mBtnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductInfoActivity.this,
                        ConversationsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // mIvShare is looked up among the activity's views, not the toolbar's. It starts disabled
        // and is enabled by the product info reply or its error.
        mIvShare = findViewById(R.id.iv_nav_share);
        mIvShare.setEnabled(false);
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: login, then network, then whether a share sheet is
                // already open.
                if (!AccountManager.getInstance(mAppContext).isLogin()) {
                    Intent intent = new Intent(ProductInfoActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQ_LOGIN);
                } else if (!NetworkUtils.isNetworkConnected(mAppContext)) {
                    showToast(true, "请先确定您的网络是否已连接");
                } else if (!isShareShowing) {
                    // All four share fields must be non-null: the name and label come from reply
                    // 281, the image path from getLogoPath, and the URL from the launching intent.
                    // Until they are, a tap opens nothing and a later tap may try again.
                    if (TextTools.notNull(mProductName)
                            && TextTools.notNull(mProductWebUrl)
                            && TextTools.notNull(imgUrl)
                            && TextTools.notNull(content)) {
                        isShareShowing = true;
                        ShareManager.showShare(mAppContext, mProductName, mProductWebUrl, imgUrl, content);
                    }
                }
            }
        });
    }

    /**
     * Loads the matching message icon into mBtnMsg with Glide, directly when the caller is on the
     * main thread and through runOnUiThread otherwise. It does nothing until the toolbar has set
     * mBtnMsg.
     */
    private void updateMessageIndicator(boolean isInMainThread, final boolean hasNewMessage) {
        if (isInMainThread) {
            if (null != mBtnMsg) {
                Glide.with(mAppContext).load(hasNewMessage ?
                        R.mipmap.ic_navibar_new_message_black : R.mipmap.ic_navibar_message_black)
                        .asBitmap().into(mBtnMsg);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mBtnMsg) {
                        Glide.with(mAppContext).load(hasNewMessage ?
                                R.mipmap.ic_navibar_new_message_black : R.mipmap.ic_navibar_message_black)
                                .asBitmap().into(mBtnMsg);
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // Empties the window's decor view, including the WebView's container, before the normal
        // finish.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }
}
