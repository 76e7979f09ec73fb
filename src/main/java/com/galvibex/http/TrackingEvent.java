/*
 * Serializes one notification tap as nested JSON, with the flag stored as a string. For example
 * appointment 7, user u1, Answered and true give
 * {"event":"clicked_call_notification_accept","data":{"appointment_id":7,"user_id":"u1","inForeground":"true"}};
 * a null inForeground throws in toJSONString.
 */
package com.galvibex.http;

import org.json.JSONException;
import org.json.JSONObject;

class TrackingEvent {
  private int appointmentId;
  private TrackingCallNotificationEvents event;
  private String userId;
  private Boolean inForeground;

  public TrackingEvent(int appointmentId, String userId, TrackingCallNotificationEvents event, Boolean inForeground) {
    this.appointmentId = appointmentId;
    this.userId = userId;
    this.event = event;
    this.inForeground = inForeground;
  }

  public String toJSONString() throws JSONException {
    JSONObject dataJSON = new JSONObject();
    JSONObject json = new JSONObject();

    dataJSON.put("appointment_id", appointmentId);
    dataJSON.put("user_id", userId);
    dataJSON.put("inForeground", inForeground.toString());

    json.put("event", event.toString());
    json.put("data", dataJSON);

    return json.toString();
  }
}
