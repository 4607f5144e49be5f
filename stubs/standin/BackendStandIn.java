/*
 * Stand-in for the backends this project talks to (ads, external IP, event/config/log endpoints,
 * consent/locations/ipv4): servers that can't be had here. One small local HTTP server on 127.0.0.1
 * (JDK HttpServer): it records each request and answers each path with what its caller set.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class BackendStandIn {
    private static final Map<Integer, BackendStandIn> RUNNING = new HashMap<>();

    private final HttpServer server;
    private final Map<String, Integer> codes = new HashMap<>();
    private final Map<String, String> bodies = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();

    /**
     * The stand-in listening on 127.0.0.1 at this port (0: any free port), started on first use.
     * A fixed port that another process holds is waited for (up to two minutes).
     */
    public static synchronized BackendStandIn on(int port) {
        BackendStandIn running = RUNNING.get(port);
        if (running == null) {
            running = new BackendStandIn(port);
            RUNNING.put(port, running);
        }
        return running;
    }

    private BackendStandIn(int port) {
        server = bind(port, System.currentTimeMillis() + 120_000);
        server.createContext("/", this::handle);
        server.start();
    }

    private static HttpServer bind(int port, long deadline) {
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
    }

    /** Stops listening; the next {@link #on} for this port starts a new one. */
    public void stop() {
        synchronized (BackendStandIn.class) {
            RUNNING.values().remove(this);
        }
        server.stop(0);
    }

    /** Base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers requests whose path starts with {@code path} (the longest such path wins). */
    public synchronized BackendStandIn answer(String path, int code, String body) {
        codes.put(path, code);
        bodies.put(path, body);
        return this;
    }

    /** Forgets the answers and the recorded requests. */
    public synchronized void reset() {
        codes.clear();
        bodies.clear();
        requests.clear();
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.startsWith(pathPrefix)) found.add(request);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
        int code = 404;
        String body = "";
        synchronized (this) {
            requests.add(request);
            String best = null;
            for (String path : codes.keySet()) {
                if (request.path.startsWith(path) && (best == null || path.length() > best.length())) best = path;
            }
            if (best != null) {
                code = codes.get(best);
                body = bodies.get(best);
            }
        }
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** One recorded request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = new HashMap<>(headers);
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        /** The body as text, unzipped when it was sent gzipped. */
        public String text() throws IOException {
            byte[] bytes = body;
            if ("gzip".equalsIgnoreCase(header("Content-Encoding"))) {
                bytes = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
