// Stand-in for the Pritavex website and its API, which can't be had here: a small working site on the
// JDK's HTTP server, with its state in memory. Start: java stubs/PritavexSite.java [port] (8080 by default).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PritavexSite {

    private static final String COOKIE = "pritavex_session";

    /** user name -> that user's public token */
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    /** session id -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user public token + " " + device token -> notification token ("" until one is sent) */
    private final Map<String, String> devices = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new PritavexSite()::handle);
        server.start();
        System.out.println("Pritavex stub site on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String session = sessionId(exchange);
        String user = session == null ? null : sessions.get(session);
        if (user != null) {
            exchange.getResponseHeaders().add("x-signed-in", userTokens.get(user));
        }
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": ";
        if (path.endsWith(".php")) {
            line += api(path.substring(path.lastIndexOf('/') + 1), form, exchange);
        } else {
            line += page(exchange, form, session, user);
        }
        System.out.println(line);
    }

    /** signin.php, signout.php and refresh-token.php: answers 200, or 401 for an unknown user token. */
    private String api(String name, Map<String, String> form, HttpExchange exchange) throws IOException {
        String userToken = form.getOrDefault("user_public_token", "");
        String device = userToken + " " + form.getOrDefault("device_token", "");
        if (!userTokens.containsValue(userToken)) {
            send(exchange, 401, "text/plain", "unknown user token");
            return "401, unknown user token";
        }
        String did;
        switch (name) {
            case "signin.php":
                devices.putIfAbsent(device, "");
                did = "device recorded";
                break;
            case "signout.php":
                did = devices.remove(device) != null ? "device forgotten" : "device was not recorded";
                break;
            case "refresh-token.php":
                devices.put(device, form.getOrDefault("notification_token", ""));
                did = "notification token stored";
                break;
            default:
                send(exchange, 404, "text/plain", "no such call");
                return "404";
        }
        send(exchange, 200, "text/plain", "OK");
        return "200, " + did + " (" + form.get("os_type") + ", devices: " + devices.size() + ")";
    }

    /** Any other path: the page for the signed-in user, or the sign-in page. */
    private String page(HttpExchange exchange, Map<String, String> form, String session, String user) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String message = "";
        String did;
        if (query != null && query.contains("lo=1") && user != null) {
            sessions.remove(session);
            exchange.getResponseHeaders().remove("x-signed-in");
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Max-Age=0; Path=/");
            user = null;
            did = "session ended";
        } else if (form.containsKey("name") && !form.get("name").isEmpty()) {
            user = form.get("name");
            userTokens.computeIfAbsent(user, name -> UUID.randomUUID().toString());
            session = UUID.randomUUID().toString();
            sessions.put(session, user);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
            exchange.getResponseHeaders().set("x-signed-in", userTokens.get(user));
            did = "session started for " + user;
        } else if (form.containsKey("name")) {
            user = null;
            message = "<p>Enter your user name.</p>";
            did = "sign-in refused, no name";
        } else {
            did = user == null ? "sign-in page" : "page for " + user;
        }
        String html = user == null
                ? "<h1 id=\"app-title\">Sign in</h1>" + message + "<form method=\"post\">"
                + "<input name=\"name\" placeholder=\"User name\"><input name=\"password\" type=\"password\">"
                + "<button>Sign in</button></form>"
                : "<h1 id=\"app-title\">" + escape(title(exchange.getRequestURI().getPath())) + "</h1>"
                + "<p id=\"app-subtitle\">" + escape(user) + "</p><a href=\"/?lo=1\">Sign out</a>";
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>" + html + "</body></html>");
        return "200, " + did;
    }

    private static String title(String path) {
        String slug = path.replaceAll("^/+|/+$", "");
        return slug.isEmpty() ? "Pritavex" : slug;
    }

    private static String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) return pair[1];
            }
        }
        return null;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
