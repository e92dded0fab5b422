package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the radio toolkit API: GET /playlist/{id}/?offset=&count= answers that slice of
 * playlist.json, newest first, as the JSON array that RadioPlaylistItem reads, with a Date header.
 * Air times are the server's start time minus each item's minutesAgo. Another id gets 404.
 */
final class ToolkitApiStandIn {

    private static final Pattern PATH = Pattern.compile("/playlist/([^/]+)/?");

    private final HttpServer mServer;
    private final StandIns.PlaylistData mPlaylist;
    /** Whole seconds, so an item's time survives any date format the JSON uses. */
    private final long mStartMs = System.currentTimeMillis() / 1000 * 1000;

    ToolkitApiStandIn(int port, StandIns.PlaylistData playlist) throws IOException {
        mPlaylist = playlist;
        mServer = HttpServer.create(new InetSocketAddress(StandIns.LOOPBACK, port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    int port() {
        return mServer.getAddress().getPort();
    }

    void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Date", httpDate(new Date()));
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !matcher.matches() || !matcher.group(1).equals(mPlaylist.playlistId)) {
            StandIns.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = StandIns.query(exchange);
        int size = mPlaylist.items.size();
        int from;
        int to;
        try {
            from = Math.min(query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0, size);
            to = query.containsKey("count") ? (int) Math.min((long) from + Integer.parseInt(query.get("count")), size) : size;
        } catch (NumberFormatException e) {
            from = -1;
            to = -1;
        }
        if (from < 0 || to < from) {
            StandIns.send(exchange, 400, "text/plain", "Bad offset or count".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Object> items = new ArrayList<>();
        for (StandIns.PlaylistData.Item item : mPlaylist.items.subList(from, to)) {
            items.add(toJson(item));
        }
        StandIns.send(exchange, 200, "application/json; charset=utf-8", StandIns.GSON.toJson(items).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> toJson(StandIns.PlaylistData.Item item) {
        Map<String, Object> song = new LinkedHashMap<>();
        song.put("artist", item.artist);
        song.put("title", item.title);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("playedSongId", item.playedSongId);
        json.put("timestamp", isoDate(new Date(mStartMs - item.minutesAgo * 60_000L)));
        json.put("song", song);
        return json;
    }

    private static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
