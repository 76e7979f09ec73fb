/*
 * Call event kinds whose toString gives the camel-case wire name, such as inMeeting for
 * IN_MEETING.
 */
package com.galvibex.http;

enum VideoCallEvents {
  REJECTED("rejected"),
  ANSWERED("answered"),
  IN_MEETING("inMeeting");

  private final String stringValue;

  private VideoCallEvents(final String s) {
    stringValue = s;
  }

  @Override
  public String toString() {
    return stringValue;
  }
}
