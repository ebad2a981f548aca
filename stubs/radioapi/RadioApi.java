/*
 * Stand-in for the radio API that R.string.ip_server names, which can't be had here. It serves a
 * station catalogue file (by default the app's assets/stations.json) in pages to DbServiceHttp's
 * form posts (p = 1, 2, ...), answers /stations with the catalogue and prints each /fails report.
 */
package radioapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioApi {
    /** The bodies of the /fails reports received, in order. */
    public final List<String> fails = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String catalogue;
    private final JSONArray stations;
    private final String codeVersion;
    private final int pageSize;

    public RadioApi(int port, String catalogueFile, int pageSize) throws IOException, JSONException {
        catalogue = new String(Files.readAllBytes(Paths.get(catalogueFile)), StandardCharsets.UTF_8);
        stations = new JSONObject(catalogue).getJSONArray("stations");
        codeVersion = Integer.toHexString(catalogue.hashCode());
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::page);
        server.createContext("/stations", exchange -> answer(exchange, catalogue));
        server.createContext("/fails", exchange -> {
            String report = read(exchange);
            fails.add(report);
            System.out.println("fails: " + report);
            answer(exchange, "{}");
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Page p of the catalogue; past the last page its stations are empty. */
    private void page(HttpExchange exchange) throws IOException {
        String form = URLDecoder.decode(read(exchange), "UTF-8");
        int p = form.startsWith("p=") ? Integer.parseInt(form.substring(2)) : 1;
        try {
            JSONArray page = new JSONArray();
            for (int i = (p - 1) * pageSize; i >= 0 && i < Math.min(p * pageSize, stations.length()); i++)
                page.put(stations.get(i));
            answer(exchange, new JSONObject().put("code_version", codeVersion).put("stations", page).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: [port, default 8080] [catalogue, default src/main/assets/stations.json] [page size, default 5]. */
    public static void main(String[] args) throws Exception {
        RadioApi api = new RadioApi(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "src/main/assets/stations.json",
                args.length > 2 ? Integer.parseInt(args[2]) : 5);
        System.out.println("radio API stand-in on http://localhost:" + api.port()
                + "; catalogue at http://localhost:" + api.port() + "/catalogue, code version " + api.codeVersion);
    }
}
