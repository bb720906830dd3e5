// Host of the stand-ins (not part of the mod): a local web server that answers GET requests with the
// JSON files of a folder, read again on every request, so editing a file changes the next answer.
// "/a/b?x=1" is answered with DIR/a/b.json (or DIR/a/b), 404 when there is no such file.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class JsonFileServer {
    private final HttpServer server;

    public JsonFileServer(int port, Path dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, dir));
        server.start();
    }

    /** java standin.JsonFileServer --port 8081 --dir files */
    public static void main(String[] args) throws IOException {
        int port = 8081;
        Path dir = Paths.get(".");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--dir")) dir = Paths.get(args[i + 1]);
        }
        JsonFileServer server = new JsonFileServer(port, dir);
        System.out.println("[json-server] serving " + dir.toAbsolutePath().normalize() + " on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Path file = dir.resolve(path + ".json").normalize();
        if (!Files.isRegularFile(file)) file = dir.resolve(path).normalize();
        byte[] body;
        int status;
        if (file.startsWith(dir.normalize()) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
        } else {
            body = "{\"error\":\"not found\"}".getBytes();
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
