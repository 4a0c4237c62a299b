/*
 * Stand-in for the app's API server: a small working HTTP server on 127.0.0.1 that answers the
 * paths the app calls (BASE_URL + "Area/path") with JSON {code, message, info}, keeping its data
 * in memory (ServerData). Each area's paths live in a Routes class of its own that registers them
 * here. Tests and the start command start it and point HttpUtil at it with the system property
 * qzc.baseUrl.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    /** One path's handler: the request's parameters in, the reply out. */
    public interface Route {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    public final ServerData data = new ServerData();
    /** Each area's paths, with the data that only that area keeps. */
    public final ProfileRoutes profiles = new ProfileRoutes(this);
    public final CompanyRoutes companies = new CompanyRoutes(this);
    public final DiscoverRoutes discover = new DiscoverRoutes(this);
    public final ContactsRoutes contacts = new ContactsRoutes(this);
    public final FriendCircleRoutes friendCircle = new FriendCircleRoutes(this);
    public final ChatRoutes chat = new ChatRoutes(this);
    public final PushRoutes push = new PushRoutes(this);
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private HttpServer http;

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        new ConfRoutes(server).register();
        new AccountRoutes(server).register();
        server.profiles.register();
        server.companies.register();
        server.discover.register();
        server.contacts.register();
        server.friendCircle.register();
        server.chat.register();
        server.push.register();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        System.setProperty("qzc.baseUrl", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JSONObject ok(Object info) {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("message", "ok");
        reply.put("info", info);
        return reply;
    }

    public static JSONObject fail(int code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Route route = routes.get(path);
        JSONObject reply;
        int status = 200;
        try {
            reply = route == null ? null : route.handle(params);
        } catch (Exception e) {
            reply = fail(500, String.valueOf(e.getMessage()));
        }
        if (reply == null) {
            status = 404;
            reply = fail(404, "no such path: " + path);
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
