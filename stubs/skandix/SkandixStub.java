/*
 * Stand-in for the SKANDIX shop's web site, which can't be reached here: a small HTTP server that
 * serves a product page for each article it is given (GET /artikel/<number>) and a 404 page for
 * any other number. The app reaches it through the system property skandix.base.url.
 * Run: java stubs/skandix/SkandixStub.java <port> <articles.tsv>
 */
package skandix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class SkandixStub {

    /**
     * Each article is number, name, manufacturer, price ("45,99"), OE number, vehicles, technical
     * data; port 0 takes a free port (server.getAddress().getPort()).
     */
    public static HttpServer start(int port, Map<String, String[]> articles) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/artikel/", exchange -> answer(exchange, articles));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, Map<String, String[]> articles) throws IOException {
        String number = URLDecoder.decode(
                exchange.getRequestURI().getPath().substring("/artikel/".length()), StandardCharsets.UTF_8);
        String[] a = articles.get(number);
        String page = a == null
                ? "<html><head><title>Nicht gefunden</title></head><body><h2>Kein Artikel gefunden</h2></body></html>"
                : "<html><head><title>" + a[1] + "</title></head><body><h2>" + a[1] + "</h2><table>"
                + "<tr><td>Artikel Nr.</td><td>" + a[0] + "</td></tr>"
                + "<tr><td>Hersteller</td><td>" + a[2] + "</td></tr>"
                + "<tr><td>OE-Nummer</td><td>" + a[4] + "</td></tr>"
                + "<tr><td>Fahrzeuge</td><td>" + a[5] + "</td></tr>"
                + "<tr><td>Technische Daten</td><td>" + a[6] + "</td></tr>"
                + "</table><p>" + a[3] + " &euro;</p></body></html>";
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(a == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static Map<String, String[]> read(Path tsv) throws IOException {
        Map<String, String[]> articles = new HashMap<>();
        for (String line : Files.readAllLines(tsv, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) articles.put(line.split("\t")[0], line.split("\t", 7));
        }
        return articles;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), read(Path.of(args[1])));
        System.out.println("SKANDIX stub on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
