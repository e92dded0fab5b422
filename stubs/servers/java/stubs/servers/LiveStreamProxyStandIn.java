package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live stream server (http://radio.example/live), written as the HTTP proxy
 * through which the app reaches it. GET http://radio.example/live gets an endless PCM WAV stream
 * made on the fly (8 kHz, 16-bit mono, a soft 440 Hz tone); with "Icy-MetaData: 1" the head says
 * "icy-metaint" and every METAINT bytes an ICY block follows, carrying StreamTitle='Artist - Title'
 * of the song on air once, then empty. CONNECT itunes.apple.com:443 is tunnelled to the iTunes
 * stand-in. The head is written by hand because ExoPlayer reads "icy-metaint" case-sensitively.
 */
final class LiveStreamProxyStandIn {

    static final String STREAM_URL = "http://radio.example/live";
    static final String ITUNES_AUTHORITY = "itunes.apple.com:443";
    static final int METAINT = 16000;
    private static final int SAMPLE_RATE = 8000;

    private final ServerSocket mServer;
    private final int mITunesPort;
    private final byte[] mTitleBlock;
    private final Set<Socket> mSockets = ConcurrentHashMap.newKeySet();
    private final Set<Socket> mStreams = ConcurrentHashMap.newKeySet();
    private volatile boolean mStreamOn = true;

    LiveStreamProxyStandIn(int iTunesPort, String songOnAir) throws IOException {
        mITunesPort = iTunesPort;
        byte[] text = ("StreamTitle='" + songOnAir + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (text.length + 15) / 16);
        mTitleBlock = new byte[1 + blocks * 16];
        mTitleBlock[0] = (byte) blocks;
        System.arraycopy(text, 0, mTitleBlock, 1, Math.min(text.length, blocks * 16));
        mServer = new ServerSocket(0, 50, StandIns.LOOPBACK);
        daemon(this::acceptLoop);
    }

    int port() {
        return mServer.getLocalPort();
    }

    void setStreamOn(boolean on) {
        mStreamOn = on;
        if (!on) {
            mStreams.forEach(LiveStreamProxyStandIn::closeQuietly);
        }
    }

    void close() {
        closeQuietly(mServer);
        mSockets.forEach(LiveStreamProxyStandIn::closeQuietly);
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                Socket client = mServer.accept();
                daemon(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        mSockets.add(client);
        try (client) {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            String[] request = head.split("\r\n")[0].split(" ");
            OutputStream out = client.getOutputStream();
            if (request.length == 3 && request[0].equals("CONNECT") && request[1].equalsIgnoreCase(ITUNES_AUTHORITY)) {
                tunnel(client, out);
            } else if (request.length == 3 && request[0].equals("GET") && request[1].equals(STREAM_URL)) {
                if (mStreamOn) {
                    mStreams.add(client);
                    stream(out, head.toLowerCase(Locale.ROOT).contains("\r\nicy-metadata: 1"));
                } else {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                }
            } else {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException ignored) {
            // The client went away or the stand-in stopped.
        } finally {
            mSockets.remove(client);
            mStreams.remove(client);
        }
    }

    private void tunnel(Socket client, OutputStream out) throws IOException {
        try (Socket upstream = new Socket(StandIns.LOOPBACK, mITunesPort)) {
            mSockets.add(upstream);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> pump(upstream, client));
            pump(client, upstream);
            back.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void stream(OutputStream out, boolean icy) throws IOException {
        String head = "HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\n" + (icy ? "icy-metaint: " + METAINT + "\r\n" : "")
                + "Cache-Control: no-cache\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        byte[] chunk = wavHeader();
        int untilMeta = METAINT;
        boolean titleSent = false;
        for (long sample = 0; ; ) {
            for (int offset = 0; offset < chunk.length; ) {
                int length = icy ? Math.min(untilMeta, chunk.length - offset) : chunk.length - offset;
                out.write(chunk, offset, length);
                offset += length;
                untilMeta -= length;
                if (icy && untilMeta == 0) {
                    out.write(titleSent ? new byte[1] : mTitleBlock);
                    titleSent = true;
                    untilMeta = METAINT;
                }
            }
            // A tenth of a second of the tone, continuing its phase.
            chunk = new byte[SAMPLE_RATE / 10 * 2];
            for (int i = 0; i < chunk.length; i += 2, sample++) {
                short value = (short) (3000 * Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE));
                chunk[i] = (byte) value;
                chunk[i + 1] = (byte) (value >> 8);
            }
        }
    }

    /** A RIFF/WAVE head whose sizes are at their maximum: the data never ends. */
    private static byte[] wavHeader() {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(header, 0xFFFFFFFF, 4);
        header.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(header, 16, 4);
        writeLe(header, 1, 2); // PCM
        writeLe(header, 1, 2); // mono
        writeLe(header, SAMPLE_RATE, 4);
        writeLe(header, SAMPLE_RATE * 2, 4); // bytes per second
        writeLe(header, 2, 2); // block align
        writeLe(header, 16, 2); // bits per sample
        header.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(header, 0xFFFFFFFF - 36, 4);
        return header.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    /** The request line and headers, up to the empty line; nothing after it is read. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (head.size() < 16384) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("Connection closed in the request head");
            }
            head.write(b);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n")) {
                return text;
            }
        }
        throw new IOException("Request head too long");
    }

    /** Copies from one socket to the other until the end, then half-closes the other. */
    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in proxy");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
