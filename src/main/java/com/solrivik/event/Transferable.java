package com.solrivik.event;

import com.solrivik.network.RequestModel;

/**
 * Turns an event into the request that serves it.
 */
public interface Transferable {
    /**
     * Gives the request that carries the event's work.
     */
    RequestModel transfer(Event e);
}
