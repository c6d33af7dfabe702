// Stand-in for the app's config server (package configserver; not part of the app, a plain stand-in
// that runs and tests start): a small HTTP server on the JDK's com.sun.net.httpserver, bound to the
// loopback address, answering
//   POST /api/queryConfigByKey   (application/x-www-form-urlencoded, field "key")
// with {"code":200,"msg":"ok","obj":{...},"closeAd":N,"vacation":N} taken from the data file, or
// {"code":404,"msg":"unknown key","obj":null,"closeAd":0,"vacation":0} (HTTP status 200) when the key
// is missing or unknown. The data file (see configs.json beside this file) is a JSON object keyed by
// config key, each entry {"obj": {...}, "closeAd": N, "vacation": N}; it is read again on every request,
// so a test may rewrite it between requests. Started with start(port, data file), stopped with stop().
package configserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConfigServer {

    public static final String PATH = "/api/queryConfigByKey";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataFile;

    private ConfigServer(HttpServer server, ExecutorService executor, File dataFile) {
        this.server = server;
        this.executor = executor;
        this.dataFile = dataFile;
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port; see port()). */
    public static ConfigServer start(int port, File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "config-server");
            t.setDaemon(true);
            return t;
        });
        ConfigServer configServer = new ConfigServer(server, executor, dataFile);
        server.createContext(PATH, configServer::handle);
        server.setExecutor(executor);
        server.start();
        return configServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject answer;
            try {
                answer = answer(form.get("key"));
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, "{\"error\":" + GSON.toJson(String.valueOf(e.getMessage())) + "}");
                return;
            }
            send(exchange, 200, GSON.toJson(answer));
        } finally {
            exchange.close();
        }
    }

    /** The answer for one key, from the data file as it is now. */
    private JsonObject answer(String key) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JsonObject configs = JsonParser.parseString(text).getAsJsonObject();
        JsonObject result = new JsonObject();
        JsonElement entry = key == null ? null : configs.get(key);
        if (entry == null || !entry.isJsonObject()) {
            result.addProperty("code", 404);
            result.addProperty("msg", "unknown key");
            result.add("obj", JsonNull.INSTANCE);
            result.addProperty("closeAd", 0);
            result.addProperty("vacation", 0);
            return result;
        }
        JsonObject config = entry.getAsJsonObject();
        result.addProperty("code", 200);
        result.addProperty("msg", "ok");
        result.add("obj", config.has("obj") ? config.get("obj") : JsonNull.INSTANCE);
        result.addProperty("closeAd", config.has("closeAd") ? config.get("closeAd").getAsInt() : 0);
        result.addProperty("vacation", config.has("vacation") ? config.get("vacation").getAsInt() : 0);
        return result;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
