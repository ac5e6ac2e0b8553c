/*
 * Runs one loopback HTTP server and sends each request through route, which picks a handler by
 * path prefix in a fixed order: mirror, delivery, sign-in and registration, live map,
 * Basic-credential calls, mobile settings, then user data. Each handler runs under the instance's
 * lock, so the accounts, tokens, live objects, assignments and id counter they share change one
 * request at a time. A JSON or number parse error in any handler becomes a 400 reply. start must
 * run before url(), which reads the bound port.
 */
package com.norbetra.stub;

import com.norbetra.antiradar.core.IntVoicePhrase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers the app talks to (not in the project): the account and data API
 * (profile.NetworkHelper's requests), the delivery-assignment backend (JSONService.getJson and
 * postObjectType) and the map and voice download mirror (downloader.WebAssetManager and
 * WebAssetDownload), as one small HTTP server on 127.0.0.1 at a free port. The app reaches it through
 * the AppPreferences settings ApiUrl, DeliveryUrl and DownloadMirrorUrl, each set to url().
 * <p>
 * It keeps in memory what clients send and answers from it, in the wire format the client builds and
 * parses: form bodies exactly as written (the client does not encode them), JSON bodies, ids as bare
 * numbers, dates as "yyyy-MM-dd HH:mm:ss" (UTC). Sign-in accepts the password a user registered with;
 * the client's own Basic credentials open the sign-in, anonymous and live-map calls, a bearer access
 * token the user's calls and the raw access token the delivery calls. The mirror serves an index and
 * packages in the shape ShadowWebAssetManager reads: one header line "<format major>.<minor>
 * <version major>.<minor> <creation epoch seconds>", for a map followed by its speed cameras, for a voice
 * by a zip of its phrase files.
 * Delivery assignments come from the caller that starts the server (addAssignment).
 */
public final class StandInServer {

    /** The date format the client parses. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Keys whose date values are stored in the format the client parses. */
    static final Set<String> DATE_KEYS = new HashSet<>(Arrays.asList("createdAt", "paymentDate", "uploadedAt"));
    /** Reputation points a user needs for premium. */
    static final int PREMIUM_THRESHOLD = 1000;
    /** Seconds between live map refreshes. */
    static final int REFRESH_LIVE_DATA_PERIOD = 60;
    /** Access tokens are reported as valid for this many seconds. */
    static final int TOKEN_LIFETIME = 3600;
    /** Creation date of every package the mirror serves (2026-01-01 00:00:00 UTC). */
    static final long PACKAGE_DATE = 1767225600L;
    /** Reputation levels: the points each starts at, and its name. */
    static final int[] LEVEL_POINTS = {0, 10, 50, 100, 500, 1000, 5000};
    static final String[] LEVEL_NAMES = {"Newcomer", "Observer", "Helper", "Contributor", "Expert", "Guardian", "Legend"};

    /** A registered user and what the app stored for them. */
    private static final class Account {
        final String email;
        final String nickName;
        String password;
        String locale = "";
        /** Settings group name to its version. */
        final Map<String, Long> versions = new LinkedHashMap<>();
        /** settingsGeneral, settingsSpeedometer and settingsNavigationV2, by that name. */
        final Map<String, JSONObject> settings = new HashMap<>();
        /** Radar-detector profiles by road type and hazard type. */
        final Map<String, JSONObject> radarProfiles = new LinkedHashMap<>();
        /** Fines and blocked hazards. */
        JSONArray settingsObjects = new JSONArray();
        /** Speed cameras by externalId. */
        final Map<Long, JSONObject> cameras = new LinkedHashMap<>();
        /** Folders by name. */
        final Map<String, JSONObject> folders = new LinkedHashMap<>();
        /** Tracks and bookmarks: type ("Track", "Bookmark") to objects by externalId. */
        final Map<String, Map<Long, JSONObject>> collections = new HashMap<>();
        /** Pictures by id: a camera's picture has the camera's externalId. */
        final Map<Long, Picture> pictures = new LinkedHashMap<>();
        /** Camera corrections by id. */
        final Map<Long, JSONObject> corrections = new LinkedHashMap<>();
        /** Address and road limit reviews by camera id. */
        final Map<Long, JSONObject> reviews = new LinkedHashMap<>();
        final List<JSONObject> payments = new ArrayList<>();

        Account(String email, String nickName, String password) {
            this.email = email;
            this.nickName = nickName;
            this.password = password;
        }

        Map<Long, JSONObject> collection(String type) {
            Map<Long, JSONObject> objects = collections.get(type);
            if (objects == null) {
                objects = new LinkedHashMap<>();
                collections.put(type, objects);
            }
            return objects;
        }
    }

    private static final class Picture {
        final long cameraId;
        final String fileName;
        final String contentType;
        final byte[] data;
        final String uploadedAt;

        Picture(long cameraId, String fileName, String contentType, byte[] data, String uploadedAt) {
            this.cameraId = cameraId;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
            this.uploadedAt = uploadedAt;
        }
    }

