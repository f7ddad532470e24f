/*
 * Draws a thin light grey line beside each RecyclerView item. getItemOffsets reserves mSize pixels
 * on one side of every child, and onDraw paints a rectangle into that gap for each child currently
 * laid out. The orientation given at construction picks the side: HORIZONTAL uses the right edge
 * and any other value the bottom edge.
 */
package com.solrivik.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrivik.base.sys.Density;

/**
 * A thin line beside each item: orientation HORIZONTAL (0) on its right, VERTICAL (1) below it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // Half a dip converted to pixels, raised to at least one pixel, so a density where the
        // conversion gives 0 still shows a line.
        mSize = Math.max(1, Density.defaultDip2Px(0.5f));
        mPaint.setColor(0xFFE6E6E6);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every value other than HORIZONTAL, not only VERTICAL, takes the bottom branch.
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.right = mSize;
        } else {
            outRect.bottom = mSize;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // The right-hand strip also reaches mSize below the child's bottom.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom() + mSize, mPaint);
            } else {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
            }
        }
    }
}
