package com.solrivik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's server (BuildConfig.HOST, app.example, and the city list at
 * app.citylist.example), which cannot be had: a small HTTP server on 127.0.0.1:80 that tests and the
 * start example run in their own JVM. stubs/hosts (-Djdk.net.hosts.file) points both names here.
 * Accounts, sessions (cookie TOU360SSID) and what the areas keep live in memory; the lists are seeded
 * from stubs/server/data.json. Replies are JSON sent as "application/json; charset=utf-8".
 *
 * How an area adds its endpoints:
 * 1. Write its own class in this folder (e.g. ProductsApi) with a {@code static void register()} that
 *    calls {@code Server.route("url.products", call -> ...)} once per endpoint. The key is a key of the
 *    properties asset that HttpProperties reads (src/main/assets); the server answers at its path. A key
 *    starting with "/" is a literal path; one ending with "/" answers every path below it.
 * 2. Register the class with ONE line in {@link #registerAreas()}.
 * 3. Seed its data under its own top-level key(s) of data.json; read them with {@link #data(String)}.
 *    Image URLs there look like "http://app.example/img/NAME.png" (a placeholder PNG, one colour per
 *    NAME); HTML pages like "http://app.example/page/NAME" (from the "pages" key).
 * An endpoint returns a JSONObject (sent as JSON), a String (sent as an HTML page) or byte[] (a PNG);
 * null answers 404. Helpers: {@link Call} (params, the session's user), {@link #result(int)},
 * {@link #page(JSONArray, Call, int)}, {@link #users}. A call that needs a user answers the "not logged
 * in" result its screen handles when {@code call.user()} is null. Per-user state of an area stays in
 * that area's class, keyed by {@link User#id}.
 *
 * Tests: {@code Server.start()} (once per JVM; call it in @Before), {@code Server.addUser(phone, pwd)},
 * {@code Server.smsCode(phone)} (the last SMS code issued to a phone). The state lasts as long as the
 * JVM's Robolectric sandbox: a test that changes an account uses its own (addUser with a new phone).
 */
public final class Server {

    /** Answers one request. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** Registers each area's endpoints: one line per area. */
    private static void registerAreas() {
        AccountApi.register();
        ChatApi.register();
        ProductsApi.register();
        HomeApi.register();
        MeApi.register();
        ConsultApi.register();
    }

    public static final String SESSION_COOKIE = "TOU360SSID";
    public static final String HOST = "http://app.example";
    static final Logger LOG = Logger.getLogger("server");
    private static final String HOLDER = "com.solrivik.server.running";
    private static final Random RANDOM = new Random();

    private static HttpServer http;
    private static Properties keys;
    private static JSONObject data;
    private static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<>();
    static final Map<String, User> SESSIONS = new ConcurrentHashMap<>();
    /** Accounts by user name (the phone number). */
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static int lastUserId = 10000;

    private Server() {
    }

    /**
     * Starts the server once; later calls do nothing. A server left by another class loader of this
     * JVM (another Robolectric sandbox) is stopped first; while another JVM on this machine holds the
     * port, it waits for it.
     */
    public static synchronized void start() {
        if (http != null && System.getProperties().get(HOLDER) == http) return;
        stop();
        try {
            keys = new Properties();
            loadKeys(new File(base(), "src/main/assets"));
            data = new JSONObject(new String(Files.readAllBytes(
                    new File(base(), "stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list("users").length(); i++) {
                JSONObject u = list("users").getJSONObject(i);
                addUser(u.getString("username"), u.getString("password")).fill(u);
            }
            route("/img/", call -> png(call.path().hashCode()));
            route("/page/", Server::page);
            registerAreas();
            // Counted, not timed: Robolectric's clock does not run in this class.
            for (int tries = 1; http == null; tries++) {
                try {
                    http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
                } catch (BindException e) {
                    if (tries == 1200) throw e;
                    Thread.sleep(500);
                }
            }
            http.createContext("/", Server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            System.getProperties().put(HOLDER, http);
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    /** Stops the running server, whichever class loader of this JVM started it. */
    public static synchronized void stop() {
        Object running = System.getProperties().remove(HOLDER);
        if (running instanceof HttpServer) ((HttpServer) running).stop(0);
        http = null;
    }

    /** Answers the path of the properties key (or the literal path) with the endpoint. */
    public static void route(String key, Endpoint endpoint) {
        String path = key.startsWith("/") ? key : keys.getProperty(key);
        if (path == null) {
            LOG.warning("no path for " + key + " in the properties asset");
            return;
        }
        ROUTES.put(URI.create(path.trim()).getPath(), endpoint);
    }

    /** The value under a top-level key of data.json. */
    public static Object data(String key) {
        return data.opt(key);
    }

    public static JSONArray list(String key) {
        JSONArray a = data.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    /** {"result": code} */
    public static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("result", code);
    }

    /**
     * One page of a list as the app reads it: {"result":1, "list", "nextPage" (1 more, 0 last),
     * "total"}, page number from the "pageIndex" param (from 1).
     */
    public static JSONObject page(JSONArray all, Call call, int size) throws JSONException {
        int index = Math.max(1, call.intParam("pageIndex", 1));
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(all.length(), index * size); i++) list.put(all.get(i));
        return result(1).put("list", list).put("nextPage", index * size < all.length() ? 1 : 0)
                .put("total", all.length());
    }

    /** Creates an account (or returns the one with this name); the password is the plain text. */
    public static synchronized User addUser(String phone, String password) {
        User u = users.get(phone);
        if (u == null) {
            u = new User(++lastUserId, phone, md5(password));
            users.put(phone, u);
        }
        return u;
    }

    public static User user(int id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    /** The last SMS code issued to this phone, or null. */
    public static String smsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    /** Issues a new 6-digit code to the phone and writes it to the log. */
    static String issueSmsCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS_CODES.put(phone, code);
        LOG.info("SMS code for " + phone + ": " + code);
        return code;
    }

    /** Whether the code is the one last issued to the phone; a match uses it up. */
    static boolean useSmsCode(String phone, String code) {
        return SMS_CODES.remove(phone, code);
    }

    static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File base() {
        return new File(System.getProperty("basedir", System.getProperty("user.dir")));
    }

    private static void loadKeys(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                loadKeys(f);
            } else if (f.getName().endsWith(".properties")) {
                try (InputStream in = new FileInputStream(f)) {
                    keys.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static Endpoint find(String path) {
        Endpoint e = ROUTES.get(path);
        for (int i = path.length() - 1; e == null && i >= 0; i--) {
            if (path.charAt(i) == '/') e = ROUTES.get(path.substring(0, i + 1));
        }
        return e;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            Endpoint endpoint = find(call.path());
            Object answer = endpoint == null ? null : endpoint.answer(call);
            byte[] body;
            String type;
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/png";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            if (call.newSession != null) {
                exchange.getResponseHeaders().set("Set-Cookie", SESSION_COOKIE + "=" + call.newSession + "; Path=/");
            }
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            LOG.warning(exchange.getRequestURI() + ": " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** An HTML page from data.json's "pages": {"NAME": {"title", "body"}}. */
    private static Object page(Call call) throws JSONException {
        JSONObject pages = (JSONObject) data("pages");
        String name = call.path().substring("/page/".length());
        JSONObject p = pages == null ? null : pages.optJSONObject(name);
        if (p == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.optString("title")
                + "</title></head><body><h1>" + p.optString("title") + "</h1><p>" + p.optString("body")
                + "</p></body></html>";
    }

    /** A 96x96 PNG of one solid colour chosen by the seed. */
    static byte[] png(int seed) throws IOException {
        int size = 96;
        java.awt.Color c = java.awt.Color.getHSBColor((seed & 0xff) / 256f, 0.55f, 0.85f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(c.getRed());
                    z.write(c.getGreen());
                    z.write(c.getBlue());
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
