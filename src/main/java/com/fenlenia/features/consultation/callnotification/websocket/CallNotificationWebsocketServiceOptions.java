/*
 * Reads the websocket settings for a call notification from a Bundle of message fields, converting
 * them once in the constructor; the getters only return the stored values.
 */
package com.fenlenia.features.consultation.callnotification.websocket;

import android.os.Bundle;

public class CallNotificationWebsocketServiceOptions {
    private String jwt;
    private String authEndpoint;
    private String apiKey;
    private int appointmentId;
    private int timeout;
    public CallNotificationWebsocketServiceOptions(Bundle message, int timeout) {
        //Set the websocket auth endpoint from the base url and the auth path
        String url = message.getCharSequence("url") + "" + message.getCharSequence("pusherAuthEndpoint");
        this.authEndpoint = url;
        this.apiKey = String.valueOf(message.getCharSequence("pusherAppKey"));
        // A missing or non-numeric appointmentId makes parseInt throw, so the constructor fails
        // rather than storing a default.
        this.appointmentId = Integer.parseInt(String.valueOf(message.getCharSequence("appointmentId")));
        this.jwt = String.valueOf(message.getCharSequence("jwt"));
        // Timeout is in seconds, since setupTimeoutDisconnect multiplies it by 1000.
        this.timeout = timeout;
    }

    // Getters
    public String getJWT() {
        return this.jwt;
    }

    public String getWebsocketAuthEndPoint() {
        return this.authEndpoint;
    }

    public String getWebsocketKey() {
        return this.apiKey;
    }

    public int getAppointmentId() {
        return this.appointmentId;
    }

    public int getTimeout() {
        return this.timeout;
    }
}
