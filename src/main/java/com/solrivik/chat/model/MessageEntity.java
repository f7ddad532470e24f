package com.solrivik.chat.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

/**
 * One row of the chat list: one element of a message, with its sender's name and avatar.
 */
public class MessageEntity {
    public TIMMessage message;
    /**
     * A message with several elements gives one entity per element. isSelf picks the right-hand
     * layout.
     */
    public TIMElem elem;
    public boolean isSelf;
    public long time;
    public TIMMessageStatus msgStatus;
    public String senderName;
    public String senderAvatar;
}
