/*
 * Stand-in for Google Drive's REST API v3 on www.googleapis.com, which can't be had here. It answers the
 * calls the served Drive client (google-api-services-drive) makes for utils.GFile: files.list with a q
 * query (terms joined by "and": name = '…', mimeType = '…', '…' in parents, trashed = true|false), paged;
 * files.create with metadata; files.update with a resumable media upload (the POST with
 * X-HTTP-Method-Override: PATCH that opens the session, then the PUT with the bytes); files.get, and
 * with alt=media (under /download/) the content. Each bearer token is one account's drive, kept in
 * memory; request bodies may be gzip-encoded, as the client sends them.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

final class DriveApi {
    private static final Pattern FILE = Pattern.compile("/(upload/|download/)?drive/v3/files(?:/([^/]+))?");
    private static final Pattern TERM = Pattern.compile(
            "\\s*(?:(name|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents|trashed\\s*=\\s*(true|false))\\s*(and\\b|$)");
    private static final Gson GSON = new Gson();
    private static final AtomicInteger IDS = new AtomicInteger();
    /** One drive per account: bearer token → file id → file. */
    private static final Map<String, Map<String, Entry>> DRIVES = new HashMap<>();
    /** Open resumable uploads: upload_id → file id. */
    private static final Map<String, String> UPLOADS = new HashMap<>();

    private static final class Entry {
        final JsonObject meta = new JsonObject();
        byte[] content = new byte[0];
    }

    private DriveApi() {
    }

    /** Answers x when it is a Drive call; false leaves it to the book site. */
    static boolean handle(HttpExchange x) throws IOException {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host"));
        Matcher m = FILE.matcher(x.getRequestURI().getPath());
        if (!host.startsWith("www.googleapis.com")) return false;
        String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
        // Any non-empty bearer token is accepted here and opens a drive of its own, unlike Drive,
        // which answers 401 to a token that OAuth did not issue.
        if (!m.matches() || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            error(x, m.matches() ? 401 : 404, m.matches() ? "Login Required" : "Not Found");
            return true;
        }
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        String method = x.getRequestHeaders().containsKey("X-HTTP-Method-Override")
                ? x.getRequestHeaders().getFirst("X-HTTP-Method-Override") : x.getRequestMethod();
        String id = m.group(2);
        boolean upload = "upload/".equals(m.group(1));
        synchronized (DRIVES) {
            Map<String, Entry> drive = DRIVES.computeIfAbsent(auth.substring(7), k -> new LinkedHashMap<>());
            String root = "root-" + auth.substring(7).hashCode();
            Entry e = id == null ? null : drive.get(id);
            if (id != null && e == null) {
                error(x, 404, "File not found: " + id);
            } else if (!upload && id == null && method.equals("GET")) {
                list(x, drive, root, q);
            } else if (!upload && id == null && method.equals("POST")) {
                Entry created = new Entry();
                String newId = "file" + IDS.incrementAndGet();
                created.meta.addProperty("kind", "drive#file");
                created.meta.addProperty("id", newId);
                created.meta.addProperty("trashed", false);
                created.meta.addProperty("size", "0");
                created.meta.addProperty("modifiedTime", Instant.now().toString());
                merge(created.meta, body(x), root);
                drive.put(newId, created);
                json(x, created.meta);
            } else if (!upload && method.equals("GET")) {
                if ("media".equals(q.get("alt"))) send(x, 200, "application/octet-stream", e.content);
                else json(x, e.meta);
            } else if (upload && "resumable".equals(q.get("uploadType")) && method.equals("PATCH")) {
                merge(e.meta, body(x), root);
                String uploadId = "up" + IDS.incrementAndGet();
                UPLOADS.put(uploadId, id);
                x.getResponseHeaders().set("Location", "https://www.googleapis.com/upload/drive/v3/files/" + id
                        + "?uploadType=resumable&upload_id=" + uploadId);
                send(x, 200, "application/json", new byte[0]);
            } else if (upload && method.equals("PUT") && id.equals(UPLOADS.remove(q.get("upload_id")))) {
                e.content = body(x);
                e.meta.addProperty("size", String.valueOf(e.content.length));
                json(x, e.meta);
            } else {
                error(x, 400, "Unsupported call " + method + " " + x.getRequestURI());
            }
        }
        return true;
    }

    /** files.list: the files matching q, ordered by modifiedTime, pageSize at a time (pageToken = offset). */
    private static void list(HttpExchange x, Map<String, Entry> drive, String root, Map<String, String> q) throws IOException {
        Predicate<JsonObject> match = f -> true;
        String query = q.getOrDefault("q", "");
        Matcher t = TERM.matcher(query);
        int at = 0;
        // Only name =, mimeType =, in parents and trashed = joined by "and" are read; Drive's
        // other operators and fields, such as contains, or, not and modifiedTime comparisons, give
        // 400 here.
        while (at < query.length() && t.find(at) && t.start() == at) {
            String value = t.group(4) != null ? t.group(4) : unquote(t.group(2) != null ? t.group(2) : t.group(3));
            String field = t.group(1);
            if (field != null) {
                match = match.and(f -> f.has(field) && f.get(field).getAsString().equals(value));
            } else if (t.group(3) != null) {
                String parent = value.equals("root") ? root : value;
                match = match.and(f -> f.has("parents") && f.getAsJsonArray("parents").contains(GSON.toJsonTree(parent)));
            } else {
                boolean trashed = Boolean.parseBoolean(value);
                match = match.and(f -> f.get("trashed").getAsBoolean() == trashed);
            }
            at = t.end();
        }
        if (at < query.trim().length()) {
            error(x, 400, "Invalid Value: q");
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (Entry e : drive.values()) {
            if (match.test(e.meta)) found.add(e.meta);
        }
        // Only orderBy=modifiedTime sorts, and always ascending; other keys and a desc suffix are
        // ignored and leave creation order, unlike Drive.
        if ("modifiedTime".equals(q.get("orderBy"))) {
            found.sort(Comparator.comparing(f -> time(f.get("modifiedTime").getAsString())));
        }
        // pageToken is a plain offset here, while Drive's tokens are opaque.
        int from = q.getOrDefault("pageToken", "").isEmpty() ? 0 : Integer.parseInt(q.get("pageToken"));
        int size = Integer.parseInt(q.getOrDefault("pageSize", "100"));
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "drive#fileList");
        JsonArray files = new JsonArray();
        found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())).forEach(files::add);
        answer.add("files", files);
        if (from + size < found.size()) answer.addProperty("nextPageToken", String.valueOf(from + size));
        json(x, answer);
    }

    /** Copies the writable fields of a request's metadata; "root" among the parents is the drive's root. */
    private static void merge(JsonObject meta, byte[] body, String root) {
        if (body.length == 0) return;
        JsonObject in = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        // Body fields other than these four and parents are dropped here, where Drive also stores
        // writable ones such as description and appProperties.
        for (String key : new String[]{"name", "mimeType", "modifiedTime", "trashed"}) {
            if (in.has(key)) meta.add(key, in.get(key));
        }
        if (in.has("parents")) {
            JsonArray parents = new JsonArray();
            for (JsonElement p : in.getAsJsonArray("parents")) parents.add(p.getAsString().equals("root") ? root : p.getAsString());
            meta.add("parents", parents);
        }
        if (in.has("modifiedTime")) {
            meta.addProperty("modifiedTime", time(in.get("modifiedTime").getAsString()).toString());
        }
    }

    /** RFC 3339 as the client writes it (with the device's offset) to an instant. */
    private static Instant time(String rfc3339) {
        return OffsetDateTime.parse(rfc3339).toInstant();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String unquote(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static byte[] body(HttpExchange x) throws IOException {
        InputStream in = x.getRequestBody();
        if ("gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private static void json(HttpExchange x, JsonObject o) throws IOException {
        send(x, 200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Drive's error body also has an errors array and a status; this one has only code and
     * message.
     */
    private static void error(HttpExchange x, int code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        send(x, code, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }
}
