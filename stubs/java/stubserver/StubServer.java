/*
 * Stands in for the app's backend (backend.example, api.example, api-host.example, projects.example,
 * tutorials.example, rules.example), which can't be had here. An HTTPS server on 127.0.0.1:443 with
 * the key in stubs/stub.p12; stubs/hosts points those names at it (-Djdk.net.hosts.file). It keeps
 * its data in memory and routes by request path only (the host is ignored).
 *
 * On its own, from the project's root:
 *   java -cp target/classes:<gson jar> stubserver.StubServer
 * (-Dstubserver.dir=<dir> if stub.p12 and settings.properties are not in ./stubs).
 * The tests start it in their own JVM through start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /**
     * The running server is kept in the JVM's system properties: Robolectric's sandboxes can load
     * this class more than once in one JVM, and every later copy must find the first one.
     */
    public static final String INSTANCE_KEY = "stubserver.instance";

    /** Answers one request; may throw Refused to answer {"code":n,"message":...}. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** Thrown by handlers (and Request.auth) to answer an error reply. */
    public static class Refused extends RuntimeException {
        public final int code;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Requests served per path, for tests that check a failed request is not repeated at once. */
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();

    static int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public final Store store;
    private final File dir;
    private final Map<String, Handler> routes = new HashMap<>();

    public StubServer(File dir) throws IOException {
        this.dir = dir;
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "settings.properties"))) {
            settings.load(in);
        }
        store = new Store(settings);

        FilesApi.register(this);
        AccountApi.register(this);
        FeedApi.register(this);
        ChatApi.register(this);
        MarketApi.register(this);
        CodesApi.register(this);
        ModerationApi.register(this);
        TutorialsApi.register(this);
        PrivateProjectsApi.register(this);
    }

    /**
     * Serves the path with the handler. A path ending in "/" serves everything below it (the
     * longest such prefix wins); any other path must match exactly.
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Shortcut for the core store's notify, for the areas that notify users. */
    public void notify(String recipientUid, int type, String title, String message, String dataJson) {
        store.notify(recipientUid, type, title, message, dataJson);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stubserver: serving https on 127.0.0.1:443");
    }

    /** Starts the server once per JVM; later calls (from any class loader) do nothing. */
    public static void start() {
        Properties global = System.getProperties();
        synchronized (global) {
            if (global.get(INSTANCE_KEY) != null) {
                return;
            }
            try {
                StubServer server = new StubServer(new File(System.getProperty("stubserver.dir", "stubs")));
                if (server.listen()) {
                    global.put(INSTANCE_KEY, server);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stubserver: could not start", e);
            }
        }
    }

    /** Returns false when port 443 is already taken, which is taken to be this server run on its own. */
    private boolean listen() throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "stub.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        } catch (BindException e) {
            System.err.println("stubserver: port 443 is already served; using that server");
            return false;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
        return true;
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        String best = null;
        if (handler == null) {
            for (String route : routes.keySet()) {
                if (route.endsWith("/") && path.startsWith(route) && (best == null || route.length() > best.length())) {
                    best = route;
                }
            }
            handler = best == null ? null : routes.get(best);
        }
        return handler;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
        try {
            Handler handler = find(exchange.getRequestURI().getPath());
            if (handler == null) {
                reply = Reply.notFound();
            } else {
                reply = handler.handle(new Request(exchange, store));
            }
        } catch (Refused e) {
            reply = Reply.error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
            reply.status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
