// Backend replacement: plays the app's servers on this machine (see README).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local stand-in for every host the app talks to. The first path segment names the host:
 * GET {base}/guide.example/services/grilla/radio answers what https://guide.example/services/grilla/radio would.
 * GET answers come from the JSON files under /backend on the class path; requests that carry input
 * (logins, registration, trivia results, city search, topics) are answered from that input.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(base|now|day(\\d))}}");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final String[] DAY_KEYS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};
    /** Key of the current programme in the guide answer (Program.KEY_ACTUAL_PROGRAM). */
    public static final String KEY_ACTUAL_PROGRAM = "actual";

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, String> texts = new ConcurrentHashMap<>();
    private final Map<String, String> overrides = new ConcurrentHashMap<>();
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> triviaLogins = new ConcurrentHashMap<>();
    /** Issued bearer token → "client:<id>", "user:<name>", "facebook:<token>" or "trivia:<identifier>". */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<JsonObject> triviaResults = Collections.synchronizedList(new ArrayList<>());
    /** Messaging token → topic → add date. */
    private final Map<String, Map<String, String>> topics = new ConcurrentHashMap<>();
    private final byte[] noteTone = Wav.tone(660, 10);

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject accounts = doc("users.json").getAsJsonObject();
        for (JsonElement c : accounts.getAsJsonArray("clients"))
            clients.put(str(c, "client_id"), str(c, "client_secret"));
        for (JsonElement u : accounts.getAsJsonArray("users"))
            users.put(str(u, "username"), u.getAsJsonObject());
        for (JsonElement t : accounts.getAsJsonArray("trivia"))
            triviaLogins.put(str(t, "identifier"), str(t, "password"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Serves json (placeholders allowed) for any request to host/path, e.g. "guide.example/services/grilla/radio",
     * in place of the data files; null drops the override.
     */
    public void override(String hostAndPath, String json) {
        if (json == null) overrides.remove(trimSlashes(hostAndPath));
        else overrides.put(trimSlashes(hostAndPath), json);
    }

    public List<JsonObject> triviaResults() {
        synchronized (triviaResults) {
            return new ArrayList<>(triviaResults);
        }
    }

    public Set<String> users() {
        return Collections.unmodifiableSet(users.keySet());
    }

    public Set<String> topicsFor(String messagingToken) {
        return Collections.unmodifiableSet(topics.getOrDefault(messagingToken, Collections.emptyMap()).keySet());
    }

    public Map<String, String> issuedTokens() {
        return Collections.unmodifiableMap(tokens);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(new Req(ex));
        } catch (RuntimeException e) {
            reply = error(500, "server_error");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // Each answer closes its connection, so no client reuses one that the server has dropped.
        ex.getResponseHeaders().set("Connection", "close");
        boolean noBody = "HEAD".equals(ex.getRequestMethod());
        // a reply without a body is the live stream: no length, chunks for as long as the client reads
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body == null ? 0 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (noBody) return;
            if (reply.body != null) out.write(reply.body);
            else Wav.live(out, 440);
        } catch (IOException e) {
            // the live stream ends quietly when its client closes the connection
            if (reply.body != null) throw e;
        }
    }

    private Reply route(Req r) {
        String fixed = overrides.get(r.key);
        if (fixed != null) return json(200, fill(fixed));
        // live stream, note audio and the pre-roll ad tag
        if (r.on("GET", "stream.radio-network.example/live")) return new Reply(200, "audio/wav", null);
        if (r.on("GET", "stream.radio-network.example/notes/*")) return new Reply(200, "audio/wav", noteTone);
        if (r.on("GET", "ads.example/preroll-live"))
            return new Reply(200, "application/xml", "<VAST version=\"3.0\"/>".getBytes(StandardCharsets.UTF_8));
        // E1, E2, E27
        if (r.on("GET", "static.radio-network.example/fm-station.example/streaming.json")) return file("streaming.json");
        if (r.on("GET", "static.radio-network.example/fm-station.example/streaming-edge.json")) return file("streaming-edge.json");
        if (r.on("GET", "static.radio-network.example/fm-station.example/edge.json")) return file("edge.json");
        if (r.on("GET", "static.radio-network.example/2.0/public/articles/page/254")) return file("programs.json");
        // login and registration, then the content API
        if (r.on("POST", "api-2.example/oauth/token")) return token(r);
        if (r.on("POST", "api-2.example/users")) return register(r);
        if (r.host.equals("api-2.example") || r.host.equals("assets.example")) return content(r);
        // guide and current show (E9, E10)
        if (r.on("GET", "guide.example/services/grilla/radio")) return json(200, guide());
        if (r.on("GET", "api.radio-network.example/services/grilla/station")) return found(guide().get(KEY_ACTUAL_PROGRAM));
        if (r.on("GET", "api.radio-network.example/services/geo/isLocal")) return json(200, "{\"isLocal\": true}");
        // minute-by-minute (E15)
        if (r.on("GET", "api.radio-network.example/access-manager/matches/current")) return json(200, doc("mam.json").getAsJsonObject().get("matches"));
        if (r.on("GET", "api.radio-network.example/access-manager/matches/*")) return found(doc("mam.json").getAsJsonObject().getAsJsonObject("details").get(r.arg(0)));
        // notification options, news (E12, E24-E26)
        if (r.host.equals("static.radio-app.example")) return news(r);
        // trivia (E16-E18)
        if (r.host.equals("data.radio-network.example")) return trivia(r);
        // weather (E19-E23)
        if (r.host.equals("api.accuweather.com")) return weather(r);
        // public address (E11) and messaging topics (E13)
        if (r.on("GET", "api.ipify.org")) {
            // The real api.ipify.org returns the caller's public address. This stub returns the
            // socket's remote address instead, which is a loopback address here because the server
            // binds 127.0.0.1.
            String ip = r.ex.getRemoteAddress().getAddress().getHostAddress();
            if ("json".equals(r.query.get("format"))) return json(200, obj("ip", ip));
            return new Reply(200, "text/plain", ip.getBytes(StandardCharsets.UTF_8));
        }
        // The Instance ID server API refuses calls without an Authorization key header; this stub
        // reads no headers on these topic routes.
        if (r.on("POST", "iid.googleapis.com/iid/v1/*/rel/topics/*")) {
            topics.computeIfAbsent(r.arg(0), k -> new ConcurrentHashMap<>())
                    .putIfAbsent(r.arg(1), LocalDate.now().toString());
            return json(200, "{}");
        }
        if (r.on("DELETE", "iid.googleapis.com/iid/v1/*/rel/topics/*")) {
            topics.getOrDefault(r.arg(0), new HashMap<>()).remove(r.arg(1));
            return json(200, "{}");
        }
        if (r.on("GET", "iid.googleapis.com/iid/info/*") || r.on("POST", "iid.googleapis.com/iid/info/*")) return topicInfo(r.arg(0));
        return error(404, "not_found");
    }

    // ---- login (api-2.example) ----

    private Reply token(Req r) {
        JsonObject b = r.body();
        String grant = str(b, "grant_type");
        String clientId = str(b, "client_id"), secret = str(b, "client_secret");
        if (clientId == null || secret == null || !secret.equals(clients.get(clientId))) return error(401, "invalid_grant");
        String subject;
        if ("client_credentials".equals(grant)) {
            subject = "client:" + clientId;
        } else if ("password".equals(grant)) {
            JsonObject user = users.get(String.valueOf(str(b, "username")));
            if (user == null || !str(user, "password").equals(str(b, "password"))) return error(401, "invalid_grant");
            subject = "user:" + str(user, "username");
        } else if ("facebook".equals(grant) && notBlank(str(b, "facebook_token"))) {
            subject = "facebook:" + str(b, "facebook_token");
        } else {
            return error(401, "invalid_grant");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, subject);
        JsonObject out = obj("access_token", token);
        out.addProperty("token_type", "bearer");
        out.addProperty("expires_in", 3600);
        return json(200, out);
    }

    private Reply register(Req r) {
        if (!tokenOf(r, "client:")) return error(401, "invalid_token");
        JsonObject b = r.body();
        String name = str(b, "username");
        if (!notBlank(name) || !notBlank(str(b, "password"))) return error(400, "invalid_request");
        JsonObject user = new JsonObject();
        for (String k : new String[]{"username", "password", "first_name", "last_name"}) user.addProperty(k, str(b, k));
        if (users.putIfAbsent(name, user) != null) return error(409, "user_exists");
        return json(201, obj("message", "Te enviamos un e-mail a " + name + " para confirmar la cuenta."));
    }

    private boolean tokenOf(Req r, String kind) {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return false;
        String subject = tokens.get(auth.substring(7).trim());
        return subject != null && subject.startsWith(kind);
    }

    /** Content API (E3, E5-E8) on api-2.example, which needs a client token, and the programme list (E4). */
    private Reply content(Req r) {
        if (r.host.equals("api-2.example") && !tokenOf(r, "client:")) return error(401, "invalid_token");
        JsonObject content = doc("content.json").getAsJsonObject();
        if (r.on("GET", "api-2.example/api/v1/home")) return json(200, content.get("home"));
        if (r.on("GET", "api-2.example/api/v1/programs/*")) return found(content.getAsJsonObject("programItems").get(r.arg(0)));
        if (r.on("GET", "api-2.example/api/v1/*/content-groups/*")) return found(content.getAsJsonObject("groups").get(r.arg(1)));
        if (r.on("GET", "api-2.example/api/v1/*/sliders/*")) return found(content.getAsJsonObject("sliders").get(r.arg(1)));
        if (r.on("GET", "api-2.example/api/v1/*/contents/*")) return found(findContent(content, r.arg(1)));
        if (r.on("GET", "assets.example/api/v1/programs")) return json(200, content.get("programs"));
        return error(404, "not_found");
    }

    private static JsonElement findContent(JsonObject content, String id) {
        for (Map.Entry<String, JsonElement> group : content.getAsJsonObject("groups").entrySet())
            for (JsonElement c : group.getValue().getAsJsonArray())
                if (id.equals(str(c, "content_id"))) return c;
        return null;
    }

    // ---- guide ----

    /** The guide file plus the programme on air now under KEY_ACTUAL_PROGRAM. */
    private JsonObject guide() {
        JsonObject guide = doc("guide.json").getAsJsonObject();
        JsonObject today = guide.getAsJsonObject(DAY_KEYS[LocalDate.now().getDayOfWeek().getValue() - 1]);
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmm"));
        TreeMap<String, JsonElement> byStart = new TreeMap<>();
        if (today != null) for (Map.Entry<String, JsonElement> e : today.entrySet()) byStart.put(e.getKey(), e.getValue());
        Map.Entry<String, JsonElement> onAir = byStart.floorEntry(now);
        if (onAir != null) {
            JsonObject slot = onAir.getValue().getAsJsonObject();
            JsonObject program = obj("id", str(slot, "idAgrupador"));
            program.addProperty("programId", str(slot, "idAgrupador"));
            program.addProperty("title", str(slot, "programa"));
            program.addProperty("caption", clock(onAir.getKey()) + " - " + clock(str(slot, "horafin")));
            program.addProperty("publicationDate", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS)
                    .with(LocalTime.parse(clock(onAir.getKey()))).format(ISO));
            guide.add(KEY_ACTUAL_PROGRAM, program);
        }
        return guide;
    }

    private static String clock(String hhmm) {
        return hhmm == null || hhmm.length() != 4 ? hhmm : hhmm.substring(0, 2) + ":" + hhmm.substring(2);
    }

    // ---- news ----

    private Reply news(Req r) {
        if (r.on("GET", "static.radio-app.example/notifications/options.json")) return file("notifications.json");
        JsonObject news = doc("news.json").getAsJsonObject();
        JsonArray all = news.getAsJsonArray("articles");
        if (r.on("GET", "static.radio-app.example/2.0/public/articles/page/267"))
            return json(200, obj("267", page(all, r)));
        if (r.on("GET", "static.radio-app.example/2.0/public/articles/groups/*")) {
            JsonArray ofProgram = new JsonArray();
            for (JsonElement a : all)
                for (JsonElement g : a.getAsJsonObject().getAsJsonArray("groups"))
                    if (r.arg(0).equals(str(g, "id"))) {
                        ofProgram.add(a);
                        break;
                    }
            return json(200, page(ofProgram, r));
        }
        if (r.on("GET", "static.radio-app.example/2.0/public/articles/*")) return found(news.getAsJsonObject("details").get(r.arg(0)));
        return error(404, "not_found");
    }

    /** {"newsArticles": [...]} holding page "page" (from 0) of "size" articles. */
    private static JsonObject page(JsonArray articles, Req r) {
        int size = r.intQuery("size", 20), from = r.intQuery("page", 0) * size;
        JsonArray slice = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, articles.size()); i++) slice.add(articles.get(i));
        return obj("newsArticles", slice);
    }

    // ---- trivia ----

    private Reply trivia(Req r) {
        if (r.on("POST", "data.radio-network.example/auth/local")) {
            JsonObject b = r.body();
            String id = str(b, "identifier");
            if (id == null || !String.valueOf(triviaLogins.get(id)).equals(str(b, "password")))
                return json(400, obj("message", "Invalid identifier or password"));
            String jwt = UUID.randomUUID().toString().replace("-", "");
            tokens.put(jwt, "trivia:" + id);
            return json(200, obj("jwt", jwt));
        }
        if (!tokenOf(r, "trivia:")) return error(401, "invalid_token");
        if (r.on("GET", "data.radio-network.example/trivias")) return file("trivia.json");
        if (r.on("POST", "data.radio-network.example/participantes")) {
            JsonObject b = r.body();
            JsonObject result = new JsonObject();
            for (String k : new String[]{"Nombre", "Email", "Tiempo", "Correctas", "IDTrivia", "TituloTrivia"}) result.addProperty(k, str(b, k));
            synchronized (triviaResults) {
                result.addProperty("id", triviaResults.size() + 1);
                triviaResults.add(result);
            }
            return json(200, result);
        }
        if (r.on("GET", "data.radio-network.example/participantes")) return json(200, GSON.toJsonTree(triviaResults()));
        if (r.on("GET", "data.radio-network.example/participantes/count")) return json(200, new JsonPrimitive(triviaResults.size()));
        return error(404, "not_found");
    }

    // ---- weather ----

    private Reply weather(Req r) {
        // AccuWeather refuses requests that lack an apikey query parameter; this stub never reads
        // that parameter.
        JsonObject w = doc("weather.json").getAsJsonObject();
        JsonArray cities = w.getAsJsonArray("cities");
        if (r.on("GET", "api.accuweather.com/locations/v1/cities/geoposition/search")) {
            String[] q = String.valueOf(r.query.get("q")).split(",");
            double lat, lon;
            try {
                lat = Double.parseDouble(q[0].trim());
                lon = Double.parseDouble(q[1].trim());
            } catch (RuntimeException e) {
                return error(400, "invalid_q");
            }
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement c : cities) {
                JsonObject geo = c.getAsJsonObject().getAsJsonObject("GeoPosition");
                double d = Math.pow(geo.get("Latitude").getAsDouble() - lat, 2) + Math.pow(geo.get("Longitude").getAsDouble() - lon, 2);
                if (d < best) {
                    best = d;
                    nearest = c.getAsJsonObject();
                }
            }
            return found(nearest);
        }
        if (r.on("GET", "api.accuweather.com/locations/v1/cities/autocomplete")) {
            String q = fold(String.valueOf(r.query.getOrDefault("q", "")).trim());
            JsonArray prefix = new JsonArray(), inside = new JsonArray();
            for (JsonElement c : cities) {
                String name = fold(str(c, "LocalizedName"));
                if (name.startsWith(q)) prefix.add(c);
                else if (name.contains(q)) inside.add(c);
            }
            prefix.addAll(inside);
            return json(200, q.isEmpty() ? new JsonArray() : prefix);
        }
        if (r.on("GET", "api.accuweather.com/locations/v1/*")) {
            for (JsonElement c : cities) if (r.arg(0).equals(str(c, "Key"))) return json(200, c);
            return error(404, "unknown_location");
        }
        if (r.on("GET", "api.accuweather.com/currentconditions/v1/*")) return found(w.getAsJsonObject("current").get(r.arg(0)));
        if (r.on("GET", "api.accuweather.com/forecasts/v1/daily/5day/*")) return found(w.getAsJsonObject("forecast").get(r.arg(0)));
        return error(404, "not_found");
    }

    /** Lower case without accents, so "cordoba" finds "Córdoba". */
    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- messaging topics ----

    private Reply topicInfo(String token) {
        JsonObject info = obj("application", "com.cydadex.radios.lared");
        info.addProperty("platform", "ANDROID");
        Map<String, String> subscribed = topics.getOrDefault(token, Collections.emptyMap());
        // The real Instance ID info call includes rel topics only when asked with details=true.
        // This stub ignores the query and adds rel whenever the token has any topics.
        if (!subscribed.isEmpty()) {
            JsonObject list = new JsonObject();
            for (Map.Entry<String, String> t : new TreeMap<>(subscribed).entrySet()) list.add(t.getKey(), obj("addDate", t.getValue()));
            info.add("rel", obj("topics", list));
        }
        return json(200, info);
    }

    // ---- data files and replies ----

    private Reply file(String name) {
        return json(200, fill(text(name)));
    }

    private JsonElement doc(String name) {
        return JsonParser.parseString(fill(text(name)));
    }

    private String text(String name) {
        return texts.computeIfAbsent(name, n -> {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + n)) {
                if (in == null) throw new IllegalStateException("missing data file backend/" + n);
                return new String(readAll(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Replaces {{base}}, {{now}} and {{dayN}} (today + N days, 07:00 local) in a data file. */
    private String fill(String s) {
        Matcher m = PLACEHOLDER.matcher(s);
        StringBuffer out = new StringBuffer();
        OffsetDateTime now = OffsetDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS);
        while (m.find()) {
            String value = m.group(1).equals("base") ? base
                    : m.group(2) == null ? now.format(ISO)
                    : now.with(LocalTime.of(7, 0)).plusDays(Integer.parseInt(m.group(2))).format(ISO);
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    private static Reply found(JsonElement e) {
        return e == null ? error(404, "not_found") : json(200, e);
    }

    private static Reply json(int status, JsonElement e) {
        return json(status, GSON.toJson(e));
    }

    private static Reply json(int status, String text) {
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String code) {
        return json(status, obj("error", code));
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive(String.valueOf(value)));
        return o;
    }

    /** String value of key, or null when absent or JSON null. Numbers and booleans come back as text. */
    private static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return null;
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static String trimSlashes(String s) {
        return s.replaceAll("^/+|/+$", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final class Reply {
        final int status;
        final String type;
        /** Null for the live stream, which has no end. */
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status; this.type = type; this.body = body;
        }
    }

    /** One request: "host/path" key, query, and the "*" segments of the last matched pattern. */
    private static final class Req {
        final HttpExchange ex;
        final String key;
        final String host;
        final Map<String, String> query;
        private final List<String> args = new ArrayList<>();
        private JsonObject body;

        Req(HttpExchange ex) {
            this.ex = ex;
            key = trimSlashes(ex.getRequestURI().getPath());
            host = key.split("/", 2)[0];
            query = form(ex.getRequestURI().getRawQuery());
        }

        boolean on(String method, String pattern) {
            if (!ex.getRequestMethod().equalsIgnoreCase(method) && !(method.equals("GET") && ex.getRequestMethod().equals("HEAD")))
                return false;
            String[] want = pattern.split("/"), have = key.split("/");
            if (want.length != have.length) return false;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) found.add(have[i]);
                else if (!want[i].equals(have[i])) return false;
            }
            args.clear();
            args.addAll(found);
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        int intQuery(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The JSON body, or a form-encoded body as an object of strings; empty when neither. */
        JsonObject body() {
            if (body != null) return body;
            String text;
            try {
                text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                text = "";
            }
            try {
                JsonElement e = JsonParser.parseString(text);
                body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException notJson) {
                body = new JsonObject();
                form(text).forEach(body::addProperty);
            }
            return body;
        }

        static Map<String, String> form(String raw) {
            Map<String, String> out = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return out;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException ignored) {
                    // a malformed pair is left out
                }
            }
            return out;
        }
    }

    /** PCM tones: short ones for the audio notes, an endless one for the live stream. */
    static final class Wav {
        static final int RATE = 8000;

        static byte[] tone(int hz, int seconds) {
            int samples = RATE * seconds;
            java.nio.ByteBuffer b = header(samples * 2);
            for (int i = 0; i < samples; i++) b.putShort(sample(hz, i));
            return b.array();
        }

        /** The header with an open length (0xFFFFFFFF), then the tone a quarter second at a time until a write fails. */
        static void live(OutputStream out, int hz) throws IOException {
            out.write(header(-1).array());
            java.nio.ByteBuffer chunk = java.nio.ByteBuffer.allocate(RATE / 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (long i = 0; ; ) {
                chunk.clear();
                while (chunk.hasRemaining()) chunk.putShort(sample(hz, i++));
                out.write(chunk.array());
            }
        }

        /** A mono 16-bit header for dataLen bytes of samples (-1: open), in a buffer with room for those samples. */
        private static java.nio.ByteBuffer header(int dataLen) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + Math.max(dataLen, 0)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen == -1 ? -1 : 36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
            b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
            return b;
        }

        private static short sample(int hz, long i) {
            return (short) (Math.sin(2 * Math.PI * hz * (i % RATE) / RATE) * 8000);
        }
    }
}
