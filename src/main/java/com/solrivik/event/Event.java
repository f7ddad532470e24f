package com.solrivik.event;

import java.util.Map;

/**
 * An event posted through {@link EventManager}: its id, whether it is sticky (1) or not (0), a
 * payload and the request parameters.
 */
public class Event<E> {
    public int eventId;
    /**
     * 1 posts the event sticky; any other value posts it normally.
     */
    public int sticky;
    public E data;
    public Map<String, String> extra;
}
