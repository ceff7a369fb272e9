/*
 * Stand-in for the book website (pda.izib.uk, izib.uk, books.example, pda.books.example, the audio host
 * audiobooks.example and the update page on updates.example), which can't be had here: one local HTTPS
 * server on 127.0.0.1:443 answering for all of them (the JVM's -Djdk.net.hosts.file=stubs/standin/hosts
 * points those names here). Pages come from Catalogue; track audio from audio/ with Range support; covers
 * are solid-colour PNGs drawn per request. Calls to www.googleapis.com go to DriveApi (Google Drive).
 * System properties: standin.keystore (the PKCS12 file make-cert.sh makes), standin.password (default
 * changeit), standin.dir (the folder holding catalogue.json and audio/, default stubs/standin).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public final class SiteServer {
    private static final Pattern GENRE = Pattern.compile("/genre(\\d+)");
    private static final Pattern PERSON = Pattern.compile("/(author|reader|series)/(\\d+)");
    private static final Pattern BOOK = Pattern.compile("/book/(\\d+)(?:/(play|like|dislike)\\.ajax)?");
    private static final Pattern COVER = Pattern.compile("/covers/(\\d+)\\.png");
    private static final Pattern TRACK = Pattern.compile("/books/(\\d+)/(\\d+)\\.mp3|/getfile(\\d+)\\.mp3");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static Catalogue site;

    private SiteServer() {
    }

    /**
     * Starts the server once per JVM: Robolectric loads this class again in every sandbox, so the flag
     * is the system property standin.started.
     */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (Boolean.getBoolean("standin.started")) return;
            site = Catalogue.load(Paths.get(System.getProperty("standin.dir", "stubs/standin")));
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sunJsse()));
            server.createContext("/", SiteServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-site");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(server::start); // its dispatcher thread inherits daemon, so the JVM can end
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty("standin.started", "true");
        }
    }

    /**
     * The JDK's TLS with the server key. Robolectric puts Conscrypt first among the providers, and the
     * JDK's TLS classes then fail in their static set-up and stay broken; so Conscrypt is taken out while
     * the context is made and one engine has started a handshake, then put back first. Conscrypt's XDH
     * key generator still breaks the JDK's x25519 key share in each handshake, so the server keeps to
     * the NIST curves (jdk.tls.namedGroups, read once in that set-up, unless already set).
     */
    private static SSLContext sunJsse() throws Exception {
        char[] password = System.getProperty("standin.password", "changeit").toCharArray();
        if (System.getProperty("jdk.tls.namedGroups") == null) System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1,secp521r1");
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore")))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            SSLEngine engine = context.createSSLEngine();
            engine.setUseClientMode(false);
            engine.beginHandshake();
            engine.getSession();
            return context;
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
    }

    private static void handle(HttpExchange x) {
        try {
            // A new connection per call: the JDK server, under load, now and then left a request that came
            // on a kept-alive TLS connection waiting until the client timed out.
            x.getResponseHeaders().set("Connection", "close");
            if (DriveApi.handle(x)) return;
            String path = x.getRequestURI().getPath();
            if (path.equals(System.getProperty("standin.unreachable"))) { // a file a test takes off the site
                send(x, 503, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            Matcher m;
            if (path.isEmpty() || path.equals("/")) {
                page(x, site.home("/", q));
            } else if ((m = GENRE.matcher(path)).matches()) {
                page(x, site.genre(Integer.parseInt(m.group(1)), path, q));
            } else if ((m = PERSON.matcher(path)).matches()) {
                int id = Integer.parseInt(m.group(2));
                page(x, m.group(1).equals("series") ? site.series(id, path, q) : site.person(m.group(1).equals("reader"), id, path, q));
            } else if (path.equals("/authors") || path.equals("/readers")) {
                page(x, site.directory(path.equals("/readers"), path, q));
            } else if (path.equals("/search")) {
                page(x, site.search(path, q));
            } else if ((m = BOOK.matcher(path)).matches()) {
                book(x, site.book(Integer.parseInt(m.group(1))), m.group(2), q.get("user_id"));
            } else if ((m = COVER.matcher(path)).matches()) {
                Catalogue.Book b = site.book(Integer.parseInt(m.group(1)));
                if (b == null) page(x, null);
                else send(x, 200, "image/png", cover(b.cover));
            } else if ((m = TRACK.matcher(path)).matches()) {
                int id = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                Path file = id > 0 ? site.track(site.book(id / 100), id % 100 - 1)
                        : site.track(site.book(Integer.parseInt(m.group(1))), Integer.parseInt(m.group(2)) - 1);
                if (file == null) page(x, null);
                else audio(x, Files.readAllBytes(file));
            } else if (path.equals("/audiobook.html")) {
                page(x, site.updatePage());
            } else {
                page(x, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(x, 500, "text/plain", new byte[0]);
            } catch (IOException ignored) {
            }
        } finally {
            x.close();
        }
    }

    /** The book page, or one of its actions: play.ajax counts a play; like.ajax and dislike.ajax record the user's vote. */
    private static void book(HttpExchange x, Catalogue.Book b, String action, String user) throws IOException {
        if (b == null || action == null) {
            page(x, b == null ? null : site.bookPage(b));
            return;
        }
        String json;
        if (action.equals("play")) {
            json = "{\"plays\":" + site.play(b) + "}";
        } else {
            if (user != null && !user.isEmpty()) site.vote(b, user, action.equals("like") ? 1 : -1);
            json = site.ratingJson(b);
        }
        send(x, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Query parameters; '?' separates them too, as in genre1?subcategory=3?sort_pop=1. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("[&?]")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void page(HttpExchange x, String html) throws IOException {
        if (html == null) send(x, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        else send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Audio with byte ranges (ExoPlayer asks for bytes=N- when it resumes or seeks). */
    private static void audio(HttpExchange x, byte[] data) throws IOException {
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher r = RANGE.matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
        if (!r.matches()) {
            send(x, 200, "audio/mpeg", data);
            return;
        }
        int from = Integer.parseInt(r.group(1));
        int to = r.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(r.group(2)));
        if (from > to) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(x, 416, "audio/mpeg", new byte[0]);
            return;
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(x, 206, "audio/mpeg", Arrays.copyOfRange(data, from, to + 1));
    }

    private static byte[] cover(String colour) throws IOException {
        int w = 120, h = 170;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Integer.decode(colour));
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean none = body.length == 0 || x.getRequestMethod().equals("HEAD");
        x.sendResponseHeaders(code, none ? -1 : body.length);
        if (!none) x.getResponseBody().write(body);
    }
}
