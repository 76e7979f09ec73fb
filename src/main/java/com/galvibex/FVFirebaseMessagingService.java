/*
 * Turns a data push that has a callNotification key into a ringing call notification, unless
 * shared preferences mark the user as already in a call. onCreate registers both channels and
 * stores the fixed notification ID. Each message then has its whole payload flattened into one
 * JSON string, which goes in the answer intent to GalviBexActivity and in the decline broadcast to
 * CallBroadcastReceiver. API 31 and up get the system call style, while older versions get two
 * plain labelled actions. On an unlocked phone it also opens the call websocket, which cancels the
 * notification on a call event or closes after the ringing timeout.
 */
package com.galvibex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.galvibex.data.FVSharedPreferences;
import com.galvibex.utils.FVPhone;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FVFirebaseMessagingService extends FirebaseMessagingService {

  private static final String CHANNEL_ID = "incoming-call";
  private static final String IN_CALL_CHANNEL_ID = "in-call";
  /**
   * One fixed ID, so a new call replaces the previous notification, and the decline receiver and
   * the websocket cancel that same one.
   */
  private static final int NOTIFICATION_ID = 1;
  /**
   * Milliseconds, so 30 * 1000 is 30 seconds; it is both the notification's auto-cancel delay on
   * API 26+ and the websocket timer delay.
   */
  private static final int RINGING_NOTIFICATION_TIMEOUT = (30 * 1000);

  /**
   * This class only reads this key; a true value under it suppresses new call notifications.
   */
  private final String PREFERENCES_IN_CALL_KEY = "inCall";
  private final String PREFERENCES_VET_NAME_KEY = "vetDisplayName";
  private final String PREFERENCES_NOTIFICATION_ID_KEY = "notificationId";
  private final String PREFERENCES_DIRECTORY = "call-notification";

  private final int GALVIBEX_PRIMARY_COLOR = Color.parseColor("#0061ff");

  private FVSharedPreferences sharedPreferences;

  @Override
  public void onCreate() {
    createNotificationChannel();
    createInCallNotificationChannel();

    sharedPreferences =
        new FVSharedPreferences(this, PREFERENCES_DIRECTORY);
    sharedPreferences.setInt(PREFERENCES_NOTIFICATION_ID_KEY, NOTIFICATION_ID);
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    // Pushes without this key are dropped after the superclass call, and the key's value itself is
    // never looked at.
    if (remoteMessage.getData().containsKey("callNotification") && !inAppointmentCall()) {
      startIncomingCall(remoteMessage);
    }
  }

  private Boolean inAppointmentCall() {
    return sharedPreferences.getBoolean(PREFERENCES_IN_CALL_KEY, false);
  }

  private void createNotificationChannel() {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Maximum importance lets the call show as a heads-up; changing it or the ringtone later
      // needs a new channel ID.
      int importance = NotificationManager.IMPORTANCE_MAX;
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Incoming Calls", importance);

      Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
      AudioAttributes audioAttributes =
          new AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .build();

      channel.setSound(soundUri, audioAttributes);

      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager =
          getSystemService(NotificationManager.class);

      notificationManager.createNotificationChannel(channel);
    }
  }

  private void createInCallNotificationChannel() {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel =
          new NotificationChannel(IN_CALL_CHANNEL_ID, "In Call", importance);
      channel.setSound(null, null);

      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager =
          getSystemService(NotificationManager.class);

      notificationManager.createNotificationChannel(channel);
    }
  }

  private void startIncomingCall(RemoteMessage message) {
    Log.d("incoming-call", "startIncomingCall notification");

    Intent fullScreenIntent = generateAnswerIntent();
    Notification.Builder notificationBuilder;
    Map<String, String> messageData = message.getData();

    // If building the JSON fails this is the empty string, which still goes into both intents; the
    // decline receiver then fails to parse it and only prints the stack trace.
    String data = extractData(messageData);
    String vetDisplayName = messageData.get("vetDisplayName");

    fullScreenIntent.putExtra("data", data);

    sharedPreferences.setString(PREFERENCES_VET_NAME_KEY, vetDisplayName);

    prefetchVetAvatarImage(message);

    // Reusing request code NOTIFICATION_ID with FLAG_UPDATE_CURRENT makes each new call overwrite
    // the extras of the existing pending intent rather than add another one; FLAG_IMMUTABLE keeps
    // the receiving side from altering them.
    PendingIntent fullScreenPendingIntent =
        PendingIntent.getActivity(
            this,
            NOTIFICATION_ID,
            fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    int declineIndex = 0;

    Intent declineIntent = new Intent(this, CallBroadcastReceiver.class);
    declineIntent.putExtra("notificationId", NOTIFICATION_ID);
    declineIntent.putExtra("json", data);
    PendingIntent declinePendingIntent =
            PendingIntent.getBroadcast(this, declineIndex, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationBuilder = new Notification.Builder(this, CHANNEL_ID);
      notificationBuilder.setTimeoutAfter(RINGING_NOTIFICATION_TIMEOUT);
    } else {
      // Below API 26 there is no setTimeoutAfter, so the notification stays until it is cancelled.
      notificationBuilder = new Notification.Builder(this);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      // The avatar is the round launcher icon looked up by name; getIdentifier returns 0 if that
      // resource does not exist.
      Icon avatarIcon = Icon.createWithResource(this, getResources().getIdentifier("ic_launcher_round", "mipmap", getPackageName()));

      Person avatarPerson = new Person.Builder().setName(vetDisplayName).setIcon(avatarIcon).build();

      notificationBuilder
              .setStyle(Notification.CallStyle.forIncomingCall(avatarPerson, declinePendingIntent, fullScreenPendingIntent));
    } else {
      // Below API 31 the labels come from the decline_btn and accept_btn payload fields, with
      // decline first.
      notificationBuilder
              .addAction(
                      new Notification.Action.Builder(null, messageData.get("decline_btn"), declinePendingIntent).build())
              .addAction(
                      new Notification.Action.Builder(null, messageData.get("accept_btn"), fullScreenPendingIntent).build());
    }


    // Ongoing stops the user from swiping it away; one answer pending intent serves as tap action,
    // full-screen intent and accept button.
    notificationBuilder.setOngoing(true)
            .setPriority(Notification.PRIORITY_HIGH)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setCategory(Notification.CATEGORY_CALL)
            .setContentIntent(fullScreenPendingIntent)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setSmallIcon(getResources().getIdentifier("ic_stat_galvibex_default", "drawable", getPackageName()))
            .setColor(GALVIBEX_PRIMARY_COLOR)
            .setColorized(true)
            .setContentTitle(messageData.get("vetDisplayName"))
            .setContentText(messageData.get("description"));

    Notification notification = notificationBuilder.build();

    NotificationManager notificationManager =
        getSystemService(NotificationManager.class);

    notificationManager.notify(NOTIFICATION_ID, notification);

    // On a locked phone no websocket is opened, so only the timeout or the user's own action
    // removes the notification.
    if (!FVPhone.isPhoneLocked(this)) {
      startWebsocketService(data, NOTIFICATION_ID, RINGING_NOTIFICATION_TIMEOUT);
    }
  }

  /**
   * Warms Picasso's cache with the avatar URL without displaying it; an absent or empty value is
   * skipped.
   */
  private void prefetchVetAvatarImage(RemoteMessage message) {
    if (message.getData().containsKey("vetAvatar")) {
      String vetAvatar = message.getData().get("vetAvatar");

      if (vetAvatar != null && vetAvatar.length() != 0) {
        Picasso.get().load(vetAvatar).fetch();
      }
    }
  }

  /**
   * Builds the answer intent: NEW_TASK is needed because it is launched from outside an activity,
   * and the ACTION_VIEW set next replaces the ACTION_MAIN given to the constructor.
   */
  private Intent generateAnswerIntent() {
    // Create an explicit intent for an Activity in your app.
    Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    intent.setClass(this, GalviBexActivity.class);
    intent.setData(Uri.parse("https://app.callhost.example/call"));

    intent.putExtra("notificationId", NOTIFICATION_ID);
    intent.putExtra("showCallScreen", true);
    intent.putExtra("closeNotification", true);

    return intent;
  }

  /**
   * Copies each payload entry into a flat JSON object of strings, e.g. appointmentId "42" stays
   * "42", which the receiver's getInt still reads as 42 because JSONObject converts numeric
   * strings.
   */
  private String extractData(Map<String, String> bundle) {
    try {
      JSONObject jsonObject = new JSONObject();

      for (Map.Entry<String, String> entry : bundle.entrySet()) {
        jsonObject.put(entry.getKey(), entry.getValue());
      }

      return jsonObject.toString();
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
    }

    return "";
  }

  /**
   * The new instance connects at once and is not kept, since the socket and the timer live in that
   * class's static fields.
   */
  private void startWebsocketService(String json, int notificationId, int timeout) {
    Map<String, Object> params = new HashMap<>();

    params.put("notificationId", notificationId);
    params.put("timeout", timeout);
    params.put("json", json);

    new FVCallNotificationWebsocketService(this, params);
  }
}
