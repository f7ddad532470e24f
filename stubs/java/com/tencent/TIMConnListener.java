package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): the connection listener type. The in-process
 * service never loses its connection, and nothing in the app implements a callback of it.
 */
public interface TIMConnListener {
}
