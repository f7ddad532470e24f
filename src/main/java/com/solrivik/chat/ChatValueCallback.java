package com.solrivik.chat;

import com.tencent.TIMValueCallBack;

/**
 * The result of a chat call that carries a value.
 */
public interface ChatValueCallback<T> extends TIMValueCallBack<T> {
}
