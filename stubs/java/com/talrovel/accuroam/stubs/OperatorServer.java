/*
 * Stand-in for the operator's servers, which cannot be had here: one small HTTP server (the JDK's
 * com.sun.net.httpserver) on this machine that plays the registration endpoint, the call-home
 * endpoint and a hotspot's WISPr gateway. It keeps real state: its RSA key pair, the
 * registrations, the hotspot list and its revisions (stubs/data/hotspots.csv), and the gateway's
 * sessions; it checks WISPr passwords the way the app builds them. Tests set the rest of its
 * state through its own calls.
 */
package com.talrovel.accuroam.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

public final class OperatorServer {

    public static final int PORT = 18080;

    static final String BASE = "http://127.0.0.1:" + PORT;

    /** One registered device. */
    public static final class Registration {
        public final String imsi;
        public final String workingUuid;
        public final String workingUsername;
        public final String groupId;
        /** Counter of the last accepted WISPr login; a login must use a higher one. */
        public long lastLoginCounter;
        public int totalMb = 500;
        public int remainingMb = 500;
        /** Commands for the next call home; each is sent once. */
        public boolean wipeRegistration;
        public boolean logOffNow;
        public String newTerms;
        public Integer callHomeAgainSeconds;

        Registration(String imsi, String groupId, int number) {
            this.imsi = imsi;
            this.groupId = groupId;
            this.workingUuid = UUID.randomUUID().toString();
            this.workingUsername = "user" + number;
        }
    }

    private final HttpServer http;
    private final KeyPair keyPair;
    private final int keyRevision = 1;
    /** Changes of the hotspot list in order: revision, then the whitelist row. */
    private final List<String[]> changes = new ArrayList<String[]>();
    private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();
    private final Set<String> subscriptionRequired = new HashSet<String>();
    /** Gateway sessions by client address: the registration logged in there. */
    private final Map<String, Registration> sessions = new HashMap<String, Registration>();
    private final Map<String, Registration> pendingLogins = new HashMap<String, Registration>();
    private final List<String> requests = new ArrayList<String>();
    /** How many more call-home requests are answered "busy" (result 101). */
    public int busyReplies;

