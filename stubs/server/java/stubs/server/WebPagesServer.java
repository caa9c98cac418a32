// Stand-in for the web pages the app links to (terms of use, about, user guide, contact, company)
// at http://pages.example:8081/<name>.html: serves the files of stubs/server/pages.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;

public class WebPagesServer {
    public static final int PORT = 8081;

    private final File pages = new File(System.getProperty("stubs.pages", "stubs/server/pages"));
    private HttpServer server;
    private ExecutorService pool;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        pool = UploadServer.serve(server, this::handle);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            File page = new File(pages, path.substring(1));
            if (!method.equals("GET") && !method.equals("HEAD")) {
                UploadServer.send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (!path.matches("/[A-Za-z0-9_-]+\\.html") || !page.isFile()) {
                UploadServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] body = Files.readAllBytes(page.toPath());
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                if (method.equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                    ex.sendResponseHeaders(200, -1);
                } else {
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                }
            }
        } finally {
            ex.close();
        }
    }
}
