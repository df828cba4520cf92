// Stand-in for the HTTPS hosts the app calls (functions, movie database, CDNs, update manifest,
// pairing, subtitles, Storage): one TLS server on port 443 of this machine, reached through
// -Djdk.net.hosts.file, dispatching on the Host header and the path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every host in HOSTS from one TLS server on port 443 of the address in standin.ip,
 * choosing the handler by the request's Host header. start binds the port, retrying while a
 * just-stopped server frees it. It then loads the PKCS12 key store and records the server in the
 * system properties, so a later start from another class loader stops and replaces it; stop undoes
 * that. A handler that throws yields a 500 JSON body, and a host missing from HOSTS yields a 404.
 */
public final class StandInServer {
    /** Answers one request; a handler that does not know the path answers 404 itself. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    // The running server is kept in the system properties, which every class loader shares, so a
    // second Robolectric sandbox that starts the server takes the port over instead of failing.
    private static final String KEY = "standin.server";
    private static final Map<String, Handler> HOSTS = new HashMap<>();
    private static HttpServer server;

    static {
        Functions functions = new Functions();
        for (String host : new String[] {"functions.example", "functions.app.example", "feed-functions.example",
                "cloud-functions.example", "pairing.example", "api.example", "us-central1-iptvmax.cloudfunctions.net"}) {
            HOSTS.put(host, functions);
        }
        HOSTS.put("api.themoviedb.org", Tmdb::api);
        HOSTS.put("image.tmdb.org", Tmdb::image);
        Cdn cdn = new Cdn();
        for (String host : new String[] {"cdn.media-host.example", "dl.media-host.example", "cdn.streamhost.example",
                "cdn.media.example", "cdn.example", "cdn.photos.example", "series-proxy.example",
                "proxy.media-site.example", "app.example", "storage.example"}) {
            HOSTS.put(host, cdn);
        }
        HOSTS.put("api.opensubtitles.com", Subtitles::handle);
    }

    private StandInServer() {}

    /** Starts the server once per process; later calls return at once. */
    public static void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            Object running = props.get(KEY);
            if (running != null && running == server) return;
            if (running instanceof HttpServer) ((HttpServer) running).stop(0);
            try {
                HttpsServer https = bind();
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", StandInServer::dispatch);
                https.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-server");
                    t.setDaemon(true);
                    return t;
                }));
                https.start();
                Functions.bind(new com.google.firebase.firestore.StandInBackend());
                server = https;
                props.put(KEY, https);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    public static void stop() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (server == null) return;
            server.stop(0);
            if (props.get(KEY) == server) props.remove(KEY);
            server = null;
        }
    }

    private static HttpsServer bind() throws IOException, InterruptedException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(System.getProperty("standin.ip", "127.0.0.1")), 443);
        // A server just stopped may hold the port for a moment.
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpsServer.create(address, 64);
            } catch (BindException e) {
                if (attempt >= 20) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore",
                System.getProperty("user.dir") + File.separator + "target" + File.separator + "standin.p12");
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            Handler handler = HOSTS.get(call.host);
            if (handler == null) call.error(404, "unknown host " + call.host);
            else handler.handle(call);
        } catch (Exception e) {
            try {
                Call.send(exchange, 500, "application/json", Call.GSON.toJson(Map.of("error", String.valueOf(e))).getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}
