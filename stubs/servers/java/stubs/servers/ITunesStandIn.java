package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the iTunes search API (https://itunes.apple.com/search): answers the songs of
 * itunes.json whose artist and title (entity=album: artist and album) contain every word of the
 * term, ignoring case, in the real API's JSON. Their artwork URLs point at its own plain-HTTP art
 * server, which draws a PNG of one solid colour per song in the size that the URL names.
 */
final class ITunesStandIn {

    private static final Pattern ART_PATH = Pattern.compile("/art/(\\d+)/(\\d+)x(\\d+)(bb)?\\.png");
    private static final int MAX_ART_SIZE = 2048;

    /** One song of the data file itunes.json. */
    static final class Song {
        long trackId;
        long collectionId;
        String artistName;
        String trackName;
        String collectionName;
        String primaryGenreName;
    }

    private final List<Song> mSongs;
    private final HttpsServer mSearchServer;
    private final HttpServer mArtServer;

    ITunesStandIn(List<Song> songs, SSLContext sslContext) throws IOException {
        mSongs = songs;
        mSearchServer = HttpsServer.create(new InetSocketAddress(StandIns.LOOPBACK, 0), 0);
        mSearchServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mSearchServer.createContext("/search", this::search);
        mArtServer = HttpServer.create(new InetSocketAddress(StandIns.LOOPBACK, 0), 0);
        mArtServer.createContext("/art/", this::art);
        mSearchServer.start();
        mArtServer.start();
    }

    int searchPort() {
        return mSearchServer.getAddress().getPort();
    }

    int artPort() {
        return mArtServer.getAddress().getPort();
    }

    void stop() {
        mSearchServer.stop(0);
        mArtServer.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        if (!"/search".equals(exchange.getRequestURI().getPath())) {
            StandIns.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> query = StandIns.query(exchange);
        boolean album = "album".equals(query.get("entity"));
        String country = query.getOrDefault("country", "us").toLowerCase(Locale.ROOT);
        // Any limit is taken as given, with no upper bound, unlike the iTunes API, which caps
        // results at 200.
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        List<String> words = Arrays.asList(normalize(query.getOrDefault("term", "")).trim().split(" +"));
        List<Object> results = new ArrayList<>();
        for (Song song : mSongs) {
            String text = normalize(song.artistName + " " + (album ? song.collectionName : song.trackName));
            if (results.size() < limit && !words.get(0).isEmpty() && words.stream().allMatch(text::contains)) {
                results.add(toJson(song, album, country));
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("resultCount", results.size());
        json.put("results", results);
        StandIns.send(exchange, 200, "text/javascript; charset=utf-8", StandIns.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> toJson(Song song, boolean album, String country) {
        String collectionUrl = "https://itunes.apple.com/" + country + "/album/" + slug(song.collectionName) + "/" + song.collectionId;
        String art = "http://127.0.0.1:" + artPort() + "/art/" + song.trackId + "/";
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("wrapperType", album ? "collection" : "track");
        json.put(album ? "collectionType" : "kind", album ? "Album" : "song");
        json.put("collectionId", song.collectionId);
        if (!album) {
            json.put("trackId", song.trackId);
        }
        json.put("artistName", song.artistName);
        json.put("collectionName", song.collectionName);
        if (!album) {
            json.put("trackName", song.trackName);
        }
        json.put("collectionViewUrl", collectionUrl + "?uo=4");
        if (!album) {
            json.put("trackViewUrl", collectionUrl + "?i=" + song.trackId + "&uo=4");
        }
        json.put("artworkUrl30", art + "30x30bb.png");
        json.put("artworkUrl60", art + "60x60bb.png");
        json.put("artworkUrl100", art + "100x100bb.png");
        json.put("primaryGenreName", song.primaryGenreName);
        return json;
    }

    /**
     * Artwork here is one flat colour per song, drawn at the size the URL asks for and served over
     * plain HTTP on loopback, unlike the iTunes API, whose artwork URLs serve the album's real
     * cover.
     */
    private void art(HttpExchange exchange) throws IOException {
        Matcher matcher = ART_PATH.matcher(exchange.getRequestURI().getPath());
        int index = -1;
        for (int i = 0; matcher.matches() && i < mSongs.size(); i++) {
            if (String.valueOf(mSongs.get(i).trackId).equals(matcher.group(1))) {
                index = i;
            }
        }
        if (index < 0) {
            StandIns.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int width = Math.max(1, Math.min(MAX_ART_SIZE, Integer.parseInt(matcher.group(2))));
        int height = Math.max(1, Math.min(MAX_ART_SIZE, Integer.parseInt(matcher.group(3))));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Golden-ratio steps around the hue circle give each song its own colour.
        int rgb = Color.HSBtoRGB((index * 0.618034f) % 1f, 0.55f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandIns.send(exchange, 200, "image/png", png.toByteArray());
    }

    /** Lower case, apostrophes dropped, anything else that is not a letter or digit a space. */
    private static String normalize(String text) {
        StringBuilder result = new StringBuilder(" ");
        for (char c : text.toLowerCase(Locale.ROOT).toCharArray()) {
            if (c != '\'' && c != '`') {
                result.append(Character.isLetterOrDigit(c) ? c : ' ');
            }
        }
        return result.append(' ').toString();
    }

    private static String slug(String text) {
        String slug = text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return slug.isEmpty() ? "album" : slug;
    }
}
