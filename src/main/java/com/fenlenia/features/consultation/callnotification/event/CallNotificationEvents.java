/*
 * Call notification event names sent to JavaScript; toString yields the wire name, e.g.
 * "disconnect".
 */
package com.fenlenia.features.consultation.callnotification.event;

public enum CallNotificationEvents {
    DISCONNECT ("disconnect");

    private final String stringValue;

    private CallNotificationEvents(String s) {
        stringValue = s;
    }

    public String toString() {
        return stringValue;
    }
}
