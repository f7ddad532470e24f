package com.solrivik.event;

import java.util.Map;

/**
 * A call answered by the server; the handler posts an {@link AckEvent} (id + 200) or an
 * {@link AckErrEvent} (id + 400).
 */
public class NetworkCallEvent<E> extends CallEvent<E> {

    public NetworkCallEvent(int eventId, int sticky) {
        this.eventId = eventId;
        this.sticky = sticky;
    }

    /**
     * The params are the request's form values; anything that is not a map (null) sends none.
     */
    @SuppressWarnings("unchecked")
    public NetworkCallEvent(int eventId, int sticky, Object params) {
        this(eventId, sticky);
        // The map is taken as form values without checking that its keys and values are strings.
        if (params instanceof Map) {
            this.extra = (Map<String, String>) params;
        }
    }
}
