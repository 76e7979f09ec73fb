/*
 * Tracks the Pusher connection state and passes state changes and errors on to subscribers, each
 * registered for one ConnectionEvents kind. The listener built by setupConnectionEventListener,
 * which PusherWebsocket.connect hands to Pusher, maps Pusher states to ConnectionStatus, stores
 * the latest one for status() and notifies subscribers. On a transition into CONNECTED it also
 * acts on a disconnect the websocket has requested.
 */
package com.galvibex.websocket;

import com.pusher.client.Pusher;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PusherConnection {
  private Pusher pusher;
  private PusherWebsocket ref;
  /**
   * Stays DISCONNECTED until the first state change arrives.
   */
  private ConnectionStatus currentStatus = ConnectionStatus.DISCONNECTED;
  /**
   * A ConcurrentHashMap iterates without ConcurrentModificationException even when a subscriber
   * binds or unbinds during a callback.
   */
  private Map<Subscriber, ConnectionEvent> connectionEvents = new ConcurrentHashMap<Subscriber, ConnectionEvent>();

  public PusherConnection(Pusher pusher, PusherWebsocket websocket) {
    this.pusher = pusher;
    this.ref = websocket;
  }

  private ConnectionStatus getConnectionStatus(ConnectionState state) {
    switch (state) {
      case CONNECTED:
        return ConnectionStatus.CONNECTED;
      case CONNECTING:
        return ConnectionStatus.CONNECTING;
      case DISCONNECTED:
        return ConnectionStatus.DISCONNECTED;
      case DISCONNECTING:
        return ConnectionStatus.DISCONNECTING;
      default:
        return ConnectionStatus.RECONNECTING;
    }
  }

  public ConnectionEventListener setupConnectionEventListener() {
    final PusherConnection owner = this;

    return new ConnectionEventListener() {
      @Override
      public void onConnectionStateChange(ConnectionStateChange change) {
        if (owner != null) {
          ConnectionStatus currentStatus = owner.getConnectionStatus(change.getCurrentState());
          ConnectionStatus previousStatus = owner.getConnectionStatus(change.getPreviousState());
          owner.currentStatus = currentStatus;

          // Only a move into CONNECTED from CONNECTING or RECONNECTING counts; for example
          // DISCONNECTED to CONNECTED matches neither flag, so CONNECTED subscribers are not told
          // and a requested disconnect is not acted on.
          boolean jumpedBetweenConnectingAndConnected =
              previousStatus == ConnectionStatus.CONNECTING && currentStatus == ConnectionStatus.CONNECTED;
          boolean jumpedBetweenReconnectingAndConnected =
              previousStatus == ConnectionStatus.RECONNECTING && currentStatus == ConnectionStatus.CONNECTED;

          for (Map.Entry<Subscriber, ConnectionEvent> entry : owner.connectionEvents.entrySet()) {
            ConnectionEvent event = entry.getValue();
            Subscriber subscriber = entry.getKey();

            if (event.event == ConnectionEvents.STATE_CHANGE) {
              // STATE_CHANGE subscribers get every transition, with both the previous and the new
              // status.
              subscriber.receivedMessage(previousStatus, currentStatus);
            }

            if (event.event == ConnectionEvents.CONNECTED && (jumpedBetweenConnectingAndConnected || jumpedBetweenReconnectingAndConnected)) {
              // When a disconnect was requested, each CONNECTED subscriber triggers the disconnect
              // instead of being notified.
              if (owner.ref.shouldBeDisconnected()) {
                owner.ref.disconnect();
              } else {
                subscriber.receivedMessage();
              }
            }
          }

          // A disconnect requested while connecting also ends the connection when no CONNECTED
          // subscriber is bound.
          if ((jumpedBetweenConnectingAndConnected || jumpedBetweenReconnectingAndConnected) && owner.ref.shouldBeDisconnected()) {
            owner.ref.disconnect();
          }
        }
      }

      @Override
      public void onError(String message, String code, Exception e) {
        System.out.println("There was a problem connecting!");

        if (owner != null) {
          for (Map.Entry<Subscriber, ConnectionEvent> entry : owner.connectionEvents.entrySet()) {
            ConnectionEvent event = entry.getValue();
            Subscriber subscriber = entry.getKey();

            // Only ERROR subscribers receive the message; the code and the exception are not
            // passed on.
            if (event.event == ConnectionEvents.ERROR) {
              subscriber.receivedMessage(message);
            }
          }
        }
      }
    };
  }

  /**
   * Returns the status from the most recent state change, or DISCONNECTED before any.
   */
  public ConnectionStatus status() {
    return this.currentStatus;
  }

  public void bind(ConnectionEvents connectionEvents, Subscriber subscriber) {
    // Keyed by subscriber alone, so one subscriber listens for one kind at a time and binding
    // again replaces the earlier kind.
    this.connectionEvents.put(subscriber, new ConnectionEvent(connectionEvents));
  }

  public void unbind(Subscriber subscriber) {
    // Removes the subscriber whatever kind it was bound to; an unknown subscriber is a no-op.
    this.connectionEvents.remove(subscriber);
  }
}
