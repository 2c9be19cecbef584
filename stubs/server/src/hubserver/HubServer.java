/*
 * STAND-IN for the hub's server, which cannot be had here: a small working replacement that
 * answers only what the app sends, from its own data file (stubs/server/data/hub.json, or the
 * system property "hubserver.data"), and keeps what it is sent where tests can read it.
 * Requests: POST <server>/api/2_0/lib/<method> (JSON), POST <server>/api/2_0/upload_screen
 * (multipart), PUT <server>/api/1_0/update_push_token, GET <server>/files/<name>,
 * GET <server>/hub and GET <server>/mobile/<platform>/<udid>/<path>.
 * Every API reply is HTTP 200 with {response_code, error, ts, url_scheme?, payload}.
 */
package hubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HubServer {

    /** A feed opened by auth; its sessions are the session keys it was used with. */
    public static final class Feed {
        public final String fid, appId, email, udid;
        public volatile String state = "active";
        public final List<String> sessions = new CopyOnWriteArrayList<>();

        Feed(String fid, String appId, String email, String udid) {
            this.fid = fid; this.appId = appId; this.email = email; this.udid = udid;
        }
    }

    /** A stored issue or crash: the request body, its decoded files and its uploaded frames. */
    public static final class Report {
        public final int id;
        public final String type, fid;
        public final JSONObject body;
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final List<Frame> frames = new CopyOnWriteArrayList<>();

        Report(int id, String type, String fid, JSONObject body) {
            this.id = id; this.type = type; this.fid = fid; this.body = body;
        }
    }

    /** One uploaded screen with its duration, size ("[w,h]") and statistic (JSON) parts. */
    public static final class Frame {
        public final String name, duration, size, statistic;
        public final byte[] data;

        Frame(String name, byte[] data, String duration, String size, String statistic) {
            this.name = name; this.data = data; this.duration = duration; this.size = size; this.statistic = statistic;
        }
    }

    private final HttpServer http;
    private final JSONObject data;
    private final File dir;
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private int pushTokenUpdates;
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    private final Map<String, Map<Long, Integer>> statuses = new HashMap<>();
    private final Map<String, Long> currentTests = new HashMap<>();
    private final List<Report> issues = new ArrayList<>(), crashes = new ArrayList<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private int nextId = 1;

    private HubServer(int port, File file) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        dir = file.getAbsoluteFile().getParentFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 and the given port (0 picks a free one). */
    public static HubServer start(int port) throws IOException, JSONException {
        return new HubServer(port, new File(System.getProperty("hubserver.data", "stubs/server/data/hub.json")));
    }

    public static void main(String[] args) throws Exception {
        HubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[hub] stand-in server at " + server.url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Report> issues() { return new ArrayList<>(issues); }
    public synchronized List<Report> crashes() { return new ArrayList<>(crashes); }
    public synchronized List<JSONObject> logs() { return new ArrayList<>(logs); }
    public synchronized List<Feed> feeds() { return new ArrayList<>(feeds.values()); }
    /** udid -> push token. */
    public synchronized Map<String, String> pushTokens() { return new LinkedHashMap<>(pushTokens); }
    /** How many update_push_token requests came. */
    public synchronized int pushTokenUpdates() { return pushTokenUpdates; }
    /** udid -> email of the user the device is signed in as. */
    public synchronized Map<String, String> devices() { return new LinkedHashMap<>(devices); }
    /** rid -> status id set by that user. */
    public synchronized Map<Long, Integer> testStatuses(String email) {
        return new HashMap<>(statuses.getOrDefault(email, new HashMap<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host + "/" : url();
        byte[] in = read(ex.getRequestBody()), out;
        String type = "application/json; charset=utf-8", result;
        int status = 200;
        try {
            synchronized (this) {
                int i;
                if (path.startsWith("/files/") && new File(dir, path.substring(7)).isFile() && !path.contains("..")) {
                    out = Files.readAllBytes(new File(dir, path.substring(7)).toPath());
                    type = "image/png";
                    result = "file";
                } else if ((i = path.indexOf("/mobile/")) >= 0 || path.endsWith("/hub")) {
                    out = page(i >= 0 ? path.substring(i + 8).split("/", 3) : null, base).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                    result = "page";
                } else {
                    JSONObject reply;
                    if (path.endsWith("/api/2_0/upload_screen")) {
                        reply = uploadScreen(multipart(in, ex.getRequestHeaders().getFirst("Content-Type")));
                    } else if (path.endsWith("/api/1_0/update_push_token")) {
                        reply = pushToken(json(in));
                    } else if ((i = path.indexOf("/api/2_0/lib/")) >= 0) {
                        reply = call(path.substring(i + 13), json(in), base);
                    } else {
                        reply = null;
                    }
                    if (reply == null) {
                        status = 404;
                        out = new byte[0];
                        result = "not found";
                    } else {
                        out = reply.toString().getBytes(StandardCharsets.UTF_8);
                        result = "response_code " + reply.getInt("response_code");
                    }
                }
            }
        } catch (Exception e) {
            out = error(400, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
            result = "response_code 400 (" + e + ")";
        }
        System.out.println("[hub] " + ex.getRequestMethod() + " " + path + " -> " + result);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject call(String method, JSONObject b, String base) throws JSONException {
        switch (method) {
            case "sign_in": return signIn(b);
            case "auth": return auth(b, true, base);
            case "version": return version(b, base);
            case "post_crash": return postCrash(b);
            case "check_auth": if (!b.has("access_token")) return auth(b, false, base);
        }
        Feed f = feed(b.optString("access_token"));
        if (f == null) {
            return "resume".equals(method) ? error(78, "Your session was dropped, sign in again.")
                    : error(403, "Invalid access token.");
        }
        switch (method) {
            case "resume":
            case "unidle":
                f.state = "active";
                f.sessions.add(b.optString("session_key"));
                return ok(new JSONObject().put("fid", f.fid).put("enable_video", app(f.appId).optInt("enable_video")));
            case "suspend": f.state = "suspended"; return ok(null);
            case "idle": f.state = "idle"; return ok(null);
            case "check_auth": return ok(null);
            case "requirements": return requirements(f, b);
            case "requirement": return requirement(f, b);
            case "post_issue": return postIssue(f, b);
            case "post_logs":
                JSONArray list = b.optJSONArray("logs");
                for (int i = 0; list != null && i < list.length(); i++) {
                    logs.add(new JSONObject(list.getJSONObject(i).toString()).put("fid", f.fid));
                }
                return ok(null);
            default: return error(404, "Unknown method " + method);
        }
    }

    private JSONObject signIn(JSONObject b) throws JSONException {
        JSONObject login = b.optJSONObject("user");
        JSONObject user = login == null ? null : find(data.getJSONArray("users"), "email", login.optString("email"));
        if (user == null || !user.getString("password").equals(login.optString("password"))) {
            return error(401, "Wrong email or password.");
        }
        if (b.optString("device_token").isEmpty()) {
            return error(400, "No device token.");
        }
        devices.put(b.getString("device_token"), user.getString("email"));
        return ok(null);
    }

    /** Checks the app and the device's user; with open, opens a feed and answers the settings. */
    private JSONObject auth(JSONObject b, boolean open, String base) throws JSONException {
        JSONObject app = app(b.optString("app_id"));
        if (app == null || !app.getString("api_key").equals(b.optString("api_key"))) {
            return error(74, "Application not found.");
        }
        if (app.optBoolean("closed")) {
            return error(77, "This build is closed.");
        }
        String email = devices.get(b.optString("udid"));
        if (email == null) {
            return error(401, "Sign in to the hub to test this app.");
        }
        if (!contains(data.getJSONObject("project").getJSONArray("testers"), email)) {
            return error(76, "You are not a tester of this project.");
        }
        if (!open) {
            return ok(null);
        }
        Feed f = new Feed(String.valueOf(1001 + feeds.size()), app.getString("app_id"), email, b.getString("udid"));
        f.sessions.add(b.optString("session_key"));
        feeds.put(f.fid, f);

        JSONObject project = data.getJSONObject("project"), org = data.getJSONObject("organization");
        JSONObject user = find(data.getJSONArray("users"), "email", email);
        JSONObject s = new JSONObject().put("fid", f.fid)
                .put("r", icon(project.getJSONObject("revision"), base)
                        .put("project", project.getString("t")).put("organization", org.getString("t")))
                .put("p", icon(new JSONObject().put("t", project.getString("t")).put("i", project.optString("i")), base))
                .put("o", icon(org, base))
                .put("u", icon(new JSONObject().put("n", user.getString("name")).put("i", user.optString("avatar"))
                        .put("r", user.getString("role")), base))
                .put("it", icons(data.getJSONArray("issue_types"), base))
                .put("ip", icons(data.getJSONArray("issue_priorities"), base))
                .put("props", app.getJSONObject("props"))
                .put("s", new JSONObject().put("l", abs(schemas("l"), base)).put("o", abs(schemas("o"), base))
                        .put("i", abs(schemas("i"), base)))
                .put("t", new JSONObject().put("p", data.getJSONArray("test_properties"))
                        .put("s", icons(data.getJSONArray("test_statuses"), base)));
        JSONObject payload = new JSONObject().put("s", s).put("enable_video", app.optInt("enable_video"));
        Long current = currentTests.get(email);
        if (current != null) {
            payload.put("ta", test(email, find(data.getJSONArray("requirements"), "rid", String.valueOf(current))));
        }
        return ok(payload);
    }

    private JSONObject requirements(Feed f, JSONObject b) throws JSONException {
        int size = data.optInt("page_size", 10), from = b.optInt("page") * size;
        JSONArray all = data.getJSONArray("requirements"), page = new JSONArray();
        for (int i = 0, n = 0; i < all.length(); i++) {
            JSONObject t = test(f.email, all.getJSONObject(i));
            if (t.getInt("s") == b.optInt("status") && n++ >= from && page.length() < size) {
                page.put(t);
            }
        }
        return ok(new JSONObject().put("page_size", size).put("requirements", page));
    }

    private JSONObject requirement(Feed f, JSONObject b) throws JSONException {
        JSONObject t = find(data.getJSONArray("requirements"), "rid", b.optString("rid"));
        if (t == null) {
            return error(404, "Requirement not found.");
        }
        if (b.has("status") && !setStatus(f.email, t.getLong("rid"), b.getInt("status"))) {
            return error(400, "Unknown test status.");
        }
        return ok(new JSONObject().put("requirement", test(f.email, t)));
    }

    private JSONObject postIssue(Feed f, JSONObject b) throws JSONException {
        JSONObject issue = b.optJSONObject("issue");
        if (issue == null) {
            return error(400, "No issue.");
        }
        Report r = new Report(nextId++, "issue", f.fid, b);
        JSONArray attachments = issue.optJSONArray("attachments"), names = new JSONArray();
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            JSONObject a = attachments.getJSONObject(i);
            r.files.put(a.getString("name"), Base64.getMimeDecoder().decode(a.getString("file")));
            names.put(a.getString("name"));
        }
        if (b.has("rid") && b.has("test_status_id")) {
            setStatus(f.email, b.getLong("rid"), b.getInt("test_status_id"));
        }
        issues.add(r);
        return ok(new JSONObject().put("id", r.id).put("type", r.type).put("file_names", names));
    }

    private JSONObject postCrash(JSONObject b) throws JSONException {
        JSONObject app = app(b.optString("app_id"));
        if (app == null || !app.getString("api_key").equals(b.optString("api_key"))) {
            return error(74, "Application not found.");
        }
        Feed f = feed(b.optString("access_token"));
        Report r = new Report(nextId++, "crash", f != null ? f.fid : null, b);
        r.files.put("log", Base64.getMimeDecoder().decode(b.optString("log")));
        crashes.add(r);
        return ok(new JSONObject().put("id", r.id).put("type", r.type).put("file_names", new JSONArray()));
    }

    private JSONObject version(JSONObject b, String base) throws JSONException {
        JSONObject hub = data.getJSONObject("hub");
        boolean update = code(b.optString("version")) < code(hub.getString("available_version"));
        JSONObject v = new JSONObject().put("update_available", update)
                .put("update_mandatory", update && hub.optBoolean("update_mandatory"))
                .put("available_version", hub.getString("available_version"))
                .put("url", abs(hub.getString("url"), base)).put("description", hub.optString("description"));
        JSONObject reply = ok(v);
        for (String key : new String[]{"update_available", "update_mandatory", "available_version", "url", "description"}) {
            reply.put(key, v.get(key)); // VersionData reads these from the reply itself
        }
        return reply;
    }

    private JSONObject pushToken(JSONObject b) throws JSONException {
        if (b.optString("udid").isEmpty() || b.optString("token").isEmpty()) {
            return error(400, "No udid or token.");
        }
        pushTokens.put(b.getString("udid"), b.getString("token"));
        pushTokenUpdates++;
        return ok(null);
    }

    private JSONObject uploadScreen(Map<String, Object> parts) throws JSONException {
        if (parts.containsKey("access_token") && feed((String) parts.get("access_token")) == null) {
            return error(403, "Invalid access token.");
        }
        Report report = null;
        for (Report r : parts.containsKey("issue") ? issues : crashes) {
            if (String.valueOf(r.id).equals(parts.getOrDefault(r.type, ""))) {
                report = r;
            }
        }
        if (report == null) {
            return error(404, "Issue not found.");
        }
        for (Map.Entry<String, Object> e : parts.entrySet()) {
            if (e.getValue() instanceof byte[]) {
                String name = e.getKey();
                report.frames.add(new Frame(name, (byte[]) e.getValue(), (String) parts.get("duration[" + name + "]"),
                        (String) parts.get("size[" + name + "]"), (String) parts.get("statistic[" + name + "]")));
            }
        }
        return ok(new JSONObject().put("id", report.id).put("type", report.type));
    }

    /** The hub page for a device (segments platform, udid, path), or the hub's install page. */
    private String page(String[] seg, String base) throws JSONException {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Hub</title></head><body>");
        if (seg == null) {
            JSONObject hub = data.getJSONObject("hub");
            return h.append("<h1>Hub ").append(esc(hub.getString("available_version"))).append("</h1><p>")
                    .append(esc(hub.optString("description"))).append("</p></body></html>").toString();
        }
        if (seg.length > 2 && seg[2].equals("logout")) {
            devices.remove(seg[1]);
        }
        String email = seg.length > 1 ? devices.get(seg[1]) : null;
        h.append("<script>function getCurrentUserId(){return '").append(email == null ? "" : esc(email))
                .append("';}function showUserMenu(){var m=document.getElementById('user');if(m)m.hidden=!m.hidden;}")
                .append("function backPressed(){history.back();}function downloadProgress(p){document.title=p+'%';}</script>");
        if (email == null) {
            return h.append("<p>This device is not signed in.</p></body></html>").toString();
        }
        JSONObject user = find(data.getJSONArray("users"), "email", email), project = data.getJSONObject("project");
        h.append("<div id=\"user\"><img src=\"").append(abs(user.optString("avatar"), base)).append("\" width=\"48\"> ")
                .append(esc(user.getString("name"))).append(" (").append(esc(user.getString("role"))).append(")</div><h1>")
                .append(esc(data.getJSONObject("organization").getString("t"))).append("</h1>");
        if (!contains(project.getJSONArray("testers"), email)) {
            return h.append("<p>No projects.</p></body></html>").toString();
        }
        JSONObject rev = project.getJSONObject("revision");
        h.append("<h2>").append(esc(project.getString("t"))).append(": ").append(esc(rev.getString("t")))
                .append(" (build ").append(esc(rev.getString("b"))).append(")</h2><ul>");
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            h.append("<li>").append(esc(a.getString("package"))).append(", ")
                    .append(esc(a.getJSONObject("props").getString("rt"))).append(a.optBoolean("closed") ? ", closed" : "").append("</li>");
        }
        return h.append("</ul></body></html>").toString();
    }

    private boolean setStatus(String email, long rid, int status) throws JSONException {
        JSONObject st = find(data.getJSONArray("test_statuses"), "id", String.valueOf(status));
        if (st == null) {
            return false;
        }
        statuses.computeIfAbsent(email, k -> new HashMap<>()).put(rid, status);
        if (st.optInt("int") == 1) {
            currentTests.put(email, rid);
        } else if (Long.valueOf(rid).equals(currentTests.get(email))) {
            currentTests.remove(email);
        }
        return true;
    }

    /** A test as the user sees it: with that user's status ("s"). */
    private JSONObject test(String email, JSONObject t) throws JSONException {
        Integer s = statuses.getOrDefault(email, new HashMap<>()).get(t.getLong("rid"));
        return new JSONObject(t.toString()).put("s", s != null ? s : data.getInt("default_test_status"));
    }

    /** The feed named by "<fid>-<session key>", while its device is still signed in as its user. */
    private Feed feed(String token) {
        Feed f = feeds.get(token.split("-")[0]);
        return f != null && f.email.equals(devices.get(f.udid)) ? f : null;
    }

    private JSONObject app(String appId) throws JSONException {
        return find(data.getJSONArray("apps"), "app_id", appId);
    }

    private String schemas(String key) throws JSONException {
        return data.getJSONObject("schemas").getString(key);
    }

    private JSONObject ok(JSONObject payload) throws JSONException {
        return new JSONObject().put("response_code", 0).put("error", "").put("ts", System.currentTimeMillis() / 1000)
                .put("payload", payload != null ? payload : new JSONObject());
    }

    private JSONObject error(int code, String message) {
        try {
            JSONObject reply = new JSONObject().put("response_code", code).put("error", message)
                    .put("ts", System.currentTimeMillis() / 1000);
            if (code == 74 || code == 76 || code == 77) {
                reply.put("url_scheme", new JSONObject().put("url", schemas("o")).put("title", "Open the hub").put("refresh", 1));
            }
            return reply;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** A data URL without a scheme is a path on this server. */
    private static String abs(String url, String base) {
        return url.isEmpty() || url.contains("://") ? url : base + url;
    }

    private static JSONObject icon(JSONObject o, String base) throws JSONException {
        JSONObject copy = new JSONObject(o.toString());
        return copy.has("i") ? copy.put("i", abs(copy.getString("i"), base)) : copy;
    }

    private static JSONArray icons(JSONArray array, String base) throws JSONException {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            copy.put(icon(array.getJSONObject(i), base));
        }
        return copy;
    }

    /** The number after the last "_" of "identity:versionName_versionCode"; -1 if there is none. */
    private static int code(String version) {
        try {
            return Integer.parseInt(version.substring(version.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject json(byte[] body) throws JSONException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() || text.equals("null") ? new JSONObject() : new JSONObject(text);
    }

    /** Text parts as String by name; file parts as byte[] by file name. */
    private static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + contentType.substring(at + 9).replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\""), file = part.indexOf("filename=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (file >= 0 && file < split) {
                parts.put(part.substring(file + 10, part.indexOf('"', file + 10)), content);
            } else {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(content, StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
