/*
 * Stand-in for the Pusher server (ws-eu.pusher.com), which cannot be had here: a small working
 * server of the Pusher websocket protocol as the client speaks it, over TLS on this machine. The
 * build's setting (tools/standin-tls.sh) points ws-eu.pusher.com at it and trusts its certificate.
 * It sends pusher:connection_established with a socket id, checks the auth string of a private
 * channel's pusher:subscribe ("<key>:<HMAC-SHA256 of socket_id:channel with the app secret>") and
 * answers pusher_internal:subscription_succeeded or pusher:error, answers pusher:ping, and
 * trigger() hands an event to the channel's subscribers.
 */
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class PusherServer extends WebSocketServer {
    public static final String APP_KEY = "standin-app-key";
    public static final String APP_SECRET = "standin-app-secret";

    private final Map<WebSocket, String> socketIds = new ConcurrentHashMap<>();
    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    /** Listens with TLS on port 443, with the key of the keystore that -Dstandin.keystore names. */
    public PusherServer() throws Exception {
        super(new InetSocketAddress(443));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        setReuseAddr(true);
        // pings each second, so a client whose close did not arrive over TLS is still let go
        setConnectionLostTimeout(1);
    }

    public PusherServer startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    /** The signature that a private channel's auth string carries. */
    public static String sign(String socketId, String channel) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((socketId + ":" + channel).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends an event with its data to every client subscribed to the channel. */
    public void trigger(String channel, String event, String data) {
        String message = new JSONObject(Map.of("event", event, "channel", channel, "data", data)).toString();
        channels.forEach((socket, subscribed) -> {
            if (subscribed.contains(channel)) {
                socket.send(message);
            }
        });
    }

    /** Waits until the channel has this many subscribed clients. */
    public boolean awaitSubscribers(String channel, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (subscribers(channel) != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return subscribers(channel) == count;
    }

    public int subscribers(String channel) {
        return (int) channels.values().stream().filter(subscribed -> subscribed.contains(channel)).count();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/app/" + APP_KEY + "?")) {
            send(socket, "pusher:error", new JSONObject(Map.of("code", 4001, "message", "App key not in this cluster")));
            socket.close();
            return;
        }
        String socketId = (System.nanoTime() % 100000) + "." + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000);
        socketIds.put(socket, socketId);
        channels.put(socket, ConcurrentHashMap.newKeySet());
        send(socket, "pusher:connection_established",
                new JSONObject(Map.of("socket_id", socketId, "activity_timeout", 120)).toString());
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            send(socket, "pusher:error", new JSONObject(Map.of("code", 4200, "message", "Unreadable message")));
            return;
        }
        JSONObject data = message.optJSONObject("data");
        switch (message.optString("event")) {
            case "pusher:ping":
                send(socket, "pusher:pong", "{}");
                break;
            case "pusher:subscribe":
                String channel = data.optString("channel");
                boolean isPublic = !channel.startsWith("private-") && !channel.startsWith("presence-");
                String expected = APP_KEY + ":" + sign(socketIds.get(socket), channel);
                if (isPublic || expected.equals(data.optString("auth"))) {
                    channels.get(socket).add(channel);
                    socket.send(new JSONObject(Map.of("event", "pusher_internal:subscription_succeeded",
                            "channel", channel, "data", "{}")).toString());
                } else {
                    send(socket, "pusher:error", new JSONObject(Map.of("code", 4009,
                            "message", "Invalid signature: expected HMAC SHA256 hex digest of " + socketIds.get(socket) + ":" + channel)));
                }
                break;
            case "pusher:unsubscribe":
                channels.get(socket).remove(data.optString("channel"));
                break;
            default:
                break;
        }
    }

    private static void send(WebSocket socket, String event, Object data) {
        socket.send(new JSONObject(Map.of("event", event, "data", data)).toString());
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        socketIds.remove(socket);
        channels.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }
}
