package com.solrivik.bida.context;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;

/**
 * Base for fragments: builds its view with initView() and fills it with initData(), loads initial
 * data once, on first visibility, and shares the application request queue.
 */
public class BaseFragment extends Fragment {

    protected View mRoot;
    protected Activity mActivity;
    protected Resources mResource;
    protected String mClazzTag;
    protected BiDaApplication mApp;
    protected boolean mHasLoadedInitialData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClazzTag = this.getClass().getSimpleName();
        mActivity = getActivity();
        // getActivity() must already be non-null here, or this line throws.
        mResource = mActivity.getResources();
        mApp = BiDaApplication.getInstance();
        mHasLoadedInitialData = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRoot = getView();
        initData();
        // A pager may have marked it visible before its view existed.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so a recreated instance loads its data again.
        mHasLoadedInitialData = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Guards against loading twice when visibility toggles repeatedly, and against loading
        // before the view exists.
        if (isVisibleToUser && !mHasLoadedInitialData && mRoot != null) {
            initLoadingData();
            mHasLoadedInitialData = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments shown by show/hide get the same first-visible loading as those in a pager.
        setUserVisibleHint(!hidden);
    }

    /**
     * 初始化加载数据
     * 将当第一次可见时调用
     */
    protected void initLoadingData() {}

    /**
     * The fragment's view; null when a subclass builds it in onCreateView.
     */
    public View initView() {
        return null;
    }

    /**
     * Fills the view once the activity is created.
     */
    public void initData() {}

    protected <T> void addToRequestQueue(Request<T> req, String tag) {
        mApp.addToRequestQueue(req, tag);
    }

    protected void startQueue() {
        mApp.startQueue();
    }

    protected void stopQueue() {
        mApp.stopQueue();
    }
}
