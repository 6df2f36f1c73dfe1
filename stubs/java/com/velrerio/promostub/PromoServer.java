// Stand-in for the app's promo backend (the .example hosts in the code: server.example, ads.example,
// media.example, ...): an ad service, not rebuilt. A plain server on 127.0.0.1 that serves the data
// files it ships (stubs/promo). start() points the JVM's plain HTTP at it as a proxy, so the app's
// own URLs reach it unchanged; requests then arrive with absolute URIs and are routed on the path:
//   POST /appServices/getQuckcodeAds.php with a non-empty form field pkgname -> home.json
//        (no pkgname -> 400)
//   GET  /appServices/getAppsHub.php                                      -> store.json
//   GET  /api/public/<package>/Version                                    -> version.json
//   any other GET (app icons, banners)                                    -> image.png
// A missing data file answers 404, as does any other request.
package com.velrerio.promostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PromoServer {
    public static final File DEFAULT_DATA = new File("stubs/promo");

    private final File dataDir;
    private HttpServer server;

    public PromoServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public PromoServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/appServices/getQuckcodeAds.php")) {
            String pkgname = formField(readBody(exchange.getRequestBody()), "pkgname");
            if (pkgname == null || pkgname.isEmpty()) {
                send(exchange, 400, null, null);
            } else {
                sendFile(exchange, "home.json", "application/json");
            }
        } else if (method.equals("GET") && path.equals("/appServices/getAppsHub.php")) {
            sendFile(exchange, "store.json", "application/json");
        } else if (method.equals("GET") && path.matches("/api/public/[^/]+/Version")) {
            sendFile(exchange, "version.json", "application/json");
        } else if (method.equals("GET")) {
            sendFile(exchange, "image.png", "image/png");
        } else {
            send(exchange, 404, null, null);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // The value of one field of an application/x-www-form-urlencoded body, or null if absent.
    private static String formField(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private void sendFile(HttpExchange exchange, String fileName, String contentType) throws IOException {
        File file = new File(dataDir, fileName);
        if (!file.isFile()) {
            send(exchange, 404, null, null);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), contentType);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
