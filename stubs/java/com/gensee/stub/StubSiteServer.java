/*
 * Stand-in for the maker's site web server: a small working replacement on loopback, on a port
 * picked at start. Each part of the SDK registers the routes it needs; the rooms, recordings and
 * balances come from stubs/site.json, and all state lives in memory.
 */
package com.gensee.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StubSiteServer {

    /** Answers one request: the decoded query (and form body) in, the reply body out. */
    public interface Route {
        String handle(Map<String, String> params) throws Exception;
    }

    private final HttpServer server;
    private final JSONObject data;

    private StubSiteServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on 127.0.0.1 at a free port, with the data of stubs/site.json. */
    public static StubSiteServer start() throws Exception {
        File file = new File("stubs/site.json");
        String json = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return new StubSiteServer(server, new JSONObject(json));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "host:port", as an InitParam's domain names a site. */
    public String getDomain() {
        return "127.0.0.1:" + getPort();
    }

    public JSONObject getData() {
        return data;
    }

    /** Serves {@code path} (and everything below it) with {@code route}. */
    public void route(String path, final Route route) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, route);
            }
        });
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, Route route) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            body = route.handle(params);
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        if (body == null) {
            code = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
