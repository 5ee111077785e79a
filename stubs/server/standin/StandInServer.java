// STAND-IN: this server is a stand-in for the three remote hosts the app talks to, not part of the
// app. One local HTTP process on 127.0.0.1 plays the charts API (business/APIs.java) under /api/,
// the older form API (webservices/WebServiceCaller.java) under /ws/, S3 object downloads
// (path style, /<bucket>/<key>) and the image files the data points at under /files/. Its state is
// in memory (State), seeded from stubs/seed.json (or the system property standin.seed).
// Run alone: java -cp <classes>:<gson.jar> standin.StandInServer [port]
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StandInServer shared;

    private final Path seed;
    private State state;
    private HttpServer http;
    private ExecutorService executor;

    public StandInServer() throws IOException {
        this(Paths.get(System.getProperty("standin.seed", "stubs/seed.json")));
    }

    public StandInServer(Path seed) throws IOException {
        this.seed = seed;
        this.state = State.load(seed);
    }

    /** One server per JVM on a free port, seeded, with the app's settings pointing at it. */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            try {
                StandInServer server = new StandInServer();
                server.start(0);
                shared = server;
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return shared;
    }

    /**
     * Serves on 127.0.0.1:port (0 = a free port) and sets maps.api.base, maps.ws.base and
     * maps.s3.endpoint to it.
     */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // Started from a daemon thread, so the dispatcher thread is a daemon too and never keeps
        // a finished JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty("maps.api.base", base() + "/api/");
        System.setProperty("maps.ws.base", base() + "/ws/");
        System.setProperty("maps.s3.endpoint", base());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The live state; reset() replaces it, so fetch it again after a reset. */
    public synchronized State state() {
        return state;
    }

    /** Loads the seed again, dropping every change. */
    public synchronized void reset() {
        try {
            state = State.load(seed);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (StandInServer.class) {
            if (shared == this)
                shared = null;
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("maps.api.base=" + System.getProperty("maps.api.base"));
        System.out.println("maps.ws.base=" + System.getProperty("maps.ws.base"));
        System.out.println("maps.s3.endpoint=" + System.getProperty("maps.s3.endpoint"));
        Thread.currentThread().join();
    }

    String base() {
        return "http://127.0.0.1:" + port();
    }

    /** The address of a stored image. */
    String fileUrl(String path) {
        return base() + "/files/" + path;
    }

    // ---- plumbing ----

    static final class Request {
        final String method;
        /** The path's segments after the first one (api, ws, files or the bucket). */
        final List<String> path;
        final Map<String, String> params = new LinkedHashMap<>();
        final String body;
        final Headers headers;

        Request(String method, List<String> path, String query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
            parseForm(query);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(body);
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty())
                return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        boolean is(String method, String... segments) {
            if (!this.method.equals(method) || path.size() != segments.length)
                return false;
            for (int i = 0; i < segments.length; i++)
                if (!segments[i].equals("*") && !segments[i].equals(path.get(i)))
                    return false;
            return true;
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** The JSON body, or an empty object. */
        com.google.gson.JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                if (element.isJsonObject())
                    return element.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            return new com.google.gson.JsonObject();
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        /** 204: Retrofit skips the converter, so Call<String> and Call<Object> both succeed. */
        static Reply noContent() {
            return new Reply(204, null, null);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String raw = exchange.getRequestURI().getRawPath();
            List<String> segments = new ArrayList<>();
            for (String s : raw.split("/"))
                if (!s.isEmpty())
                    segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String first = segments.isEmpty() ? "" : segments.get(0);
            Request request = new Request(exchange.getRequestMethod(), segments.subList(Math.min(1, segments.size()), segments.size()),
                    exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders());
            synchronized (this) {
                if (first.equals("api"))
                    reply = ChartsApi.handle(this, state, request);
                else if (first.equals("ws"))
                    reply = OlderApi.handle(this, state, request);
                else if (first.equals("files"))
                    reply = file(String.join("/", request.path), request);
                else
                    reply = s3Object(first, String.join("/", request.path), request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, map("error", String.valueOf(e)));
        }
        if (reply == null)
            reply = Reply.json(404, map("error", "not found"));
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (reply.type != null)
            headers.set("Content-Type", reply.type);
        reply.headers.forEach(headers::set);
        boolean noBody = reply.body == null || exchange.getRequestMethod().equals("HEAD");
        if (noBody && reply.body != null)
            headers.set("Content-Length", String.valueOf(reply.body.length));
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        exchange.close();
    }

    private Reply file(String path, Request request) {
        byte[] bytes = state.files.get(path);
        if (bytes == null || !(request.method.equals("GET") || request.method.equals("HEAD")))
            return null;
        return new Reply(200, "image/png", bytes);
    }

    /** S3 GET/HEAD of bucket/key, path style; a Range of bytes is honoured. Auth is not checked. */
    private Reply s3Object(String bucket, String key, Request request) {
        byte[] bytes = bucket.equals(state.credentials.bucket) ? state.files.get(key) : null;
        // Unlike S3, which answers NoSuchBucket for an unknown bucket and accepts PUT and DELETE
        // of objects, here every bucket other than the seeded one and every method but GET and
        // HEAD get this same NoSuchKey 404.
        if (bytes == null || !(request.method.equals("GET") || request.method.equals("HEAD")))
            return new Reply(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
        Reply reply;
        String range = request.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            // S3 answers a suffix range such as bytes=-100 with the object's last 100 bytes, but
            // here that leaves this first end empty, so parseInt throws and handle replies 500.
            int from = Integer.parseInt(ends[0]);
            int to = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1]), bytes.length - 1);
            // Where S3 answers a start at or past the object's end with 416 InvalidRange, here a
            // start equal to the length gives an empty 206 (copyOfRange of length to length), and
            // a start beyond it makes copyOfRange throw, so the reply is 500.
            reply = new Reply(206, "image/png", Arrays.copyOfRange(bytes, from, to + 1))
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        } else
            reply = new Reply(200, "image/png", bytes);
        // S3 also sends Last-Modified and the object's stored Content-Type. Here Last-Modified is
        // never set and the type is always image/png.
        return reply.header("ETag", "\"" + md5(bytes) + "\"").header("Accept-Ranges", "bytes");
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
