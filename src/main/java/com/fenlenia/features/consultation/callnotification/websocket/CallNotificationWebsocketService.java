/*
 * Keeps a Pusher websocket open for an incoming call notification and tells JavaScript to drop the
 * notification when the call ends. setupWebsocket connects, subscribes to the appointment's
 * private channel and arms a timeout, in that order. A hangup or rejected message, an unreadable
 * message, or the timeout each lead to disconnectWebsocket. A new setup first tears down any
 * previous connection, so the service holds at most one connection.
 */
package com.fenlenia.features.consultation.callnotification.websocket;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.fenlenia.features.consultation.callnotification.event.CallNotificationEventEmitter;
import com.fenlenia.features.consultation.callnotification.event.CallNotificationEvents;
import com.fenlenia.features.consultation.event.VideoCallEvents;
import com.fenlenia.utils.websocket.pusher.PusherAuthOptions;
import com.fenlenia.utils.websocket.pusher.PusherWebsocket;
import com.fenlenia.utils.websocket.pusher.Subscriber;
import com.pusher.client.channel.PusherEvent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class CallNotificationWebsocketService {
    private final String LOG_TAG = "Call-notification-websocket";

    private PusherWebsocket websocketInstance;
    // The pending timeout disconnect of the current connection.
    private Timer timeoutTimer;

    public static CallNotificationWebsocketService sharedInstance = new CallNotificationWebsocketService();

    // Options for service
    public void setupWebsocket(CallNotificationWebsocketServiceOptions options) {
           // Throwables from any step are printed and swallowed, so the caller gets no error, and
           // steps already done are not undone.
           try {
               this.connectToWebsocket(options);
               this.setupEventSubscription(options.getAppointmentId());
               this.setupTimeoutDisconnect(options.getTimeout());
           } catch (Throwable t) {
               t.printStackTrace();
           }
    }

    // Connecting to pusher websocket
    private void connectToWebsocket(CallNotificationWebsocketServiceOptions options) throws JSONException {
        // Disconnecting here also cancels the previous setup's timer before the new one is
        // started.
        if (this.websocketInstance != null) {
            this.disconnectWebsocket();
        }

        this.websocketInstance = new PusherWebsocket(options.getWebsocketKey(),
                new PusherAuthOptions(options.getWebsocketAuthEndPoint(), "eu", options.getJWT()));
        this.websocketInstance.connect();
    }

    private void setupEventSubscription(int appointmentId) {
        Log.d(LOG_TAG, "setupEventSubscription " + "private-appointment." + appointmentId);
        // The channel name is built from the appointment id, e.g. 42 gives
        // "private-appointment.42", and only "new.video-call-event" events on it are received.
        this.websocketInstance.subscribe("private-appointment." + appointmentId, "new.video-call-event",
                new Subscriber(ThreadLocalRandom.current().nextInt(1, 101)) {
                    @Override
                    public void receivedMessage(Object... args) {
                        Log.d(LOG_TAG, "receivedMessage websocket message");
                        try {
                            PusherEvent event = (PusherEvent) args[0];
                            JSONObject data = new JSONObject(event.getData());
                            // The JSON payload must carry an "event" field; without it, get throws
                            // and the catch below ends the notification.
                            String eventName = data.get("event").toString();


                            // Matching ignores case, so "HangUp" or "REJECTED" both count; other
                            // names such as "answered" leave the connection open.
                            if (eventName.equalsIgnoreCase(VideoCallEvents.HANGUP.toString())
                                    || eventName.equalsIgnoreCase(VideoCallEvents.REJECTED.toString())
                            ) {
                                // The appointmentId captured at setup is the one sent in the
                                // DISCONNECT event.
                                CallNotificationWebsocketService.this.cancelNotification(appointmentId);
                                CallNotificationWebsocketService.this.disconnectWebsocket();
                            }
                        } catch (Throwable t) {
                            // An unreadable message also ends the call notification
                            CallNotificationWebsocketService.this.cancelNotification(appointmentId);
                            CallNotificationWebsocketService.this.disconnectWebsocket();
                        }
                    }
                }
        );
    }

    private void cancelNotification(int appointmentId) {
        try {
            // The payload is {appointmentId: n}; JavaScript reads it from the "disconnect" event
            // or from getUnsentEvents.
            WritableMap params = Arguments.createMap();
            params.putInt("appointmentId", appointmentId);

            CallNotificationEventEmitter.getSharedInstance().sendEvent(CallNotificationEvents.DISCONNECT, params);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Error cancelling notification from websocket");
        }
    }

    private void setupTimeoutDisconnect(int timeout) {
        // Each setup starts its own Timer. Every disconnect cancels it, so it only ends the
        // connection of its own setup.
        Timer t = new Timer();
        this.timeoutTimer = t;
        // The task runs on the Timer's own thread, which is why disconnectWebsocket is
        // synchronized.
        t.schedule(new TimerTask() {
                       @Override
                       public void run() {
                           CallNotificationWebsocketService.this.disconnectWebsocket();
                       }
                   }, timeout * 1000
        );
    }

    /**
     * Synchronized because the timer thread, the message callback and a new setup can all call it.
     * It may run more than once, since Timer.cancel can be repeated and the null check skips an
     * already closed socket.
     */
    public synchronized void disconnectWebsocket() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        if (this.websocketInstance != null) {
            this.websocketInstance.disconnect();
            this.websocketInstance = null;
        }
    }

    public static CallNotificationWebsocketService getSharedInstance() {
        return sharedInstance;
    }
}
