package com.fenlenia.utils.websocket.pusher.connection;

import com.fenlenia.utils.websocket.pusher.PusherWebsocket;
import com.fenlenia.utils.websocket.pusher.Subscriber;
import com.pusher.client.Pusher;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PusherConnection {
    /**
     * Keyed by subscriber, so binding a subscriber again replaces its event. Each subscriber hears
     * at most one kind of event.
     */
    private Map<Subscriber, ConnectionEvent> connectionEvents = new ConcurrentHashMap<>();
    private Pusher pusher;
    private PusherWebsocket ref;

    /**
     * Stays DISCONNECTED until the first state change arrives.
     */
    private ConnectionStatus currentStatus = ConnectionStatus.DISCONNECTED;

    public PusherConnection(Pusher pusher, PusherWebsocket ref) {
        this.pusher = pusher;
        this.ref = ref;
    }

    /**
     * Any library state other than these four becomes RECONNECTING.
     */
    private ConnectionStatus getConnectionStatus(ConnectionState connectionStatus) {
        switch (connectionStatus) {
            case CONNECTED: return ConnectionStatus.CONNECTED;
            case CONNECTING: return ConnectionStatus.CONNECTING;
            case DISCONNECTED: return ConnectionStatus.DISCONNECTED;
            case DISCONNECTING: return ConnectionStatus.DISCONNECTING;
            default: return ConnectionStatus.RECONNECTING;
        }
    }

    /**
     * Creates the listener which tracks the current status and notifies the bound subscribers
     * about state changes, successful connections and errors.
     * If a disconnect was requested meanwhile, a fresh connection is closed again instead of notifying.
     */
    public ConnectionEventListener setupConnectionEventListener() {
        PusherConnection owner = this;
        return new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
               if(owner != null) {
                   ConnectionStatus connectionStatus = owner.getConnectionStatus(change.getCurrentState());
                   ConnectionStatus connectionStatusPrev = owner.getConnectionStatus(change.getPreviousState());
                   // Updated before subscribers are called, so status() inside a callback already
                   // returns the new state.
                   owner.currentStatus = connectionStatus;
                   // True only when CONNECTED is reached from CONNECTING or RECONNECTING.
                   boolean isConnected = (connectionStatusPrev == ConnectionStatus.CONNECTING && connectionStatus == ConnectionStatus.CONNECTED ||
                           connectionStatusPrev == ConnectionStatus.RECONNECTING && connectionStatus == ConnectionStatus.CONNECTED);


                   // The map is concurrent, so bind and unbind may run from other threads or from
                   // inside a subscriber callback.
                   for (Map.Entry<Subscriber, ConnectionEvent> entry: owner.connectionEvents.entrySet()) {
                       ConnectionEvent connectionEvent = entry.getValue();
                       Subscriber subscriber = entry.getKey();

                       if(connectionEvent.event == ConnectionEvents.STATE_CHANGE) {
                           subscriber.receivedMessage(connectionStatusPrev, connectionStatus);
                       }
                       if(connectionEvent.event == ConnectionEvents.CONNECTED) {
                           if(isConnected) {
                               // disconnect() is called once for every CONNECTED subscriber, and
                               // none of them is notified.
                               if(owner.ref.shouldBeDisconnected()) {
                                   owner.ref.disconnect();
                               } else {
                                   subscriber.receivedMessage();
                               }
                           }
                       }
                   }
                   // A disconnect requested while connecting also ends the connection when no
                   // CONNECTED subscriber is bound.
                   if(isConnected && owner.ref.shouldBeDisconnected()) {
                       owner.ref.disconnect();
                   }
               }
            }

            @Override
            public void onError(String message, String code, Exception e) {
                System.out.println("There was a problem connecting!");
                if(owner != null) {
                    for (Map.Entry<Subscriber, ConnectionEvent> entry: owner.connectionEvents.entrySet()) {
                        ConnectionEvent connectionEvent = entry.getValue();
                        Subscriber subscriber = entry.getKey();

                        if(connectionEvent.event == ConnectionEvents.ERROR) {
                            // Only the message is passed on. The code and the exception are
                            // dropped.
                            subscriber.receivedMessage(message);
                        }
                    }
                }
            }
        };
    }

    public void bind(ConnectionEvents event, Subscriber subscriber) {
        // Replaces any event this subscriber had bound before.
        this.connectionEvents.put(subscriber, new ConnectionEvent(event));
    }

    public void unbind(Subscriber subscriber) {
        this.connectionEvents.remove(subscriber);
    }

    public ConnectionStatus status() {
        return currentStatus;
    }
}
