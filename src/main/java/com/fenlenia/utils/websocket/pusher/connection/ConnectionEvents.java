/*
 * Names the connection events a subscriber can bind to. toString returns each constant's lowercase
 * event name.
 */
package com.fenlenia.utils.websocket.pusher.connection;

public enum ConnectionEvents {
    STATE_CHANGE("state_change"),
    CONNECTED("connected"),
    ERROR("error");

    private final String name;

    ConnectionEvents(String s) {
        name = s;
    }
    @Override
    public String toString() {
        return this.name;
    }
}
