package com.solrivik.bida.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its rows, for use inside another scrolling list.
 */
public class SonGridView extends GridView {

	public SonGridView(Context context) {
		super(context);
	}

	public SonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the grid take the height of all its rows instead of
		// scrolling. The size is shifted right by 2 because a MeasureSpec keeps its mode in the
		// top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
