/*
 * Stand-in for the app's API server (https://api.app-service.example/ in UrlHelper): a small server
 * on the JDK's HTTP server, on a free port of 127.0.0.1. Every answer is computed from the data in
 * stubs/data and from what the app sent. Files under stubs/data/files are served at /files/.
 */
package apistub;

import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** Answers one call: a String is sent as it is, anything else as JSON. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a handler to answer with a bare error code such as E00048. */
    public static final class CodeError extends RuntimeException {
        public CodeError(String code) {
            super(code);
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();

    private ApiServer(File dataDir) throws IOException {
        store = new Store(dataDir);
        // Port 0 makes the system pick a free loopback port, unlike the app's real API at the
        // address UrlHelper names, so the address to give the app can only be read from baseUrl
        // after start.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        UserApi.register(this);
        MainApi.register(this);
        SearchApi.register(this);
        BookApi.register(this);
        DownloadApi.register(this);
        ReaderApi.register(this);
        VideoApi.register(this);
        ExamApi.register(this);
        PracticeApi.register(this);
        EssayApi.register(this);
        HighApi.register(this);
    }

    /** Starts a server on the data in dataDir (stubs/data). */
    public static ApiServer start(File dataDir) throws IOException {
        ApiServer server = new ApiServer(dataDir);
        server.http.start();
        return server;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    /** The paths called so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(log);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        synchronized (this) {
            log.add(path);
        }
        try {
            if (path.startsWith("files/")) {
                File file = new File(store.dataDir(), path);
                if (!file.isFile() || !file.getCanonicalPath().startsWith(store.dataDir().getCanonicalPath())) {
                    send(exchange, 404, new byte[0]);
                } else {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    if (range != null && range.matches("bytes=\\d+-\\d*")) {
                        // A resumed download asks for the rest from a byte offset, FileDownloader's
                        // trial request for bytes=0-0 (the total then comes from Content-Range).
                        String[] ends = range.substring(6).split("-", -1);
                        int from = Math.min(bytes.length, Integer.parseInt(ends[0]));
                        int to = ends[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(ends[1]));
                        exchange.getResponseHeaders().set("Content-Range",
                                "bytes " + from + "-" + to + "/" + bytes.length);
                        send(exchange, 206, Arrays.copyOfRange(bytes, from, Math.max(from, to + 1)));
                    } else {
                        send(exchange, 200, bytes);
                    }
                }
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "no such call".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Object answer;
            try {
                answer = handler.handle(new Call(this, path, params));
            } catch (CodeError e) {
                answer = e.getMessage();
            }
            String body = answer instanceof String ? (String) answer : GSON.toJson(answer);
            // Data names its files by "files/..." paths; the app gets them as addresses of this server.
            body = body.startsWith("files/") ? baseUrl() + body : body.replace("\"files/", "\"" + baseUrl() + "files/");
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, List<String>> parse(String form) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
