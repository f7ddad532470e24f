package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): the result of a call with a value, on the main
 * looper.
 */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
