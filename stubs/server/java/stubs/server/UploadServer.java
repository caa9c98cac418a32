// Stand-in for the upload/download server (upload.example:8080) and the report-metadata server
// (reports.example:8080): both host names point at this one server on port 8080.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadServer {
    public static final int PORT = 8080;

    private final File storage;
    private final List<Map<String, String>> reports = new ArrayList<>();
    private HttpServer server;
    private ServerSocket front;
    private ExecutorService pool;

    /** Storage directory from the system property stubs.storage, else a new temporary directory. */
    public UploadServer() throws IOException {
        this(System.getProperty("stubs.storage") != null ? new File(System.getProperty("stubs.storage"))
                : Files.createTempDirectory("stub-storage").toFile());
    }

    public UploadServer(File storage) {
        this.storage = storage;
    }

    public File storageDir() {
        return storage;
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /**
     * The JDK server refuses request targets that start with "//", as in the download URL the app
     * builds. So the HttpServer listens on a loopback port of its own, and a small relay on the
     * public port rewrites the leading slashes of the request line and passes the connection on.
     * Every answer carries "Connection: close", so each connection holds one request.
     */
    public void start(int port) throws IOException {
        storage.mkdirs();
        File log = new File(storage, "reports.txt");
        if (log.isFile()) {
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) reports.add(parseForm(line));
            }
        }
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(port));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = serve(server, this::handle);
        int backend = server.getAddress().getPort();
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> relay(client, backend));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        pool.shutdownNow();
    }

    private void relay(Socket client, int backend) {
        try (Socket c = client; Socket b = new Socket(InetAddress.getLoopbackAddress(), backend)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                line.write(ch);
                if (ch == '\n') break;
            }
            String requestLine = line.toString(StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+ )/{2,}", "$1/");
            OutputStream toBackend = b.getOutputStream();
            toBackend.write(requestLine.getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> {
                try {
                    in.transferTo(toBackend);
                } catch (IOException ignored) {
                }
            });
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getResponseHeaders().set("Connection", "close");
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/fileupload") && method.equals("POST")) {
                upload(ex);
            } else if (path.equals("/filedownload") && method.equals("GET")) {
                download(ex);
            } else if (path.equals("/report") && method.equals("POST")) {
                report(ex);
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            // malformed percent-encoding in the query or form
            send(ex, 400, "text/plain", "Bad encoding".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String folder = q.get("folder");
        String name = q.get("filename");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!validName(folder) || !validName(name) || body.length == 0) {
            send(ex, 400, "text/plain", "folder, filename and a non-empty body are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File dir = new File(storage, folder);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), body);
        send(ex, 200, "text/plain; charset=utf-8", name.getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex) throws IOException {
        String name = parseForm(ex.getRequestURI().getRawQuery()).get("filename");
        File found = null;
        File[] dirs = storage.listFiles(File::isDirectory);
        if (validName(name) && dirs != null) {
            for (File dir : dirs) {
                File f = new File(dir, name);
                if (f.isFile()) {
                    found = f;
                    break;
                }
            }
        }
        if (found == null) {
            send(ex, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(found.toPath()));
    }

    private void report(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (isEmpty(form.get("companyName")) || isEmpty(form.get("email"))) {
            send(ex, 400, "text/plain", "companyName and email are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> record = new LinkedHashMap<>();
        int id;
        synchronized (this) {
            id = reports.size() + 1;
            record.put("reportId", String.valueOf(id));
            for (String key : new String[] {"companyName", "email", "uid", "fn", "street", "town", "gmail"}) {
                record.put(key, form.getOrDefault(key, ""));
            }
            reports.add(record);
            StringBuilder line = new StringBuilder();
            for (Map.Entry<String, String> e : record.entrySet()) {
                if (line.length() > 0) line.append('&');
                line.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
            Files.write(new File(storage, "reports.txt").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(ex, 200, "text/plain; charset=utf-8", ("reportId=" + id).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean validName(String n) {
        return !isEmpty(n) && !n.contains("/") && !n.contains("\\") && !n.contains("..") && !n.equals(".");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Starts server with handler on every path and a pool of its own, which it returns for stopping. */
    static ExecutorService serve(HttpServer server, HttpHandler handler) {
        ExecutorService pool = Executors.newCachedThreadPool();
        server.createContext("/", handler);
        server.setExecutor(pool);
        server.start();
        return pool;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        boolean noBody = body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) ex.getResponseBody().write(body);
    }
}
