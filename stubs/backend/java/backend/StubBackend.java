// Stand-in for the fleet backend the app calls (API auth/ticket, the services and the location
// services), for the tests and the start only: a small working server, not the real one.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubBackend {

    // exceptionTypeEnum codes
    public static final int OK = 0, INVALID_TOKEN = 2, TRACKER_NOT_FOUND = 4, DEVICE_LIMIT = 20, USER_INACTIVE = 28;
    private static final String[] DEVICE_HEADERS = {"X-Model", "X-Brand", "X-System-Name", "X-System-Version", "X-App"};

    public static class Tracker {
        public long trackerId;
        public String name, password, phoneNumber, IMEI, purpose;
        public long modelId;
        public int trackingInterval, timeZone;
        public String account; // ticket of the owning account

        Tracker copy() {
            Tracker t = new Tracker();
            t.trackerId = trackerId; t.name = name; t.password = password; t.phoneNumber = phoneNumber;
            t.IMEI = IMEI; t.purpose = purpose; t.modelId = modelId; t.trackingInterval = trackingInterval;
            t.timeZone = timeZone; t.account = account;
            return t;
        }
    }

    public static class Position {
        public long id;
        public Date collectedTime;
        public double latitude, longitude;
        public Float speed, accuracy;
        public Integer battery;
        public String event;
        public String eventDescription;
    }

    public static class Upload {
        public String deviceId;
        public byte[] body;
        Upload(String deviceId, byte[] body) { this.deviceId = deviceId; this.body = body; }
    }

    private static class Account {
        String ticket, user, status;
        List<String> apps = new ArrayList<>();
        int deviceLimit;
        List<Tracker> trackers = new ArrayList<>(); // pre-existing ones, from the data file
        transient List<String> registrationIds = new ArrayList<>();
        transient Map<String, String> lastHeaders = new LinkedHashMap<>();
    }

    private static class Accounts { List<Account> accounts; }

    private record Reply(int status, String json) { }

    private final Gson gson = new GsonBuilder().setDateFormat("ddMMyyyyHHmmss").serializeNulls().create();
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // ticket -> account
    private final Map<String, Account> tokens = new HashMap<>();           // issued token -> account
    private final Map<Long, Tracker> trackers = new LinkedHashMap<>();     // id -> tracker
    private final Map<Long, List<Position>> positions = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private long nextTrackerId = 1000;
    private boolean failing;
    private HttpServer server;
    private ExecutorService executor;

    public StubBackend() {
        try (InputStream in = StubBackend.class.getResourceAsStream("/backend/accounts.json")) {
            if (in == null) throw new IllegalStateException("/backend/accounts.json not on the class path");
            Accounts data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Accounts.class);
            for (Account a : data.accounts) {
                accounts.put(a.ticket, a);
                if (a.trackers == null) continue;
                for (Tracker t : a.trackers) {
                    t.account = a.ticket;
                    trackers.put(t.trackerId, t);
                    nextTrackerId = Math.max(nextTrackerId, t.trackerId + 1);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized StubBackend start() {
        if (server != null) throw new IllegalStateException("already started");
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        HttpServer s;
        ExecutorService e;
        synchronized (this) { s = server; e = executor; server = null; }
        if (s == null) return;
        s.stop(0);
        e.shutdownNow();
    }

    private synchronized String baseUrl() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String apiUrl() { return baseUrl() + "/api"; }
    public String serviceUrl() { return baseUrl() + "/service.svc"; }
    public String locationServicesUrl() { return baseUrl() + "/location.svc"; }

    // ---- admin members for the tests ----

    public synchronized void revokeTokens() { tokens.clear(); }
    public synchronized void setFailing(boolean failing) { this.failing = failing; }

    public synchronized List<Tracker> trackers(String ticket) {
        List<Tracker> list = new ArrayList<>();
        for (Tracker t : trackers.values()) if (t.account.equals(ticket)) list.add(t.copy());
        return list;
    }

    public synchronized Tracker tracker(long id) {
        Tracker t = trackers.get(id);
        return t == null ? null : t.copy();
    }

    public synchronized void renameTracker(long id, String name) {
        Tracker t = trackers.get(id);
        if (t != null) t.name = name;
    }

    public synchronized void removeTracker(long id) { trackers.remove(id); }

    public synchronized List<Position> positions(long trackerId) {
        return new ArrayList<>(positions.getOrDefault(trackerId, List.of()));
    }

    public synchronized List<String> registrationIds(String ticket) {
        Account a = accounts.get(ticket);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.registrationIds);
    }

    public synchronized Map<String, String> lastDeviceHeaders(String ticket) {
        Account a = accounts.get(ticket);
        return a == null ? new LinkedHashMap<>() : new LinkedHashMap<>(a.lastHeaders);
    }

    public synchronized List<Upload> uploads() { return new ArrayList<>(uploads); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String[] seg = segments(ex.getRequestURI().getRawPath());
            byte[] body = ex.getRequestBody().readAllBytes();
            String root = seg.length > 0 ? seg[0] : "";
            boolean services = root.equals("service.svc"), locations = root.equals("location.svc");
            if ((services || locations) && isFailing()) {
                reply = new Reply(500, "{}");
            } else if (method.equals("POST") && seg.length == 3 && root.equals("api") && seg[1].equals("auth") && seg[2].equals("ticket")) {
                reply = ticketLogin(text(body));
            } else if (services) {
                reply = service(ex, method, seg, body);
            } else if (locations && method.equals("POST") && seg.length == 3 && seg[1].equals("SaveLocations")) {
                reply = saveLocations(bearer(ex), seg[2], text(body));
            } else {
                reply = notFound();
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                | ClassCastException | IllegalArgumentException e) {
            reply = new Reply(400, "{\"error\":\"bad_request\"}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "{}");
        }
        byte[] out = reply.json().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.status(), out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized boolean isFailing() { return failing; }
    private synchronized Reply ticketLogin(String body) {
        JsonObject in = parseObject(body);
        String ticket = str(in, "ticket");
        Account a = ticket == null ? null : accounts.get(ticket);
        if (a == null) return apiError("invalid_credentials");
        if ("blocked".equals(a.status)) return apiError("user_blocked");
        if (!a.apps.contains(str(in, "application_id"))) return apiError("user_app_not_allowed");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", token);
        r.addProperty("token_type", "Bearer");
        return new Reply(200, gson.toJson(r));
    }

    private Reply service(HttpExchange ex, String method, String[] seg, byte[] body) {
        String op = seg.length > 1 ? seg[1] : "";
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (post && seg.length == 2 && op.equals("UploadLogs")) {
            synchronized (this) { uploads.add(new Upload(ex.getRequestHeaders().getFirst("device_id"), body)); }
            return result(OK, null);
        }
        boolean byImei = get && seg.length == 3 && op.equals("GetTrackerInfoByImei");
        boolean byId = get && seg.length == 3 && op.equals("GetTrackerInfoById");
        boolean save = post && seg.length == 2 && op.equals("SaveTrackerInfo");
        boolean device = post && seg.length == 3 && op.equals("AuthUserDevice") && seg[2].equals("Update");
        if (!byImei && !byId && !save && !device) return notFound();

        String token = bearer(ex);
        synchronized (this) {
            Account acc = token == null ? null : tokens.get(token);
            if (acc == null) return result(INVALID_TOKEN, null);
            if ("inactive".equals(acc.status)) return result(USER_INACTIVE, null);
            if (byImei) {
                for (Tracker t : trackers.values())
                    if (t.account.equals(acc.ticket) && seg[2].equals(t.IMEI)) return result(OK, trackerJson(t));
                return result(OK, null);
            }
            if (byId) {
                Tracker t = ownedTracker(acc, seg[2]);
                return result(OK, t == null ? null : trackerJson(t));
            }
            if (save) return saveTracker(acc, parseObject(text(body)));
            JsonObject in = parseObject(text(body));
            acc.registrationIds.add(str(in, "registrationId"));
            acc.lastHeaders = new LinkedHashMap<>();
            for (String h : DEVICE_HEADERS) acc.lastHeaders.put(h, ex.getRequestHeaders().getFirst(h));
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("app", acc.lastHeaders.get("X-App"));
            return result(OK, data);
        }
    }

    private Reply saveTracker(Account acc, JsonObject in) {
        Tracker t = gson.fromJson(in, Tracker.class);
        t.account = acc.ticket;
        JsonElement idJson = in.get("trackerId");
        long id = idJson == null || idJson.isJsonNull() ? -1 : idJson.getAsLong();
        if (id == -1) {
            long held = trackers.values().stream().filter(x -> x.account.equals(acc.ticket)).count();
            if (held >= acc.deviceLimit) return result(DEVICE_LIMIT, null);
            t.trackerId = nextTrackerId++;
        } else {
            Tracker old = trackers.get(id);
            if (old == null || !old.account.equals(acc.ticket)) return result(TRACKER_NOT_FOUND, null);
        }
        trackers.put(t.trackerId, t); // an update replaces every field
        return result(OK, new JsonPrimitive(t.trackerId));
    }

    private synchronized Reply saveLocations(String token, String trackerId, String body) {
        Account acc = token == null ? null : tokens.get(token);
        if (acc == null) return result(INVALID_TOKEN, null);
        if ("inactive".equals(acc.status)) return result(USER_INACTIVE, null);
        Tracker t = ownedTracker(acc, trackerId);
        if (t == null) return result(TRACKER_NOT_FOUND, null);
        Position[] in = gson.fromJson(body, Position[].class);
        List<Position> list = positions.computeIfAbsent(t.trackerId, k -> new ArrayList<>());
        int stored = 0;
        if (in != null) for (Position p : in) if (p != null) { list.add(p); stored++; }
        return result(OK, new JsonPrimitive(stored));
    }

    // ---- helpers ----

    private Tracker ownedTracker(Account acc, String id) {
        Tracker t;
        try { t = trackers.get(Long.parseLong(id)); } catch (NumberFormatException e) { return null; }
        return t != null && t.account.equals(acc.ticket) ? t : null;
    }

    private static JsonObject trackerJson(Tracker t) {
        JsonObject o = new JsonObject();
        o.addProperty("name", t.name);
        o.addProperty("password", t.password);
        o.addProperty("phoneNumber", t.phoneNumber);
        o.addProperty("IMEI", t.IMEI);
        o.addProperty("modelId", t.modelId);
        o.addProperty("purpose", t.purpose);
        o.addProperty("trackingInterval", t.trackingInterval);
        o.addProperty("trackerId", t.trackerId);
        o.addProperty("timeZone", t.timeZone);
        return o;
    }

    private Reply result(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("exceptionTypeEnum", code);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return new Reply(200, gson.toJson(o));
    }

    private static Reply apiError(String error) { return new Reply(400, "{\"error\":\"" + error + "\"}"); }
    private static Reply notFound() { return new Reply(404, "{\"error\":\"not_found\"}"); }

    private JsonObject parseObject(String body) {
        JsonObject o = gson.fromJson(body, JsonObject.class);
        if (o == null) throw new JsonParseException("empty body");
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return h.substring(7).trim();
    }

    private static String text(byte[] body) { return new String(body, StandardCharsets.UTF_8); }
    // path segments, each percent-decoded ("+" stays a plus)
    private static String[] segments(String rawPath) {
        String p = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        String[] seg = p.split("/");
        for (int i = 0; i < seg.length; i++)
            seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        return seg;
    }
}
