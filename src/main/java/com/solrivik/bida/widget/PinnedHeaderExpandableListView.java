package com.solrivik.bida.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the current group's header pinned at its top; the next group's
 * row pushes it up. The adapter says per row how the header shows.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface HeaderAdapter {
		/** 0: gone, 1: visible, 2: pushed up by the next group. */
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private HeaderAdapter mAdapter;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (HeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	private void configureHeaderView(int position) {
		long packed = getExpandableListPosition(position);
		int group = getPackedPositionGroup(packed);
		if (mHeaderView == null || mAdapter == null || group < 0) {
			mHeaderVisible = false;
			return;
		}
		int child = getPackedPositionChild(packed);
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		switch (mAdapter.getHeaderState(group, child)) {
			case 0:
				mHeaderVisible = false;
				return;
			case 2:
				View first = getChildAt(0);
				if (first != null && first.getBottom() < height) {
					y = first.getBottom() - height;
				}
				break;
		}
		mAdapter.configureHeader(mHeaderView, group, child, height == 0 ? 255 : 255 * (height + y) / height);
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
		}
		mHeaderVisible = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}
}