    /** A package of the download mirror, listed in its index. */
    private static final class Package {
        final boolean voice;
        final String group;
        final String name;
        /** Listed for the user to download ("V1"); the speed camera base is not. */
        final boolean listed;
        /** Updated on its own and announced ("A1"). */
        final boolean notify;
        final int formatMajor;
        final int formatMinor;
        final int versionMajor;
        final int versionMinor;
        /** For a map, the speed cameras of its region after the header: "<lon> <lat> <type> <limit> <direction>" lines. */
        final String cameras;
        private byte[] data;

        Package(boolean voice, String group, String name, boolean listed, boolean notify, int formatMajor,
                int formatMinor, int versionMajor, int versionMinor, String cameras) {
            this.voice = voice;
            this.group = group;
            this.name = name;
            this.listed = listed;
            this.notify = notify;
            this.formatMajor = formatMajor;
            this.formatMinor = formatMinor;
            this.versionMajor = versionMajor;
            this.versionMinor = versionMinor;
            this.cameras = cameras;
        }

        /** The header line; for a map followed by its cameras, for a voice by a zip of one tiny file per phrase. */
        byte[] data() throws IOException {
            if (data == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                String header = String.format(Locale.US, "%d.%d %d.%d %d\n", formatMajor, formatMinor, versionMajor,
                        versionMinor, PACKAGE_DATE);
                out.write((header + cameras).getBytes(StandardCharsets.US_ASCII));
                if (voice) {
                    ZipOutputStream zip = new ZipOutputStream(out);
                    for (IntVoicePhrase phrase : IntVoicePhrase.values()) {
                        zip.putNextEntry(new ZipEntry(phrase.getIdString() + ".m4a"));
                        zip.write((name + " " + phrase.getIdString()).getBytes(StandardCharsets.US_ASCII));
                        zip.closeEntry();
                    }
                    zip.finish();
                }
                data = out.toByteArray();
            }
            return data;
        }

        /** "size/V?/A?/E1/<version>/<format>/group/name", with "/2" for a voice. */
        String indexLine() throws IOException {
            return String.format(Locale.US, "%d/%s/%s/E1/%02d%02d/%02d%02d/%s/%s%s", data().length,
                    listed ? "V1" : "V0", notify ? "A1" : "A0", versionMajor, versionMinor, formatMajor, formatMinor,
                    group, name, voice ? "/2" : "");
        }

        String path() {
            return String.format(Locale.US, "/v%d.%d/prod/%s%s/%s/%s", formatMajor, formatMinor, voice ? "Voices/" : "",
                    group, name, voice ? "package.vpk" : "map.dat");
        }
    }

    /** An answer: status, body and its content type. */
    private static final class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        static Reply status(int code) {
            return new Reply(code, new byte[0], null);
        }

