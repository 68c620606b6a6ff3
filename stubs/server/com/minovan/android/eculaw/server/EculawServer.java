package com.minovan.android.eculaw.server;

import com.minovan.android.eculaw.util.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's web server (every Constants URL) and for the places-search service the
 * nearby tab calls. An in-memory HTTP server on the JDK's HttpServer, seeded from the tab-separated
 * files in stubs/data (class path root). It answers each URL in util.Constants the way the app's
 * callers read the replies.
 */
public class EculawServer {

    static final String[] USER_KEYS = {"UserId", "FirstName", "LastName", "UserName", "EmailId", "Password",
            "Phone", "Address", "City", "State", "Country", "PostCode", "Registered_By", "Company_Name", "DOB",
            "Gender", "Type", "Detail", "Lat", "Lng", "UserType", "User_AStatus", "ProfileImage", "create_date",
            "Modify_Date", "Service_Id", "PlayerId"};
    static final String[] PROFILE_EDIT_KEYS = {"FirstName", "LastName", "EmailId", "Phone", "Address", "Country",
            "State", "City", "PostCode", "Registered_By", "Company_Name", "DOB", "Gender", "Type", "Detail"};

    public final List<Map<String, String>> users = new ArrayList<>();
    public final List<Map<String, String>> emergencies = new ArrayList<>();
    public final List<Map<String, String>> family = new ArrayList<>();
    public final Map<String, byte[]> uploads = new HashMap<>();

    final List<Map<String, String>> services, serviceTypes, helplines, places;
    private final Map<String, Integer> lastIds = new HashMap<>();
    private HttpServer http;

    public static int port() {
        return URI.create(Constants.BASE_URL).getPort();
    }

    public static void main(String[] args) throws IOException {
        start(port());
        System.out.println("Eculaw server listening on " + Constants.BASE_URL);
    }

    EculawServer() throws IOException {
        services = load("/services.tsv");
        serviceTypes = load("/service_types.tsv");
        helplines = load("/helplines.tsv");
        places = load("/places.tsv");
        for (Map<String, String> row : load("/users.tsv")) {
            Map<String, String> u = newUser();
            u.putAll(row);
            u.put("UserName", u.get("FirstName") + " " + u.get("LastName"));
            users.add(u);
        }
    }

