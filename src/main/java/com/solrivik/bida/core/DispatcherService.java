/*
 * Background service that routes bus events to handlers. NetworkCallEvents go to
 * NetworkCallEventHandler and LocalCallEvents go to LocalCallEventHandler, each on a background
 * thread. Each event type has a normal and a sticky subscriber: sticky 0 is handled only by the
 * normal one, 1 only by the sticky one, and other values by neither, so no event is handled twice.
 * The service also listens for new chat messages and posts the unread one-to-one message count.
 * All registration happens in onCreate and is undone in onDestroy, and binding returns null.
 */
package com.solrivik.bida.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.solrivik.chat.ChatManager;
import com.solrivik.event.AckEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.LocalCallEvent;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.network.NetworkManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DispatcherService extends Service{

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // The listener is added here and removed in onDestroy, so it lives exactly as long as the
        // service.
        ChatManager.getInstance().addChatMessageListener(mMessageListener);
        // 实例化NetworkManager对象
        NetworkManager.getInstance(mContext);
        // 在onCreate中开始注册网络事件的监听
        EventManager.getInstance().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check skips unregistering when the service is not registered on the bus.
        if (EventManager.getInstance().isRegistered(this)) {
            EventManager.getInstance().unregister(this);
        }
        ChatManager.getInstance().removeChatMessageListener(mMessageListener);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalNetworkEvent(NetworkCallEvent event) {
        if (event == null) return;
        if (event.sticky == 0) {
            NetworkCallEventHandler.getInstance(mContext).handle(event);
        }
    }

    /**
     * A sticky subscriber also receives the latest sticky NetworkCallEvent when the service
     * registers, so such an event posted before the service started is still handled.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onStickyNetworkEvent(NetworkCallEvent event) {
        if (event == null) return;
        if (event.sticky == 1) {
            NetworkCallEventHandler.getInstance(mContext).handle(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNormalNativeEvent(LocalCallEvent event) {
        if (event == null) return;
        if (event.sticky == 0) {
            LocalCallEventHandler.getInstance(mContext).handle(event);
        }
    }

    /**
     * The same sticky delivery applies to LocalCallEvents posted before registration.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onStickyNativeEvent(LocalCallEvent event) {
        if (event == null) return;
        if (event.sticky == 1) {
            LocalCallEventHandler.getInstance(mContext).handle(event);
        }
    }

    private TIMMessageListener mMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // 通知未读单聊消息数
            long num = ChatManager.getInstance().getUnreadC2cMsgNum();
            // The count is read from ChatManager as a whole rather than from the list, and it is
            // posted as a non-sticky AckEvent.
            AckEvent<Long> event = new AckEvent<Long>();
            event.eventId = EventSet.ACK_GET_UNREAD_CHAT_MSG_NUM;
            event.data = num;
            event.sticky = 0;
            EventManager.getInstance().postEvent(event);

            return false;
        }
    };

}
