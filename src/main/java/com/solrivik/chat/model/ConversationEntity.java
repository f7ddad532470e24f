package com.solrivik.chat.model;

import com.tencent.TIMMessage;

/**
 * One row of the conversation list: the peer, its latest message and unread count, and the
 * nickname and avatar filled in from the consultant profile.
 */
public class ConversationEntity {
    /**
     * Plain data for one list row. nickname and faceUrl stay null until the profile fills them.
     */
    public TIMMessage msg;
    public String peerId;
    public long unreadNum;
    public String nickname;
    public String faceUrl;
    public long timestamp;
}
