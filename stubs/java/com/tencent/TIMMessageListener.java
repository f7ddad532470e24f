package com.tencent;

import java.util.List;

/**
 * Stand-in for the TIM SDK (see TIMManager): told of received messages on the main looper;
 * returning true keeps them from the listeners added after it.
 */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