    public static EculawServer start(int port) throws IOException {
        final EculawServer s = new EculawServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Map<String, String> user(String emailId) {
        return find(users, "EmailId", emailId);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (name.startsWith("images/")) {
            InputStream in = EculawServer.class.getResourceAsStream("/" + name);
            body = in == null ? null : readAll(in);
            type = "image/png";
        } else if (name.startsWith("uploads/")) {
            body = uploads.get(name.substring("uploads/".length()));
            type = URLConnection.guessContentTypeFromName(name);
        } else {
            Req r = new Req();
            r.query(ex.getRequestURI().getRawQuery());
            r.body(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            Map<String, Object> reply = route(name, r);
            body = reply == null ? null : json(new StringBuilder(), reply).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    Map<String, Object> route(String name, Req r) {
        switch (name) {
            case "registration": return registration(r);
            case "login": return login(r);
            case "edit_profile": return editProfile(r, false);
            case "provider_edit_profile": return editProfile(r, true);
            case "change_password": return changePassword(r);
            case "player_id": return playerId(r);
            case "services": return services();
            case "emergency": return emergency(r);
            case "emergency_list": return emergencyList(r.get("userid"), false);
            case "emergency_delete": return delete(emergencies, "Emergency_Id", r.get("Emergency_Id"), "Request deleted");
            case "provider_emergency_list": return emergencyList(r.get("userid"), true);
            case "emergency_accept": return answerJob(r, "Accepted", "Request accepted");
            case "emergency_reject": return answerJob(r, "Rejected", "Request rejected");
            case "family_add": return familyAdd(r);
            case "family_delete": return delete(family, "Family_Id", r.get("Family_Id"), "Family member deleted");
            case "family_list": return familyList(r.get("UserId"));
            case "helpline": return listReply("HelpLineList", pickAll(helplines, "Country", "Phone"));
            case "nearby_users": return nearby(r, "User", "UserList");
            case "nearby_providers": return nearby(r, "Provider", "ProviderList");
            case "places": return places(r);
            default: return null;
        }
    }

    // ---- routes ----

    Map<String, Object> registration(Req r) {
        if (user(r.get("EmailId")) != null) return reply("0", "Email already registered");
        Map<String, String> u = newUser();
        for (String k : new String[]{"FirstName", "LastName", "EmailId", "Password", "Phone", "Address", "Country",
                "State", "City", "PostCode", "Registered_By", "Company_Name", "Service_Id", "UserType", "Type"}) {
            u.put(k, k.equals("Password") ? r.get(k) : r.get(k).trim());
        }
        for (String k : new String[]{"Lat", "Lng"}) u.put(k, num(r.get(k)));
        if (u.get("UserType").isEmpty()) u.put("UserType", "User");
        u.put("UserName", (u.get("FirstName") + " " + u.get("LastName")).trim());
        storePhoto(r, u);
        users.add(u);
        return reply("1", "Registration successful");
    }

    Map<String, Object> login(Req r) {
        Map<String, String> u = user(r.get("EmailId"));
        if (u == null || !u.get("Password").equals(r.get("Password"))) {
            return reply("0", "Invalid email or password");
        }
        return profile(reply("1", "Login successful"), u);
    }

    Map<String, Object> editProfile(Req r, boolean provider) {
        Map<String, String> u = find(users, "UserId", r.get("UserId"));
        if (u == null) return reply("0", "User not found");
        for (String k : PROFILE_EDIT_KEYS) {
            if (r.params.containsKey(k)) u.put(k, r.get(k).trim());
        }
        for (String k : new String[]{"Lat", "Lng"}) if (r.params.containsKey(k)) u.put(k, num(r.get(k)));
        if (provider && !r.get("Service_Id").trim().isEmpty()) u.put("Service_Id", r.get("Service_Id").trim());
        u.put("UserName", (u.get("FirstName") + " " + u.get("LastName")).trim());
        u.put("Modify_Date", now());
        storePhoto(r, u);
        return profile(reply("1", "Profile updated successfully"), u);
    }

    Map<String, Object> changePassword(Req r) {
        Map<String, String> u = find(users, "UserId", r.get("UserId"));
        if (u == null || !u.get("Password").equals(r.get("OldPassword"))) {
            return reply("0", "Old password is incorrect");
        }
        u.put("Password", r.get("NewPassword"));
        u.put("Modify_Date", now());
        return reply("1", "Password changed successfully");
    }

    Map<String, Object> playerId(Req r) {
        Map<String, String> u = find(users, "UserId", r.get("userid"));
        if (u == null) return reply("0", "User not found");
        boolean save = r.get("type").equals("1");
        u.put("PlayerId", save ? r.get("playerid") : "");
        return reply("1", save ? "Player id saved" : "Player id removed");
    }

    Map<String, Object> services() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : services) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Service_Id", s.get("Service_Id"));
            item.put("Service_Name", s.get("Service_Name"));
            item.put("Service_Short_Desc", s.get("Service_Short_Desc"));
            item.put("Service_Image", Constants.BASE_URL + "images/" + s.get("Service_Image"));
            List<Map<String, String>> types = new ArrayList<>();
            for (Map<String, String> t : serviceTypes) if (t.get("Service_Id").equals(s.get("Service_Id"))) types.add(t);
            item.put("ServiceType", pickAll(types, "Service_Type_Id", "Service_Type_Name", "Service_Type_Short_Desc"));
            list.add(item);
        }
        return listReply("ServiceList", list);
    }

    Map<String, Object> emergency(Req r) {
        if (find(users, "UserId", r.get("UserId")) == null) return reply("0", "User not found");
        Map<String, String> e = new LinkedHashMap<>();
        e.put("Emergency_Id", nextId(emergencies, "Emergency_Id"));
        e.put("UserId", r.get("UserId"));
        e.put("Emergency_Service", r.get("Emergency_Service").trim());
        e.put("Emergency_Service_Type", r.get("Emergency_Service_Type").trim());
        e.put("Emergency_Lat", num(r.get("Emergency_Lat")));
        e.put("Emergency_Lng", num(r.get("Emergency_Lng")));
        e.put("Emergency_Type", r.get("Emergency_Type"));
        e.put("Emergency_Comment", r.get("Emergency_Comment"));
        e.put("Emergency_EntryDate", now());
        Map<String, String> provider = null;
        for (Map<String, String> u : users) {
            if ("Provider".equals(u.get("UserType"))
                    && Arrays.asList(get(u, "Service_Id").trim().split("\\s*,\\s*")).contains(e.get("Emergency_Service"))) {
                provider = u;
                break;
            }
        }
        String status = provider == null ? "Pending" : "Assigned";
        e.put("Emergency_AStatus", status);
        e.put("ServiceProvider_UserId", provider == null ? "" : provider.get("UserId"));
        e.put("ServiceProvider_Status", status);
        emergencies.add(e);
        return reply("1", "Your request has been sent");
    }

    /** A user's requests (with their provider) or a provider's jobs (with their requester), newest first. */
    Map<String, Object> emergencyList(String id, boolean provider) {
        List<Object> list = new ArrayList<>();
        for (int i = emergencies.size() - 1; i >= 0; i--) {
            Map<String, String> e = emergencies.get(i);
            if (id.isEmpty() || !id.equals(get(e, provider ? "ServiceProvider_UserId" : "UserId"))) continue;
            Map<String, Object> item = pick(e, "Emergency_Id", "Emergency_Type", "Emergency_Comment", "Emergency_Lat",
                    "Emergency_Lng", "Emergency_EntryDate", "Emergency_AStatus");
            item.put("Service_Name", get(find(services, "Service_Id", e.get("Emergency_Service")), "Service_Name"));
            item.put("Service_Type_Name", get(find(serviceTypes, "Service_Type_Id", e.get("Emergency_Service_Type")),
                    "Service_Type_Name"));
            Map<String, String> u = find(users, "UserId", e.get(provider ? "UserId" : "ServiceProvider_UserId"));
            if (provider) {
                item.put("User_Name", get(u, "UserName"));
                item.put("User_Phone", get(u, "Phone"));
                item.put("User_Email", get(u, "EmailId"));
                item.put("User_Image", get(u, "ProfileImage"));
            } else {
                item.put("ServiceProvider_UserId", get(e, "ServiceProvider_UserId"));
                item.put("ServiceProvider_Name", get(u, "UserName"));
                item.put("ServiceProvider_Image", get(u, "ProfileImage"));
                item.put("ServiceProvider_Phone", get(u, "Phone"));
                item.put("ServiceProvider_Status", get(e, "ServiceProvider_Status"));
            }
            list.add(item);
        }
        return listReply("EmergencyList", list);
    }

    Map<String, Object> answerJob(Req r, String status, String message) {
        Map<String, String> e = find(emergencies, "Emergency_Id", r.get("Emergency_Id"));
        if (e == null || r.get("ServiceProvider_UserId").isEmpty()
                || !r.get("ServiceProvider_UserId").equals(get(e, "ServiceProvider_UserId"))) {
            return reply("0", "No such job");
        }
        e.put("Emergency_AStatus", status);
        e.put("ServiceProvider_Status", status);
        return reply("1", message);
    }

    Map<String, Object> familyAdd(Req r) {
        if (find(users, "UserId", r.get("UserId")) == null || r.get("Name").trim().isEmpty()
                || r.get("Phone").trim().isEmpty()) return reply("0", "Could not add family member");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("Family_Id", nextId(family, "Family_Id"));
        for (String k : new String[]{"UserId", "Name", "Email", "Country_Code", "Phone", "Address"}) {
            f.put(k, r.get(k).trim());
        }
        family.add(f);
        Map<String, Object> reply = reply("1", "Family member added successfully");
        reply.putAll(pick(f, "Name", "Email", "Phone"));
        return reply;
    }

    Map<String, Object> familyList(String userId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> f : family) {
            if (get(f, "UserId").equals(userId)) list.add(pick(f, "Family_Id", "Name", "Email", "Country_Code", "Phone"));
        }
        return listReply("FamilyList", list);
    }

