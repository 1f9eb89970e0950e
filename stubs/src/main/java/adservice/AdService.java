// Stand-in for the apps' ad service (ExitActivity's HOST_URL), whose hosts can't be reached here:
// a small HTTP server on loopback with the two calls the apps make. getadexit.php answers the
// promoted apps of apps.tsv but the asking one, updatecount.php counts and prints each click, and
// icons/ serves the promoted apps' icons.
// Start by hand after a build: java -cp stubs/target/classes adservice.AdService [port, 8765]
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdService {

    /** Clicks counted so far, by "frompackagename -> clickedpackagename (adtype N)". */
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private final HttpServer server;

    public AdService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/videomedia_adservice/getadexit.php", exchange -> answer(exchange,
                getAdExit(form(exchange).get("packagename"), exchange.getRequestHeaders().getFirst("Host"))));
        server.createContext("/videomedia_adservice/updatecount.php", exchange -> answer(exchange,
                updateCount(form(exchange))));
        server.createContext("/videomedia_adservice/icons/", this::icon);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new AdService(port);
        System.out.println("Ad service on http://127.0.0.1:" + port + "/videomedia_adservice/");
    }

    private String getAdExit(String packagename, String host) throws IOException {
        StringBuilder data = new StringBuilder();
        try (BufferedReader apps = new BufferedReader(new InputStreamReader(
                AdService.class.getResourceAsStream("apps.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = apps.readLine()) != null; ) {
                String[] app = line.split("\t");
                if (app.length < 3 || app[2].equals(packagename)) {
                    continue;
                }
                data.append(data.length() == 0 ? "" : ",")
                        .append("{\"app_name\":").append(quote(app[0]))
                        .append(",\"app_desc\":").append(quote(app[1]))
                        .append(",\"package_name\":").append(quote(app[2]))
                        .append(",\"app_icon\":").append(quote("http://" + host
                                + "/videomedia_adservice/icons/" + app[2] + ".png")).append('}');
            }
        }
        return data.length() == 0 ? "{\"success\":0}" : "{\"success\":1,\"data\":[" + data + "]}";
    }

    private String updateCount(Map<String, String> form) {
        String click = form.get("frompackagename") + " -> " + form.get("clickedpackagename")
                + " (adtype " + form.get("adtype") + ")";
        System.out.println(click + ": " + counts.merge(click, 1, Integer::sum));
        return "{\"success\":1}";
    }

    private void icon(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (InputStream icon = AdService.class.getResourceAsStream("icons/" + path.substring(path.lastIndexOf('/') + 1))) {
            if (icon == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                send(exchange, "image/png", icon.readAllBytes());
            }
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
