/*
 * Stand-in for the app's backend (the "url" of the call push), which cannot be had here: an HTTP
 * server on 127.0.0.1 that records every request (method, path, Authorization header, body),
 * answers the call-event POSTs to /api/appointments/<id>/event/call, answers the Pusher auth
 * endpoint AUTH_PATH (form fields socket_id and channel_name) with the channel's signature, and
 * serves an avatar image at /avatar.png.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final String AUTH_PATH = "/broadcasting/auth";

    /** One request as the backend received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String authorization;
        public final String body;

        Request(String method, String path, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base url, as the push data's "url" gives it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(1);
    }

    /** Waits for the first request with this method and path. */
    public Request await(String method, String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            synchronized (requests) {
                for (Request request : requests) {
                    if (request.method.equals(method) && request.path.equals(path)) {
                        return request;
                    }
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders().getFirst("Authorization"), body));
        if (path.equals("/avatar.png")) {
            BufferedImage avatar = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int pixel = 0; pixel < 16 * 16; pixel++) {
                avatar.setRGB(pixel % 16, pixel / 16, 0x0061ff);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(avatar, "png", png);
            respond(exchange, 200, "image/png", png.toByteArray());
        } else if (path.equals(AUTH_PATH) && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            for (String field : body.split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
            String auth = PusherServer.APP_KEY + ":" + PusherServer.sign(form.get("socket_id"), form.get("channel_name"));
            respond(exchange, 200, "application/json", ("{\"auth\":\"" + auth + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/api/appointments/\\d+/event/call") && exchange.getRequestMethod().equals("POST")) {
            respond(exchange, 200, "application/json", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
        } else {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