    Map<String, Object> nearby(Req r, String userType, String listKey) {
        double lat = Double.parseDouble(num(r.get("Lat"))), lng = Double.parseDouble(num(r.get("Lng")));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> u : users) {
            if (!userType.equals(u.get("UserType"))) continue;
            if (userType.equals("User") && u.get("UserId").equals(r.get("UserId"))) continue;
            if (km(lat, lng, Double.parseDouble(u.get("Lat")), Double.parseDouble(u.get("Lng"))) > 10) continue;
            list.add(pick(u, "UserId", "UserName", "Address", "Phone", "Lat", "Lng"));
        }
        return listReply(listKey, list);
    }

    Map<String, Object> places(Req r) {
        double lat = Double.parseDouble(num(r.get("Lat"))), lng = Double.parseDouble(num(r.get("Lng")));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> p : places) {
            double plat = Double.parseDouble(p.get("lat")), plng = Double.parseDouble(p.get("lng"));
            if (km(lat, lng, plat, plng) > 10) continue;
            Map<String, Object> item = pick(p, "id", "name", "vicinity");
            item.put("place_id", "place_" + p.get("id"));
            item.put("rating", Double.valueOf(p.get("rating")));
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lat", plat);
            location.put("lng", plng);
            item.put("geometry", Collections.singletonMap("location", location));
            item.put("opening_hours", Collections.singletonMap("open_now", Boolean.valueOf(p.get("open_now"))));
            list.add(item);
        }
        Map<String, Object> reply = reply(list.isEmpty() ? "0" : "1", list.isEmpty() ? "No record found" : "Places found");
        reply.put("status", list.isEmpty() ? "ZERO_RESULTS" : "OK");
        reply.put("results", list);
        return reply;
    }

    Map<String, Object> delete(List<Map<String, String>> records, String key, String id, String message) {
        Map<String, String> rec = find(records, key, id);
        if (rec == null) return reply("0", "No record found");
        records.remove(rec);
        return reply("1", message);
    }

    // ---- helpers ----

    Map<String, String> newUser() {
        Map<String, String> u = new LinkedHashMap<>();
        for (String k : USER_KEYS) u.put(k, "");
        u.put("UserId", nextId(users, "UserId"));
        u.put("Lat", "0.0");
        u.put("Lng", "0.0");
        u.put("UserType", "User");
        u.put("User_AStatus", "Active");
        u.put("create_date", now());
        u.put("Modify_Date", now());
        return u;
    }

    void storePhoto(Req r, Map<String, String> u) {
        byte[] photo = r.files.get("Photo");
        if (photo == null) return;
        String file = u.get("UserId") + "_" + r.fileNames.get("Photo").replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(file, photo);
        u.put("ProfileImage", Constants.BASE_URL + "uploads/" + file);
    }

    /** The reply with the profile keys at top level (all of the user but the player id). */
    static Map<String, Object> profile(Map<String, Object> reply, Map<String, String> u) {
        reply.putAll(u);
        reply.remove("PlayerId");
        return reply;
    }

    static Map<String, Object> reply(String status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", status);
        m.put("Message", message);
        return m;
    }

    static Map<String, Object> listReply(String key, List<Object> list) {
        if (list.isEmpty()) return reply("0", "No record found");
        Map<String, Object> m = reply("1", "Record found");
        m.put(key, list);
        return m;
    }

    static List<Object> pickAll(List<Map<String, String>> records, String... keys) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> rec : records) list.add(pick(rec, keys));
        return list;
    }

    static Map<String, Object> pick(Map<String, String> rec, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, get(rec, k));
        return m;
    }

    static String get(Map<String, String> rec, String key) {
        String v = rec == null ? null : rec.get(key);
        return v == null ? "" : v;
    }

    static Map<String, String> find(List<Map<String, String>> records, String key, String value) {
        for (Map<String, String> rec : records) {
            if (value != null && !value.isEmpty() && value.equals(rec.get(key))) return rec;
        }
        return null;
    }

    /** One more than any id this server gave or holds under that key, so ids are never reused. */
    String nextId(List<Map<String, String>> records, String key) {
        int max = lastIds.containsKey(key) ? lastIds.get(key) : 0;
        for (Map<String, String> rec : records) max = Math.max(max, Integer.parseInt(rec.get(key)));
        lastIds.put(key, max + 1);
        return String.valueOf(max + 1);
    }

    /** A numeric string for Lat/Lng: the given one if it parses, else "0.0". */
    static String num(String s) {
        try {
            Double.parseDouble(s.trim());
            return s.trim();
        } catch (RuntimeException e) {
            return "0.0";
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Reads a tab-separated resource: '#' lines are comments, the first other line names the columns. */
    static List<Map<String, String>> load(String resource) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : new String(readAll(EculawServer.class.getResourceAsStream(resource)),
                StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** The request's parameters: query string, url-encoded or multipart/form-data body. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        private static final Pattern PARAM = Pattern.compile(";\\s*([\\w*-]+)\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))");

        /** A missing parameter reads as "". */
        String get(String name) {
            return EculawServer.get(params, name);
        }

        void query(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        void body(String contentType, byte[] body) throws IOException {
            if (contentType == null || body.length == 0) return;
            Map<String, String> ct = headerParams(contentType);
            String type = contentType.split(";")[0].trim().toLowerCase(Locale.US);
            if (type.equals("application/x-www-form-urlencoded")) {
                query(new String(body, StandardCharsets.ISO_8859_1));
            } else if (type.equals("multipart/form-data") && ct.containsKey("boundary")) {
                multipart(body, ct.get("boundary"));
            }
        }

        void multipart(byte[] body, String boundary) {
            String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
            String delim = "--" + boundary;
            int pos = s.indexOf(delim);
            while (pos >= 0) {
                int start = pos + delim.length();
                if (s.startsWith("--", start)) break;
                if (s.startsWith("\r\n", start)) start += 2;
                int end = s.indexOf("\r\n" + delim, start);
                int headerEnd = s.indexOf("\r\n\r\n", start);
                if (end < 0 || headerEnd < 0 || headerEnd > end) break;
                Map<String, String> headers = new HashMap<>();
                for (String line : s.substring(start, headerEnd).split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
                            line.substring(colon + 1).trim());
                }
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
                Map<String, String> disposition = headerParams(EculawServer.get(headers, "content-disposition"));
                String name = disposition.get("name");
                String fileName = disposition.get("filename");
                if (name != null && fileName != null && !fileName.isEmpty()) {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                } else if (name != null) {
                    String charset = headerParams(EculawServer.get(headers, "content-type")).get("charset");
                    params.put(name, new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
                }
                pos = end + 2;
            }
        }

        /** The ;-separated parameters of a header value (boundary, charset, name, filename), names lower-cased. */
        static Map<String, String> headerParams(String value) {
            Map<String, String> m = new HashMap<>();
            Matcher matcher = PARAM.matcher(value);
            while (matcher.find()) {
                m.put(matcher.group(1).toLowerCase(Locale.US),
                        matcher.group(2) != null ? matcher.group(2) : matcher.group(3).trim());
            }
            return m;
        }
    }

    /** Writes maps, lists, strings, numbers and booleans as JSON. */
    static StringBuilder json(StringBuilder sb, Object v) {
        String sep = "";
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                json(sb.append(sep), String.valueOf(e.getKey()));
                json(sb.append(':'), e.getValue());
                sep = ",";
            }
            return sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) v) {
                json(sb.append(sep), item);
                sep = ",";
            }
            return sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            return sb.append(v);
        }
        sb.append('"');
        for (char c : String.valueOf(v).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"');
    }
}
