/*
 * Application singleton that owns the process-wide Volley request queue and the image loader
 * setup. onCreate stores the instance and configures ImageLoader. Push, network and InitService
 * startup run only in the main process, then StatisticManager is initialised and the queue is
 * created. Screens add requests with addToRequestQueue and call startQueue, which restarts the
 * queue only after a stopQueue. The class also keeps a static cached Profile that is returned only
 * for the logged-in uid, an unread-system-message flag, and the foreground activity written by
 * BaseActivity.
 */
package com.solrivik.bida.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solrivik.base.sys.SystemTools;
import com.solrivik.bida.core.InitService;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Profile;
import com.solrivik.bida.statistic.StatisticManager;
import com.solrivik.network.JsonObjectCookieRequest;
import com.solrivik.network.NetworkManager;
import com.solrivik.push.PushManager;
import com.solrivik.utils.http.HttpProperties;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BiDaApplication extends Application {

    /**
     * This is the default request tag, used whenever a caller passes an empty or null tag.
     */
    public static final String TAG = "Application";
    public static final String ACTION_ACCOUNT_LOGOUT = "com.solrivik.bida.action.ACTION_ACCOUNT_LOGOUT";
    private RequestQueue mRequestQueue;
    /**
     * Volley.newRequestQueue already starts the queue it returns, so the queue begins as running
     * and this flag starts false.
     */
    private boolean mQueueStopped;
    private Context mAppContext;
    private static BiDaApplication instance;
    public Activity currentActivity;

    private boolean mHasUnreadSysMsg = false;

    /**
     * The cached profile is static, so it is shared by the whole process rather than tied to this
     * instance.
     */
    private static Profile userData;

    /**
     * 获取当前Application实例
     */
    public static BiDaApplication getInstance(){
        if(instance == null){

        }
        // This is null until onCreate has assigned the instance; nothing is created here.
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        // The instance is assigned before the init calls below, so getInstance() is non-null for
        // the rest of onCreate.
        instance = this;
        initImageLoader();

        // Application.onCreate runs once in every process of the app. Push, NetworkManager and
        // InitService are set up only in the process whose name matches the package.
        if (isMainProcess()) {
            initMainProcess();
        }
        StatisticManager.init(mAppContext);

        // The queue is created once; the null check keeps a repeated onCreate from replacing it.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
    }

    private void initMainProcess() {
        // 初始化push
        PushManager.init(mAppContext);

        NetworkManager.getInstance(mAppContext);

        Intent intent = new Intent(this, InitService.class);
        // InitService receives FLAG_ACTION_INIT under EXTRA_ACTION_TYPE as the action to perform.
        intent.putExtra(InitService.EXTRA_ACTION_TYPE, InitService.FLAG_ACTION_INIT);
        this.startService(intent);

    }

    private void initImageLoader() {
        File file = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Bida/image");
        // The loader uses one thread at below-normal priority, weakly held memory entries, and an
        // unlimited disk cache under Bida/image with MD5 file names. Tasks are processed LIFO, so
        // the image requested last loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(1)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(file, null, new Md5FileNameGenerator()))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);
    }

    public boolean isMainProcess() {
        // A secondary process has a name with a ':' suffix after the package name, so it fails
        // this equality check.
        return "com.solrivik.bida".equals(SystemTools.getCurrentProcessName(this));
    }

    /**
     * 设置当前是否有系统未读消息
     */
    public synchronized void setHasUnreadSysMsg(boolean hasUnread) {
        mHasUnreadSysMsg = hasUnread;
    }

    /**
     * 获取当前是否有系统未读消息
     */
    public boolean hasUnReadSysMsg() {
        return mHasUnreadSysMsg;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        mRequestQueue.add(req);
    }

    public void startQueue() {
        // The queue runs from its creation; starting it again would stop the dispatchers and
        // interrupt the requests in flight.
        if (mQueueStopped) {
            mRequestQueue.start();
            mQueueStopped = false;
        }
    }

    public void stopQueue() {
        // Stopping halts the dispatchers. Requests added afterwards wait until startQueue runs.
        mRequestQueue.stop();
        mQueueStopped = true;
    }

    public Profile getUserData() {
        // The cached profile is returned only if it is the logged-in user's.
        if(userData != null && String.valueOf(AccountManager.getInstance(this).getUid()).equals("" + userData.id)){
            return userData;
        }
        return null;
    }

    public void setUserData(Profile data) {
        // A null argument is ignored, so this setter cannot clear the cached profile.
        if (data != null) {
            BiDaApplication.userData = data;
        }
    }

    public void clearUserData() {
        if (userData != null) {
        }
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    // 加入意向客户: logs that this user consulted this agent
    public void addConsultLog(String userId, int agentId) {
        // The URL is the website property followed by the url.addconsultlog path.
        String url = HttpProperties.getInstance(this).getPropValue("website")
                + HttpProperties.getInstance(this).getPropValue("url.addconsultlog");
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // agentId is sent as its decimal string.
        params.put("agentId", "" + agentId);
        // Both listeners are empty, so the reply and any error are discarded.
        JsonObjectCookieRequest request = new JsonObjectCookieRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        addToRequestQueue(request, TAG);
        // startQueue only restarts the queue if stopQueue had been called. Otherwise the running
        // queue is left alone.
        startQueue();
    }
}