        static Reply json(int code, Object json) {
            return new Reply(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        }

        static Reply text(Object text) {
            return new Reply(200, String.valueOf(text).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
        }
    }

    private HttpServer server;
    private ExecutorService executor;

    /** Accounts by lower-case e-mail. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    /** Live map objects by id; "owner" is the e-mail of the user who reported it. */
    private final Map<Integer, JSONObject> liveObjects = new LinkedHashMap<>();
    /** Corrections sent without a user. */
    private final List<JSONObject> anonymousCorrections = new ArrayList<>();
    /** Delivery assignments by id; "user" is whom it is for, "status" the last status posted. */
    private final Map<Integer, JSONObject> assignments = new TreeMap<>();
    private final List<Package> packages = new ArrayList<>();
    private long nextId = 1;
    /** Goes up with each change of the live map. */
    private int liveVersion;

    public StandInServer() {
        packages.add(new Package(false, "Russia", "RussiaSpeedcams", false, true, 5, 4, 1, 0,
                "37.6176 55.7558 1 60 0\n37.5886 55.7339 7 40 90\n"));
        packages.add(new Package(false, "Uzbekistan", "Tashkent", true, false, 5, 0, 1, 0, "69.2401 41.2995 1 60 270\n"));
        packages.add(new Package(false, "Uzbekistan", "Samarkand", true, false, 5, 0, 1, 0, "66.9597 39.6542 1 50 180\n"));
        packages.add(new Package(true, "UzbekVoice", "SardorVoice", true, false, 7, 0, 1, 0, ""));
        packages.add(new Package(true, "RussianVoice", "IrinaVoice", true, false, 7, 0, 1, 0, ""));
    }

    /**
     * From now on serves the named package damaged, as a broken transfer delivers it: the same size,
     * its header line garbled.
     */
    public synchronized void damage(String name) throws IOException {
        for (Package item : packages) {
            if (item.name.equals(name)) {
                byte[] damaged = item.data().clone();
                damaged[0] = '#';
                item.data = damaged;
            }
        }
    }

    /** Starts listening on 127.0.0.1 at a free port. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The base address, ending in "/", for all three settings. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers a user, as POST /registration does. */
    public synchronized void addUser(String email, String password) {
        accounts.put(email.toLowerCase(Locale.US), new Account(email, email, password));
    }

    /**
     * Adds a delivery assignment for a user (the login e-mail): a JSON object with "id", "start",
     * "end", "distance" and "assignment" ({"coordinates": [{"lat", "lng"}], "instructions":
     * [{"interval": [first, last], "distance", "time", "text", "street_name"}]}).
     */
    public synchronized void addAssignment(String user, JSONObject assignment) {
        try {
            JSONObject stored = new JSONObject(assignment.toString());
            stored.put("user", user);
            assignments.put(stored.getInt("id"), stored);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The assignment as stored, with the last "status" posted for it; null for an unknown id. */
    public synchronized JSONObject getAssignment(int id) {
        try {
            return assignments.containsKey(id) ? new JSONObject(assignments.get(id).toString()) : null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reviews the user's (the login e-mail's) corrections still in review, as the server's reviewers
     * do: status "Accepted" or "Rejected", with the reviewer's comment. Returns how many it reviewed.
     */
    public synchronized int reviewCorrections(String user, String status, String review) {
        Account account = accounts.get(user.toLowerCase(Locale.US));
        int reviewed = 0;
        if (account != null) {
            for (JSONObject correction : account.corrections.values()) {
                try {
                    if (correction.getString("status").equals("InReview")) {
                        correction.put("status", status).put("review", review);
                        reviewed++;
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return reviewed;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(exchange, body);
                }
            } catch (JSONException | NumberFormatException e) {
                reply = Reply.status(400);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.status(500);
            }
            if (reply.type != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.type);
            }
            exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        // The request target as sent: the mirror's base ("/") is joined with "/" to paths that start
        // with one, and a target starting "//" would be parsed as an authority.
        String target = exchange.getRequestURI().toString();
        int queryAt = target.indexOf('?');
        String path = decode(queryAt < 0 ? target : target.substring(0, queryAt)).replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Map<String, String> query = params(queryAt < 0 ? null : target.substring(queryAt + 1));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String text = new String(body, StandardCharsets.UTF_8);

        if (path.startsWith("/v")) {
            return mirror(method, path);
        }
        if (path.startsWith("/delivery-assignment/")) {
            return delivery(method, path, query, auth, text);
        }
        if (path.equals("/oauth/token") || path.startsWith("/registration")) {
            return isBasic(auth) ? sign(method, path, text) : unauthorized();
        }
        Account account = bearer(auth);
        if (path.startsWith("/live")) {
            return live(method, path, query, auth, account, text);
        }
        if (isBasic(auth)) {
            return anonymous(method, path, text);
        }
        if (account == null) {
            return invalidToken(auth);
        }
        if (path.startsWith("/mobile/")) {
            return mobile(account, method, path, query, text);
        }
        return user(account, method, path, query, exchange.getRequestHeaders().getFirst("Content-Type"), body, text);
    }

    // Sign-in: token, registration, password reset

    private Reply sign(String method, String path, String text) throws JSONException {
        if (method.equals("POST") && path.equals("/oauth/token")) {
            Map<String, String> form = params(text);
            String grant = form.get("grant_type");
            if ("password".equals(grant)) {
                Account account = accounts.get(String.valueOf(form.get("username")).toLowerCase(Locale.US));
                if (account == null || !account.password.equals(form.get("password"))) {
                    return grantError("Bad credentials");
                }
                return tokens(account, "rt-" + UUID.randomUUID());
            }
            if ("refresh_token".equals(grant)) {
                String refreshToken = form.get("refresh_token");
                Account account = refreshTokens.get(refreshToken);
                if (account == null) {
                    return grantError("Invalid refresh token: " + refreshToken);
                }
                return tokens(account, refreshToken);
            }
            return Reply.json(400, new JSONObject().put("error", "unsupported_grant_type")
                    .put("error_description", "Unsupported grant type: " + grant));
        }
        if (method.equals("POST") && path.equals("/registration")) {
            JSONObject registration = new JSONObject(text);
            JSONObject name = registration.getJSONObject("name");
            String email = registration.getJSONObject("email").getString("email");
            if (accounts.containsKey(email.toLowerCase(Locale.US))) {
                return Reply.status(409);
            }
            accounts.put(email.toLowerCase(Locale.US), new Account(email, name.getString("nickName"), name.getString("password")));
            return Reply.status(200);
        }
        if (method.equals("POST") && path.equals("/registration/resetPassword")) {
            String userName = params(text).get("userName");
            return Reply.status(userName != null && accounts.containsKey(userName.toLowerCase(Locale.US)) ? 200 : 404);
        }
        return Reply.status(404);
    }

    private Reply tokens(Account account, String refreshToken) throws JSONException {
        String accessToken = "at-" + UUID.randomUUID();
        // Tokens issued here stay valid until the user is deleted and never expire, although
        // expires_in reports TOKEN_LIFETIME; in OAuth 2.0, expires_in gives the access token's
        // lifetime.
        accessTokens.put(accessToken, account);
        refreshTokens.put(refreshToken, account);
        return Reply.json(200, new JSONObject().put("access_token", accessToken).put("token_type", "bearer")
                .put("refresh_token", refreshToken).put("expires_in", TOKEN_LIFETIME).put("scope", "read write"));
    }

    private static Reply grantError(String description) throws JSONException {
        return Reply.json(400, new JSONObject().put("error", "invalid_grant").put("error_description", description));
    }

    /**
     * Only the scheme is checked here, so any client id and secret pass, where an OAuth 2.0 token
     * endpoint authenticates the client's credentials.
     */
    private static boolean isBasic(String auth) {
        return auth != null && auth.startsWith("Basic ");
    }

    /** The account of a "bearer <token>" header; null for any other. */
    private Account bearer(String auth) {
        if (auth == null || !auth.toLowerCase(Locale.US).startsWith("bearer ")) {
            return null;
        }
        return accessTokens.get(auth.substring("bearer ".length()).trim());
    }

    private static Reply unauthorized() throws JSONException {
        return Reply.json(401, new JSONObject().put("error", "unauthorized")
                .put("error_description", "Full authentication is required to access this resource"));
    }

    /** The answer the client takes as an expired access token (it then signs in again). */
    private static Reply invalidToken(String auth) throws JSONException {
        String token = auth == null ? "" : auth.replaceFirst("(?i)^bearer ", "");
        return Reply.json(401, new JSONObject().put("error", "invalid_token")
                .put("error_description", "Invalid access token: " + token));
    }

    // Calls made with the client's own credentials

    private Reply anonymous(String method, String path, String text) throws JSONException {
        if (method.equals("GET") && path.equals("/mobile/state")) {
            return Reply.json(200, config(null));
        }
        if (method.equals("POST") && path.equals("/user/reviewCorrection")) {
            JSONObject correction = newCorrection(new JSONObject(text));
            anonymousCorrections.add(correction);
            return Reply.text(correction.getLong("id"));
        }
        if (method.equals("POST") && path.equals("/user/reviewCorrections")) {
            JSONArray corrections = new JSONArray(text);
            for (int i = 0; i < corrections.length(); i++) {
                if (!inReview(anonymousCorrections, corrections.getJSONObject(i))) {
                    anonymousCorrections.add(newCorrection(corrections.getJSONObject(i)));
                }
            }
            return Reply.status(200);
        }
        return unauthorized();
    }

    // Live map

    private Reply live(String method, String path, Map<String, String> query, String auth, Account account, String text)
            throws JSONException {
        if (method.equals("POST") && path.equals("/live")) {
            if (account == null) {
                return invalidToken(auth);
            }
            JSONObject object = new JSONObject(text);
            int id = (int) nextId++;
            object.put("id", id).put("owner", account.email).put("likes", 0).put("dislikes", 0)
                    .put("createdAt", now()).put("version", ++liveVersion);
            liveObjects.put(id, object);
            return Reply.status(200);
        }
        if (!isBasic(auth)) {
            return unauthorized();
        }
        if (method.equals("GET") && path.equals("/live/getBBoxesV2")) {
            // One box, the one asked for, at the version of the newest change inside it.
            double[] box = box(query);
            int version = 0;
            for (JSONObject object : liveObjects.values()) {
                if (inside(object, box)) {
                    version = Math.max(version, object.getInt("version"));
                }
            }
            return Reply.json(200, new JSONArray().put(new JSONObject().put("x1", box[0]).put("y1", box[1])
                    .put("x2", box[2]).put("y2", box[3]).put("version", version)));
        }
        if (method.equals("GET") && path.equals("/live/getObjectsV2")) {
            double[] box = box(query);
            JSONArray objects = new JSONArray();
            for (JSONObject object : liveObjects.values()) {
                if (inside(object, box)) {
                    int veracity = Math.max(1, Math.min(3, 1 + object.getInt("likes") - object.getInt("dislikes")));
                    objects.put(new JSONObject().put("id", object.getInt("id")).put("lon", object.getDouble("lon"))
                            .put("lat", object.getDouble("lat")).put("type", object.optString("type"))
                            .put("radarLimit", object.optInt("radarLimit")).put("radarLength", object.optInt("radarLength"))
                            .put("dir", object.optDouble("dir", 0)).put("visibility", object.optBoolean("visibility", true))
                            .put("veracity", veracity).put("name", object.optString("name"))
                            .put("description", object.optString("description")));
                }
            }
            return Reply.json(200, objects);
        }
        if (method.equals("PATCH") && (path.startsWith("/live/likeObjectById/") || path.startsWith("/live/dislikeObjectById/"))) {
            int id = Integer.parseInt(lastSegment(path));
            if (!vote(id, path.startsWith("/live/likeObjectById/"))) {
                return Reply.status(404);
            }
            return Reply.text(id);
        }
        if (method.equals("POST") && path.equals("/live/voteObjectsByIds")) {
            JSONArray votes = new JSONArray(text);
            for (int i = 0; i < votes.length(); i++) {
                JSONObject vote = votes.getJSONObject(i);
                vote(Integer.parseInt(vote.getString("objectId")), vote.getString("vote").equalsIgnoreCase("true"));
            }
            return Reply.status(200);
        }
        return Reply.status(404);
    }

    private boolean vote(int id, boolean like) throws JSONException {
        JSONObject object = liveObjects.get(id);
        if (object == null) {
            return false;
        }
        String key = like ? "likes" : "dislikes";
        object.put(key, object.getInt(key) + 1).put("version", ++liveVersion);
        return true;
    }

    /** x1, y1, x2, y2 of the query: longitude and latitude of two corners. */
    private static double[] box(Map<String, String> query) {
        return new double[] {Double.parseDouble(query.get("x1")), Double.parseDouble(query.get("y1")),
                Double.parseDouble(query.get("x2")), Double.parseDouble(query.get("y2"))};
    }

    private static boolean inside(JSONObject object, double[] box) throws JSONException {
        double lon = object.getDouble("lon");
        double lat = object.getDouble("lat");
        return lon >= Math.min(box[0], box[2]) && lon <= Math.max(box[0], box[2])
                && lat >= Math.min(box[1], box[3]) && lat <= Math.max(box[1], box[3]);
    }

    // Settings (mobile/)

    private Reply mobile(Account account, String method, String path, Map<String, String> query, String text)
            throws JSONException {
        String name = path.substring("/mobile/".length());
        switch (method + " " + name) {
            case "GET onlineState":
                return Reply.json(200, config(account));
            case "GET settingsVersions": {
                JSONArray versions = new JSONArray();
                for (Map.Entry<String, Long> entry : account.versions.entrySet()) {
                    versions.put(new JSONObject().put("settings", entry.getKey()).put("version", String.valueOf(entry.getValue())));
                }
                return Reply.json(200, versions);
            }
            case "POST settingsVersion": {
                Map<String, String> form = params(text);
                account.versions.put(form.get("settings"), Long.parseLong(form.get("version")));
                return Reply.status(200);
            }
            case "GET settingsGeneral":
            case "GET settingsSpeedometer":
            case "GET settingsNavigationV2":
                return account.settings.containsKey(name) ? Reply.json(200, account.settings.get(name)) : Reply.status(404);
            case "POST settingsGeneral":
            case "POST settingsSpeedometer":
            case "POST settingsNavigationV2":
                account.settings.put(name, new JSONObject(text));
                return Reply.status(200);
            case "GET getVersionRadarDetectorProfiles": {
                int version = query.containsKey("version") ? Integer.parseInt(query.get("version")) : Integer.MAX_VALUE;
                JSONArray profiles = new JSONArray();
                for (JSONObject profile : account.radarProfiles.values()) {
                    if (profile.optInt("version") <= version) {
                        profiles.put(profile);
                    }
                }
                return Reply.json(200, profiles);
            }
            case "POST addRadarDetectorProfiles":
            case "POST updateRadarDetectorProfiles": {
                JSONArray profiles = new JSONArray(text);
                for (int i = 0; i < profiles.length(); i++) {
                    JSONObject profile = profiles.getJSONObject(i);
                    String key = profile.getString("type") + "/" + profile.getInt("hazardType");
                    if (name.startsWith("update") || !account.radarProfiles.containsKey(key)) {
                        account.radarProfiles.put(key, profile);
                    }
                }
                return Reply.status(200);
            }
            case "POST updateRadarDetectorProfile": {
                JSONObject profile = new JSONObject(text);
                account.radarProfiles.put(profile.getString("type") + "/" + profile.getInt("hazardType"), profile);
                return Reply.status(200);
            }
            default:
                return Reply.status(404);
        }
    }

    /** What mobile/state and mobile/onlineState answer; a reputation of 0 without a user. */
    private JSONObject config(Account account) throws JSONException {
        return new JSONObject().put("premiumThreshold", PREMIUM_THRESHOLD)
                .put("refreshLiveDataPeriod", REFRESH_LIVE_DATA_PERIOD).put("showReviewedCorrections", true)
                .put("reputation", account == null ? 0 : reputation(account));
    }

    // The user's data (user/)

    private Reply user(Account account, String method, String path, Map<String, String> query, String contentType,
                       byte[] body, String text) throws Exception {
        if (path.startsWith("/user/cameraObject/") && method.equals("DELETE")) {
            return Reply.status(account.cameras.remove(Long.parseLong(lastSegment(path))) != null ? 200 : 404);
        }
        if (path.startsWith("/user/picture/")) {
            return picture(account, method, Long.parseLong(lastSegment(path)), contentType, body);
        }
        if (path.startsWith("/user/reviewCorrection/") && method.equals("PATCH")) {
            // The user has seen the outcome: the correction is no longer listed.
            JSONObject correction = account.corrections.get(Long.parseLong(lastSegment(path)));
            if (correction == null) {
                return Reply.status(404);
            }
            correction.put("seen", true);
            return Reply.status(200);
        }
        switch (method + " " + path) {
            case "PATCH /user/password":
                account.password = text;
                return Reply.status(200);
            case "DELETE /user/delete":
                accounts.remove(account.email.toLowerCase(Locale.US));
                accessTokens.values().removeAll(Collections.singleton(account));
                refreshTokens.values().removeAll(Collections.singleton(account));
                return Reply.status(200);
            case "POST /user/payments":
                account.payments.add(normalizeDates(new JSONObject(text)));
                return Reply.status(200);
            case "PATCH /user/stateLocale":
                account.locale = String.valueOf(query.get("locale"));
                return Reply.json(200, statistics(account));
            case "GET /user/settingsObjects":
                return Reply.json(200, account.settingsObjects);
            case "POST /user/settingsObjects":
                account.settingsObjects = normalizeDates(new JSONArray(text));
                return Reply.status(200);
            case "GET /user/camerasObjects":
                return Reply.json(200, new JSONArray(account.cameras.values()));
            case "POST /user/camerasObjects": {
                account.cameras.clear();
                JSONArray cameras = normalizeDates(new JSONArray(text));
                for (int i = 0; i < cameras.length(); i++) {
                    account.cameras.put(cameras.getJSONObject(i).optLong("externalId"), cameras.getJSONObject(i));
                }
                return Reply.status(200);
            }
            case "POST /user/cameraObject":
            case "PATCH /user/cameraObject": {
                JSONObject camera = normalizeDates(new JSONObject(text));
                account.cameras.put(camera.optLong("externalId"), camera);
                return Reply.status(200);
            }
            case "GET /user/collectionsFolders":
                return Reply.json(200, new JSONArray(account.folders.values()));
            case "POST /user/collectionsFolders": {
                account.folders.clear();
                JSONArray folders = new JSONArray(text);
                for (int i = 0; i < folders.length(); i++) {
                    account.folders.put(folders.getJSONObject(i).getString("name"), folders.getJSONObject(i));
                }
                return Reply.status(200);
            }
            case "POST /user/collectionsFolder":
            case "PATCH /user/collectionsFolder": {
                JSONObject folder = new JSONObject(text);
                account.folders.put(folder.getString("name"), folder);
                return Reply.status(200);
            }
            case "DELETE /user/collectionsFolder":
                return Reply.status(account.folders.remove(new JSONObject(text).getString("name")) != null ? 200 : 404);
            case "POST /user/collectionsFolderName":
                return renameFolder(account, params(text));
            case "GET /user/collectionsObjects":
                return Reply.json(200, new JSONArray(account.collection(String.valueOf(query.get("type"))).values()));
            case "POST /user/collectionsObjectsTrack":
            case "POST /user/collectionsObjectsBookmark": {
                Map<Long, JSONObject> objects = account.collection(path.substring("/user/collectionsObjects".length()));
                objects.clear();
                JSONArray array = normalizeDates(new JSONArray(text));
                for (int i = 0; i < array.length(); i++) {
                    objects.put(array.getJSONObject(i).optLong("externalId"), array.getJSONObject(i));
                }
                return Reply.status(200);
            }
            case "POST /user/collectionsObject":
            case "PATCH /user/collectionsObject": {
                JSONObject object = normalizeDates(new JSONObject(text));
                account.collection(object.getString("type")).put(object.optLong("externalId"), object);
                return Reply.status(200);
            }
            case "DELETE /user/collectionsObject": {
                // A speed camera is deleted from the user's cameras, a track or bookmark from its collection.
                Map<Long, JSONObject> objects = "SpeedCamera".equals(query.get("type")) ? account.cameras
                        : account.collection(String.valueOf(query.get("type")));
                return Reply.status(objects.remove(Long.parseLong(query.get("externalId"))) != null ? 200 : 404);
            }
            case "GET /user/pictures": {
                JSONArray pictures = new JSONArray();
                for (Picture picture : account.pictures.values()) {
                    if (picture.cameraId != 0) {
                        pictures.put(new JSONObject().put("uploadedAt", picture.uploadedAt)
                                .put("cameraId", String.valueOf(picture.cameraId)).put("fileName", picture.fileName));
                    }
                }
                return Reply.json(200, pictures);
            }
            case "POST /user/review": {
                JSONObject review = new JSONObject(text);
                account.reviews.put(review.getLong("id"), review);
                return Reply.status(200);
            }
            case "GET /user/reviewCorrection": {
                // The outcomes of the user's reviewed corrections, until the user has seen them.
                JSONArray corrections = new JSONArray();
                for (JSONObject correction : account.corrections.values()) {
                    if (!correction.optBoolean("seen") && !correction.getString("status").equals("InReview")) {
                        corrections.put(correction);
                    }
                }
                return Reply.json(200, corrections);
            }
            case "POST /user/reviewCorrection": {
                JSONObject correction = new JSONObject(text);
                if (inReview(account.corrections.values(), correction)) {
                    return Reply.status(409);
                }
                newCorrection(correction);
                account.corrections.put(correction.getLong("id"), correction);
                return Reply.text(correction.getLong("id"));
            }
            case "POST /user/reviewCorrections": {
                JSONArray corrections = new JSONArray(text);
                for (int i = 0; i < corrections.length(); i++) {
                    if (!inReview(account.corrections.values(), corrections.getJSONObject(i))) {
                        JSONObject correction = newCorrection(corrections.getJSONObject(i));
                        account.corrections.put(correction.getLong("id"), correction);
                    }
                }
                return Reply.status(200);
            }
            default:
                return Reply.status(404);
        }
    }

    private Reply renameFolder(Account account, Map<String, String> form) throws JSONException {
        String from = form.get("fromName");
        String to = form.get("toName");
        JSONObject folder = account.folders.get(from);
        if (folder == null) {
            return Reply.status(404);
        }
        if (account.folders.containsKey(to)) {
            return Reply.status(409);
        }
        account.folders.remove(from);
        account.folders.put(to, folder.put("name", to));
        List<JSONObject> objects = new ArrayList<>(account.cameras.values());
        for (Map<Long, JSONObject> collection : account.collections.values()) {
            objects.addAll(collection.values());
        }
        for (JSONObject object : objects) {
            if (from.equals(object.optString("folderName"))) {
                object.put("folderName", to);
            }
        }
        return Reply.status(200);
    }

    /** GET, DELETE and POST (multipart, part "picture") of user/picture/{id}; a POST to 0 gets a new id. */
    private Reply picture(Account account, String method, long id, String contentType, byte[] body) {
        switch (method) {
            case "GET": {
                Picture picture = account.pictures.get(id);
                return picture == null ? Reply.status(404) : new Reply(200, picture.data, picture.contentType);
            }
            case "DELETE":
                return Reply.status(account.pictures.remove(id) != null ? 200 : 404);
            case "POST": {
                Picture part = picturePart(contentType, body, id);
                if (part == null) {
                    return Reply.status(400);
                }
                long pictureId = id != 0 ? id : nextId++;
                account.pictures.put(pictureId, part);
                return Reply.text(pictureId);
            }
            default:
                return Reply.status(405);
        }
    }

    /** Finds the part named "picture" of a multipart/form-data body; null when there is none. */
    private static Picture picturePart(String contentType, byte[] body, long cameraId) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, headerEnd, headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"picture\"")) {
                String fileName = "";
                int name = headers.indexOf("filename=\"");
                if (name >= 0) {
                    fileName = headers.substring(name + "filename=\"".length(), headers.indexOf('"', name + "filename=\"".length()));
                }
                String type = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.US).startsWith("content-type:")) {
                        type = line.substring("content-type:".length()).trim();
                    }
                }
                // The data ends before the "\r\n" in front of the next delimiter.
                byte[] data = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
                return new Picture(cameraId, fileName, type, data, now());
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Whether a correction of the same camera (at the same point) is still in review; a second one is not taken. */
    private static boolean inReview(Collection<JSONObject> corrections, JSONObject correction) throws JSONException {
        for (JSONObject other : corrections) {
            if (other.getString("status").equals("InReview") && other.optDouble("lon") == correction.optDouble("lon")
                    && other.optDouble("lat") == correction.optDouble("lat")) {
                return true;
            }
        }
        return false;
    }

    /** Stores a correction as sent, with a new id, the date if none was sent, and status "InReview". */
    private JSONObject newCorrection(JSONObject correction) throws JSONException {
        normalizeDates(correction);
        correction.put("id", nextId++);
        if (!correction.has("createdAt")) {
            correction.put("createdAt", now());
        }
        correction.put("status", "InReview");
        // A report without a kind of change is a new camera.
        correction.put("type", correction.optString("kind", "UNDEFINED").equalsIgnoreCase("UNDEFINED") ? "NewCamera" : "Correction");
        if (!correction.has("review")) {
            correction.put("review", JSONObject.NULL);
        }
        return correction;
    }

    // Statistics

    /** Points for accepted new cameras and corrections and for confirmations of the user's live reports. */
    private int reputation(Account account) throws JSONException {
        int points = 0;
        for (JSONObject correction : account.corrections.values()) {
            if (correction.getString("status").equals("Accepted")) {
                points += correction.getString("type").equals("NewCamera") ? 10 : 5;
            }
        }
        for (JSONObject object : liveObjects.values()) {
            if (object.getString("owner").equals(account.email)) {
                points += object.getInt("likes");
            }
        }
        return points;
    }

    /** What user/stateLocale answers, counted from what the user stored. */
    private JSONObject statistics(Account account) throws JSONException {
        int creations = 0;
        int acceptedCreations = 0;
        int corrections = 0;
        int acceptedCorrections = 0;
        for (JSONObject correction : account.corrections.values()) {
            boolean accepted = correction.getString("status").equals("Accepted");
            if (correction.getString("type").equals("NewCamera")) {
                creations++;
                acceptedCreations += accepted ? 1 : 0;
            } else {
                corrections++;
                acceptedCorrections += accepted ? 1 : 0;
            }
        }
        int liveCreations = 0;
        int liveConfirmations = 0;
        for (JSONObject object : liveObjects.values()) {
            if (object.getString("owner").equals(account.email)) {
                liveCreations++;
                liveConfirmations += object.getInt("likes");
            }
        }
        int fines = 0;
        int blockedHazards = 0;
        for (int i = 0; i < account.settingsObjects.length(); i++) {
            String type = account.settingsObjects.getJSONObject(i).optString("type");
            fines += type.equals("Fine") ? 1 : 0;
            blockedHazards += type.equals("BlockedHazard") ? 1 : 0;
        }
        JSONArray purchases = new JSONArray();
        for (JSONObject payment : account.payments) {
            purchases.put(payment.optString("product"));
        }
        int reputation = reputation(account);
        int level = 0;
        while (level + 1 < LEVEL_POINTS.length && reputation >= LEVEL_POINTS[level + 1]) {
            level++;
        }
        int next = Math.min(level + 1, LEVEL_POINTS.length - 1);

        // Everyone is in one region: the chart lists the top ten users by reputation.
        List<Account> ranking = new ArrayList<>(accounts.values());
        Map<Account, Integer> points = new HashMap<>();
        for (Account other : ranking) {
            points.put(other, reputation(other));
        }
        ranking.sort((a, b) -> points.get(b) - points.get(a));
        JSONArray chart = new JSONArray();
        for (int i = 0; i < Math.min(10, ranking.size()); i++) {
            chart.put(String.format(Locale.US, "%d. %s %d\n", i + 1, ranking.get(i).nickName, points.get(ranking.get(i))));
        }

        return new JSONObject().put("cameraCreations", creations).put("acceptedCreations", acceptedCreations)
                .put("cameraCorrections", corrections).put("acceptedCorrections", acceptedCorrections)
                .put("liveObjectsCreations", liveCreations).put("liveObjectsConfirmations", liveConfirmations)
                .put("cameras", account.cameras.size()).put("tracks", account.collection("Track").size())
                .put("bookmarks", account.collection("Bookmark").size()).put("fines", fines)
                .put("blockedHazards", blockedHazards).put("reputation", reputation)
                .put("premiumThreshold", PREMIUM_THRESHOLD).put("purchases", purchases)
                .put("reputationNextLevel", LEVEL_POINTS[next]).put("reputationNextLevelValue", LEVEL_NAMES[next])
                .put("reputationCurrentLevelValue", LEVEL_NAMES[level])
                .put("regionReputationPosition", ranking.indexOf(account) + 1)
                .put("allRegionUserCount", ranking.size()).put("regionTopChart", chart);
    }

    // Delivery assignments

    private Reply delivery(String method, String path, Map<String, String> query, String auth, String text)
            throws JSONException {
        if (auth == null || !accessTokens.containsKey(auth)) {
            return invalidToken(auth);
        }
        if (method.equals("GET") && path.startsWith("/delivery-assignment/mobile/")) {
            String user = path.substring("/delivery-assignment/mobile/".length());
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject assignment : assignments.values()) {
                if (assignment.getString("user").equalsIgnoreCase(user)) {
                    found.add(assignment);
                }
            }
            if (String.valueOf(query.get("sort")).endsWith(",desc")) {
                Collections.reverse(found);
            }
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
            int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : 20;
            JSONArray content = new JSONArray();
            for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
                JSONObject assignment = found.get(i);
                content.put(new JSONObject().put("id", assignment.getInt("id")).put("start", assignment.opt("start"))
                        .put("end", assignment.opt("end")).put("distance", assignment.opt("distance"))
                        .put("status", assignment.opt("status")));
            }
            return Reply.json(200, new JSONObject().put("content", content).put("totalElements", found.size())
                    .put("number", page).put("size", size));
        }
        if (method.equals("POST") && path.equals("/delivery-assignment/updateStatus")) {
            JSONObject status = new JSONObject(text);
            JSONObject assignment = assignments.get(Integer.parseInt(status.getString("id")));
            if (assignment == null) {
                return Reply.status(404);
            }
            assignment.put("status", Integer.parseInt(status.getString("typeId")));
            return Reply.status(200);
        }
        if (method.equals("GET")) {
            JSONObject assignment = assignments.get(Integer.parseInt(lastSegment(path)));
            return assignment == null ? Reply.status(404) : Reply.json(200, assignment);
        }
        return Reply.status(404);
    }

    // Download mirror

    private Reply mirror(String method, String path) throws IOException {
        if (!method.equals("GET")) {
            return Reply.status(405);
        }
        if (path.matches("/v\\d+\\.\\d+/prod/maplst\\.txt")) {
            StringBuilder index = new StringBuilder();
            for (Package item : packages) {
                index.append(item.indexLine()).append('\n');
            }
            return new Reply(200, index.toString().getBytes(StandardCharsets.US_ASCII), "text/plain");
        }
        for (Package item : packages) {
            if (item.path().equals(path)) {
                return new Reply(200, item.data(), "application/octet-stream");
            }
        }
        return Reply.status(404);
    }

    // Helpers

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    /**
     * Rewrites the date values the client sends (LocalDateTime text such as "2026-01-01T10:00:00.5",
     * or "yyyy-MM-dd'T'HH:mm:ss") in the format it reads back, at any depth.
     */
    private static <T> T normalizeDates(T value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                normalizeDates(array.get(i));
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            for (String key : keys) {
                Object item = object.get(key);
                if (DATE_KEYS.contains(key) && item instanceof String) {
                    try {
                        object.put(key, LocalDateTime.parse(((String) item).trim().replace(' ', 'T')).format(DATE));
                    } catch (RuntimeException e) {
                        // left as sent
                    }
                } else {
                    normalizeDates(item);
                }
            }
        }
        return value;
    }

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Splits "a=1&b=2" of a query string or a form body and percent-decodes each key and value. */
    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
