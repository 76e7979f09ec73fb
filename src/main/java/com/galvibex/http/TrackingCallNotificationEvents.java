/*
 * Two tracking event kinds whose toString yields the snake_case name stored in the event field of
 * a TrackingEvent record.
 */
package com.galvibex.http;

enum TrackingCallNotificationEvents {
  Rejected("clicked_call_notification_reject"),
  Answered("clicked_call_notification_accept");

  private final String stringValue;

  private TrackingCallNotificationEvents(final String s) {
    stringValue = s;
  }

  @Override
  public String toString() {
    return stringValue;
  }
}
