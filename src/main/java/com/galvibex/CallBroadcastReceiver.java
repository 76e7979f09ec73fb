/*
 * Handles the decline action of the incoming-call notification: it cancels that notification
 * first, then closes the shared call websocket and its timer, then reports the rejection over HTTP
 * using url, appointmentId, uuid and jwt from the JSON extra.
 */
package com.galvibex;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvibex.http.HttpCallNotificationService;

import org.json.JSONObject;

public class CallBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    int notificationId = intent.getIntExtra("notificationId", 0);

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationId);

    // Any failure, such as a missing or malformed JSON field, is only printed, and by then the
    // notification is already gone.
    try {
      FVCallNotificationWebsocketService.disconnectWebsocket();
      httpRejectCall(context, intent.getStringExtra("json"));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void httpRejectCall(Context context, String json) throws Throwable {
    JSONObject data = new JSONObject(json);
    HttpCallNotificationService httpCallService =
        new HttpCallNotificationService(data.getString("url"), context);

    httpCallService.rejected(
        data.getInt("appointmentId"), data.getString("uuid"), data.getString("jwt"));
  }
}
