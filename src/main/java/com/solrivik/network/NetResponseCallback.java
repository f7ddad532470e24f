package com.solrivik.network;

/**
 * Reply of a request: errCode 1 network error, 6 timeout, 7 unreadable reply.
 */
public interface NetResponseCallback<T> {
    void onSuccess(T result);

    /**
     * errCode is 1, 6 or 7; errMsg may read "null" when the error has no message.
     */
    void onError(int errCode, String errMsg);
}
