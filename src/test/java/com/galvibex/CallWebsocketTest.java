/*
 * Checks the websocket that opens after an incoming-call push and how it closes. Each test starts
 * a fresh backend and Pusher server and waits for FVCallNotificationWebsocketService to subscribe
 * to the appointment channel. The socket is then closed either by a channel event or by its own
 * timer. Subscriber counts on the Pusher server show when the socket joins and leaves. tearDown
 * disconnects the static websocket before stopping the servers, because a static field outlives
 * each test instance.
 */
package com.galvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import java.util.Map;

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
public class CallWebsocketTest {
    /**
     * The 42 at the end matches the appointmentId that IncomingCallTest.callData puts in every
     * push, so the service is expected to derive this channel name from that id.
     */
    private static final String CHANNEL = "private-appointment.42";
    private Application app;
    private BackendServer backend;
    private PusherServer pusher;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        // The server must be listening before any test opens a socket; startAndWait returns the
        // started server.
        pusher = new PusherServer().startAndWait();
    }

    @After
    public void tearDown() throws Exception {
        FVCallNotificationWebsocketService.disconnectWebsocket();
        pusher.stop(1000);
        backend.stop();
    }

    @Test
    public void callEventOnTheAppointmentChannelStopsTheRinging() throws Exception {
        // Registers Picasso's provider under this app's authority so that Picasso.get() works when
        // the push prefetches the avatar.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galvibex.com.squareup.picasso");
        FVFirebaseMessagingService service = Robolectric.buildService(FVFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setData(IncomingCallTest.callData(backend.url())).build());
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notificationManager).getNotification(1));

        // Waits up to 10000 ms until exactly one subscriber is on the channel.
        assertTrue("subscribed", pusher.awaitSubscribers(CHANNEL, 1, 10000));
        // A timeout of 0 is enough here because a private channel is joined only after its auth
        // request. The JWT from the push data must come back as a Bearer header.
        assertEquals("Bearer jwt-of-user-7", backend.await("POST", BackendServer.AUTH_PATH, 0).authorization);
        // A "rejected" video-call event on the channel should make the service stop ringing and
        // close its own socket.
        pusher.trigger(CHANNEL, "new.video-call-event", "{\"event\":\"rejected\"}");

        // Zero subscribers shows the socket was closed; the notification with id 1 is then
        // expected to be cancelled and the static field cleared.
        assertTrue("socket closed", pusher.awaitSubscribers(CHANNEL, 0, 10000));
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertNull(FVCallNotificationWebsocketService.pWebsocket);
    }

    @Test
    public void timerClosesTheSocketWithoutAnEvent() throws Exception {
        Map<String, String> data = IncomingCallTest.callData(backend.url());
        // Builds the service directly with the push payload as a JSON string and a timeout of
        // 3000. No event is triggered, so a close within the 10000 ms wait below can only come
        // from the timer.
        new FVCallNotificationWebsocketService(app,
                Map.of("json", new JSONObject(data).toString(), "notificationId", 1, "timeout", 3000));

        assertTrue("subscribed", pusher.awaitSubscribers(CHANNEL, 1, 10000));
        assertTrue("closed by the timer", pusher.awaitSubscribers(CHANNEL, 0, 10000));
        assertNull(FVCallNotificationWebsocketService.pWebsocket);
    }
}
