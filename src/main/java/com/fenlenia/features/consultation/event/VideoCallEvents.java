/*
 * Video call event names as they appear in websocket payloads. The call notification service
 * compares toString of HANGUP and REJECTED case-insensitively.
 */
package com.fenlenia.features.consultation.event;

public enum VideoCallEvents {
    REJECTED ("rejected"),
    ANSWERED("answered"),
    IN_MEETING ("inMeeting"),
    HANGUP ("hangup");

    private final String stringValue;

    private VideoCallEvents(String s) {
        stringValue = s;
    }

    public String toString() {
        return stringValue;
    }
}
