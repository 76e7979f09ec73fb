/*
 * Connection event kinds a subscriber can bind to; toString gives the lowercase snake_case name.
 */
package com.galvibex.websocket;

public enum ConnectionEvents {
  STATE_CHANGE("state_change"),
  CONNECTED("connected"),
  ERROR("error");

  private final String stringValue;

  private ConnectionEvents(final String s) {
    stringValue = s;
  }

  @Override
  public String toString() {
    return stringValue;
  }
}
