/*
 * Base for the evaluation pages. The constructor calls initView, which subclasses override to
 * inflate their own layout. Callers then call initData to attach listeners, and read the answer
 * string kept in mResult through getResult.
 */
package com.solrivik.bida.viewpager;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.solrivik.bida.R;

/**
 * 
 * 各个页面的基类
 */
public class BasePager {

	public Activity mActivity;

	public View mRootView;// 页面的根布局对象

	public FrameLayout flContent;// 基类中定义的帧布局对象，为了获取他里面的子类特有的布局
	protected String mResult = "";
	
	public String mUrl;//评测的url

	public BasePager(Activity activity) {
		mActivity = activity;
		mRootView = initView();
	}
	
	/**
	 * mUrl is assigned after initView has run, so initView cannot read it.
	 */
	public BasePager(Activity activity, String url) {
		mActivity = activity;
		mRootView = initView();
		
		mUrl = url;
	}

	/**
	 * 获取评测问卷的答案字串
	 */
	public String getResult() {
		return mResult;
	}

	/**
	 * 初始化数据，子类按需重写此方法
	 */

	public void initData() {

	}

	/**
	 * 设置子页面各自特有的内容
	 */
	public View initView() {
		View view = View.inflate(mActivity, R.layout.base_pager_eva, null);
		flContent = (FrameLayout) view.findViewById(R.id.fl_content_eva);
		return view;
	}
}
