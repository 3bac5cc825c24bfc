// Stand-in for the company's server, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers the app's two requests from a data file (stubs/data.properties unless another is given).
// Start it from the project root: java stubs/DashboardServer.java [port] [data file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

public class DashboardServer {
    private final Properties data = new Properties();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, Path.of(args.length > 1 ? args[1] : "stubs/data.properties"));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        DashboardServer stub = new DashboardServer();
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            stub.data.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/amar/get_data.php",
                exchange -> send(exchange, "[" + stub.year("this") + "," + stub.year("last") + "]"));
        server.createContext("/v1/amar/get_details.php",
                exchange -> send(exchange, stub.details(parameter(exchange, "type"))));
        server.start();
        return server;
    }

    /** One year's figures: every "this.KEY" or "last.KEY" line as "KEY": value. */
    private String year(String prefix) {
        return data.stringPropertyNames().stream()
                .filter(key -> key.startsWith(prefix + "."))
                .sorted()
                .map(key -> quote(key.substring(prefix.length() + 1)) + ":" + data.getProperty(key))
                .collect(Collectors.joining(",", "{", "}"));
    }

    /** A type's rows, each "details.TYPE.N=name;value", in the order of N, with value's share of their sum. */
    private String details(String type) {
        String prefix = "details." + type + ".";
        List<String[]> rows = data.stringPropertyNames().stream()
                .filter(key -> key.startsWith(prefix))
                .sorted((a, b) -> Integer.compare(number(a, prefix), number(b, prefix)))
                .map(key -> data.getProperty(key).trim().split("\\s*;\\s*"))
                .collect(Collectors.toList());
        long sum = rows.stream().mapToLong(row -> Long.parseLong(row[1])).sum();
        return rows.stream()
                .map(row -> "{\"name\":" + quote(row[0]) + ",\"value\":" + row[1]
                        + ",\"percent\":" + Long.parseLong(row[1]) * 100.0 / sum + "}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    private static int number(String key, String prefix) {
        return Integer.parseInt(key.substring(prefix.length()));
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
