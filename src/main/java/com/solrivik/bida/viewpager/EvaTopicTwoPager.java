/*
 * Builds the second evaluation question as four image check boxes that exclude each other, each
 * paired with a marker image. initView inflates the layout and looks up the eight views. initData
 * then attaches one listener per box, so initView has to run first or initData dereferences null
 * fields. Each listener unchecks the other three boxes, shows only the matching marker and stores
 * the chosen answer in the inherited mResult field.
 */
package com.solrivik.bida.viewpager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.solrivik.bida.R;
import com.solrivik.bida.ui.ImageViewCheckBox;

/**
 * 评价页面对应的viewpager
 *
 */
public class EvaTopicTwoPager extends BasePager {
	
	/**
	 * The four answer boxes, A to D, whose check state decides the answer.
	 */
	private ImageViewCheckBox	mTipicA;
	private ImageViewCheckBox	mTipicB;
	private ImageViewCheckBox	mTipicC;
	private ImageViewCheckBox	mTipicD;
	/**
	 * Marker images beside the answers; the listeners below keep them in step with the boxes.
	 */
	private ImageView	mSelectedA;
	private ImageView	mSelectedB;
	private ImageView	mSelectedC;
	private ImageView	mSelectedD;
	
	public EvaTopicTwoPager(Activity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		System.out.println("题目二");
		// When A becomes checked, the other boxes are cleared and only A's marker stays visible;
		// when A is unchecked, only its own marker is hidden. For example, checking A stores "1",
		// and checking then unchecking A leaves mResult empty.
		mTipicA.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
			public void onCheckStateChanged(boolean isChecked) {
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
				// Answers are encoded as "1" to "4" for A to D, and an empty string means this box
				// gave no answer.
				mResult = isChecked?"1":"";
			}
		});
		mTipicB.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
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
				mResult = isChecked?"3":"";
			}
		});
		mTipicD.setOnCheckStateChangedListener(new ImageViewCheckBox.OnCheckStateChangedListener() {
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

	@Override
	public View initView() {
		// Inflated without a parent; the returned view is what the pager shows.
		View view = View.inflate(mActivity, R.layout.two_pager_eva, null);
		
		mSelectedA = (ImageView) view.findViewById(R.id.iv_select_topic2_a);
		mSelectedB = (ImageView) view.findViewById(R.id.iv_select_topic2_b);
		mSelectedC = (ImageView) view.findViewById(R.id.iv_select_topic2_c);
		mSelectedD = (ImageView) view.findViewById(R.id.iv_select_topic2_d);
		mTipicA = (ImageViewCheckBox)view.findViewById(R.id.iv_topic2_a);
		mTipicB = (ImageViewCheckBox)view.findViewById(R.id.iv_topic2_b);
		mTipicC = (ImageViewCheckBox)view.findViewById(R.id.iv_topic2_c);
		mTipicD = (ImageViewCheckBox)view.findViewById(R.id.iv_topic2_d);
		return view;
	}
	
}
