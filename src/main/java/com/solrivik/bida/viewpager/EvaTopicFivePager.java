/*
 * A six-option question where A excludes every other option while B to F can be combined.
 * initView, run from the base constructor, binds the six boxes. initData must be called afterwards
 * to attach listeners that store each choice in its own slot of mResults. getResult then joins the
 * filled slots in index order.
 */
package com.solrivik.bida.viewpager;

import android.app.Activity;
import android.view.View;

import com.solrivik.bida.R;
import com.solrivik.bida.ui.ImageViewCheckBox;

public class EvaTopicFivePager extends BasePager{
	// 5A
		private ImageViewCheckBox mTipicA;
		// 5B
		private ImageViewCheckBox mTipicB;
		// 5C
		private ImageViewCheckBox mTipicC;
		// 5D
		private ImageViewCheckBox mTipicD;
		// 5E
		private ImageViewCheckBox mTipicE;
		// 5F
		private ImageViewCheckBox mTipicF;
		
		/**
		 * 如果是多选，就需要保留每个的选项，然后拼接起来
		 */
		private String[] mResults = new String[6];
	
		public EvaTopicFivePager(Activity activity) {
			super(activity);
		}

		/**
		 * Runs inside the BasePager constructor, before this class's field initializers. The box
		 * fields therefore carry no initializer, since one would overwrite what is bound here.
		 */
		@Override
		public View initView() {
			View view = View.inflate(mActivity, R.layout.five_pager_eva, null);
			mTipicA = (ImageViewCheckBox)view.findViewById(R.id.iv_topic5_a);
			mTipicB = (ImageViewCheckBox)view.findViewById(R.id.iv_topic5_b);
			mTipicC = (ImageViewCheckBox)view.findViewById(R.id.iv_topic5_c);
			mTipicD = (ImageViewCheckBox)view.findViewById(R.id.iv_topic5_d);
			mTipicE = (ImageViewCheckBox)view.findViewById(R.id.iv_topic5_e);
			mTipicF = (ImageViewCheckBox)view.findViewById(R.id.iv_topic5_f);
			return view;
		}

		@Override
		public void initData() {
			System.out.println("题目五");
			mTipicA.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
				@Override
				public void onCheckStateChanged(boolean isChecked) {
					// Checking A clears all five other boxes, because A stands alone.
					if(isChecked){
						mTipicA.setChecked(isChecked);
						mTipicB.setChecked(false);
						mTipicC.setChecked(false);
						mTipicD.setChecked(false);
						mTipicE.setChecked(false);
						mTipicF.setChecked(false);
					}
					
					mResults[0] = isChecked?"1":"";
				}
			});
			mTipicB.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
				@Override
				public void onCheckStateChanged(boolean isChecked) {
					// B to F clear only A and leave each other alone, so any mix of them can stay
					// checked.
					if(isChecked){
						mTipicB.setChecked(isChecked);
						mTipicA.setChecked(false);
					}
					
					mResults[1] = isChecked?"2":"";
				}
			});
			mTipicC.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
				@Override
				public void onCheckStateChanged(boolean isChecked) {
					if(isChecked){
						mTipicC.setChecked(isChecked);
						mTipicA.setChecked(false);
					}
					
					mResults[2] = isChecked?"3":"";
				}
			});
			mTipicD.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
				@Override
				public void onCheckStateChanged(boolean isChecked) {
					if(isChecked){
						mTipicD.setChecked(isChecked);
						mTipicA.setChecked(false);
					}
					
					mResults[3] = isChecked?"4":"";
				}
			});
			mTipicE.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
				@Override
				public void onCheckStateChanged(boolean isChecked) {
					if(isChecked){
						mTipicE.setChecked(isChecked);
						mTipicA.setChecked(false);
					}
					
					mResults[4] = isChecked?"5":"";
				}
			});
			mTipicF.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
				@Override
				public void onCheckStateChanged(boolean isChecked) {
					if(isChecked){
						mTipicF.setChecked(isChecked);
						mTipicA.setChecked(false);
					}
					
					mResults[5] = isChecked?"6":"";
				}
			});		
		}
		
		@Override
		public String getResult() {
			String result = "";
			for (int i = 0; i < mResults.length; i++) {
				if(mResults[i] != null && !mResults[i].equals("")){
					result += mResults[i];
					// A filled slot 0 returns "1" at once and ignores the rest. Otherwise the
					// digits concatenate: {null,"2","","4",null,null} gives "24", and nothing
					// checked gives "".
					if(i == 0){
						return result;
					}
				}
			}
			
			return result;
		}
}
