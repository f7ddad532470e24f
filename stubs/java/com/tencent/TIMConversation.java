package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TIM SDK (see TIMManager): a conversation with one peer of the logged-in
 * user; its messages live in TIMManager.
 */
public class TIMConversation {
    private final TIMConversationType mType;
    private final String mPeer;

    TIMConversation(TIMConversationType type, String peer) {
        mType = type;
        mPeer = peer;
    }

    public TIMConversationType getType() {
        return mType;
    }

    public String getPeer() {
        return mPeer;
    }

    /** Received messages not yet marked read. */
    public long getUnreadMessageNum() {
        TIMManager manager = TIMManager.getInstance();
        synchronized (manager) {
            List<TIMMessage> messages = manager.messages(mPeer, false);
            long num = 0;
            if (messages != null) {
                for (TIMMessage msg : messages) {
                    if (!msg.read) {
                        num++;
                    }
                }
            }
            return num;
        }
    }

    public void setReadMessage() {
        setReadMessage(null);
    }

    /** Marks the messages up to and including last (all when null) as read. */
    public void setReadMessage(TIMMessage last) {
        TIMManager manager = TIMManager.getInstance();
        synchronized (manager) {
            List<TIMMessage> messages = manager.messages(mPeer, false);
            if (messages == null) {
                return;
            }
            int end = last == null ? messages.size() - 1 : messages.indexOf(last);
            for (int i = 0; i <= end; i++) {
                messages.get(i).read = true;
            }
        }
    }

    /** Up to count messages older than last (the newest when null), newest first. */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final TIMManager manager = TIMManager.getInstance();
        final List<TIMMessage> result = new ArrayList<>();
        final boolean loggedIn;
        synchronized (manager) {
            List<TIMMessage> messages = manager.messages(mPeer, false);
            loggedIn = messages != null;
            if (loggedIn) {
                int from = last == null ? -1 : messages.indexOf(last);
                for (int i = (from < 0 ? messages.size() : from) - 1; i >= 0 && result.size() < count; i--) {
                    result.add(messages.get(i));
                }
            }
        }
        manager.post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    cb.onSuccess(result);
                } else {
                    cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }

    /**
     * Stores msg as the logged-in user's own in this conversation (a resent message keeps its
     * place) and reports it sent; fails when nobody is logged in, and, keeping msg as SendFail,
     * while the connection is down.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMManager manager = TIMManager.getInstance();
        final int err;
        synchronized (manager) {
            List<TIMMessage> messages = manager.messages(mPeer, true);
            err = messages == null ? TIMManager.ERR_NOT_LOGGED_IN : manager.isConnected() ? 0 : TIMManager.ERR_NO_NETWORK;
            msg.status = err == 0 ? TIMMessageStatus.Sending : TIMMessageStatus.SendFail;
            if (messages != null) {
                msg.conversation = this;
                msg.sender = manager.getLoginUser();
                msg.self = true;
                msg.read = true;
                if (!messages.contains(msg)) {
                    msg.timestamp = System.currentTimeMillis() / 1000;
                    messages.add(msg);
                }
            }
        }
        manager.post(new Runnable() {
            @Override
            public void run() {
                if (err == 0) {
                    if (msg.status == TIMMessageStatus.Sending) {
                        msg.status = TIMMessageStatus.SendSucc;
                    }
                    cb.onSuccess(msg);
                } else {
                    cb.onError(err, err == TIMManager.ERR_NOT_LOGGED_IN ? "not logged in" : "no network");
                }
            }
        });
    }
}
