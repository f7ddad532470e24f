/*
 * Configures and shows an AlertDialog whose buttons depend on a category fixed at construction.
 * The setters forward to the wrapped AlertDialog.Builder and return this for chaining. create
 * attaches the buttons and builds the dialog, and show builds one lazily on first use. Button
 * clicks report to the OnActionCallback given through setAction.
 */
package com.solrivik.bida.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

public class DialogBuilder {
	
	public interface Category{
		
		/**
		 * 警告窗
		 */
		int WARNING = 1;
		/**
		 * 确认窗
		 */
		int CONFIRM = 2;
		/**
		 * 多选择窗
		 */
		int MULTI_CHOICE = 3;
		/**
		 * 单选择窗
		 */
		int SINGLE_CHOICE = 4;
		/**
		 * 可编辑窗
		 */
		int EDITABLE = 5;
		
	}
	
	private AlertDialog mAlertDialog;
	private AlertDialog.Builder builder;
	/**
	 * Set once in the constructor; create uses it to choose between a two-button and a one-button
	 * dialog.
	 */
	private final int category;
	
	public DialogBuilder(Context context) {
		this(context, Category.WARNING);
	}
	
	/**
	 * @param category 提示窗的类别
	 */
	public DialogBuilder(Context context, int category) {
		builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		this.category = category;
	}
	
	public DialogBuilder(Context context, int category, int theme) {
		builder = new AlertDialog.Builder(context, theme);
		this.category = category;
	}
	
	public DialogBuilder setTitle(CharSequence title){
		// Each setter locks the builder, so concurrent calls through these setters run one at a
		// time.
		synchronized (builder) {
			builder.setTitle(title);
			return this;
		}
	}
	
	public DialogBuilder setTitle(int res){
		synchronized (builder) {
			builder.setTitle(res);
			return this;
		}
	}
	
	/**
	 * 是否点击其他地方可以取消对话框的显示。
	 * @param cancelable
	 */
	public void setCancelable(boolean cancelable){
		builder.setCancelable(cancelable);
	}
	
	public DialogBuilder setContent(CharSequence content){
		synchronized (builder) {
			builder.setMessage(content);
			return this;
		}
	}
	
	public DialogBuilder setContent(int res){
		synchronized (builder) {
			builder.setMessage(res);
			return this;
		}
	}
	
	public DialogBuilder setIcon(int resId){
		synchronized (builder) {
			builder.setIcon(resId);
			return this;
		}
	}
	
	/**
	 * Labels for the first and second buttons until setButtonTexts replaces them.
	 */
	private String buttonText = "确定", buttonText2 = "取消";
	/**
	 * 设置按钮的文案
	 * @param buttonTexts String[0..n] 最多支持两个
	 * @return DialogBuilder
	 */
	public DialogBuilder setButtonTexts(String[] buttonTexts){
		// Null or empty input keeps the current texts. One entry replaces only the first text, and
		// two or more replace both and ignore the rest, e.g. {"Yes","No","Maybe"} gives Yes and
		// No.
		if(buttonTexts == null || buttonTexts.length <= 0){
			return this;
		}
		switch(buttonTexts.length){
		case 1: buttonText = buttonTexts[0]; break;
		default: buttonText = buttonTexts[0]; buttonText2 = buttonTexts[1]; break;
		}
		return this;
	}
	
	
	public DialogBuilder setAction(OnActionCallback callback){
		this.callback = callback;
		return this;
	}
	
	public AlertDialog create(int type){
		switch(category){
		case Category.SINGLE_CHOICE: 
		case Category.MULTI_CHOICE:
		case Category.CONFIRM: 
		case Category.EDITABLE:
			// Without a callback the positive button only dismisses; with one it only calls
			// onSubmit. The callback field is read at click time, so calling setAction after
			// create still takes effect.
			mAlertDialog = builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null){
							callback.onSubmit();
						}else{
							dialog.dismiss();
						}
					}
				}).setNegativeButton(buttonText2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null){
							callback.onCancel();
						}
						dialog.dismiss();
					}
				})
				.create();
			break;
		// Warning and any unlisted category get a single button in the negative slot, labelled
		// with the first text and reporting onSubmit.
		default:
			mAlertDialog = builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null){
							callback.onSubmit();
						}
					}
				}).create();
			break;
		}
		
		// Only this exact type turns the window into a system alert; show passes 0, so a lazily
		// built dialog keeps the default window type.
		if(type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT){
			mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		return mAlertDialog;
	}
	
	public boolean isShowingDialog(){
		return mAlertDialog != null && mAlertDialog.isShowing();
	}
	
	public void cancel() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
		}
	}
	
	public void show(){
		// Once built, the same dialog is reused, so setters called after the first show do not
		// change it.
		if(mAlertDialog == null) {
			create(0).show();
		} else {
			mAlertDialog.show();
		}
	}
	
	private OnActionCallback callback;
	
	public interface OnActionCallback{
		void onSubmit();
		void onCancel();
	}
}
