package com.fenlenia.features.consultation.callnotification;

import static com.fenlenia.Promises.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.fenlenia.features.consultation.callnotification.event.CallNotificationEventEmitter;
import com.fenlenia.features.consultation.callnotification.websocket.CallNotificationWebsocketService;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.PusherServer;

@RunWith(RobolectricTestRunner.class)
public class CallNotificationWebsocketTest {
    private static final String CHANNEL = "private-appointment.42";
    private Application app;
    private BackendServer backend;
    private PusherServer pusher;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        pusher = new PusherServer().startAndWait();
        // a fresh service, so that an earlier test's timer closes only its own socket
        CallNotificationWebsocketService.sharedInstance = new CallNotificationWebsocketService();
        CallNotificationEventEmitter.getSharedInstance().attachReactContext(null);
        CallNotificationEventEmitter.getSharedInstance().getUnsentEvents();
    }

    @After
    public void tearDown() throws Exception {
        CallNotificationWebsocketService.getSharedInstance().disconnectWebsocket();
        pusher.stop(1000);
        backend.stop();
    }

    private Intent push() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("callNotification", "true")
                .putExtra("url", backend.url())
                .putExtra("pusherAuthEndpoint", BackendServer.AUTH_PATH)
                .putExtra("pusherAppKey", PusherServer.APP_KEY)
                .putExtra("appointmentId", "42")
                .putExtra("jwt", "jwt-of-user-7");
    }

    private void receive(Intent push) {
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void subscribeAndTrigger(String data) throws InterruptedException {
        receive(push());
        assertTrue("subscribed", pusher.awaitSubscribers(CHANNEL, 1, 10000));
        pusher.trigger(CHANNEL, "new.video-call-event", data);
    }

    @Test
    public void hangupReachesAttachedJsAsDisconnect() throws Exception {
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        new CallNotificationModule(reactContext).initialize();

        subscribeAndTrigger("{\"event\":\"hangup\"}");

        assertTrue("socket closed", pusher.awaitSubscribers(CHANNEL, 0, 10000));
        assertEquals("Bearer jwt-of-user-7", backend.await("POST", BackendServer.AUTH_PATH, 0).authorization);
        assertEquals(1, reactContext.emittedEvents.size());
        assertEquals("disconnect", reactContext.emittedEvents.get(0).name);
        assertEquals(Map.of("appointmentId", 42), ((WritableMap) reactContext.emittedEvents.get(0).data).toHashMap());
    }

    @Test
    public void rejectedInAnyCaseIsQueuedUntilJsAsksOnce() throws Exception {
        subscribeAndTrigger("{\"event\":\"REJECTED\"}");
        assertTrue("socket closed", pusher.awaitSubscribers(CHANNEL, 0, 10000));

        CallNotificationModule module = new CallNotificationModule(new ReactApplicationContext(app));
        assertEquals(Map.of("disconnect", "{\"appointmentId\":42}"), ((WritableMap) settle(module::getUnsentEvents)).toHashMap());
        assertEquals(Map.of(), ((WritableMap) settle(module::getUnsentEvents)).toHashMap());
    }

    @Test
    public void answeredKeepsTheSocketOpenAndUnreadableDataEndsIt() throws Exception {
        subscribeAndTrigger("{\"event\":\"answered\"}");
        Thread.sleep(500);
        assertEquals(1, pusher.subscribers(CHANNEL));
        assertTrue(CallNotificationEventEmitter.getSharedInstance().getUnsentEvents().isEmpty());

        pusher.trigger(CHANNEL, "new.video-call-event", "not json");
        assertTrue("socket closed", pusher.awaitSubscribers(CHANNEL, 0, 10000));
        assertEquals(1, CallNotificationEventEmitter.getSharedInstance().getUnsentEvents().size());
    }

    @Test
    public void pushWithoutCallNotificationStartsNothing() throws Exception {
        Intent notACall = push();
        notACall.removeExtra("callNotification");
        receive(notACall);
        Thread.sleep(500);
        assertTrue(pusher.getConnections().isEmpty());
    }
}
