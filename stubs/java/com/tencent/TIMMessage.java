package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TIM SDK (see TIMManager): a message of elements; timestamps in seconds.
 */
public class TIMMessage {
    private final List<TIMElem> mElems = new ArrayList<>();
    TIMConversation conversation;
    String sender;
    boolean self;
    boolean read;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    long timestamp = System.currentTimeMillis() / 1000;

    /** 0 when added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        mElems.add(elem);
        return 0;
    }

    public long getElementCount() {
        return mElems.size();
    }

    /** Null out of range. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < mElems.size() ? mElems.get(i) : null;
    }

    /** Null until the message is sent or received. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    /** Removes the message from its conversation and marks it deleted; false if it is in none. */
    public boolean remove() {
        TIMManager manager = TIMManager.getInstance();
        synchronized (manager) {
            List<TIMMessage> messages = conversation == null ? null : manager.messages(conversation.getPeer(), false);
            if (messages == null || !messages.remove(this)) {
                return false;
            }
            status = TIMMessageStatus.HasDeleted;
            return true;
        }
    }
}
