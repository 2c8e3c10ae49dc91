package com.torlanix.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's backend (REST and GraphQL): a small HTTP server on 127.0.0.1 that answers
 * the endpoints the app's API clients call, computing each answer from its data file
 * (shop-data.json, loaded once per server) and keeping the state that requests change while it runs.
 * Each group of endpoints is a {@link Endpoints} registered in {@link #ENDPOINTS}.
 * Started in-process by the tests and the start command; {@link #main} runs it alone.
 */
public final class ShopServer implements AutoCloseable {

    /** One group of endpoints, sharing the server's data. */
    public interface Endpoints {
        void register(ShopServer server);
    }

    /** Answers one request; returns the JSON body of the answer. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** An answer other than 200, with its JSON message. */
    public static final class ApiError extends Exception {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final class Request {
        public final String method;
        public final Map<String, String> query;
        public final List<String> pathParams;
        public final String body;

        Request(String method, Map<String, String> query, List<String> pathParams, String body) {
            this.method = method;
            this.query = query;
            this.pathParams = pathParams;
            this.body = body;
        }

        public String path(int index) {
            return pathParams.get(index);
        }

        public JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** The endpoint groups the server answers; each part of the app that calls the server adds its own. */
    private static final List<Endpoints> ENDPOINTS = List.of(
        new LoginEndpoints(),
        new LiveSessionEndpoints(),
        new PromoPopupEndpoints(),
        new RegistrationCampaignEndpoints(),
        new CouponEndpoints(),
        new ProductEndpoints(),
        new InfoModuleEndpoints(),
        new PromotionEndpoints(),
        new ProductListEndpoints(),
        new MainScreenEndpoints()
    );

    public final JsonObject data;
    public final Gson gson = new Gson();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    private ShopServer(JsonObject data, int port) throws IOException {
        this.data = data;
        for (Endpoints endpoints : ENDPOINTS) {
            endpoints.register(this);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on a free loopback port with the shipped data file. */
    public static ShopServer start() throws IOException {
        return start(0);
    }

    public static ShopServer start(int port) throws IOException {
        return new ShopServer(loadJson("shop-data.json"), port);
    }

    /** Reads a data file shipped beside shop-data.json (an endpoint group may keep its own). */
    public static JsonObject loadJson(String name) {
        try (InputStream in = ShopServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL the app's NyConfigV2.apiBaseUrl is set to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Adds an endpoint; in the path, {} stands for one path segment handed to the handler. */
    public void route(String method, String path, Handler handler) {
        String regex = Pattern.quote(path).replace("{}", "\\E([^/]+)\\Q");
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        // The shop's image host: the image files shipped in data/images.
        try (InputStream image = path.startsWith("/images/") ? ShopServer.class.getClassLoader().getResourceAsStream(path.substring(1)) : null) {
            if (image != null) {
                byte[] bytes = image.readAllBytes();
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
        }
        int status = 404;
        Object answer = error("no endpoint " + exchange.getRequestMethod() + " " + path);
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                List<String> params = new ArrayList<>();
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    params.add(URLDecoder.decode(matcher.group(i), StandardCharsets.UTF_8));
                }
                try {
                    synchronized (this) {
                        answer = route.handler.handle(new Request(route.method,
                            query(exchange.getRequestURI().getRawQuery()), params, body));
                    }
                    status = 200;
                } catch (ApiError e) {
                    status = e.status;
                    answer = error(e.getMessage());
                } catch (RuntimeException e) {
                    status = 400;
                    answer = error(String.valueOf(e.getMessage()));
                }
                break;
            }
        }
        byte[] bytes = (answer instanceof JsonElement ? answer.toString() : gson.toJson(answer))
            .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server at " + server.baseUrl());
    }
}
