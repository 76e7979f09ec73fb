/*
 * Holds the appointment id, bearer token and call event for one outgoing call-event request. Only
 * the id and the event go into the JSON body; the token is read separately through getJWT for the
 * Authorization header.
 */
package com.galvibex.http;

import com.fenlenia.features.consultation.event.VideoCallEvents;

import org.json.JSONException;
import org.json.JSONObject;

class CallEventDTO {
  private int appointmentId;
  private String jwt;
  private VideoCallEvents event;

  public CallEventDTO(int appointmentId, String jwt, VideoCallEvents event) {
    this.appointmentId = appointmentId;
    this.jwt = jwt;
    this.event = event;
  }

  public int getAppointmentId() {return this.appointmentId; }
  public String getJWT() { return this.jwt; }

  public VideoCallEvents getEvent() {
    return this.event;
  }

  public String toJSONString() throws JSONException {
    JSONObject json = new JSONObject();

    json.put("appointmentId", appointmentId);
    json.put("event", event);

    return json.toString();
  }
}
