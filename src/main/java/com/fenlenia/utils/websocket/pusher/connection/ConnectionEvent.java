package com.fenlenia.utils.websocket.pusher.connection;

/**
 * For every connectionEvent subscriber we need to know which event we subscribed
 */
public class ConnectionEvent {
    /**
     * One event per subscriber, because PusherConnection keys these by subscriber.
     */
    ConnectionEvents event;

    public ConnectionEvent(ConnectionEvents event) {
        this.event = event;
    }
}
