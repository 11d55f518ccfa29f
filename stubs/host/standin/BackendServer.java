// Stand-in for the app's backend: a small HTTP server on loopback that answers the URL keys of
// src/main/assets/service_info.json from what it was sent and what it holds in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One request as the server received it. */
    public static class Request {
        public final String key;
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The body as sent (a file that is put, say). */
        public final byte[] bytes;
        /** The caller's address, as the server saw the connection. */
        public final String remoteAddress;

        Request(String key, String method, Map<String, String> query, Map<String, String> headers, byte[] bytes,
                String remoteAddress) {
            this.key = key;
            this.method = method;
            this.query = query;
            this.headers = headers;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.bytes = bytes;
            this.remoteAddress = remoteAddress;
        }

        /**
         * A parameter by name, from the body (a form, or a JSON object: its member as text) and
         * else from the query; null when neither has it.
         */
        public String param(String name) {
            String contentType = headers.getOrDefault("content-type", "");
            if (body != null && !body.isEmpty()) {
                if (contentType.startsWith("application/json")) {
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json.has(name) && !json.isNull(name)) {
                            return String.valueOf(json.get(name));
                        }
                    } catch (JSONException e) {
                        // Not a JSON object: the body has no named members.
                    }
                } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                    String value = parseQuery(body).get(name);
                    if (value != null) {
                        return value;
                    }
                }
            }
            return query.get(name);
        }
    }

    /** Thrown by a handler to answer with an HTTP error status (any other exception gives 500). */
    public static class HttpError extends Exception {
        public final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Answers one URL key: returns the reply body (JSON). */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    private final Map<String, String> keysByPath = new HashMap<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** The push side: tokens per uid and device, tracking events, and the vendors' deliveries. */
    public final PushBackend push = new PushBackend(this);
    private HttpServer server;

    public BackendServer() throws Exception {
        JSONObject urls = new JSONObject(new String(Files.readAllBytes(
                Paths.get("src/main/assets/service_info.json")), StandardCharsets.UTF_8)).getJSONObject("urls");
        for (Iterator<String> keys = urls.keys(); keys.hasNext(); ) {
            String key = keys.next();
            keysByPath.put(urls.getString(key), key);
        }
        // The caller's address as this server received the request.
        on("IP_REFLECT", request -> ok(new JSONObject().put("ip", request.remoteAddress)));
        UserBackend.install(this);
        AnalyticsBackend.install(this);
        LiveBackend.install(this);
    }

    /**
     * The backend's reply envelope (what RspNvwaDefault parses): {"dm_error": 0, "error_msg": "",
     * "data": data}; a null data leaves "data" out.
     */
    public static String ok(Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("dm_error", 0).put("error_msg", "");
        if (data != null) {
            reply.put("data", data);
        }
        return reply.toString();
    }

    /** A refusal in the same envelope: {"dm_error": code, "error_msg": message} (HTTP 200). */
    public static String failure(int code, String message) throws JSONException {
        return new JSONObject().put("dm_error", code).put("error_msg", message).toString();
    }

    public BackendServer on(String key, Handler handler) {
        handlers.put(key, handler);
        return this;
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /** The address to put in the app's setting serviceinfo.base. */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String key = keysByPath.get(exchange.getRequestURI().getPath());
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        Request request = new Request(key, exchange.getRequestMethod(),
                parseQuery(exchange.getRequestURI().getRawQuery()), headers, exchange.getRequestBody().readAllBytes(),
                exchange.getRemoteAddress().getAddress().getHostAddress());
        requests.add(request);
        Handler handler = key == null ? null : handlers.get(key);
        int status = 200;
        String reply;
        if (handler == null) {
            status = 404;
            reply = "{\"error\":\"no such url\"}";
        } else {
            try {
                reply = handler.handle(request);
            } catch (HttpError e) {
                status = e.status;
                reply = JSONObject.quote(String.valueOf(e.getMessage()));
            } catch (Exception e) {
                status = 500;
                reply = JSONObject.quote(String.valueOf(e));
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
