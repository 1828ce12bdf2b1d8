/*
 * Stand-in for the app's backend, which can't be had: a small working HTTP server on 127.0.0.1 (the JDK's
 * HttpServer and fastjson). It answers the paths the app posts to with the envelope the app reads,
 * {code, desc, data}: code 1 is success, -100 a lost login, other codes what the callers switch on.
 * Its state lives in memory, seeded from data.json beside it; requests change it. Text messages it would send
 * (verification codes) are printed on its console.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {

    /** Where the seed data lies, relative to the project folder. */
    public static final String DATA_FILE = "stubs/server/data.json";

    /** One path's handler: returns the reply's data, or throws a Reply for another code. */
    public interface Route {
        Object handle(Request request);
    }

    /** A reply with a code other than 1. */
    public static class Reply extends RuntimeException {
        public final int code;
        public final Object data;
        /** More top-level fields of the reply, beside code, desc and data. */
        public final JSONObject extra = new JSONObject();

        public Reply(int code, String desc) {
            this(code, desc, null);
        }

        public Reply(int code, String desc, Object data) {
            super(desc);
            this.code = code;
            this.data = data;
        }

        public Reply with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    /** A request: its form parameters and headers, and the user its login headers name. */
    public class Request {
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(Map<String, String> params, Map<String, String> headers) {
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A parameter that must be there, else code 0 with the given text. */
        public String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Reply(0, "缺少参数 " + name);
            }
            return value;
        }

        public int intParam(String name, int defaultValue) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        }

        /** The logged-in user (by the tokenCode header), or code -100. */
        public JSONObject user() {
            String token = headers.get("tokencode");
            for (Object o : data.getJSONArray("users")) {
                JSONObject user = (JSONObject) o;
                if (token != null && token.equals(user.getString("tokenCode"))) {
                    return user;
                }
            }
            throw new Reply(-100, "登录已失效，请重新登录");
        }
    }

    public final JSONObject data;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final HttpServer server;
    private final ClassRoomSocket classRooms = new ClassRoomSocket(this);

    public LocalServer(int port) throws IOException {
        this(port, new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
    }

    public LocalServer(int port, String seed) throws IOException {
        data = JSON.parseObject(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        VersionRoutes.register(this);
        UserRoutes.register(this);
        ProfileRoutes.register(this);
        MessageRoutes.register(this);
        MineRoutes.register(this);
        AccountRoutes.register(this);
        StudyTaskRoutes.register(this);
        HomeworkRoutes.register(this);
        LessonRoutes.register(this);
        ClassroomRoutes.register(this);
        SmallVideoRoutes.register(this);
        WrongBookRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The list under a key of the data. */
    public JSONArray list(String key) {
        return data.getJSONArray(key);
    }

    /** Prints a text message that the real backend would send to a phone. */
    public void sendText(String phone, String text) {
        System.out.println("[SMS to " + phone + "] " + text);
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    /** Also opens the classroom's socket.io endpoint (port 10010, as the app's SocketIO names it). */
    public LocalServer startClassRooms() {
        classRooms.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        classRooms.stop();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized JSONObject answer(String path, Request request) {
        JSONObject reply = new JSONObject();
        Route route = routes.get(path);
        try {
            if (route == null) {
                throw new Reply(404, "没有这个接口: " + path);
            }
            reply.put("data", route.handle(request));
            reply.put("code", 1);
            reply.put("desc", "成功");
        } catch (Reply r) {
            reply.put("code", r.code);
            reply.put("desc", r.getMessage());
            reply.put("data", r.data);
            reply.putAll(r.extra);
        }
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
        if (exchange.getRequestURI().getRawQuery() != null) {
            params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = answer(path, new Request(params, headers));
        System.out.println(path + " " + params + " -> " + reply.getIntValue("code"));
        byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Starts the server: port from the first argument, 8080 by default. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new LocalServer(port).start().startClassRooms();
        System.out.println("Local server on http://127.0.0.1:" + port + " (app setting -Dlearningcenter.server=http://127.0.0.1:" + port + ")");
    }
}
