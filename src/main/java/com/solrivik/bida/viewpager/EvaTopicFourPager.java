/*
 * A two-option single-choice question. initView binds boxes A and B, and initData, called later,
 * makes checking one box clear the other. The listeners write "1", "2" or "" into mResult for
 * getResult.
 */
package com.solrivik.bida.viewpager;

import android.app.Activity;
import android.view.View;

import com.solrivik.bida.R;
import com.solrivik.bida.ui.ImageViewCheckBox;

public class EvaTopicFourPager extends BasePager{

		// 4A
		private ImageViewCheckBox mTipicA;
		// 4B
		private ImageViewCheckBox mTipicB;
				
		public EvaTopicFourPager(Activity activity) {
			super(activity);
		}
	
		@Override
		public void initData() {
			System.out.println("题目四");
			mTipicA.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
				@Override
				public void onCheckStateChanged(boolean isChecked) {
					if(isChecked){
						mTipicA.setChecked(isChecked);
						mTipicB.setChecked(false);
					}
					
					mResult = isChecked?"1":"";
				}
			});
			mTipicB.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
				@Override
				public void onCheckStateChanged(boolean isChecked) {
					if(isChecked){
						mTipicB.setChecked(isChecked);
						mTipicA.setChecked(false);
					}
					
					// The other box is cleared before this assignment. If that uncheck fires A's
					// listener and blanks mResult, this line still leaves "2".
					mResult = isChecked?"2":"";
				}
			});
		}
	
		@Override
		public View initView() {
			View view = View.inflate(mActivity, R.layout.four_pager_eva, null);
			mTipicA = (ImageViewCheckBox)view.findViewById(R.id.iv_topic4_a);
			mTipicB = (ImageViewCheckBox)view.findViewById(R.id.iv_topic4_b);
			
			return view;
		}
}
