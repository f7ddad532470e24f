/*
 * Base activity that the app's screens extend. onCreate caches the resources, the application
 * singleton, the simple class name and the application context. setContentView wraps each layout
 * in a MyToolBarHelper and installs its toolbar as the action bar. Each resume records the
 * activity as the application's currentActivity and, when statistics are on, reports a page start.
 * Each pause cancels any toast and reports the matching page end. Each start makes the activity
 * the process-wide crash handler, which logs out and exits; the request-queue helpers forward to
 * BiDaApplication.
 */
package com.solrivik.bida.context;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solrivik.base.sys.Density;
import com.solrivik.bida.activity.MyToolBarHelper;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.statistic.StatisticManager;

import java.lang.ref.WeakReference;

public class BaseActivity extends AppCompatActivity implements Thread.UncaughtExceptionHandler{

    protected BiDaApplication mApp;
    protected Context mAppContext;
    protected Resources mResources;
    protected String mClazzTag;
    protected Toast mToast;
    private MyToolBarHelper mToolBarHelper;
    protected Toolbar toolbar;
    protected String mStatPageName = "";
    protected boolean mIsMobileStatisticsOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResources = this.getResources();
        mApp = BiDaApplication.getInstance();
        // initial context
        mClazzTag = this.getClass().getSimpleName();
        mAppContext = this.getApplicationContext();
    }

    @Override
    public void setContentView(int layoutResID) {

        // The helper is built from the layout id, and the toolbar is read from it before the
        // wrapped view is set, so that setSupportActionBar receives a toolbar that is already
        // attached.
        mToolBarHelper = new MyToolBarHelper(this , layoutResID);
        toolbar = mToolBarHelper.getToolBar();
        setContentView(mToolBarHelper.getContentView());

        setSupportActionBar(toolbar);
        // This is a hook for subclasses; the default only zeroes the toolbar's relative content
        // insets.
        this.onCreateCustomToolBar(toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Every start replaces the default handler with this activity, so the activity started
        // most recently is the one that handles a crash.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is overwritten on each resume and never cleared here.
        BiDaApplication.getInstance().currentActivity = this;
        // Subclasses must set mIsMobileStatisticsOn and mStatPageName before onResume. The start
        // and end reports use the same name, so changing it while the page is showing would pair
        // them wrongly.
        if (mIsMobileStatisticsOn) {
            StatisticManager.getInstance().onPageStart(new WeakReference<>(this), mStatPageName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops a toast shown by this screen from staying up after the screen
        // leaves.
        cancelToast();
        if (mIsMobileStatisticsOn) {
            StatisticManager.getInstance().onPageEnd(new WeakReference<>(this), mStatPageName);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        AccountManager.getInstance(getApplicationContext()).logout(false);
        AccountManager.getInstance(getApplicationContext()).logoutChatServer();
        System.exit(0);
    }

    public void onCreateCustomToolBar(Toolbar toolbar) {
        toolbar.setContentInsetsRelative(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;

        // The toolbar's up/home item finishes this activity instead of navigating to a declared
        // parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            isHandle = true;
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }

        return isHandle;
    }

    protected boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager)  this.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one running task and reads its top activity. This assumes the returned list is
        // not empty.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // This is a substring match on the simple name, so a class named Main also counts as top
        // when MainDetail is in front.
        if (cn.getClassName().contains(getClass().getSimpleName())) {
            isTop = true;

        }
        return isTop;
    }

    protected void setButtonDrawableSize(TextView bt, int drawable, float width, float height, int position, float padding) {
        // 获取当前屏幕的密度
        DisplayMetrics ds = new DisplayMetrics();
        // The density is set from the current display before any dip2px call, so that the
        // conversions below use this screen.
        this.getWindowManager().getDefaultDisplay().getMetrics(ds);
        Density.setDensity(ds.density);
        Drawable d = mResources.getDrawable(drawable);
        // setCompoundDrawables uses the drawable's own bounds, so the bounds must be set first.
        // The width and height are given in dp.
        d.setBounds(0, 0, Density.dip2px(width), Density.dip2px(height));
        bt.setCompoundDrawablePadding(Density.dip2px(padding));
        // A position of 1 places the drawable on top, 2 on the right, 3 on the bottom, and any
        // other value on the left.
        switch (position) {
            case 1:
                bt.setCompoundDrawables(null, d, null, null);
                break;
            case 2:
                bt.setCompoundDrawables(null, null, d, null);
                break;
            case 3:
                bt.setCompoundDrawables(null, null, null, d);
                break;
            default:
                bt.setCompoundDrawables(d, null, null, null);
        }
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // mApp is only set in onCreate, so the queue helpers must not be called before it.
        mApp.addToRequestQueue(req, tag);
    }

    public void startQueue() {
        mApp.startQueue();
    }

    public void stopQueue() {
        mApp.stopQueue();
    }

    public void cancelPendingRequests(Object tag) {
        mApp.cancelPendingRequests(tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * isMainThread tells whether the caller is already on the UI thread. When it is false, the
     * same steps are posted through runOnUiThread. Either way any previous toast is cancelled
     * first, so at most one stays visible.
     */
    protected void showToast(boolean isMainThread, final String content) {
        if (isMainThread) {
            if (mToast != null) {
                cancelToast();
            }
            // The application context is used here, not the activity.
            mToast = Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    if (mToast != null) {
                        cancelToast();
                    }
                    mToast = Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }

    protected void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            // Nulling the field makes the next showToast build a fresh toast.
            mToast = null;
        }
    }

}
