/*
 * A four-option single-choice question built like EvaTopicOnePager but on its own layout, with
 * each box A to D paired with a marker image. initView, run from the base constructor, binds the
 * views. initData must follow to add listeners that keep one box checked, show its marker and put
 * "1" to "4" in mResult.
 */
package com.solrivik.bida.viewpager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.solrivik.bida.R;
import com.solrivik.bida.ui.ImageViewCheckBox;

public class EvaTopicThreePager extends BasePager{
// 3A
	private ImageViewCheckBox mTipicA;
	// 3B
	private ImageViewCheckBox mTipicB;
	// 3C
	private ImageViewCheckBox mTipicC;
	// 3D
	private ImageViewCheckBox mTipicD;
	
	// 3B
	private ImageView mSelectedB;
	//3C
	private ImageView mSelectedC;
	//3D
	private ImageView mSelectedD;
	
	//3A
	private ImageView mSelectedA;
	
	public EvaTopicThreePager(Activity activity) {
		super(activity);
	}

	/**
	 * The fields set here carry no initializer. An initializer would run after super() returns and
	 * replace each bound view with null.
	 */
	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.three_pager_eva, null);
		mSelectedA = (ImageView)view.findViewById(R.id.iv_topic3_a_selected);
		mSelectedB = (ImageView)view.findViewById(R.id.iv_topic3_b_selected);
		mSelectedC = (ImageView)view.findViewById(R.id.iv_topic3_c_selected);
		mSelectedD = (ImageView)view.findViewById(R.id.iv_topic3_d_selected);
		
		mTipicA = (ImageViewCheckBox)view.findViewById(R.id.iv_topic3_a_def);
		mTipicB = (ImageViewCheckBox)view.findViewById(R.id.iv_topic3_b_def);
		mTipicC = (ImageViewCheckBox)view.findViewById(R.id.iv_topic3_c_def);
		mTipicD = (ImageViewCheckBox)view.findViewById(R.id.iv_topic3_d_def);
		return view;
	}

	@Override
	public void initData() {
		System.out.println("题目三");
		mTipicA.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
			@Override
			public void onCheckStateChanged(boolean isChecked) {
				// Choosing A clears B, C and D and hides their markers, leaving A's marker as the
				// only one shown.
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
				// Set last, so a listener fired by clearing the other boxes cannot leave the
				// result blank; A yields "1".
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
				
				// Example: checking C after A stores "3", and unchecking C again stores "".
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
				
				// D is the fourth option and stores "4". Adding an option means extending every
				// listener's clearing list.
				mResult = isChecked?"4":"";
			}
		});
	}
}
