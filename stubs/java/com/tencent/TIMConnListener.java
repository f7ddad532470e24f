package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): the connection listener type. Nothing in the app
 * implements a callback of it.
 */
public interface TIMConnListener {
}
