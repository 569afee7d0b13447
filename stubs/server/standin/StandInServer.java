/*
 * Stand-in for the game's servers (not rebuilt here): one small HTTP server on loopback, built with
 * the tests and run by them and by the start command. Each platform registers its own paths on it
 * (its *Server class beside this one) and keeps what it is sent in memory. The settings point the
 * code at it: the HostList loopback keys and the Google Play platform's settings file name
 * http://127.0.0.1:18686.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final int PORT = 18686;
    public static final String URL = "http://127.0.0.1:" + PORT;

    private static HttpServer server;

    private StandInServer() {
    }

    /**
     * Starts the server once; later calls leave it be. Robolectric loads these classes anew in each
     * of its sandboxes (a test class with its own @Config), each copy with its own state: the copy
     * that starts takes the port over from another copy's server, and a copy of another program
     * already serving the port is left be.
     */
    public static synchronized void start() throws IOException {
        Object serving = System.getProperties().get(StandInServer.class.getName());
        if (server != null && serving == server) {
            return;
        }
        if (serving instanceof HttpServer) {
            ((HttpServer) serving).stop(0);
        }
        HttpServer s = null;
        for (int tries = 0; s == null; tries++) {
            try {
                s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException alreadyServing) {
                // The port comes free shortly after the other copy's server stops.
                if (!(serving instanceof HttpServer) || tries == 50) {
                    return;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        // Each platform registers its paths here.
        FusionServer.register(s);
        OfficialServer.register(s);
        EyouServer.register(s);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        System.getProperties().put(StandInServer.class.getName(), s);
    }

    /** The query string and the form-encoded body, decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decodeInto(params, exchange.getRequestURI().getRawQuery());
        decodeInto(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return params;
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", body);
    }

    public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void decodeInto(Map<String, String> params, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The hex MD5 of the bytes, as the platforms sign their requests. */
    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
