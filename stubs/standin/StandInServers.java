// Stand-in for two outside servers the app talks to, for tests or by hand:
//  - promo server www.promo-server.example (HTTP, 127.0.0.1:80): catalogue JSON, icons, privacy page;
//  - Play Store page play.google.com (HTTPS, 127.0.0.1:443): /store/apps/details?id=<package>.
// Data: stubs/standin (property standin.dir or main's argument). TLS key: target/standin-keystore.p12,
// password changeit (property standin.keystore). Names map to 127.0.0.1 via stubs/standin/hosts.
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public final class StandInServers {
    /**
     * For tests: runs both stand-ins in a JVM of their own (so that no sandbox's security providers reach the
     * JDK's TLS classes), waits until both ports answer, and stops that JVM when this one exits. Ports that
     * already answer count as stand-ins already running.
     */
    public static synchronized void start() throws Exception {
        if (up()) return;
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dstandin.dir=" + System.getProperty("standin.dir", "stubs/standin"),
                "-Dstandin.keystore=" + System.getProperty("standin.keystore", "target/standin-keystore.p12"),
                StandInServers.class.getName())
                .redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 300 && p.isAlive() && !up(); i++) Thread.sleep(50);
        if (!up()) throw new IOException("stand-ins did not start, see target/standin.log");
    }

    /** Whether both ports answer on loopback. */
    private static boolean up() {
        for (int port : new int[]{80, 443}) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /** Starts both stand-ins in this JVM; a port already taken counts as a stand-in already running. */
    private static void serveHere() throws Exception {
        Path dir = Paths.get(System.getProperty("standin.dir", "stubs/standin"));
        serve(HttpServer.create(), 80, ex -> promo(ex, dir));
        HttpsServer https = HttpsServer.create();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-keystore.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https, 443, ex -> store(ex, dir));
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("standin.dir", args[0]);
        serveHere();
        System.out.println("stand-ins up on 127.0.0.1:80 (promo server) and 127.0.0.1:443 (play.google.com)");
        Thread.currentThread().join(); // the server threads are daemons: keep main alive
    }

    private static void serve(HttpServer s, int port, HttpHandler h) throws IOException {
        try {
            s.bind(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return; // taken: a stand-in started earlier runs there
        }
        s.createContext("/", h);
        s.setExecutor(Executors.newCachedThreadPool(r -> daemon(r)));
        Thread t = daemon(s::start); // the dispatcher inherits daemon status: won't keep a JVM alive
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    }

    private static void promo(HttpExchange ex, Path dir) throws IOException {
        String p = ex.getRequestURI().getPath();
        Path f = null;
        String type = "text/html; charset=utf-8";
        if (p.equals("/catalog/home/apphome.php") || p.equals("/catalog/exit/appback.php")) {
            f = dir.resolve("catalog.json");
            type = "application/json; charset=utf-8";
        } else if (p.matches("/catalog/icons/[\\w.-]+\\.png")) {
            f = dir.resolve("icons").resolve(p.substring("/catalog/icons/".length()));
            type = "image/png";
        } else if (p.equals("/catalog/policy/privacy_policy.html")) {
            f = dir.resolve("privacy_policy.html");
        }
        if (f != null && Files.isRegularFile(f)) send(ex, 200, type, Files.readAllBytes(f));
        else send(ex, 404, "text/html; charset=utf-8", page("Not Found", "<h1>404 Not Found</h1>"));
    }

    private static void store(HttpExchange ex, Path dir) throws IOException {
        String id = null, q = ex.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&"))
            if (kv.startsWith("id=")) id = URLDecoder.decode(kv.substring(3), "UTF-8");
        Properties versions = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve("store-versions.properties"))) {
            versions.load(in);
        }
        // Versions come only from store-versions.properties, so an id missing there gets a 404
        // even when the real store lists that app, and any other path is a 404 too.
        String v = id == null ? null : versions.getProperty(id);
        if (!ex.getRequestURI().getPath().equals("/store/apps/details") || v == null) {
            // as the real store does: unknown id -> 404 (jsoup throws HttpStatusException)
            send(ex, 404, "text/html; charset=utf-8", page("Not Found", "<h1>Not Found</h1>"));
            return;
        }
        // The page holds only a title, a heading and one Current Version block with the trimmed
        // version, far less than a real store page.
        send(ex, 200, "text/html; charset=utf-8", page(id + " - Apps on Google Play", "<h1>" + id + "</h1>"
                + "<div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div><span class=\"htlgb\">"
                + "<div class=\"IQ1z0d\"><span class=\"htlgb\">" + v.trim() + "</span></div></span></div>"));
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            while (in.read(new byte[4096]) >= 0) { } // drain the request (e.g. the POSTed form)
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
