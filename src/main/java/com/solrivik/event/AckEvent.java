package com.solrivik.event;

/**
 * The answer to a call; its data is the converted reply.
 */
public class AckEvent<E> extends Event<E> {
}
