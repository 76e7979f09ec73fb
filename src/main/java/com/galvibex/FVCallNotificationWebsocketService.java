package com.galvibex;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.fenlenia.utils.websocket.pusher.PusherAuthOptions;
import com.fenlenia.utils.websocket.pusher.PusherWebsocket;
import com.fenlenia.utils.websocket.pusher.Subscriber;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class FVCallNotificationWebsocketService {
  private Context context = null;

  /**
   * This is static so the decline receiver and the timer can close it without an instance. A new
   * connection closes whatever socket was stored before.
   */
  static PusherWebsocket pWebsocket = null;
  /** The current call's pending timeout; every disconnect cancels it. */
  static Timer timeoutTimer = null;

  public FVCallNotificationWebsocketService(Context context, Map<String, Object> params) {
    this.context = context;

    setupWebsocket(params);
  }

  private void setupWebsocket(Map<String, Object> params) {
    JSONObject data;
    try {
      data = new JSONObject((String) params.get("json"));

      connectToWebsocket(data);
      // Both map values must be Integer for these casts. The notification id picks which
      // notification a call event removes.
      setupEventSubscription(data.getInt("appointmentId"), (int) params.getOrDefault("notificationId", 0));
      setupTimeoutDisconnect((int) params.getOrDefault("timeout", 30));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void connectToWebsocket(JSONObject data) throws JSONException {
    disconnectWebsocket();

    pWebsocket =
        new PusherWebsocket(
            data.getString("pusherAppKey"),
            new PusherAuthOptions(
                data.getString("url") + data.get("pusherAuthEndpoint"),
                "eu",
                data.getString("jwt")));

    pWebsocket.connect();
  }

  private void setupEventSubscription(int appointmentId, int notificationId) {
    Log.d("incoming-call", "setupEventSubscription private-appointment." + appointmentId);
    pWebsocket.subscribe(
        "private-appointment." + appointmentId,
        "new.video-call-event",
        new Subscriber(ThreadLocalRandom.current().nextInt(1, 100 + 1)) {
          @Override
          public void receivedMessage(Object... args) {
            Log.d("incoming-call", "receivedMessage");

            // Cancel any incoming call notifications
            cancelPushIntent(notificationId);
            // Ensure websocket is disconnected
            disconnectWebsocket();
          }
        });
  }

  private void cancelPushIntent(int notificationId) {
    NotificationManager notificationManager =
        context.getSystemService(NotificationManager.class);

    notificationManager.cancel(notificationId);
  }

  /**
   * Timer.schedule takes milliseconds. RINGING_NOTIFICATION_TIMEOUT (30000) closes the socket
   * after 30 s, the same time the notification times out.
   */
  private void setupTimeoutDisconnect(int timeout) {
    Timer timer = new Timer();
    timeoutTimer = timer;

    timer.schedule(
        new TimerTask() {
          public void run() {
            disconnectWebsocket();
          }
        },
        timeout);
  }

  /**
   * This is reached from the call event, the timer, the decline receiver and the next call. Once
   * the field is null, later calls only cancel the timer.
   */
  public static synchronized void disconnectWebsocket() {
    if (timeoutTimer != null) {
      timeoutTimer.cancel();
    }
    if (pWebsocket == null) {
      return;
    } else {
      pWebsocket.disconnect();
      pWebsocket = null;
    }
  }
}
