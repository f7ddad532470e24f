/*
 * Background Android service that watches incoming instant messages from the TIM SDK and turns
 * them into a system notification while the app is not in the foreground. Only one-to-one (C2C)
 * conversations are notified, using the first message of each batch. The notification is posted
 * under id 1, and an account-logout broadcast cancels that same id. onCreate registers the
 * receiver and the message listener, and onDestroy unregisters both.
 */
package com.solrivik.bida.core;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.solrivik.base.sys.SystemTools;
import com.solrivik.bida.R;
import com.solrivik.bida.activity.ConversationsActivity;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.utils.PushUtil;

import java.util.List;

public class PushService extends Service {
	/**
	 * On the logout action, removes the message notification that pushC2CMessage posted under id
	 * 1.
	 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action != null) {
				if (BiDaApplication.ACTION_ACCOUNT_LOGOUT.equals(action)) {
					PushUtil.cancelNotify(PushService.this, 1);
				}
			}
		}
	};

	private static final String TAG = "Push";

	private TIMManager mTim;
	
	private TIMMessageListener mTimListener = new TIMMessageListener() {

		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			// only notify while the app is in the background
			if (msgs != null && !msgs.isEmpty()) {
				if (!SystemTools.isAtForeground(getApplicationContext())) {
					// Only the first message of a non-empty batch produces a notification.
					pushC2CMessage(PushService.this, msgs.get(0));
				}
			}
			return false;
		}
	};
	
	/**
	 * Group and other conversation types are skipped. The brief comes from the message's first
	 * element: a text element shows its own text, image, sound and file elements get fixed labels,
	 * and any other type gets a generic label.
	 */
	private void pushC2CMessage(Context context, TIMMessage msg) {
		TIMConversation conver = msg.getConversation();
		TIMConversationType type = conver.getType();
		
		if (type == TIMConversationType.C2C) {
			String title = "示例助手";
			TIMElem ele = msg.getElement(0);
			String brief;
			switch (ele.getType()) {
			case Text:
				brief = ((TIMTextElem)ele).getText();
				break;
			case Image:
				brief = "[图片]";
				break;
			case Sound:
				brief = "[语音]";
				break;
			case File:
				brief = "[文件]";
				break;
			default:
				brief = "一条新消息";
				break;
			}
			// The ticker line is the title and the brief joined by a colon.
			StringBuffer ticker = new StringBuffer(title);
			ticker.append(":");
			ticker.append(brief);
			// The intent points at ConversationsActivity and is handed to makeNotify with the
			// title, brief and icon.
			Intent i = new Intent(this, ConversationsActivity.class);
			Notification nt = PushUtil.makeNotify(context, i, title, brief, R.mipmap.ic_tabar_home_sel, ticker.toString());
			PushUtil.pushNotify(this, 1, nt);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mTim = TIMManager.getInstance();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BiDaApplication.ACTION_ACCOUNT_LOGOUT);
		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		registerReceiver(mPushReceiver, filter);
		
		// The same listener instance is removed in onDestroy.
		mTim.addMessageListener(mTimListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mPushReceiver);
		
		mTim.removeMessageListener(mTimListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
