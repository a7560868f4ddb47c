// Stand-in for the app's servers (its own API, the Kokkopay API hosts and the two public lookup
// APIs), which can't be reached from here. It runs on this machine only.
package com.alrinor.komeriapl.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HTTP side and routing. Every base URL's path is kept by ApiHelper (/Smt/, /, /member/, /api/...),
 * so endpoints are matched on the end of the path. State lives in ShopStandIn (stores, postal
 * codes, members, versions) and KokkopayStandIn, seeded from the JSON files in stubs/data.
 */
public class StandInServer {

    /** Seed data, relative to the project root (the working directory of Maven's runs). */
    static final String DATA_DIR = "stubs/data";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer mServer;
    private final ShopStandIn mShop = new ShopStandIn();
    private final KokkopayStandIn mKokkopay = new KokkopayStandIn();
    private final Set<String> mGatewayErrors = new HashSet<>();

    private StandInServer(HttpServer server) {
        mServer = server;
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer standIn = new StandInServer(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The code of the last SMS "sent" to this phone number (as the app sends it), or null. */
    public synchronized String lastSmsCode(String phoneNumber) {
        return mKokkopay.lastSmsCode(phoneNumber);
    }

    /** The push tokens the app has sent to registerId, oldest first. */
    public synchronized List<String> pushTokens() {
        return mShop.pushTokens();
    }

    /** Publishes a new latest version for Android (os "01"), as a release would. */
    public synchronized void setLatestVersion(String version) {
        mShop.setVersion("01", version);
    }

    /**
     * Kokkopay's reception hours for registration and transfer (kokkopay.json starts them at
     * 00:00-24:00, always open); outside them register answers 302 and transfer 301.
     * Pass LocalTime.MAX as close for "until midnight".
     */
    public synchronized void setReceptionHours(LocalTime open, LocalTime close) {
        mKokkopay.setReceptionHours(open, close);
    }

    /**
     * Runs the action while a request whose path ends with pathEnd gets 502 with an HTML page, as
     * a failing gateway in front of the server answers; the server never sees such a request.
     */
    public void withGatewayError(String pathEnd, Runnable action) {
        synchronized (this) {
            mGatewayErrors.add(pathEnd);
        }
        try {
            action.run();
        } finally {
            synchronized (this) {
                mGatewayErrors.remove(pathEnd);
            }
        }
    }

    private static final Reply GATEWAY_ERROR = new Reply(502, "<html><body><h1>502 Bad Gateway</h1></body></html>");

    /** A status code and a body that is written as JSON (GATEWAY_ERROR's as HTML). */
    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
            synchronized (this) {
                reply = mGatewayErrors.stream().anyMatch(path::endsWith) ? GATEWAY_ERROR : route(method, path, params, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = path.contains("/kokkopay/") ? KokkopayStandIn.error("999", String.valueOf(e))
                    : new Reply(500, Map.of("error", String.valueOf(e)));
        }
        boolean page = reply == GATEWAY_ERROR;
        byte[] bytes = (page ? (String) reply.body : GSON.toJson(reply.body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, String> q, String body) {
        if (method.equals("GET")) {
            if (path.endsWith("/getVersion")) return mShop.getVersion(q.get("os"));
            if (path.endsWith("/getMyStore")) return mShop.getMyStore(q.get("memno"));
            if (path.endsWith("/getSessionStore")) return mShop.getSessionStore();
            if (path.endsWith("/getStores")) {
                return mShop.getStores(q.get("lat"), q.get("lon"), q.get("dist"), q.get("cnt"));
            }
            if (path.endsWith("/getAppMemberRegistration")) {
                return mShop.registerMember(q.get("regid"), q.get("storecd"));
            }
            if (path.endsWith("/getAppMemberRegistrationUpdate")) {
                return mShop.registerMember(q.get("regid"), q.get("storecd"));
            }
            if (path.endsWith("/json")) return mShop.geoLookup(q.get("method"), q.get("postal"));
            if (path.endsWith("/api/search")) return mShop.zipLookup(q.get("zipcode"));
            if (path.endsWith("/kokkopay/jobinfo")) return mKokkopay.jobinfo(q.get("device_unique_no"));
        } else if (method.equals("POST")) {
            if (path.endsWith("/registerId")) return mShop.registerId(q.get("id"));
            if (path.contains("/kokkopay/")) {
                JsonObject json = parseJson(body);
                if (json == null) {
                    return KokkopayStandIn.error("100", "request body is not a JSON object");
                }
                if (path.endsWith("/kokkopay/sms/send")) return mKokkopay.smsSend(json);
                if (path.endsWith("/kokkopay/sms/auth")) return mKokkopay.smsAuth(json);
                if (path.endsWith("/kokkopay/register")) return mKokkopay.register(json);
                if (path.endsWith("/kokkopay/transfer")) return mKokkopay.transfer(json);
                if (path.endsWith("/kokkopay/transfer/check")) return mKokkopay.transferCheck(json);
                if (path.endsWith("/kokkopay/customer/update")) return mKokkopay.customerUpdate(json);
                if (path.endsWith("/kokkopay/customer/history")) return mKokkopay.history(json);
                if (path.endsWith("/kokkopay/customer/leave")) return mKokkopay.leave(json);
                if (path.endsWith("/kokkopay/customer/card")) return mKokkopay.card(json);
                if (path.endsWith("/kokkopay/customer/barcode")) return mKokkopay.barcode(json);
                if (path.endsWith("/kokkopay/customer/balance")) return mKokkopay.balance(json);
            }
        }
        return new Reply(404, Map.of("error", "no stand-in for " + method + " " + path));
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static JsonObject parseJson(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads a seed file from stubs/data. */
    static JsonObject readData(String file) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA_DIR, file)), StandardCharsets.UTF_8);
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in data " + DATA_DIR + "/" + file, e);
        }
    }

    /** A string member of a JSON object, or null when it is missing or JSON null. */
    static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
