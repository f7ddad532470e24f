package com.solrivik.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's single event bus.
 */
public class EventManager {

    private static EventManager instance;
    private final EventBus mBus = EventBus.getDefault();

    private EventManager() {}

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return mBus.isRegistered(subscriber);
    }

    /**
     * Posts sticky when the event's sticky flag is 1.
     */
    public void postEvent(Event event) {
        // Sends the event to postEvent(int, Event) with its own sticky flag.
        postEvent(event.sticky, event);
    }

    /**
     * A sticky post is kept until removed, so a subscriber registering later still receives it.
     */
    public void postEvent(int sticky, Event event) {
        if (sticky == 1) {
            mBus.postSticky(event);
        } else {
            mBus.post(event);
        }
    }

    /**
     * True only if this exact event was held as sticky.
     */
    public boolean removeStickyEvent(Object event) {
        return mBus.removeStickyEvent(event);
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        return mBus.hasSubscriberForEvent(eventClass);
    }
}
