/*
 * Stand-in for the apps backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the app's form POSTs to android/api/getTikoID and android/api/getAppList from a JSON
 * data file of apps (stubs/apps.json unless another is given), and serves the icons in stubs/icons.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class AppsBackend {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "apps.json");
    private static final Path ICONS = Paths.get("stubs", "icons");
    private final Gson gson = new Gson();
    private final List<App> apps;
    private final HttpServer server;

    static class App {
        String package_name;
        String app_name;
        String icon;
        String link;
        int version_code;
        List<String> am_banner;
        List<String> am_native;
    }

    private AppsBackend(int port, Path data) throws IOException {
        apps = gson.fromJson(Files.readString(data), new TypeToken<List<App>>() { }.getType());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/android/api/getTikoID", exchange -> answer(exchange, this::getTikoID));
        server.createContext("/android/api/getAppList", exchange -> answer(exchange, this::getAppList));
        server.createContext("/icons/", this::icon);
        server.start();
    }

    /** Starts the server on the given port (0: a free one) with the given data file. */
    public static AppsBackend start(int port, Path data) throws IOException {
        return new AppsBackend(port, data);
    }

    /** The base that the app's backend setting takes. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/android/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> getTikoID(Map<String, String> form) {
        Map<String, Object> answer = new LinkedHashMap<>();
        App app = find(form.get("package_name"));
        if (app == null) {
            answer.put("status", "failed");
        } else if (Integer.parseInt(form.getOrDefault("version_code", "0")) < app.version_code) {
            answer.put("status", "update");
            answer.put("package_name", app.link);
        } else {
            answer.put("status", "success");
            answer.put("am_banner", app.am_banner);
            answer.put("am_native", app.am_native);
        }
        return answer;
    }

    private Map<String, Object> getAppList(Map<String, String> form) {
        List<Map<String, String>> content = new ArrayList<>();
        String iconBase = apiUrl().replace("android/api/", "icons/");
        for (App app : apps) {
            if (!app.package_name.equals(form.get("package_name"))) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("app_name", app.app_name);
                item.put("app_icon", iconBase + app.icon);
                item.put("app_link", app.link);
                content.add(item);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("content", content);
        return answer;
    }

    private App find(String packageName) {
        for (App app : apps) {
            if (app.package_name.equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange, Function<Map<String, String>, Map<String, Object>> api) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        send(exchange, 200, "application/json", gson.toJson(api.apply(form)).getBytes(StandardCharsets.UTF_8));
    }

    private void icon(HttpExchange exchange) throws IOException {
        Path file = ICONS.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
