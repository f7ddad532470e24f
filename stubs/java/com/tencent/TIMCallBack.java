package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): the result of a call, on the main looper.
 */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
