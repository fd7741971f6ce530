/*
 * Stand-in for the app's backend server, which can't be had here.
 * POST /api/init answers the JSON file given (read anew each time, "{host}" replaced by this server's address);
 * every other path serves a file of the folder given, such as the update package.
 * Run: java stubs/server/backend/QuboxBackend.java [init.json] [folder] [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class QuboxBackend {
    /** The port of the app's "host" setting. */
    public static final int PORT = 8765;

    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/server/init.json"),
                Paths.get(args.length > 1 ? args[1] : "stubs/server/files"),
                args.length > 2 ? Integer.parseInt(args[2]) : PORT);
    }

    public static HttpServer start(Path initJson, Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String host = "http://localhost:" + port + "/";
        server.createContext("/api/init", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, new byte[0]);
            } else {
                String json = new String(Files.readAllBytes(initJson), StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, json.replace("{host}", host).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/", exchange -> {
            Path root = folder.toAbsolutePath().normalize();
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file));
            }
        });
        server.start();
        System.out.println("backend stand-in at " + host);
        return server;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
