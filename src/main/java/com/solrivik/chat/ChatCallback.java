package com.solrivik.chat;

import com.tencent.TIMCallBack;

/**
 * The result of a chat call (login, logout).
 */
public interface ChatCallback extends TIMCallBack {
}
