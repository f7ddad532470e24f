package com.solrivik.event;

/**
 * A call answered from local data.
 */
public class LocalCallEvent<E> extends CallEvent<E> {
}
