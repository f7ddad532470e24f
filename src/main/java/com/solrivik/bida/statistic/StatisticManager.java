/*
 * Sends each analytics call to two SDKs at once, Baidu's StatService and Umeng's MobclickAgent.
 * The static init configures both SDKs. getInstance creates the single instance lazily. The page,
 * event and duration methods then forward the same names to both SDKs, reading the context from a
 * WeakReference each time.
 */
package com.solrivik.bida.statistic;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * Statistic Manager
 */
public class StatisticManager {
    private static StatisticManager mSm;

    private StatisticManager() {
    }

    public static final StatisticManager getInstance() {

        if (null == mSm) {
            synchronized (StatisticManager.class) {
                mSm = new StatisticManager();
            }
        }

        return mSm;
    }

    /**
     * Set only by init; nothing reads it.
     */
    private static boolean isInitial = false;

    /**
     * Init baidu and umeng statistic
     *
     * @param context the application context
     */
    public static synchronized void init(Context context) {

        // session超时时间为30秒
        StatService.setSessionTimeOut(30);

        // 延时发送策略
        StatService.setLogSenderDelayed(0);

        // 应用启动时发送
        StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 1, false);

        // 关闭调试模式
        StatService.setDebugOn(false);
        // Umeng settings: debug output off, automatic activity duration tracking off, encrypted
        // sending on.
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
        isInitial = true;
    }

    public void onPageStart(WeakReference<Context> contextRef, String name) {
        // The referent is read again for each SDK call; get() returns null once the context has
        // been collected, and that null is passed on as is.
        StatService.onPageStart(contextRef.get(), name); //Duration BaiduSdk
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(contextRef.get());//Duration UMeng
    }

    public void onPageEnd(WeakReference<Context> contextRef,String name) {
        StatService.onPageEnd(contextRef.get(), name); //Duration BaiduSdk
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(contextRef.get());//Duration UMeng
    }

    public void onEvent(WeakReference<Context> contextRef, String event, String name) {
        StatService.onEvent(contextRef.get(), event, name);
        MobclickAgent.onEvent(contextRef.get(), event, name);
    }

    public void onEventDuration(WeakReference<Context> contextRef, String event, String name,
            long duration) {
        StatService.onEventDuration(contextRef.get(), event, name, duration);
        // Umeng takes attributes as a map, so name goes in as the single entry "label"; the cast
        // to int keeps only the low 32 bits, so 5000000000L arrives as 705032704.
        MobclickAgent.onEventValue(contextRef.get(), event, Collections.singletonMap("label", name), (int) duration);
    }
}
