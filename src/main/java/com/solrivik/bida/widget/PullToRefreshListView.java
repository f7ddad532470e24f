package com.solrivik.bida.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that asks its listener to refresh when it is pulled down from its top; the caller
 * ends the refresh with onRefreshComplete(). Adds no header row, so adapter positions stay as they are.
 */
public class PullToRefreshListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing = false;
    private float mDownY = -1;
    private final int mPullDistance;

    /**
     * Only the two-argument constructor reads the pull distance; this one passes no attributes.
     */
    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pull distance is 80 dp in pixels, so it stays the same physical length on every
        // screen: density 2.0 gives 160 px.
        mPullDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watched here, before any row (such as a pager) takes the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull counts only when it starts with the first row fully shown.
                mDownY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // The refresh fires on release only. It needs a downward travel longer than the
                // pull distance, no refresh already running, and a listener.
                if (mDownY >= 0 && ev.getY() - mDownY > mPullDistance && !mRefreshing
                        && mOnRefreshListener != null) {
                    // Set before the call, so further pulls are ignored until onRefreshComplete().
                    mRefreshing = true;
                    mOnRefreshListener.onRefresh();
                }
                mDownY = -1;
                break;
        }
        // The list always gets the event too, so scrolling and row clicks still work during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top. Otherwise the first row must start at or below
        // the top padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
