package com.solrivik.base;

/**
 * A result handed back to the caller.
 */
public interface Callback<T> {
    /**
     * Receives the result; what obj holds depends on the caller.
     */
    void invoke(T obj);
}
