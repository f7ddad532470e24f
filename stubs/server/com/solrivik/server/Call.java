package com.solrivik.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request to the server stand-in: its params (form body and query), session and user. */
public final class Call {

    public final HttpExchange exchange;
    /** The raw request body (a multipart upload is read from here). */
    public final byte[] body;
    private final Map<String, String> params = new HashMap<>();
    private final String sessionId;
    String newSession;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        body = out.toByteArray();
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
        String id = null;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(Server.SESSION_COOKIE)) id = kv[1];
            }
        }
        sessionId = id;
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** A form or query param, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The logged-in user of the request's session, or null (no session, a visitor, logged out). */
    public User user() {
        return sessionId == null ? null : Server.SESSIONS.get(sessionId);
    }

    /** Starts a new session for the user (null: a visitor); the reply sets its cookie. */
    public void startSession(User user) {
        newSession = Server.token();
        if (user != null) Server.SESSIONS.put(newSession, user);
    }

    /** Ends the request's session (logout). */
    public void endSession() {
        if (sessionId != null) Server.SESSIONS.remove(sessionId);
    }

    private void parse(String form) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }
}
