/*
 * Reports a user's reject or answer on a call notification in two ways: a background HTTP POST to
 * the appointment's call-event endpoint, and a local JSON tracking record in the prefs.db
 * preferences file. Each public method builds a CallEventDTO for the network and a TrackingEvent
 * for storage. The POST runs on a fresh single-thread executor and its failures are only printed,
 * so the caller never waits for or sees the server's answer. The tracking record is keyed by the
 * event's string form, so a later action of the same kind overwrites the earlier record.
 */
package com.galvibex.http;

import android.content.Context;
import android.util.Log;

import com.fenlenia.features.consultation.event.VideoCallEvents;
import com.galvibex.data.FVSharedPreferences;
import com.galvibex.utils.FVPhone;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpCallNotificationService {
    private final String PREFERENCES_DIRECTORY = "prefs.db";
    private String url;
    private Context context;
    private FVSharedPreferences sharedPreferences;

    public HttpCallNotificationService(String url, Context context) {
      this.url = url;
      this.context = context;

      this.sharedPreferences = new FVSharedPreferences(context, PREFERENCES_DIRECTORY);
    }

    public void rejected(final int appointmentId, final String userId, final String jwt) {
      sendEvent(new CallEventDTO(appointmentId, jwt, VideoCallEvents.REJECTED));
      // isInForeground is evaluated here on the caller's thread, so the record reflects the app's
      // state at the moment of the tap, not when the POST finishes.
      saveEventInSharedPreferences(VideoCallEvents.REJECTED.toString(), new TrackingEvent(appointmentId, userId, TrackingCallNotificationEvents.Rejected, FVPhone.isInForeground()));
    }

    public void answered(final int appointmentId, final String userId, final String jwt) {
      sendEvent(new CallEventDTO(appointmentId, jwt, VideoCallEvents.ANSWERED));
      saveEventInSharedPreferences(VideoCallEvents.ANSWERED.toString(), new TrackingEvent(appointmentId, userId, TrackingCallNotificationEvents.Answered, FVPhone.isInForeground()));
    }

    private void sendEvent(CallEventDTO eventData) {
      ExecutorService executorService = null;
      try {
        // A new executor is made for each event; the shutdown in the finally lets the one queued
        // task finish while refusing further tasks, so the thread ends after this single request.
        executorService = Executors.newSingleThreadExecutor();

        executorService.execute(
            new Runnable() {
              @Override
              public void run() {
                HttpURLConnection conn = null;

                try {
                  // For a base url B and appointment 42 this opens
                  // B/api/appointments/42/event/call.
                  conn = (HttpURLConnection) new URL(url + "/api/appointments/" + eventData.getAppointmentId() + "/event/call").openConnection();
                  conn.setRequestProperty("Content-Type", "application/json");
                  conn.setRequestProperty("Authorization", "Bearer " + eventData.getJWT());
                  conn.setRequestMethod("POST");
                  conn.setDoOutput(true);
                  conn.setDoInput(true);
                  // A chunk length of 0 selects the default chunk size, so the body is streamed
                  // without a precomputed Content-Length.
                  conn.setChunkedStreamingMode(0);

                  BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                  BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

                  writer.write(eventData.toJSONString());
                  writer.flush();

                  // Reading the response completes the exchange; an error status of 400 or above
                  // makes getInputStream throw, which lands in the catch below and is only
                  // printed.
                  BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                  String input;

                  while ((input = br.readLine()) != null){
                    Log.d("incoming-call", input);
                  }
                } catch (Throwable t) {
                  t.printStackTrace();
                } finally {
                  if (conn != null) {
                    conn.disconnect();
                  }
                }
              }
            });
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (executorService != null) {
          executorService.shutdown();
        }
      }
    }

    private void saveEventInSharedPreferences(String event, TrackingEvent trackingData) {
      try {
        sharedPreferences.setString(event, trackingData.toJSONString());
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
}
