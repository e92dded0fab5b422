package stubs.servers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's three outside servers, which cannot be had here: starts the radio toolkit
 * API stand-in on 127.0.0.1:8089, the iTunes search stand-in (HTTPS for itunes.apple.com, plus a
 * plain-HTTP art server) and one proxy that serves the live stream of radio.example and tunnels
 * CONNECT itunes.apple.com:443 to the iTunes stand-in. The app reaches them only through settings:
 * the JVM's proxy properties and trust store, which {@link #start()} sets.
 */
public final class StandIns implements AutoCloseable {

    public static final int TOOLKIT_PORT = 8089;
    public static final String STORE_PASSWORD = "standin";
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final ToolkitApiStandIn mToolkit;
    private final ITunesStandIn mITunes;
    private final LiveStreamProxyStandIn mProxy;

    private StandIns() throws IOException {
        installTrustStore();
        PlaylistData playlist = readJson("playlist.json", PlaylistData.class);
        List<ITunesStandIn.Song> songs = List.of(StandIns.<ITunesStandIn.Song[]>readJson("itunes.json", ITunesStandIn.Song[].class));
        mToolkit = new ToolkitApiStandIn(TOOLKIT_PORT, playlist);
        mITunes = new ITunesStandIn(songs, serverSslContext());
        PlaylistData.Item onAir = playlist.items.get(0);
        mProxy = new LiveStreamProxyStandIn(mITunes.searchPort(), onAir.artist + " - " + onAir.title);
    }

    private static StandIns sShared;

    /**
     * The one set of stand-ins of this JVM, started on first use.
     */
    public static synchronized StandIns shared() throws IOException {
        if (sShared == null) {
            sShared = start();
        }
        return sShared;
    }

    /**
     * Starts all stand-ins on loopback and points the JVM's http/https proxy properties at the
     * proxy (127.0.0.1 itself stays direct through the default http.nonProxyHosts).
     */
    public static StandIns start() throws IOException {
        StandIns standIns = new StandIns();
        String port = String.valueOf(standIns.proxyPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        return standIns;
    }

    /**
     * Makes target/stubs/itunes.p12 (key and certificate for itunes.apple.com, by keytool) and
     * target/stubs/truststore.p12 (that certificate alone) unless both exist, and sets
     * javax.net.ssl.trustStore*. Call it before anything in the JVM first uses TLS: the default
     * SSLContext reads the trust store once.
     */
    public static synchronized Path installTrustStore() throws IOException {
        Path dir = Paths.get("target", "stubs").toAbsolutePath();
        Path keyStore = dir.resolve("itunes.p12");
        Path trustStore = dir.resolve("truststore.p12");
        if (!Files.exists(keyStore) || !Files.exists(trustStore)) {
            Files.createDirectories(dir);
            Files.deleteIfExists(keyStore);
            keytool("-genkeypair", "-alias", "itunes", "-keyalg", "RSA", "-dname", "CN=itunes.apple.com",
                    "-ext", "SAN=dns:itunes.apple.com", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD);
            Path cert = dir.resolve("itunes.cer");
            keytool("-exportcert", "-alias", "itunes", "-keystore", keyStore.toString(),
                    "-storepass", STORE_PASSWORD, "-file", cert.toString());
            Files.deleteIfExists(trustStore);
            keytool("-importcert", "-noprompt", "-alias", "itunes", "-file", cert.toString(), "-storetype", "PKCS12",
                    "-keystore", trustStore.toString(), "-storepass", STORE_PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return trustStore;
    }

    public int toolkitPort() {
        return mToolkit.port();
    }

    /** The iTunes stand-in's TLS port (the proxy tunnels itunes.apple.com:443 here). */
    public int itunesPort() {
        return mITunes.searchPort();
    }

    /** The plain-HTTP port that serves the artwork PNGs. */
    public int artPort() {
        return mITunes.artPort();
    }

    public int proxyPort() {
        return mProxy.port();
    }

    /** Cuts open live streams; until {@link #startLiveStream()} the proxy answers them 502. */
    public void stopLiveStream() {
        mProxy.setStreamOn(false);
    }

    public void startLiveStream() {
        mProxy.setStreamOn(true);
    }

    /** Stops every stand-in and clears the proxy properties. */
    public void stop() {
        mProxy.close();
        mITunes.stop();
        mToolkit.stop();
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    @Override
    public void close() {
        stop();
    }

    /** The data file playlist.json: newest first, the first item is on air. */
    static final class PlaylistData {
        String playlistId;
        List<Item> items;

        static final class Item {
            long playedSongId;
            int minutesAgo;
            String artist;
            String title;
        }
    }

    static <T> T readJson(String resource, Type type) throws IOException {
        try (InputStream in = StandIns.class.getResourceAsStream("/" + resource)) {
            if (in == null) {
                throw new IOException("Stand-in data file not on the class path: " + resource);
            }
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static SSLContext serverSslContext() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get("target", "stubs", "itunes.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
