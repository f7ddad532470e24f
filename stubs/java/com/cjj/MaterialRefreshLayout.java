/*
 * Stand-in for the MaterialRefreshLayout library (not served by a registry): pull-to-refresh over
 * the support library's SwipeRefreshLayout, plus load-more (on by default) when the list is
 * dragged up while it cannot scroll further down.
 */
package com.cjj;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MaterialRefreshLayout extends SwipeRefreshLayout {
    private MaterialRefreshListener mRefreshListener;
    private boolean mLoadMore = true;
    private boolean mLoadingMore;
    private float mDownY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(MaterialRefreshLayout.this);
                }
            }
        });
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void finishRefresh() {
        setRefreshing(false);
        if (mRefreshListener != null) {
            mRefreshListener.onfinish();
        }
    }

    public void finishRefreshLoadMore() {
        mLoadingMore = false;
        if (mRefreshListener != null) {
            mRefreshListener.onfinish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mLoadMore && !mLoadingMore
                && mRefreshListener != null && mDownY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // the list is the last child: SwipeRefreshLayout adds its spinner first
            View target = getChildAt(getChildCount() - 1);
            if (target != null && !target.canScrollVertically(1)) {
                mLoadingMore = true;
                mRefreshListener.onRefreshLoadMore(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
