/*
 * Thin layer over the chat SDK's TIMManager: each call passes straight through to
 * TIMManager.getInstance(), so login, listeners and conversations all act on that one SDK
 * instance. The lazily built singleton holds no state of its own, and getUnreadC2cMsgNum is the
 * only method with logic of its own, walking the conversation list by index.
 */
package com.solrivik.chat;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessageListener;

/**
 * The app's entry to the chat SDK: login, message listeners and the C2C conversations.
 */
public class ChatManager {
    private static ChatManager sInstance;

    private ChatManager() {
    }

    /**
     * Synchronized so two threads calling it first at the same time still get the same instance.
     */
    public static synchronized ChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatManager();
        }
        return sInstance;
    }

    public void login(String id, String sig, ChatCallback callback) {
        TIMManager.getInstance().login(id, sig, callback);
    }

    public void logout(ChatCallback callback) {
        TIMManager.getInstance().logout(callback);
    }

    public void addChatMessageListener(TIMMessageListener listener) {
        TIMManager.getInstance().addMessageListener(listener);
    }

    public void removeChatMessageListener(TIMMessageListener listener) {
        TIMManager.getInstance().removeMessageListener(listener);
    }

    public long getConversationCount() {
        return TIMManager.getInstance().getConversationCount();
    }

    public TIMConversation getConversationByIndex(long index) {
        return TIMManager.getInstance().getConversationByIndex(index);
    }

    public TIMConversation getC2cConversation(String peer) {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
    }

    /**
     * Unread messages summed over the C2C conversations.
     */
    public long getUnreadC2cMsgNum() {
        long num = 0;
        long count = getConversationCount();
        for (long i = 0; i < count; i++) {
            TIMConversation conversation = getConversationByIndex(i);
            // Null and non-C2C conversations are skipped: with a C2C conversation holding 2
            // unread, a group holding 5 and another C2C holding 1, the sum is 3.
            if (conversation != null && conversation.getType() == TIMConversationType.C2C) {
                num += conversation.getUnreadMessageNum();
            }
        }
        return num;
    }
}
