package com.fenlenia.utils.websocket.pusher;

/**
 * Listener bound to a channel event or a connection event. Subscribers key the listener maps by
 * identity; the id is the number the caller gave it.
 */
public abstract class Subscriber {
    protected final int id;

    public Subscriber(int id) {
        this.id = id;
    }

    public abstract void receivedMessage(Object... args);
}
