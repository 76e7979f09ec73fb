package com.fenlenia.utils.websocket.pusher.connection;

/**
 * App-side copy of the Pusher connection states. PusherConnection maps any other library state to
 * RECONNECTING.
 */
public enum ConnectionStatus {
    /**
     * The connection is connected
     */
    CONNECTED,

    /**
     * The connection is connecting
     */
    CONNECTING,

    /**
     * The connection is disconnected
     */
    DISCONNECTED,

    /**
     * The connection is disconnecting
     */
    DISCONNECTING,

    /**
     * The connection is attempting to reconnect
     */
    RECONNECTING,
}
