// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's calls from the records of a
 * {@link Store}. Routes come from the {@link Routes} classes listed in {@link #ROUTES}.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String SESSION_COOKIE = "PLAY_SESSION";

    /** Every area of calls; a new area adds its class here. */
    private static final List<Routes> ROUTES = List.of(
            // shell
            new SessionRoutes(),
            new ShellRoutes(),
            // nav
            new NavRoutes(),
            // dyn
            new EntityLockRoutes(),
            new DynCommentRoutes(),
            new DynEntityRoutes(),
            // sb
            new SbRoutes(),
            // forms
            new PdiRoutes(),
            new FormRoutes(),
            // web
            new FavouriteRoutes(),
            new KnowledgeDocumentRoutes(),
            // misc
            new CategoryRoutes(),
            new PartsCatalogRoutes(),
            new LocalizationRoutes(),
            // kc
            new KnowledgeSearchRoutes(),
            // entity
            new EntityRoutes(),
            new SearchRoutes(),
            new AttachmentRoutes());

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final Map<String, Route> exactRoutes = new ConcurrentHashMap<>();
    private final List<Route> prefixRoutes = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> lastHeaders = new ConcurrentHashMap<>();
    private volatile boolean log;

    private static final class Route {
        final String method;
        final String path;
        final boolean needsSession;
        final Handler handler;

        Route(String method, String path, boolean needsSession, Handler handler) {
            this.method = method;
            this.path = path;
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        for (Routes routes : ROUTES) {
            routes.register(this);
        }
    }

    /** Starts on the port (0 = any free port) with the data of -Dstub.data (default stubs/server/data). */
    public static StubServer start(int port) {
        return start(port, Paths.get(System.getProperty("stub.data", "stubs/server/data")));
    }

    public static StubServer start(int port, Path dataDir) {
        // Test runs of several checkouts on one machine take turns on the port: wait while it is taken.
        long deadline = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                StubServer server = new StubServer(port, Store.load(dataDir));
                server.http.start();
                return server;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new UncheckedIOException(e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Headers of the last request received on the path (case-insensitive names), or an empty map. */
    public Map<String, String> lastHeaders(String path) {
        return lastHeaders.getOrDefault(path, Collections.emptyMap());
    }

    /** Registers a handler for an exact path. method null = any method. */
    public void route(String method, String path, boolean needsSession, Handler handler) {
        exactRoutes.put(key(method, path), new Route(method, path, needsSession, handler));
    }

    /** Registers a handler for every path that starts with the prefix (the longest prefix wins). */
    public void routePrefix(String method, String prefix, boolean needsSession, Handler handler) {
        prefixRoutes.add(new Route(method, prefix, needsSession, handler));
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        StubServer server = start(port);
        server.log = true;
        System.out.println("Stand-in server listening on " + server.url()
                + " (data: " + Paths.get(System.getProperty("stub.data", "stubs/server/data")).toAbsolutePath() + ")");
        // the server's own threads keep the process running until it is killed
    }

    // ---- dispatch

    private static String key(String method, String path) {
        return (method == null ? "*" : method.toUpperCase()) + " " + path;
    }

    private Route findRoute(String method, String path) {
        Route route = exactRoutes.get(key(method, path));
        if (route == null) {
            route = exactRoutes.get(key(null, path));
        }
        if (route == null) {
            for (Route candidate : prefixRoutes) {
                if (path.startsWith(candidate.path)
                        && (candidate.method == null || candidate.method.equalsIgnoreCase(method))
                        && (route == null || candidate.path.length() > route.path.length())) {
                    route = candidate;
                }
            }
        }
        return route;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        StubResponse response;
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> headers = headerMap(exchange.getRequestHeaders());
            lastHeaders.put(path, Collections.unmodifiableMap(headers));
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            response = answer(method, path, query, headers, body);
        } catch (Exception e) {
            e.printStackTrace();
            response = StubResponse.json(500, Envelope.failure("500", "SERVER_ERROR", String.valueOf(e)));
        }
        if (log) {
            System.out.println(method + " " + path + " -> " + response.status);
        }
        Headers out = exchange.getResponseHeaders();
        out.set("Content-Type", response.contentType);
        response.headers.forEach(out::set);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(response.body);
        }
    }

    private StubResponse answer(String method, String path, Map<String, String> query,
                                Map<String, String> headers, byte[] body) throws Exception {
        Route route = findRoute(method, path);
        if (route == null) {
            return StubResponse.json(404, Envelope.failure("404", "NOT_FOUND", "No such service: " + method + " " + path));
        }
        Store.Session session = null;
        JsonObject user = null;
        if (route.needsSession) {
            session = store.session(sessionToken(headers.get("cookie")));
            if (session != null) {
                user = store.find("users", "loginId", session.loginId);
            }
            if (store.isDeviceBlocked(headers.get("X-deviceUID")) || isBlocked(user)) {
                return deviceBlocked();
            }
            if (session == null) {
                return StubResponse.json(403, Envelope.failure("403", "NO_USER_SESSION", "No user session, please login"));
            }
            if (session.isExpired()) {
                store.removeSession(session.token);
                return StubResponse.json(403, Envelope.failure("403", "SESSION_EXPIRED", "Session expired, please login again"));
            }
            String csrf = headers.get("x-csrf-token");
            if (csrf != null) {
                String device = CsrfToken.deviceOf(csrf);
                if (device == null || !device.equals(headers.get("X-deviceUID"))) {
                    return StubResponse.json(403, Envelope.failure("403", "INVALID_CSRF_TOKEN", "The request's CSRF token is not valid"));
                }
            }
        }
        return route.handler.handle(new StubRequest(method, path, query, headers, body, session, user));
    }

    /** A user record flagged "deviceBlocked": true. */
    static boolean isBlocked(JsonObject user) {
        return user != null && user.has("deviceBlocked") && user.get("deviceBlocked").isJsonPrimitive()
                && user.get("deviceBlocked").getAsBoolean();
    }

    /** HTTP 403 whose meta has statusCode DEVICE_BLOCKED and one DEVICE_BLOCKED app message. */
    static StubResponse deviceBlocked() {
        return StubResponse.json(403, Envelope.failure("DEVICE_BLOCKED", "DEVICE_BLOCKED",
                "This device has been blocked. Please contact your administrator."));
    }

    /** The PLAY_SESSION value of a cookie header ("PLAY_SESSION=abc;" or "a=b; PLAY_SESSION=abc"). */
    static String sessionToken(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith("Cookie:")) {
                p = p.substring("Cookie:".length()).trim();
            }
            if (p.startsWith(SESSION_COOKIE + "=")) {
                return p.substring(SESSION_COOKIE.length() + 1).trim();
            }
        }
        return null;
    }

    private static Map<String, String> headerMap(Headers headers) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.forEach((name, values) -> map.put(name, String.join(", ", values)));
        return map;
    }

    /** Decodes "a=1&b=x%20y" (a '+' stays a '+', as the app encodes only spaces). */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
