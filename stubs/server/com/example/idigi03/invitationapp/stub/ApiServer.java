// Stand-in for the Invitation app's HTTP server, written for tests and local runs.
// Keeps everything in memory; accounts come from a JSON file (stubs/server/accounts.json).
package com.example.idigi03.invitationapp.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer extends NanoHTTPD {

    private static final String[] EVENT_FIELDS = {"event_name", "chief_guest", "about_event", "event_date",
            "event_time", "address", "city", "state", "pincode", "remarks"};
    private static final String[] GUEST_FIELDS = {"guest_name", "mobile", "gender", "relation"};

    static class Invitation {
        String eventId;
        String guestId;
        String qrcode;
        String status = "0";
        String scannedBy = "";
        String otp = "";
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, String>> accounts;
    private final Map<String, String> deviceTokens = new HashMap<String, String>();
    private final Map<String, Map<String, String>> events = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, Map<String, String>> guests = new LinkedHashMap<String, Map<String, String>>();
    private final List<Invitation> invitations = new ArrayList<Invitation>();
    private int nextEventId = 1;
    private int nextGuestId = 1;

    public ApiServer(File accountsFile, int port) throws IOException {
        super("127.0.0.1", port);
        try (Reader r = new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8)) {
            List<Map<String, String>> list = gson.fromJson(r, new TypeToken<List<Map<String, String>>>() { }.getType());
            accounts = list != null ? list : new ArrayList<Map<String, String>>();
        }
    }

    /** Port 0: a free port is picked on start(). */
    public ApiServer(File accountsFile) throws IOException {
        this(accountsFile, 0);
    }

    /** Uses stubs/server/accounts.json found from the working directory; port picked on start(). */
    public ApiServer() throws IOException {
        this(defaultAccounts(), 0);
    }

    /** Looks for stubs/server/accounts.json in the working directory and its parents. */
    public static File defaultAccounts() {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/accounts.json");
            if (f.isFile()) return f;
        }
        return new File("stubs/server/accounts.json");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public synchronized String deviceToken(String mobile) {
        return deviceTokens.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = new ApiServer(defaultAccounts(), port);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Stub server running at " + server.baseUrl());
    }

    @Override
    @SuppressWarnings("deprecation") // getParms() is the simple way to read form fields in 2.3.1
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (session.getMethod() == Method.GET) {
                if (uri.startsWith("/images/event_")) return image(uri.substring("/images/event_".length()));
                if (uri.startsWith("/qrcode/") && uri.endsWith(".png")) {
                    return qrcode(uri.substring("/qrcode/".length(), uri.length() - ".png".length()));
                }
                return notFound();
            }
            if (session.getMethod() != Method.POST) return notFound();
            // NanoHTTPD decodes bodies and plain multipart text parts with the request charset,
            // US-ASCII when none is given, so default it to UTF-8.
            String type = session.getHeaders().get("content-type");
            if (type != null && !type.toLowerCase(Locale.ROOT).contains("charset")) {
                session.getHeaders().put("content-type", type + "; charset=UTF-8");
            }
            Map<String, String> files = new HashMap<String, String>();
            session.parseBody(files);
            Map<String, String> p = new HashMap<String, String>(session.getParms());
            // NanoHTTPD 2.3.1 saves every multipart part that has its own Content-Type (OkHttp sends
            // text/plain for @Part RequestBody) as a temp file, so read the text ones back here.
            for (Map.Entry<String, String> f : files.entrySet()) {
                if (!f.getKey().equals("profile_img")) p.put(f.getKey(), readText(f.getValue()));
            }
            switch (uri.substring(1)) {
                case "login": return json(login(p));
                case "eventlist": return json(eventList(p));
                case "addevent": return json(addEvent(p, files));
                case "editevent": return json(editEvent(p, files));
                case "eventview": return json(eventView(p));
                case "addguest": return json(addGuest(p));
                case "guestlist": return json(guestList(p));
                case "guestlistinevent": return json(guestListInEvent(p));
                case "eventguestmapping": return json(eventGuestMapping(p));
                case "eventguestlist": return json(eventGuestList(p));
                case "scan": return json(scan(p));
                case "markin": return json(markIn(p));
                case "guestlistuserwise": return json(guestListUserWise(p));
                default: return notFound();
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json",
                    gson.toJson(result("0", "Server error: " + e)));
        }
    }

    // ---- endpoints ----

    private Map<String, Object> login(Map<String, String> p) {
        String mobile = str(p, "mobileno");
        for (Map<String, String> a : accounts) {
            if (mobile.equals(a.get("mobile")) && str(p, "password").equals(a.get("password"))) {
                deviceTokens.put(mobile, str(p, "device_token"));
                Map<String, Object> r = result("1", "Login successful");
                r.put("mobile", mobile);
                r.put("type", a.get("type"));
                return r;
            }
        }
        return result("0", "Invalid mobile number or password");
    }

    private Map<String, Object> eventList(Map<String, String> p) {
        String keyword = str(p, "keyword").toLowerCase(Locale.ROOT);
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> e : events.values()) {
            if (matches(keyword, e.get("event_name"), e.get("city"))) data.add(eventJson(e));
        }
        return list(data, "Total Events: ", "No events found");
    }

    private Map<String, Object> addEvent(Map<String, String> p, Map<String, String> files) throws IOException {
        if (str(p, "mobile").isEmpty() || missingAny(p, EVENT_FIELDS)) return result("0", "All fields are required");
        String id = String.valueOf(nextEventId++);
        Map<String, String> e = new LinkedHashMap<String, String>();
        e.put("id", id);
        e.put("user_id", str(p, "mobile"));
        for (String f : EVENT_FIELDS) e.put(f, str(p, f));
        e.put("created_date", now());
        e.put("status", "1");
        events.put(id, e);
        storeImage(id, files);
        return result("1", "Event added successfully");
    }

    private Map<String, Object> editEvent(Map<String, String> p, Map<String, String> files) throws IOException {
        Map<String, String> e = events.get(str(p, "event_id"));
        if (e == null) return result("0", "Event not found");
        if (missingAny(p, EVENT_FIELDS)) return result("0", "All fields are required");
        for (String f : EVENT_FIELDS) e.put(f, str(p, f));
        storeImage(e.get("id"), files);
        return result("1", "Event updated successfully");
    }

    private Map<String, Object> eventView(Map<String, String> p) {
        Map<String, String> e = events.get(str(p, "event_id"));
        if (e == null) return result("0", "Event not found");
        Map<String, Object> r = result("1", "Event details");
        r.put("data", eventJson(e));
        return r;
    }

    private Map<String, Object> addGuest(Map<String, String> p) {
        if (missingAny(p, GUEST_FIELDS)) return result("0", "All fields are required");
        for (Map<String, String> g : guests.values()) {
            if (g.get("mobile").equals(str(p, "mobile"))) return result("0", "Guest already exists");
        }
        String id = String.valueOf(nextGuestId++);
        Map<String, String> g = new LinkedHashMap<String, String>();
        g.put("id", id);
        for (String f : GUEST_FIELDS) g.put(f, str(p, f));
        String now = now();
        g.put("created_date", now);
        g.put("update_date", now);
        guests.put(id, g);
        return result("1", "Guest added successfully");
    }

    private Map<String, Object> guestList(Map<String, String> p) {
        String keyword = str(p, "keyword").toLowerCase(Locale.ROOT);
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> g : guests.values()) {
            if (matches(keyword, g.get("guest_name"), g.get("mobile"))) data.add(guestJson(g));
        }
        return list(data, "Total Guests: ", "No guests found");
    }

    private Map<String, Object> guestListInEvent(Map<String, String> p) {
        String eventId = str(p, "event_id");
        if (!events.containsKey(eventId)) return result("0", "Event not found");
        List<Object> data = new ArrayList<Object>();
        for (Map<String, String> g : guests.values()) {
            if (findInvitation(eventId, g.get("id")) == null) data.add(guestJson(g));
        }
        return list(data, "Total Guests: ", "No guests found");
    }

    private Map<String, Object> eventGuestMapping(Map<String, String> p) {
        JsonObject body;
        try {
            body = gson.fromJson(str(p, "data"), JsonObject.class);
        } catch (JsonParseException ex) {
            return result("0", "Invalid data");
        }
        String eventId = body != null && body.has("event_id") ? body.get("event_id").getAsString() : "";
        if (!events.containsKey(eventId)) return result("0", "Event not found");
        JsonElement items = body.get("data");
        JsonArray list = items != null && items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
        if (list.size() == 0) return result("0", "Please select guests");
        for (JsonElement item : list) {
            JsonElement id = item.isJsonObject() ? item.getAsJsonObject().get("id") : null;
            Map<String, String> g = id != null ? guests.get(id.getAsString()) : null;
            if (g == null || findInvitation(eventId, g.get("id")) != null) continue;
            Invitation inv = new Invitation();
            inv.eventId = eventId;
            inv.guestId = g.get("id");
            inv.qrcode = eventId + "_" + g.get("mobile");
            invitations.add(inv);
        }
        return result("1", "Guests invited successfully");
    }

    private Map<String, Object> eventGuestList(Map<String, String> p) {
        String eventId = str(p, "event_id");
        List<Object> data = new ArrayList<Object>();
        for (Invitation inv : invitations) {
            if (inv.eventId.equals(eventId)) data.add(invitationJson(inv));
        }
        return list(data, "Total Guests: ", "No guests invited");
    }

    private Map<String, Object> scan(Map<String, String> p) {
        Invitation inv = findInvitation(str(p, "qrcode"));
        if (inv == null) return result("0", "Invalid QR code");
        if ("1".equals(inv.status)) return result("0", "Guest already marked in");
        inv.otp = String.valueOf(1000 + random.nextInt(9000));
        Map<String, Object> r = result("1", "QR code verified");
        r.put("otp", inv.otp);
        return r;
    }

    private Map<String, Object> markIn(Map<String, String> p) {
        Invitation inv = findInvitation(str(p, "qrcode"));
        if (inv == null) return result("0", "Invalid QR code");
        if ("1".equals(inv.status)) return result("0", "Guest already marked in");
        if (inv.otp.isEmpty() || !inv.otp.equals(str(p, "otp"))) return result("0", "Wrong OTP");
        inv.status = "1";
        inv.scannedBy = str(p, "mobile");
        return result("1", "Guest marked in");
    }

    private Map<String, Object> guestListUserWise(Map<String, String> p) {
        String mobile = str(p, "mobile");
        List<Object> data = new ArrayList<Object>();
        for (Invitation inv : invitations) {
            if (!mobile.isEmpty() && inv.scannedBy.equals(mobile)) data.add(invitationJson(inv));
        }
        return list(data, "Total Guests: ", "No guests scanned");
    }

    private Response image(String eventId) {
        byte[] bytes = images.get(eventId);
        return bytes == null ? notFound() : bytes("image/*", bytes);
    }

    private Response qrcode(String text) throws Exception {
        if (findInvitation(text) == null) return notFound();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(matrix, "PNG", out);
        return bytes("image/png", out.toByteArray());
    }

    // ---- helpers ----

    private void storeImage(String eventId, Map<String, String> files) throws IOException {
        String path = files.get("profile_img");
        if (path == null || path.isEmpty()) return;
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        if (bytes.length > 0) images.put(eventId, bytes);
    }

    private static String readText(String path) throws IOException {
        return path.isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private Map<String, Object> eventJson(Map<String, String> e) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(e);
        m.put("profile_img", images.containsKey(e.get("id")) ? baseUrl() + "images/event_" + e.get("id") : "");
        return m;
    }

    private Map<String, Object> guestJson(Map<String, String> g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(g);
        m.put("checked", false);
        return m;
    }

    private Map<String, Object> invitationJson(Invitation inv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(guests.get(inv.guestId));
        m.put("qrcode_image", baseUrl() + "qrcode/" + inv.qrcode + ".png");
        m.put("status", inv.status);
        return m;
    }

    private Invitation findInvitation(String qrcode) {
        for (Invitation inv : invitations) if (inv.qrcode.equals(qrcode)) return inv;
        return null;
    }

    private Invitation findInvitation(String eventId, String guestId) {
        for (Invitation inv : invitations) {
            if (inv.eventId.equals(eventId) && inv.guestId.equals(guestId)) return inv;
        }
        return null;
    }

    /** An empty keyword matches all; else a case-insensitive part of any of the fields. */
    private static boolean matches(String keyword, String... fields) {
        for (String f : fields) if (f.toLowerCase(Locale.ROOT).contains(keyword)) return true;
        return keyword.isEmpty();
    }

    private static boolean missingAny(Map<String, String> p, String[] fields) {
        for (String f : fields) if (str(p, f).isEmpty()) return true;
        return false;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Map<String, Object> result(String status, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("status", status);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> list(List<Object> data, String prefix, String emptyMessage) {
        if (data.isEmpty()) return result("0", emptyMessage);
        Map<String, Object> r = result("1", prefix + data.size());
        r.put("data", data);
        return r;
    }

    private Response json(Map<String, Object> body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(body));
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json",
                gson.toJson(result("0", "Not found")));
    }

    private static Response bytes(String type, byte[] bytes) {
        return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(bytes), bytes.length);
    }
}
