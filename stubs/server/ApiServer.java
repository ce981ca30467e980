// Stand-in for the app's HTTP API (the endpoints of setting.MineService the app calls) and the file
// host of its downloads. Plain JDK, one file: java stubs/server/ApiServer.java PORT [DATA_DIR]
// Bound to 127.0.0.1; state in memory, seeded from DATA_DIR (default stubs/server/data): users.json,
// apps.json (mini programs), versions.json (app versions), articles.json, banners.json.
// "{base}" in a data string becomes http://<the request's Host>/ when it is sent.
// Every reply is HTTP 200 {"errorCode", "errorMsg", "data"}; errorCode 200 means success.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {

    static final int PER_PAGE = 10;

    static List<Map<String, Object>> users, apps, versions, articles, banners;
    static final List<Map<String, Object>> feedbacks = new ArrayList<>();
    static int port;

    public static void main(String[] args) throws Exception {
        port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        users = load(dir, "users.json");
        apps = load(dir, "apps.json");
        versions = load(dir, "versions.json");
        articles = load(dir, "articles.json");
        banners = load(dir, "banners.json");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            System.out.println("ApiServer stopped");
        }));
        System.out.println("ApiServer on http://127.0.0.1:" + port + "/ with " + users.size() + " users, "
                + apps.size() + " mini programs, " + versions.size() + " app versions");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> load(Path dir, String name) throws IOException {
        return (List<Map<String, Object>>) Json.parse(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }

    /** A request the server refuses: sent as errorCode with errorMsg. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String token = ex.getRequestHeaders().getFirst("access-token");
        int status = 200;
        Map<String, Object> reply;
        try {
            if (method.equals("GET") && path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            switch (method + " " + path) {
                case "GET /wash/wget/applist":
                    reply = ok("success", appList());
                    break;
                case "POST /wash/AppVersion/index":
                    reply = ok("success", checkVersion(body(ex)));
                    break;
                case "POST /wash/passport/logout":
                    user(token).remove("token");
                    reply = ok("退出成功", null);
                    break;
                case "POST /api/user/cancellation":
                    users.remove(user(token));
                    reply = ok("注销成功", null);
                    break;
                case "POST /wash/worker/setPushMsg":
                    reply = ok("设置成功", setPush(user(token), body(ex)));
                    break;
                case "POST /wash/feedback/add":
                    reply = ok("提交成功", feedback(user(token), body(ex)));
                    break;
                case "GET /wash/service/homeArticle":
                    reply = ok("success", articles);
                    break;
                case "GET /api/banner/list":
                    reply = ok("success", bannerList(query.get("type"), query.get("page")));
                    break;
                default:
                    status = 404;
                    throw new Refused(404, "接口不存在：" + method + " " + path);
            }
        } catch (Refused r) {
            reply = reply(r.code, r.getMessage(), null);
        } catch (RuntimeException e) {
            status = 500;
            reply = reply(500, "服务器错误：" + e, null);
        }
        System.out.println(method + " " + ex.getRequestURI() + " -> " + reply.get("errorCode") + " " + reply.get("errorMsg"));
        StringBuilder json = new StringBuilder();
        Json.write(json, reply, base);
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", code);
        m.put("errorMsg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return reply(200, msg, data);
    }

    static Map<String, Object> user(String token) {
        if (token != null && !token.isEmpty()) {
            for (Map<String, Object> u : users) {
                if (token.equals(u.get("token"))) {
                    return u;
                }
            }
        }
        throw new Refused(401, "登录已失效，请重新登录");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object body;
        try {
            body = Json.parse(text);
        } catch (RuntimeException e) {
            body = null;
        }
        if (!(body instanceof Map)) {
            throw new Refused(400, "请求数据格式错误");
        }
        return (Map<String, Object>) body;
    }

    static Integer toInt(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? null : Integer.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> latestVersion() {
        Map<String, Object> latest = versions.get(0);
        for (Map<String, Object> v : versions) {
            if (toInt(v.get("code")) > toInt(latest.get("code"))) {
                latest = v;
            }
        }
        return latest;
    }

    /** The mini programs, and the latest app version offered (update 1: the client compares the code). */
    static Map<String, Object> appList() {
        Map<String, Object> appVersion = new LinkedHashMap<>(latestVersion());
        appVersion.put("update", 1);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appList", apps);
        data.put("app_version", appVersion);
        return data;
    }

    /** The body's code against the latest app version: older gets update 1, the same or newer update 0. */
    static Map<String, Object> checkVersion(Map<String, Object> body) {
        Integer code = toInt(body.get("code"));
        if (code == null) {
            throw new Refused(400, "版本号错误：" + body.get("code"));
        }
        Map<String, Object> latest = new LinkedHashMap<>(latestVersion());
        latest.put("update", code < toInt(latest.get("code")) ? 1 : 0);
        return latest;
    }

    static Map<String, Object> setPush(Map<String, Object> user, Map<String, Object> body) {
        Integer status = toInt(body.get("status"));
        if (status == null || (status != 0 && status != 1)) {
            throw new Refused(400, "接单状态错误：" + body.get("status"));
        }
        user.put("push_status", status);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", status);
        return data;
    }

    static Map<String, Object> feedback(Map<String, Object> user, Map<String, Object> body) {
        Object content = body.get("content");
        if (content == null || content.toString().trim().isEmpty()) {
            throw new Refused(400, "反馈内容不能为空");
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", feedbacks.size() + 1);
        item.put("user_id", user.get("id"));
        item.put("type", toInt(body.get("type")));
        item.put("content", content.toString());
        feedbacks.add(item);
        return item;
    }

    /** The banners of one type, one page of PER_PAGE (page 1 unless asked), with the paging fields. */
    static Map<String, Object> bannerList(String type, String page) {
        List<Map<String, Object>> ofType = new ArrayList<>();
        for (Map<String, Object> b : banners) {
            if (String.valueOf(b.get("type")).equals(type)) {
                ofType.add(b);
            }
        }
        Integer current = toInt(page);
        if (current == null || current < 1) {
            current = 1;
        }
        int from = Math.min((current - 1) * PER_PAGE, ofType.size());
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("current_page", current);
        list.put("data", ofType.subList(from, Math.min(from + PER_PAGE, ofType.size())));
        list.put("per_page", PER_PAGE);
        list.put("last_page", Math.max(1, (ofType.size() + PER_PAGE - 1) / PER_PAGE));
        list.put("total", ofType.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    /**
     * APPID.wgt: a uni-app package whose manifest.json holds the app's version from apps.json;
     * freecar-VERSION.apk: a package of a version in versions.json; NAME.png: a solid-colour picture.
     */
    static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (name.endsWith(".wgt")) {
            for (Map<String, Object> app : apps) {
                if (name.equals(app.get("appid") + ".wgt")) {
                    Map<String, Object> version = new LinkedHashMap<>();
                    version.put("name", app.get("versionName"));
                    version.put("code", String.valueOf(app.get("versionCode")));
                    Map<String, Object> manifest = new LinkedHashMap<>();
                    manifest.put("id", app.get("appid"));
                    manifest.put("name", app.get("name"));
                    manifest.put("version", version);
                    StringBuilder json = new StringBuilder();
                    Json.write(json, manifest, "");
                    bytes = zip("manifest.json", json.toString());
                }
            }
        } else if (name.startsWith("freecar-") && name.endsWith(".apk")) {
            for (Map<String, Object> v : versions) {
                if (name.equals("freecar-" + v.get("version") + ".apk")) {
                    bytes = zip("assets/version.txt", v.get("version") + " (" + v.get("code") + ")");
                    type = "application/vnd.android.package-archive";
                }
            }
        } else if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            bytes = out.toByteArray();
            type = "image/png";
        }
        System.out.println("GET /files/" + name + " -> " + (bytes != null ? bytes.length + " bytes" : "404"));
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("没有这个文件：" + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** Just enough JSON: objects as LinkedHashMap, arrays as ArrayList, integers as Long. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            }
            return v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        char next() {
            ws();
            return s.charAt(i++);
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                if (next() == '}') {
                    return m;
                }
                i--;
                do {
                    if (next() != '"') {
                        throw new IllegalArgumentException("JSON: key expected at " + i);
                    }
                    String key = string();
                    if (next() != ':') {
                        throw new IllegalArgumentException("JSON: ':' expected at " + i);
                    }
                    m.put(key, value());
                    c = next();
                } while (c == ',');
                if (c != '}') {
                    throw new IllegalArgumentException("JSON: '}' expected at " + i);
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                if (next() == ']') {
                    return l;
                }
                i--;
                do {
                    l.add(value());
                    c = next();
                } while (c == ',');
                if (c != ']') {
                    throw new IllegalArgumentException("JSON: ']' expected at " + i);
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            i--;
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("JSON: value expected at " + i);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        /** The rest of a string whose opening quote was read. */
        String string() {
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                        default: break;
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        static void write(StringBuilder b, Object v, String base) {
            if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).replace("{base}", base).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c == '\n') {
                        b.append("\\n");
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()), base);
                    b.append(':');
                    write(b, e.getValue(), base);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object o : (Collection<?>) v) {
                    b.append(sep);
                    write(b, o, base);
                    sep = ",";
                }
                b.append(']');
            } else {
                b.append(v);
            }
        }
    }
}
