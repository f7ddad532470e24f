/*
 * A four-option single-choice question where each of A to D has a checkable box and a separate
 * marker image shown only for the chosen option. initView, run from the base constructor, binds
 * all eight views. initData, called after that, adds listeners that clear the other three boxes,
 * switch the markers, and store "1" to "4" in mResult, or "" on uncheck.
 */
package com.solrivik.bida.viewpager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.solrivik.bida.R;
import com.solrivik.bida.ui.ImageViewCheckBox;

public class EvaTopicOnePager extends BasePager{

	// 1A
	private ImageViewCheckBox mTipicA;
	// 1B
	private ImageViewCheckBox mTipicB;
	// 1C
	private ImageViewCheckBox mTipicC;
	// 1D
	private ImageViewCheckBox mTipicD;
	
	// 1B
	private ImageView mSelectedB;
	//1C
	private ImageView mSelectedC;
	//1D
	private ImageView mSelectedD;
	
	//1A
	private ImageView mSelectedA;
	
	public EvaTopicOnePager(Activity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		System.out.println("题目一");
		// The four listeners are copies that differ only in which box and marker they keep. A new
		// option needs its own box, marker and listener, plus a clearing line in each of the other
		// listeners.
		mTipicA.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
			
			@Override
			public void onCheckStateChanged(boolean isChecked) {
				// Checking A unchecks B to D and hides their markers, so only A's marker stays
				// visible.
				if(isChecked){
					mTipicA.setChecked(isChecked);
					mTipicB.setChecked(false);
					mTipicC.setChecked(false);
					mTipicD.setChecked(false);
					
					mSelectedA.setVisibility(View.VISIBLE);
					mSelectedB.setVisibility(View.INVISIBLE);
					mSelectedC.setVisibility(View.INVISIBLE);
					mSelectedD.setVisibility(View.INVISIBLE);
				}else{
					mSelectedA.setVisibility(View.INVISIBLE);
				}
				// Written after the other boxes are cleared. If those setChecked(false) calls fire
				// their listeners and blank mResult, this line still leaves the chosen digit.
				mResult = isChecked?"1":"";
			}
		});
		mTipicB.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
			@Override
			public void onCheckStateChanged(boolean isChecked) {
				if(isChecked){
					mTipicB.setChecked(isChecked);
					mTipicA.setChecked(false);
					mTipicC.setChecked(false);
					mTipicD.setChecked(false);
					
					mSelectedB.setVisibility(View.VISIBLE);
					mSelectedA.setVisibility(View.INVISIBLE);
					mSelectedC.setVisibility(View.INVISIBLE);
					mSelectedD.setVisibility(View.INVISIBLE);
				}else{
					mSelectedB.setVisibility(View.INVISIBLE);
				}
				
				// The digit is the option's position: checking B gives "2", and unchecking B gives
				// "".
				mResult = isChecked?"2":"";
			}
		});
		mTipicC.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
			@Override
			public void onCheckStateChanged(boolean isChecked) {
				if(isChecked){
					mTipicC.setChecked(isChecked);
					mTipicA.setChecked(false);
					mTipicB.setChecked(false);
					mTipicD.setChecked(false);
					
					mSelectedC.setVisibility(View.VISIBLE);
					mSelectedA.setVisibility(View.INVISIBLE);
					mSelectedB.setVisibility(View.INVISIBLE);
					mSelectedD.setVisibility(View.INVISIBLE);
				}else{
					mSelectedC.setVisibility(View.INVISIBLE);
				}
				
				mResult =isChecked?"3":"";
			}
		});
		mTipicD.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
			@Override
			public void onCheckStateChanged(boolean isChecked) {
				if(isChecked){
					mTipicD.setChecked(isChecked);
					mTipicA.setChecked(false);
					mTipicB.setChecked(false);
					mTipicC.setChecked(false);
					
					mSelectedD.setVisibility(View.VISIBLE);
					mSelectedA.setVisibility(View.INVISIBLE);
					mSelectedB.setVisibility(View.INVISIBLE);
					mSelectedC.setVisibility(View.INVISIBLE);
				}else{
					mSelectedD.setVisibility(View.INVISIBLE);
				}
				
				mResult = isChecked?"4":"";
			}
		});
	}

	/**
	 * Markers and boxes are separate views. The listeners only show or hide the markers and never
	 * check them.
	 */
	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.one_pager_eva, null);
		mSelectedA = (ImageView)view.findViewById(R.id.iv_select_topic1_a);
		mSelectedB = (ImageView)view.findViewById(R.id.iv_select_topic1_b);
		mSelectedC = (ImageView)view.findViewById(R.id.iv_select_topic1_c);
		mSelectedD = (ImageView)view.findViewById(R.id.iv_select_topic1_d);
		
		mTipicA = (ImageViewCheckBox)view.findViewById(R.id.iv_topic1_a_def);
		mTipicB = (ImageViewCheckBox)view.findViewById(R.id.iv_topic1_b_def);
		mTipicC = (ImageViewCheckBox)view.findViewById(R.id.iv_topic1_c_def);
		mTipicD = (ImageViewCheckBox)view.findViewById(R.id.iv_topic1_d_def);
		
		return view;
	}
}
