// A replacement of the Minetro app's own backend, which can't be had: a small working server, in memory,
// that answers the app's REST calls under /webservices/ (JDK HTTP server), its Socket.IO events
// (netty-socketio) and the Google web services the app calls (geocode, directions, place search), and
// serves back the images it was given. Started in-process by tests (start()) or alone (main).
package com.minetro.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public final class MinetroServer {
    static final ObjectMapper JSON = new ObjectMapper();
    private static volatile boolean cardPaymentApproved;

    final Store store = new Store();
    final Geo geo = new Geo();
    final Rides rides;
    final Rest rest;
    private final HttpServer http;
    private final ExecutorService httpThreads = Executors.newFixedThreadPool(8);
    private final int httpPort, socketPort;

    private MinetroServer(int httpPort, int socketPort) throws IOException {
        this.socketPort = socketPort == 0 ? freePort() : socketPort;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(httpThreads);
        rides = new Rides(this, this.socketPort);
        rest = new Rest(this);
        http.start();
        this.httpPort = http.getAddress().getPort();
    }

    // ------------------------------------------------------------------ public API

    /** Starts REST, maps and Socket.IO on free ports of 127.0.0.1. */
    public static MinetroServer start() {
        return start(0, 0);
    }

    /** Starts on the given ports of 127.0.0.1 (0 = a free port). */
    public static MinetroServer start(int httpPort, int socketPort) {
        try {
            return new MinetroServer(httpPort, socketPort);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the replacement server", e);
        }
    }

    /** The app's REST base: it appends "webservices/..."; image paths are relative to it too. */
    public String restUrl() {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    /** Base of the Google web-service stand-in (geocode, directions, place search). */
    public String mapsUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    /** The last OTP "sent by SMS" to that phone number (any formatting) or user id, or null. */
    public String lastOtp(String phoneOrUserId) {
        synchronized (store) {
            String v = store.lastOtp.get(phoneOrUserId);
            return v != null ? v : store.lastOtp.get(Store.digits(phoneOrUserId));
        }
    }

    /** The FCM data messages the original backend would have pushed to that user (oldest first). */
    public List<Map<String, String>> pushes(String userId) {
        synchronized (store) {
            return new ArrayList<>(store.pushes.getOrDefault(userId, List.of()));
        }
    }

    /** An administrator's top-up of a user's TEN credit (customers) or prepaid credit (drivers), in KHR. */
    public void addCredit(String userId, double khr) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            if (u == null) {
                throw new IllegalArgumentException("no user " + userId);
            }
            store.walletChange(u, khr, "Added by admin");
        }
    }

    /** Starts an accepted advance booking now instead of at its time. */
    public boolean startAdvanceRide(String bookingId) {
        return rides.startAdvance(bookingId);
    }

    /** The billing service behind card payments: declines unless a test approves it. Default false. */
    public static void setCardPaymentApproved(boolean approved) {
        cardPaymentApproved = approved;
    }

    public static boolean isCardPaymentApproved() {
        return cardPaymentApproved;
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        rides.stop();
    }

    public static void main(String[] args) {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 9040;
        MinetroServer s = start(httpPort, socketPort);
        System.out.println("Minetro replacement server running. Point the app at it with:");
        System.out.println("-Dminetro.server=" + s.restUrl() + " -Dminetro.socket=" + s.socketUrl()
                + " -Dminetro.maps=" + s.mapsUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ------------------------------------------------------------------ HTTP

    static final class Request {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }
    }

    record Upload(String filename, String contentType, byte[] bytes) {
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/webservices/")) {
                Request req = readBody(ex);
                query.forEach(req.fields::putIfAbsent);
                Map<String, Object> out;
                synchronized (store) {
                    out = rest.handle(path.substring("/webservices/".length()).replaceAll("/+$", ""), req);
                }
                send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(out));
            } else if (path.startsWith("/maps/api/")) {
                // Maps requests skip the store lock and the request body, so only the query string
                // reaches Geo; no API key is asked for, where Google's web services refuse a
                // request without a valid key.
                send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(geo.handle(path, query)));
            } else {
                Store.FileEntry f;
                synchronized (store) {
                    f = rest.file(path.substring(1));
                }
                if (f == null) {
                    send(ex, 404, "application/json", JSON.writeValueAsBytes(m("status", "failed", "message",
                            "Not found: " + path)));
                } else {
                    send(ex, 200, f.contentType(), f.bytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json", JSON.writeValueAsBytes(m("status", "failed", "message",
                    "Server error: " + e, "code", 9)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static Request readBody(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Request r = new Request();
        if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, r);
            return r;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (text.startsWith("{")) {
            try {
                Map<?, ?> map = JSON.readValue(text, Map.class);
                map.forEach((k, v) -> r.fields.put(String.valueOf(k), str(v)));
                return r;
            } catch (Exception ignored) {
                // not JSON after all: read it as a form below
            }
        }
        r.fields.putAll(parseForm(text));
        return r;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void parseMultipart(byte[] body, String contentType, Request r) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headersEnd + 4 && body[next - 2] == '\r' ? next - 2 : next;
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
            String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
            String ctype = "application/octet-stream";
            for (String h : headers.split("\r\n")) {
                if (h.toLowerCase().startsWith("content-type:")) {
                    ctype = h.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    if (content.length > 0) {
                        r.files.put(name, new Upload(filename, ctype, content));
                    }
                } else {
                    r.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return mt.find() ? mt.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    // ------------------------------------------------------------------ small helpers

    /** An ordered JSON object from key/value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            out.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return out;
    }

    /** A number as the app expects it: a plain numeric string, never "" or "null". */
    static String num(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return "0";
        }
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Any socket/JSON argument as text (objects and arrays as JSON text, null as ""). */
    static String str(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Map || v instanceof List) {
            try {
                return JSON.writeValueAsString(v);
            } catch (Exception e) {
                return String.valueOf(v);
            }
        }
        if (v instanceof Double d && d == Math.rint(d) && !d.isInfinite()) {
            return String.valueOf(d.longValue());
        }
        return String.valueOf(v).trim();
    }

    static double dbl(String s, double dflt) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
