/*
 * Tests the call-notification path end to end against a local backend and a local Pusher server
 * started for each test. A push intent carrying callNotification makes the shared websocket
 * service authenticate and subscribe to the appointment's private channel. The service then reacts
 * to new.video-call-event: hangup, rejected or unreadable data close the socket and produce a
 * disconnect event, while answered keeps the socket open. The disconnect goes to JS when a context
 * is attached, and otherwise is queued until getUnsentEvents drains it. The service and event
 * emitter are shared singletons that outlive a test, so setUp resets both.
 */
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
import com.fenlenia.features.consultation.callnotification.websocket.CallNotificationWebsocketServiceOptions;
import com.fenlenia.utils.websocket.pusher.PusherAuthOptions;
import com.fenlenia.utils.websocket.pusher.PusherWebsocket;
import com.fenlenia.utils.websocket.pusher.Subscriber;
import com.fenlenia.utils.websocket.pusher.channel.PusherChannel;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    /**
     * The channel name is built from the appointmentId "42" that push() sends.
     */
    private static final String CHANNEL = "private-appointment.42";
    private Application app;
    private BackendServer backend;
    private PusherServer pusher;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        // startAndWait returns only once the server is accepting connections, so the first push
        // cannot race its startup.
        pusher = new PusherServer().startAndWait();
        // a fresh service, so that an earlier test's timer closes only its own socket
        CallNotificationWebsocketService.sharedInstance = new CallNotificationWebsocketService();
        // Detaching any context and draining the queue keeps an earlier test's disconnect from
        // showing up in this one.
        CallNotificationEventEmitter.getSharedInstance().attachReactContext(null);
        CallNotificationEventEmitter.getSharedInstance().getUnsentEvents();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the service's socket before the servers stop; the Pusher server gets 1000 ms to
        // shut down.
        CallNotificationWebsocketService.getSharedInstance().disconnectWebsocket();
        pusher.stop(1000);
        backend.stop();
    }

    /**
     * The extras carry everything the service needs. The jwt reaches the backend as a Bearer
     * token, and the auth path is resolved against the backend's URL.
     */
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
        // Idling the main looper runs the receiver before this returns. The socket work that
        // follows does not finish there, so callers wait with awaitSubscribers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void subscribeAndTrigger(String data) throws InterruptedException {
        receive(push());
        // Triggering before the subscription exists would lose the event, so this waits up to
        // 10000 ms for one subscriber.
        assertTrue("subscribed", pusher.awaitSubscribers(CHANNEL, 1, 10000));
        pusher.trigger(CHANNEL, "new.video-call-event", data);
    }

    @Test
    public void hangupReachesAttachedJsAsDisconnect() throws Exception {
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // The initialised module attaches this context, and the test expects the disconnect in
        // emittedEvents rather than in the queue.
        new CallNotificationModule(reactContext).initialize();

        subscribeAndTrigger("{\"event\":\"hangup\"}");

        // The subscriber count falling to 0 is how the test sees the hangup close the socket.
        assertTrue("socket closed", pusher.awaitSubscribers(CHANNEL, 0, 10000));
        // Index 0 selects the first POST to the auth path.
        assertEquals("Bearer jwt-of-user-7", backend.await("POST", BackendServer.AUTH_PATH, 0).authorization);
        assertEquals(1, reactContext.emittedEvents.size());
        assertEquals("disconnect", reactContext.emittedEvents.get(0).name);
        // The appointment id arrives as the integer 42, although the push carried the string "42".
        assertEquals(Map.of("appointmentId", 42), ((WritableMap) reactContext.emittedEvents.get(0).data).toHashMap());
    }

    @Test
    public void rejectedInAnyCaseIsQueuedUntilJsAsksOnce() throws Exception {
        // Upper-case REJECTED is handled like the lower-case event names, as the test name says.
        subscribeAndTrigger("{\"event\":\"REJECTED\"}");
        assertTrue("socket closed", pusher.awaitSubscribers(CHANNEL, 0, 10000));

        CallNotificationModule module = new CallNotificationModule(new ReactApplicationContext(app));
        // A module on a new context returns the queued events as event name mapped to its JSON
        // payload, then an empty map once they have been drained.
        assertEquals(Map.of("disconnect", "{\"appointmentId\":42}"), ((WritableMap) settle(module::getUnsentEvents)).toHashMap());
        assertEquals(Map.of(), ((WritableMap) settle(module::getUnsentEvents)).toHashMap());
    }

    @Test
    public void answeredKeepsTheSocketOpenAndUnreadableDataEndsIt() throws Exception {
        subscribeAndTrigger("{\"event\":\"answered\"}");
        // The 500 ms pause gives a wrong close time to happen before the test checks that one
        // subscriber remains and that nothing was queued.
        Thread.sleep(500);
        assertEquals(1, pusher.subscribers(CHANNEL));
        assertTrue(CallNotificationEventEmitter.getSharedInstance().getUnsentEvents().isEmpty());

        // Data that is not JSON closes the socket and queues exactly one event.
        pusher.trigger(CHANNEL, "new.video-call-event", "not json");
        assertTrue("socket closed", pusher.awaitSubscribers(CHANNEL, 0, 10000));
        assertEquals(1, CallNotificationEventEmitter.getSharedInstance().getUnsentEvents().size());
    }

    @Test
    public void anEarlierSetupsTimeoutLeavesTheNewerSocketOpen() throws Exception {
        CallNotificationWebsocketService service = CallNotificationWebsocketService.getSharedInstance();
        service.setupWebsocket(new CallNotificationWebsocketServiceOptions(push().getExtras(), 1));
        assertTrue("subscribed", pusher.awaitSubscribers(CHANNEL, 1, 10000));
        // The first setup has the short timeout 1 and the second has 30. After the 1500 ms sleep
        // the newer socket must still be subscribed, so the first setup's expiry must not close
        // the socket that replaced it.
        service.setupWebsocket(new CallNotificationWebsocketServiceOptions(push().getExtras(), 30));
        Thread.sleep(1500);
        assertTrue("the newer socket stays", pusher.awaitSubscribers(CHANNEL, 1, 10000));
    }

    @Test
    public void aSubscriberBoundOnTwoChannelsUnbindsFromOneAlone() throws Exception {
        Pusher client = new Pusher(PusherServer.APP_KEY, new PusherOptions().setCluster("eu"));
        Channel a = client.subscribe("a");
        Channel b = client.subscribe("b");
        client.connect();
        assertTrue(pusher.awaitSubscribers("a", 1, 10000) && pusher.awaitSubscribers("b", 1, 10000));

        List<String> received = new CopyOnWriteArrayList<>();
        CountDownLatch arrived = new CountDownLatch(1);
        // One Subscriber is bound on both channels and records which channel each event came from.
        Subscriber subscriber = new Subscriber(1) {
            @Override
            public void receivedMessage(Object... args) {
                received.add(((PusherEvent) args[0]).getChannelName());
                arrived.countDown();
            }
        };
        PusherWebsocket websocket = new PusherWebsocket(PusherServer.APP_KEY, new PusherAuthOptions(null, "eu", null));
        PusherChannel onA = new PusherChannel(client, a, websocket);
        onA.bind("a", "ping", subscriber);
        // Binding the same subscriber twice to the same event on a, then unbinding once, must
        // remove it from a completely while leaving its binding on b.
        onA.bind("a", "ping", subscriber);
        new PusherChannel(client, b, websocket).bind("b", "ping", subscriber);
        onA.unbind("ping", subscriber);

        pusher.trigger("a", "ping", "{}");
        pusher.trigger("b", "ping", "{}");
        // Waits up to 10 s for the first delivery. Channel a is triggered first, so a binding left
        // on a would add "a" to the list.
        arrived.await(10, TimeUnit.SECONDS);
        client.disconnect();
        assertEquals(List.of("b"), received);
    }

    @Test
    public void pushWithoutCallNotificationStartsNothing() throws Exception {
        Intent notACall = push();
        // Without the callNotification extra the push must start no connection; the 500 ms sleep
        // gives one time to appear.
        notACall.removeExtra("callNotification");
        receive(notACall);
        Thread.sleep(500);
        assertTrue(pusher.getConnections().isEmpty());
    }
}
