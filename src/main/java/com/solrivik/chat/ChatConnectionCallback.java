package com.solrivik.chat;

import com.tencent.TIMConnListener;

/**
 * Told of the chat connection's state (see ChatSdkHelper.setChatConnectionListener).
 */
public interface ChatConnectionCallback extends TIMConnListener {
}
