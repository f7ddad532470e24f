package com.solrivik.bida.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.solrivik.base.Foreground;
import com.solrivik.bida.context.BiDaApplication;
import com.solrivik.bida.core.account.AccountManager;
import com.solrivik.bida.core.model.Account;
import com.solrivik.bida.core.model.Profile;
import com.solrivik.bida.core.model.Result;
import com.solrivik.bida.core.model.SystemMsg;
import com.solrivik.bida.core.model.SystemMsgList;
import com.solrivik.bida.core.model.Visitor;
import com.solrivik.chat.ChatSdkHelper;
import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.push.PushManager;
import com.solrivik.sharesdk.ShareManager;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitService extends Service {
	public static final int FLAG_ACTION_INIT = 1;
	public static final int FLAG_ACTION_LOGIN = 2;
	
	public static final String EXTRA_ACTION_TYPE = "type";
	private Context mAppContext;

	private ChatSdkHelper mChatHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
		mChatHelper = new ChatSdkHelper();
		EventManager.getInstance().register(this);
		ShareManager.init(mAppContext);
		initChatSdk();
	}

	protected void init() {
		startService(new Intent(this, DispatcherService.class));
		startService(new Intent(this, PushService.class));
		requestUnreadSysMsgNum();
	}
	
	private void setPushAlias() {
		PushManager.setAlias(getApplicationContext(), "123456", new PushManager.Callback() {
			@Override
			public void invoke(int responseCode, String alias, Set<String> tags) {
				switch (responseCode) {
				}
			}
		});
	}

	private void initChatSdk() {
		mChatHelper.init(getApplicationContext());
		Foreground.init(getApplication());
	}

	private void requestUnreadSysMsgNum() {
		NetworkCallEvent<Object> event = new NetworkCallEvent<Object>(EventSet.CALL_HAS_NEW_SYS_MSG, 1);
		EventManager.getInstance().postEvent(event);
	}

	private void autoLogin() {
		if (AccountManager.getInstance(mAppContext).isAutoLoginEnabled()) {
			AccountManager.getInstance(mAppContext).autoLogin();
		} else {
			AccountManager.getInstance(mAppContext).login(false, null, null);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			int type = intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
			switch (type) {
			case FLAG_ACTION_INIT:
				init();
				break;
			case FLAG_ACTION_LOGIN:
				autoLogin();
				break;
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onNormalAckEvent(AckEvent<?> event) {
		if (event == null) return;

		if (event.sticky != 0) return;

		switch (event.eventId) {
		case EventSet.ACK_HAS_NEW_SYS_MSG:
			if (event.data != null && event.data instanceof SystemMsgList) {
				SystemMsgList result = (SystemMsgList)event.data;
				if (result.result != 1) break;
				List<SystemMsg> list = result.list;
				if (list == null || list.size() <= 0) break;
				int latestSysId = list.get(0).id;
				StorageManager.getInstance(mAppContext).putPreferValue("Application", "sys_latest_recv_id", latestSysId);
				int lastReadSysId = StorageManager.getInstance(mAppContext).getPreferValue("Application", "sys_latest_read_id", 0);
				boolean hasUnread = (latestSysId - lastReadSysId) > 0;
				BiDaApplication.getInstance().setHasUnreadSysMsg(hasUnread);

				if (hasUnread) {
                    AckEvent<Long> ae = new AckEvent<>();
					ae.eventId = EventSet.ACK_GET_UNREAD_CHAT_MSG_NUM;
					// a count of one marks that unread messages exist
					ae.data = 1L;
					ae.sticky = 0;
					EventManager.getInstance().postEvent(ae);

					AckEvent<Long> ne = new AckEvent<>();
					ne.eventId = EventSet.ACK_HAS_NEW_SYS_MSG_UPDATE;
					ne.sticky = 0;
					ne.data = 1L;
					EventManager.getInstance().postEvent(ne);
				}
			}
			break;
		case EventSet.ACK_AUTO_LOGIN:
			if (event.data != null && event.data instanceof Account) {
				Account account = (Account)event.data;
				if (account.result == 1 && account.loginStatus == 1) {
					AccountManager.getInstance(mAppContext).setLoginStatus(1);
					AccountManager.getInstance(mAppContext).setAsCustomer(true);
					AccountManager.getInstance(mAppContext).setUsername(account.username);
					AccountManager.getInstance(mAppContext).setAutoLoginEnabled(true);
					AccountManager.getInstance(mAppContext).setUid(account.userId);
					AccountManager.getInstance(mAppContext).setChatUid(String.valueOf(account.userId));
					AccountManager.getInstance(mAppContext).setChatSig(account.sig);
					AccountManager.getInstance(mAppContext).setPassword(account.password);
					
					NetworkCallEvent<Object> oe = new NetworkCallEvent<Object>(EventSet.CALL_GET_MY_OVERVIEW, 0);
					EventManager.getInstance().postEvent(oe);

					AccountManager.getInstance(mAppContext).loginChatServer(true, String.valueOf(account.userId), account.sig);
				} else {
					AccountManager.getInstance(mAppContext).login(false, null, null);
				}
			} else {
				AccountManager.getInstance(mAppContext).login(false, null, null);
			}
			break;
		case EventSet.ACK_AUTO_LOGOUT:
			if (event.data != null && event.data instanceof Result) {
				AccountManager.getInstance(mAppContext).setUsername("");
				AccountManager.getInstance(mAppContext).setPassword("");
				AccountManager.getInstance(mAppContext).setLoginStatus(0);
				AccountManager.getInstance(mAppContext).setUid(0);
				AccountManager.getInstance(mAppContext).setAutoLoginEnabled(false);
				AccountManager.getInstance(mAppContext).setChatSig("");
				AccountManager.getInstance(mAppContext).setChatUid("");
				AccountManager.getInstance(mAppContext).setAsCustomer(false);

				Intent intent = new Intent(BiDaApplication.ACTION_ACCOUNT_LOGOUT);
				sendBroadcast(intent);
			}
			break;
		case EventSet.ACK_VISITOR_LOGIN:
			if (event.data != null && event.data instanceof Visitor) {
				Visitor visitor = (Visitor)event.data;
				if (visitor.result == 1) {
					AccountManager.getInstance(mAppContext).setAsCustomer(false);
					AccountManager.getInstance(mAppContext).setUsername(visitor.userId);
					AccountManager.getInstance(mAppContext).setLoginStatus(0);
					AccountManager.getInstance(mAppContext).setChatUid(visitor.userId);
					AccountManager.getInstance(mAppContext).setChatSig(visitor.sig);
					AccountManager.getInstance(mAppContext).loginChatServer(false, visitor.userId, visitor.sig);
				} else {
					AccountManager.getInstance(mAppContext).setAsCustomer(false);
					AccountManager.getInstance(mAppContext).setUsername("");
					AccountManager.getInstance(mAppContext).setChatUid("");
					AccountManager.getInstance(mAppContext).setChatSig("");
					AccountManager.getInstance(mAppContext).setLoginStatus(0);
					AccountManager.getInstance(mAppContext).setChatLoginStatus(false);
				}
			} else {
				AccountManager.getInstance(mAppContext).setAsCustomer(false);
				AccountManager.getInstance(mAppContext).setUsername("");
				AccountManager.getInstance(mAppContext).setChatUid("");
				AccountManager.getInstance(mAppContext).setChatSig("");
				AccountManager.getInstance(mAppContext).setLoginStatus(0);
				AccountManager.getInstance(mAppContext).setChatLoginStatus(false);
			}
			break;
		case EventSet.ACK_GET_MY_OVERVIEW:
			if (event.data != null && event.data instanceof Profile) {
				Profile p = (Profile)event.data;
				if (p.result == 1 && p.id != 0) {
					String filename = String.valueOf(p.id);
					StorageManager.getInstance(mAppContext).putPreferValue(filename, "nickname", p.nickname);
					StorageManager.getInstance(mAppContext).putPreferValue(filename, "avatar", p.avatar);
				}
			}
			break;
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onNormalAckErrEvent(AckErrEvent event) {
		if (event == null) return;

		if (event.sticky != 0) return;
		
		switch (event.eventId) {
		default:
			break;
		}
	}
	
	@Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
	public void onStickyAckEvent(AckEvent<?> event) {
		if (event == null || event.sticky != 1) return;

		switch (event.eventId) {
		case EventSet.ACK_HAS_NEW_SYS_MSG:
			if (event.data != null && event.data instanceof SystemMsgList) {
				SystemMsgList result = (SystemMsgList)event.data;
				if (result.result != 1) break;
				List<SystemMsg> list = result.list;
				if (list == null || list.size() <= 0) break;
				int latestSysId = list.get(0).id;
				StorageManager.getInstance(mAppContext).putPreferValue("Application", "sys_latest_recv_id", latestSysId);
				int lastReadSysId = StorageManager.getInstance(mAppContext).getPreferValue("Application", "sys_latest_read_id", 0);
				boolean hasUnread = (latestSysId - lastReadSysId) > 0;
				BiDaApplication.getInstance().setHasUnreadSysMsg(hasUnread);

				if (hasUnread) {
                    AckEvent<Long> ae = new AckEvent<>();
					ae.eventId = EventSet.ACK_GET_UNREAD_CHAT_MSG_NUM;
					// a count of one marks that unread messages exist
					ae.data = 1L;
					ae.sticky = 0;
					EventManager.getInstance().postEvent(ae);

					AckEvent<Long> ne = new AckEvent<>();
					ne.eventId = EventSet.ACK_HAS_NEW_SYS_MSG_UPDATE;
					ne.sticky = 0;
					ne.data = 1L;
					EventManager.getInstance().postEvent(ne);
				}

				EventManager.getInstance().removeStickyEvent(event);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().unregister(this);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
