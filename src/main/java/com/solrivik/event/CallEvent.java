package com.solrivik.event;

/**
 * A request for work, network or local.
 */
public class CallEvent<E> extends Event<E> {
}