    private OperatorServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        for (String line : Files.readAllLines(Paths.get("stubs/data/hotspots.csv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                int comma = line.indexOf(',');
                changes.add(new String[] {line.substring(0, comma), line.substring(comma + 1)});
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/register", exchange -> handle(exchange, this::register));
        http.createContext("/callhome", exchange -> handle(exchange, this::callHome));
        http.createContext("/wispr/test", exchange -> handle(exchange, this::probe));
        http.createContext("/wispr/login", exchange -> handle(exchange, this::login));
        http.createContext("/wispr/poll", exchange -> handle(exchange, this::poll));
        http.createContext("/wispr/logoff", exchange -> handle(exchange, this::logoff));
        http.createContext("/subscribe", exchange -> handle(exchange,
                (e, p) -> reply(e, 200, html("Subscription", "Sign up for AccuROAM here."))));
        http.start();
    }

    public static OperatorServer start() throws Exception {
        return new OperatorServer();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- state that tests set or read ----

    public synchronized void requireSubscription(String imsi) {
        subscriptionRequired.add(imsi);
    }

    public synchronized void subscribe(String imsi) {
        subscriptionRequired.remove(imsi);
    }

    /** The registration of this IMSI, or null. */
    public synchronized Registration registration(String imsi) {
        for (Registration registration : registrations.values()) {
            if (registration.imsi.equals(imsi)) {
                return registration;
            }
        }
        return null;
    }

    /** True while some device is logged in at the gateway. */
    public synchronized boolean hasSession() {
        return !sessions.isEmpty();
    }

    /** The gateway ends every session, as when its idle timer runs out. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    /** The paths of the requests received so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** Publishes a new revision of the hotspot list made of these whitelist rows. */
    public synchronized void publish(String... rows) {
        String revision = String.valueOf(revision() + 1);
        for (String row : rows) {
            changes.add(new String[] {revision, row});
        }
    }

    public synchronized int revision() {
        return Integer.parseInt(changes.get(changes.size() - 1)[0]);
    }

    // ---- HTTP plumbing ----

    private interface Handler {
        void handle(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            synchronized (this) {
                requests.add(exchange.getRequestURI().getPath());
                handler.handle(exchange, params);
            }
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String html(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
    }

    // ---- backend: registration and call home ----

    /** Replies key=value items separated by commas, then the whitelist update when one is due. */
    private void backendReply(HttpExchange exchange, Map<String, String> items, int clientRevision,
            int prevRevision) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> item : items.entrySet()) {
            text.append(text.length() == 0 ? "" : ",").append(item.getKey()).append('=').append(item.getValue());
        }
        body.write(text.toString().getBytes(StandardCharsets.UTF_8));
        if (clientRevision < revision()) {
            body.write(",ssid_list_update=".getBytes(StandardCharsets.UTF_8));
            body.write(whitelist(clientRevision, prevRevision));
        }
        reply(exchange, 200, body.toByteArray());
    }

    /**
     * The changes after the client's revision, as the gzip CSV the app reads: a metadata line
     * (previous revision, current revision, default test URL, number of hotspots after the
     * update), then one row per changed hotspot. A full update (revision 0) sends every hotspot
     * that differs from the list the app ships, leaving out the deletes of hotspots that were
     * already gone at the client's previous revision (prevRevision).
     */
    byte[] whitelist(int clientRevision, int prevRevision) throws IOException {
        boolean fullUpdate = clientRevision == 0;
        int base = fullUpdate ? 1 : clientRevision;
        Map<String, String> atBase = rows(base);
        Map<String, String> atPrev = rows(prevRevision);
        Map<String, String> now = rows(Integer.MAX_VALUE);
        StringBuilder csv = new StringBuilder();
        csv.append(clientRevision).append(',').append(revision()).append(',')
                .append(BASE).append("/wispr/test,").append(now.size()).append('\n');
        for (String id : atBase.keySet()) {
            if (!now.containsKey(id) && atPrev.containsKey(id)) {
                csv.append("D,").append(id).append('\n');
            }
        }
        for (Map.Entry<String, String> row : now.entrySet()) {
            String before = atBase.get(row.getKey());
            if (before == null) {
                csv.append('A').append(row.getValue()).append('\n');
            } else if (!before.equals(row.getValue())) {
                // The app drops every row that did not ship before it applies a full update.
                csv.append(fullUpdate ? 'A' : 'M').append(row.getValue()).append('\n');
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(csv.toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** The hotspots as of a revision: unique id to the row after its action letter. */
    private Map<String, String> rows(int revision) {
        Map<String, String> rows = new LinkedHashMap<String, String>();
        for (String[] change : changes) {
            if (Integer.parseInt(change[0]) <= revision) {
                String id = change[1].split(",")[1];
                if (change[1].startsWith("D")) {
                    rows.remove(id);
                } else {
                    rows.put(id, change[1].substring(1));
                }
            }
        }
        return rows;
    }

    private static Map<String, String> result(int code, String errorText) throws IOException {
        Map<String, String> items = new LinkedHashMap<String, String>();
        items.put("result", String.valueOf(code));
        if (errorText != null) {
            items.put("error_text", URLEncoder.encode(errorText, "UTF-8"));
        }
        return items;
    }

    private String serverKey() {
        return Base64.getUrlEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    private void register(HttpExchange exchange, Map<String, String> p) throws Exception {
        for (String name : new String[] {"device_type", "ssid_list_rev", "imsi", "uuid", "key", "group_id"}) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                backendReply(exchange, result(102, "Missing " + name), Integer.MAX_VALUE, 0);
                return;
            }
        }
        int clientRevision;
        try {
            clientRevision = Integer.parseInt(p.get("ssid_list_rev"));
            KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getUrlDecoder().decode(p.get("key"))));
        } catch (Exception e) {
            backendReply(exchange, result(102, "Malformed request"), Integer.MAX_VALUE, 0);
            return;
        }
        if (subscriptionRequired.contains(p.get("imsi"))) {
            backendReply(exchange, result(201, null), Integer.MAX_VALUE, 0);
            return;
        }
        Registration old = registration(p.get("imsi"));
        if (old != null) {
            registrations.remove(old.workingUuid);
        }
        Registration registration = new Registration(p.get("imsi"), p.get("group_id"), registrations.size() + 1);
        registrations.put(registration.workingUuid, registration);
        Map<String, String> items = result(0, null);
        items.put("working_uuid", registration.workingUuid);
        items.put("server_key", serverKey());
        items.put("server_key_rev", String.valueOf(keyRevision));
        items.put("group_id", registration.groupId);
        items.put("working_username", registration.workingUsername);
        backendReply(exchange, items, clientRevision, clientRevision);
    }

    private void callHome(HttpExchange exchange, Map<String, String> p) throws Exception {
        Registration registration = registrations.get(p.get("working_uuid"));
        int clientRevision;
        int prevRevision;
        try {
            clientRevision = Integer.parseInt(p.get("ssid_list_rev"));
            prevRevision = clientRevision == 0 ? Integer.parseInt(p.get("prev_ssid_list_rev")) : clientRevision;
        } catch (Exception e) {
            clientRevision = -1;
            prevRevision = -1;
        }
        if (registration == null || clientRevision < 0) {
            backendReply(exchange, result(102, "Unknown registration"), Integer.MAX_VALUE, 0);
            return;
        }
        if (busyReplies > 0) {
            busyReplies--;
            backendReply(exchange, result(101, "Busy"), Integer.MAX_VALUE, 0);
            return;
        }
        Map<String, String> items = result(0, null);
        items.put("working_uuid", registration.workingUuid);
        items.put("server_key_rev", String.valueOf(keyRevision));
        if (!String.valueOf(keyRevision).equals(p.get("server_key_rev"))) {
            items.put("server_key", serverKey());
        }
        boolean inSession = sessions.containsValue(registration);
        items.put("session_time_left", String.valueOf(inSession ? 3600 : 0));
        items.put("session_bandwidth_left", String.valueOf(inSession ? registration.remainingMb : 0));
        items.put("remaining_mb", String.valueOf(registration.remainingMb));
        items.put("total_mb", String.valueOf(registration.totalMb));
        if (registration.wipeRegistration) {
            items.put("wipe_registration", "1");
            registrations.remove(registration.workingUuid);
        }
        if (registration.logOffNow) {
            items.put("log_off_now", "1");
            registration.logOffNow = false;
        }
        if (registration.newTerms != null) {
            items.put("update_terms_and_conditions", URLEncoder.encode(registration.newTerms, "UTF-8"));
            registration.newTerms = null;
        }
        if (registration.callHomeAgainSeconds != null) {
            items.put("call_home_again", String.valueOf(registration.callHomeAgainSeconds));
        }
        backendReply(exchange, items, clientRevision, prevRevision);
    }

    // ---- WISPr gateway ----

    private static String wispr(String inner) {
        return "<html><body><!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam>"
                + inner + "</WISPAccessGatewayParam>--></body></html>";
    }

    private static String client(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    /** The test URL: the redirect to the login page until this client has logged in. */
    private void probe(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (sessions.containsKey(client(exchange))) {
            reply(exchange, 200, html("Online", "You are online."));
            return;
        }
        exchange.getResponseHeaders().add("Location", BASE + "/wispr/loginpage");
        reply(exchange, 302, wispr("<Redirect><AccessProcedure>1.0</AccessProcedure>"
                + "<AccessLocation>AccuROAM</AccessLocation><LocationName>AccuROAM hotspot</LocationName>"
                + "<LoginURL>" + BASE + "/wispr/login</LoginURL><AbortLoginURL>" + BASE
                + "/wispr/logoff</AbortLoginURL><MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
                + "</Redirect>"));
    }

    /**
     * Checks the user name ("X" + working user name + domain) and the password: the SHA-1 of the
     * counter and working uuid encrypted with the server's public key, with the counter's hex
     * digits woven in. A good login is pending until the client polls for its result.
     */
    private void login(HttpExchange exchange, Map<String, String> p) throws Exception {
        Registration registration = check(p.get("UserName"), p.get("Password"));
        if (registration == null) {
            reply(exchange, 200, wispr("<AuthenticationReply><MessageType>120</MessageType>"
                    + "<ResponseCode>100</ResponseCode><ReplyMessage>Login refused</ReplyMessage></AuthenticationReply>"));
            return;
        }
        String token = UUID.randomUUID().toString();
        pendingLogins.put(token, registration);
        reply(exchange, 200, wispr("<AuthenticationReply><MessageType>120</MessageType><ResponseCode>201</ResponseCode>"
                + "<LoginResultsURL>" + BASE + "/wispr/poll?token=" + token + "</LoginResultsURL><Delay>0</Delay>"
                + "</AuthenticationReply>"));
    }

    private void poll(HttpExchange exchange, Map<String, String> p) throws IOException {
        Registration registration = pendingLogins.remove(p.get("token"));
        if (registration == null) {
            reply(exchange, 200, wispr("<AuthenticationPollReply><MessageType>140</MessageType>"
                    + "<ResponseCode>100</ResponseCode></AuthenticationPollReply>"));
            return;
        }
        sessions.put(client(exchange), registration);
        reply(exchange, 200, wispr("<AuthenticationPollReply><MessageType>140</MessageType><ResponseCode>50</ResponseCode>"
                + "<ReplyMessage>Login succeeded</ReplyMessage><LogoffURL>" + BASE + "/wispr/logoff</LogoffURL>"
                + "</AuthenticationPollReply>"));
    }

    private void logoff(HttpExchange exchange, Map<String, String> p) throws IOException {
        sessions.remove(client(exchange));
        reply(exchange, 200, html("Logged off", "You are logged off."));
    }

    private Registration check(String userName, String password) throws Exception {
        if (userName == null || password == null || !userName.startsWith("X") || !userName.contains("@")
                || password.length() != 48) {
            return null;
        }
        String workingUsername = userName.substring(1, userName.indexOf('@'));
        Registration registration = null;
        for (Registration candidate : registrations.values()) {
            if (candidate.workingUsername.equals(workingUsername)) {
                registration = candidate;
            }
        }
        if (registration == null) {
            return null;
        }
        StringBuilder hash = new StringBuilder();
        StringBuilder counterHex = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            hash.append(password, i * 10, i * 10 + 8);
            if (i < 4) {
                counterHex.append(password, i * 10 + 8, i * 10 + 10);
            }
        }
        long counter = Long.parseLong(counterHex.toString(), 16);
        StringBuilder plain = new StringBuilder(counter + "," + registration.workingUuid);
        while (plain.length() < 64) {
            plain.append(' ');
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8)));
        StringBuilder expected = new StringBuilder();
        for (byte b : digest) {
            expected.append(String.format("%02X", b));
        }
        if (!expected.toString().equals(hash.toString()) || counter <= registration.lastLoginCounter) {
            return null;
        }
        registration.lastLoginCounter = counter;
        return registration;
    }
}
