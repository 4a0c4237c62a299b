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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** One path's handler: the request's parameters in, the reply out. */
    public interface Route {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    /** A path whose requests carry files (multipart/form-data): the files come in order of sending. */
    public interface UploadRoute {
        JSONObject handle(Map<String, String> params, List<Upload> files) throws Exception;
    }

    /** One file part of a multipart request. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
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
    private final Map<String, UploadRoute> routes = new HashMap<String, UploadRoute>();
    /** Files kept by keep(), by the name in their URL. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private HttpServer http;

    public static ApiServer start() throws IOException {
        return start(0);
    }

    /** Starts a server with fresh data on the given port (0: any free one). */
    public static ApiServer start(int port) throws IOException {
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
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        System.setProperty("qzc.baseUrl", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, (params, files) -> route.handle(params));
    }

    public void route(String path, UploadRoute route) {
        routes.put(path, route);
    }

    /** Keeps an uploaded file and returns the URL this server serves it back at. */
    public String keep(Upload file) {
        String name = file.fileName == null ? "" : file.fileName;
        int dot = name.lastIndexOf('.');
        name = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : name.substring(dot));
        files.put(name, file.bytes);
        return baseUrl() + "files/" + name;
    }

    /** The bytes kept under a URL that keep() returned (image-processing suffixes "@..." ignored); null if none. */
    public byte[] kept(String url) {
        String prefix = baseUrl() + "files/";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        String name = url.substring(prefix.length());
        return files.get(name.contains("@") ? name.substring(0, name.indexOf('@')) : name);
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
        byte[] file = path.startsWith("files/") ? kept(baseUrl() + path) : null;
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            OutputStream os = exchange.getResponseBody();
            os.write(file);
            os.close();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        List<Upload> uploads = new ArrayList<Upload>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, uploads);
        }
        UploadRoute route = routes.get(path);
        JSONObject reply;
        int status = 200;
        try {
            reply = route == null ? null : route.handle(params, uploads);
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

    /** Splits a multipart/form-data body at its boundary: parts with a file name are files, the rest params. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> uploads) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (fileName != null) {
                uploads.add(new Upload(name, fileName, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String headerValue(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
