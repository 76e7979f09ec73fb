/*
 * Holds the single connection event kind a subscriber registered for in PusherConnection.
 */
package com.galvibex.websocket;

class ConnectionEvent {
  ConnectionEvents event;

  public ConnectionEvent(ConnectionEvents event) {
    this.event = event;
  }
}
