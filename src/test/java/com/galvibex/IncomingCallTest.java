/*
 * Exercises the incoming-call path that starts from a Firebase data push.
 * FVFirebaseMessagingService posts the ringing notification, stores the caller's name, prefetches
 * the avatar through Picasso and opens the call websocket. CallBroadcastReceiver handles Decline,
 * and HttpCallNotificationService reports call events to the backend. Each test gets a fresh
 * backend server and messaging service, and tearDown disconnects the static websocket. callData
 * builds the push payload, which CallWebsocketTest also uses. Results are read from the
 * notification manager shadow, shared preferences and the requests recorded by the backend.
 */
package com.galvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import com.galvibex.http.HttpCallNotificationService;
import com.galvibex.picasso.FVCallback;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.PusherServer;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private Application app;
    private NotificationManager notificationManager;
    private BackendServer backend;
    private FVFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = app.getSystemService(NotificationManager.class);
        backend = new BackendServer();
        // The provider must be registered before the service is built, so the avatar prefetch can
        // reach Picasso.get().
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galvibex.com.squareup.picasso");
        service = Robolectric.buildService(FVFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        FVCallNotificationWebsocketService.disconnectWebsocket();
        backend.stop();
    }

    /**
     * All values are strings, as in an FCM data payload. "callNotification" marks the push as a
     * call; without it nothing is posted. The avatar URL points at the local backend, so its fetch
     * can be awaited.
     */
    static Map<String, String> callData(String url) {
        Map<String, String> data = new HashMap<>();
        data.put("callNotification", "true");
        data.put("appointmentId", "42");
        data.put("url", url);
        data.put("jwt", "jwt-of-user-7");
        data.put("uuid", "user-7");
        data.put("pusherAppKey", PusherServer.APP_KEY);
        data.put("pusherAuthEndpoint", BackendServer.AUTH_PATH);
        data.put("vetDisplayName", "Dr. Ada");
        data.put("vetAvatar", url + "/avatar.png");
        data.put("description", "Video consultation");
        data.put("accept_btn", "Answer");
        data.put("decline_btn", "Decline");
        return data;
    }

    private void push(Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    }

    /**
     * Returns the Intent a PendingIntent wraps, read through its Robolectric shadow.
     */
    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void callPushRingsOpensTheSocketAndPrefetchesTheAvatar() throws Exception {
        push(callData(backend.url()));

        // Both channels exist after the first call push, although only incoming-call is used for
        // the ringing notification.
        assertNotNull(notificationManager.getNotificationChannel("incoming-call"));
        assertNotNull(notificationManager.getNotificationChannel("in-call"));
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals("incoming-call", notification.getChannelId());
        assertEquals("Dr. Ada", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Video consultation", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An ongoing notification cannot be swiped away while the call rings.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The full-screen intent is the answer path; it opens the activity with the whole payload
        // as JSON, as the key count check below confirms.
        Intent answer = savedIntent(notification.fullScreenIntent);
        assertEquals(GalviBexActivity.class.getName(), answer.getComponent().getClassName());
        JSONObject data = new JSONObject(answer.getStringExtra("data"));
        assertEquals("42", data.getString("appointmentId"));
        assertEquals(callData(backend.url()).size(), data.length());
        assertTrue(answer.getBooleanExtra("showCallScreen", false));
        assertTrue(answer.getBooleanExtra("closeNotification", false));
        // The decline action goes to CallBroadcastReceiver as a broadcast and carries the same
        // JSON under "json".
        Intent decline = savedIntent(notification.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent.class));
        assertEquals(CallBroadcastReceiver.class.getName(), decline.getComponent().getClassName());
        assertEquals(answer.getStringExtra("data"), decline.getStringExtra("json"));

        assertEquals("Dr. Ada", app.getSharedPreferences("call-notification", 0).getString("vetDisplayName", null));
        // Waits up to 5000 ms for the prefetch to reach the backend; await returns null if no
        // matching request arrives in time.
        assertNotNull("avatar fetched", backend.await("GET", "/avatar.png", 5000));
        assertNotNull("call websocket opened", FVCallNotificationWebsocketService.pWebsocket);
    }

    @Test
    public void otherPushesAndPushesDuringACallPostNothing() {
        Map<String, String> notACall = callData(backend.url());
        notACall.remove("callNotification");
        push(notACall);
        // A push without callNotification posts nothing.
        assertEquals(0, shadowOf(notificationManager).size());

        // commit() writes synchronously, so the inCall flag is already set when the next push is
        // handled.
        app.getSharedPreferences("call-notification", 0).edit().putBoolean("inCall", true).commit();
        push(callData(backend.url()));
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void declineCancelsClosesTheSocketAndReportsTheRejection() throws Exception {
        push(callData(backend.url()));
        Notification notification = shadowOf(notificationManager).getNotification(1);

        notification.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent.class).send();
        // Idling the main looper delivers the decline broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(notificationManager).getNotification(1));
        assertNull(FVCallNotificationWebsocketService.pWebsocket);
        BackendServer.Request post = backend.await("POST", "/api/appointments/42/event/call", 5000);
        assertEquals("Bearer jwt-of-user-7", post.authorization);
        // The push sent "42" as a string, but the body carries 42 as a number, so the id is parsed
        // before posting.
        assertEquals("{\"appointmentId\":42,\"event\":\"rejected\"}", post.body);
        // The rejection is also tracked as JSON under "rejected" in the "prefs.db" preferences,
        // with inForeground stored as a string.
        JSONObject tracking = new JSONObject(app.getSharedPreferences("prefs.db", 0).getString("rejected", null));
        assertEquals("clicked_call_notification_reject", tracking.getString("event"));
        assertEquals(42, tracking.getJSONObject("data").getInt("appointment_id"));
        assertEquals("user-7", tracking.getJSONObject("data").getString("user_id"));
        assertTrue(tracking.getJSONObject("data").get("inForeground") instanceof String);
    }

    @Test
    public void declineWithoutUsableJsonPostsNothing() throws Exception {
        Map<String, String> data = callData(backend.url());
        data.remove("jwt");
        // One broadcast carries JSON without a jwt and the next carries no JSON at all; neither
        // should report or track anything.
        app.sendBroadcast(new Intent(app, CallBroadcastReceiver.class).putExtra("notificationId", 1)
                .putExtra("json", new JSONObject(data).toString()));
        app.sendBroadcast(new Intent(app, CallBroadcastReceiver.class).putExtra("notificationId", 1));
        shadowOf(Looper.getMainLooper()).idle();

        // A short 500 ms wait is enough here because no request is expected at all.
        assertNull(backend.await("POST", "/api/appointments/42/event/call", 500));
        assertNull(app.getSharedPreferences("prefs.db", 0).getString("rejected", null));
    }

    @Test
    public void answeredIsReportedAndTracked() throws Exception {
        new HttpCallNotificationService(backend.url(), app).answered(42, "user-7", "jwt-of-user-7");

        BackendServer.Request post = backend.await("POST", "/api/appointments/42/event/call", 5000);
        assertEquals("Bearer jwt-of-user-7", post.authorization);
        assertEquals("{\"appointmentId\":42,\"event\":\"answered\"}", post.body);
        SharedPreferences prefs = app.getSharedPreferences("prefs.db", 0);
        assertEquals("clicked_call_notification_accept", new JSONObject(prefs.getString("answered", null)).getString("event"));
    }

    /**
     * Loads a URL into a new ImageView through an FVCallback and waits for its result. Picasso
     * fetches off the main thread and calls back on it, so each round sleeps 10 ms and runs the
     * main looper forward 50 ms. The loop stops after 500 rounds and returns null if neither
     * callback fired.
     */
    private static String loadInto(String url) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
        Picasso.get().load(url).into(imageView, new FVCallback(imageView) {
            @Override
            public void onSuccess() {
                // Keeps a success with no drawable set apart from a full success.
                outcome.set(image.getDrawable() != null ? "success" : "success without image");
            }

            @Override
            public void onError(Exception e) {
                outcome.set("error");
            }
        });
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return outcome.get();
    }

    @Test
    public void fvCallbackHearsPicassoLoads() throws Exception {
        assertEquals("success", loadInto(backend.url() + "/avatar.png"));
        // A path the backend does not serve must reach onError.
        assertEquals("error", loadInto(backend.url() + "/missing.png"));
    }
}
