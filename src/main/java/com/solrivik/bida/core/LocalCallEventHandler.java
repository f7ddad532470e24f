package com.solrivik.bida.core;

import android.content.Context;

import com.solrivik.dm.StorageManager;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.LocalCallEvent;

/**
 * Handle local CALL_ Event. Most of times, just because of some data are in local, we don't need to query the server again.
 *
 */
public class LocalCallEventHandler {
	private Context mContext;
	private static LocalCallEventHandler mProcessor;
	
	private LocalCallEventHandler(Context context) {
		mContext = context;
	}
	
	public static LocalCallEventHandler getInstance(Context context) {
		if (mProcessor == null) {
			synchronized (LocalCallEventHandler.class) {
				mProcessor = new LocalCallEventHandler(context);
			}
		}
		return mProcessor;
	}
	
	public <E> void handle(LocalCallEvent<E> event) {
		switch (event.eventId) {
		case EventSet.CALL_CHECK_APP_ENABLED:
			Boolean isAppEnabled = StorageManager.getInstance(mContext).getPreferValue("Application", "app_enabled", false);
			AckEvent<Boolean> ack = new AckEvent<Boolean>();
			ack.eventId = event.eventId + 200;
			ack.data = isAppEnabled;
			ack.sticky = 0;
			EventManager.getInstance().postEvent(ack.sticky, ack);
			break;
		case EventSet.CALL_ENABLE_APP:
			StorageManager.getInstance(mContext).putPreferValue("Application", "app_enabled",
					event.data instanceof Boolean ? ((Boolean) event.data).booleanValue() : false);
			break;
		default:			
			break;
		}

		event.data = null;
		event.extra = null;
		if (event.sticky == 1 && EventManager.getInstance().hasSubscriberForEvent(event.getClass())) {
			EventManager.getInstance().removeStickyEvent(event);
		}
	}

}
