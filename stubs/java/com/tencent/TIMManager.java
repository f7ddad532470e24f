package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tencent TIM SDK (no registry serves it): an in-process IM service.
 * It keeps each logged-in user's C2C conversations and messages in memory. Sending stores the
 * message as the sender's own in the peer's conversation; listeners and callbacks run on the
 * main looper. Nothing answers by itself: a test delivers an incoming message to the logged-in
 * user with {@link #deliver(String, TIMElem...)}, and takes the connection down and up again with
 * {@link #setConnected(boolean)} (a message sent while it is down stays in its conversation as
 * SendFail), e.g.
 * <pre>
 *   TIMTextElem text = new TIMTextElem();
 *   text.setText("hello");
 *   TIMManager.deliver("1001", text); // from peer "1001"; then idle the main looper
 * </pre>
 */
public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NO_NETWORK = 6200;

    private static final TIMManager sInstance = new TIMManager();

    private final List<TIMMessageListener> mListeners = new CopyOnWriteArrayList<>();
    // login user -> peer -> messages, oldest first
    private final Map<String, Map<String, List<TIMMessage>>> mStores = new HashMap<>();
    private String mLoginUser;
    private boolean mConnected = true;

    public static TIMManager getInstance() {
        return sInstance;
    }

    /** Nothing to set up: the service runs in this process. */
    public void init(Context context, int sdkAppId, String accountType) {
    }

    /** The stand-in writes no log. */
    public void setLogPrintEanble(boolean enable) {
    }

    public void setLogLevel(TIMLogLevel level) {
    }

    /** The listener is never called: nothing in the app implements a callback of it. */
    public void setConnectionListener(TIMConnListener listener) {
    }

    public void login(String identifier, String userSig, final TIMCallBack cb) {
        if (identifier == null || identifier.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(ERR_INVALID_PARAMETERS, "invalid identifier");
                }
            });
            return;
        }
        synchronized (this) {
            mLoginUser = identifier;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        synchronized (this) {
            mLoginUser = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    /** A test's own call: takes the connection down (false) or brings it up again (true). */
    public static void setConnected(boolean connected) {
        synchronized (sInstance) {
            sInstance.mConnected = connected;
        }
    }

    synchronized boolean isConnected() {
        return mConnected;
    }

    /** The logged-in identifier, null when logged out. */
    public synchronized String getLoginUser() {
        return mLoginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        mListeners.remove(listener);
    }

    public synchronized long getConversationCount() {
        Map<String, List<TIMMessage>> store = store();
        return store == null ? 0 : store.size();
    }

    /** The conversation at index, in the order they began; null out of range. */
    public synchronized TIMConversation getConversationByIndex(long index) {
        Map<String, List<TIMMessage>> store = store();
        if (store == null || index < 0 || index >= store.size()) {
            return null;
        }
        return new TIMConversation(TIMConversationType.C2C, new ArrayList<>(store.keySet()).get((int) index));
    }

    /** The conversation with peer; it holds messages once one is sent or received. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        Map<String, List<TIMMessage>> store = store();
        if (store == null) {
            return false;
        }
        store.remove(peer);
        return true;
    }

    /**
     * Delivers a message from peer to the logged-in user: stores it unread in their
     * conversation and hands it to the listeners on the main looper (a listener returning true
     * keeps it from the later ones). Returns the message, or null when nobody is logged in.
     */
    public static TIMMessage deliver(String peer, TIMElem... elems) {
        final TIMMessage msg = new TIMMessage();
        for (TIMElem elem : elems) {
            msg.addElement(elem);
        }
        synchronized (sInstance) {
            List<TIMMessage> messages = sInstance.messages(peer, true);
            if (messages == null) {
                return null;
            }
            msg.conversation = new TIMConversation(TIMConversationType.C2C, peer);
            msg.sender = peer;
            msg.status = TIMMessageStatus.SendSucc;
            messages.add(msg);
        }
        sInstance.post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> msgs = new ArrayList<>();
                msgs.add(msg);
                for (TIMMessageListener listener : sInstance.mListeners) {
                    if (listener.onNewMessages(msgs)) {
                        break;
                    }
                }
            }
        });
        return msg;
    }

    // The logged-in user's conversations (peer -> messages); null when logged out.
    private Map<String, List<TIMMessage>> store() {
        if (mLoginUser == null) {
            return null;
        }
        Map<String, List<TIMMessage>> store = mStores.get(mLoginUser);
        if (store == null) {
            store = new LinkedHashMap<>();
            mStores.put(mLoginUser, store);
        }
        return store;
    }

    // The logged-in user's messages with peer, oldest first (kept when create is set); null
    // when logged out. Callers hold the manager's lock.
    List<TIMMessage> messages(String peer, boolean create) {
        Map<String, List<TIMMessage>> store = store();
        if (store == null) {
            return null;
        }
        List<TIMMessage> messages = store.get(peer);
        if (messages == null) {
            messages = new ArrayList<>();
            if (create) {
                store.put(peer, messages);
            }
        }
        return messages;
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
