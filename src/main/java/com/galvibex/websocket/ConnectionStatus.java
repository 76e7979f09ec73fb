/*
 * Local connection states; PusherConnection maps every unlisted Pusher state onto RECONNECTING.
 */
package com.galvibex.websocket;

public enum ConnectionStatus {
  CONNECTED,
  CONNECTING,
  DISCONNECTED,
  DISCONNECTING,
  RECONNECTING
}
