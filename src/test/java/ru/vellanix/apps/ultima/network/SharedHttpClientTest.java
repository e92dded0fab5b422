/*
 * Tests the app's OkHttp client against a loopback socket server that serve starts for each test.
 * The server counts connections in mConnections and drops the first few unanswered, so the tests
 * can check how many attempts the client makes, how long it waits between retries, and when a
 * response's Date header becomes ServerTimeProvider's time. Only the latest server is kept in
 * mServer, and stopServer closes it after each test, which also ends its accept thread.
 */
package ru.vellanix.apps.ultima.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.core.time.ServerTimeProvider;

@RunWith(AppTestRunner.class)
public class SharedHttpClientTest {

	/** Tue, 15 Nov 1994 08:12:31 GMT */
	private static final long SERVER_TIME_MS = 784887151000L;

	private ServerSocket mServer;
	private final AtomicInteger mConnections = new AtomicInteger();

	@After
	public void stopServer() throws IOException {
		mServer.close();
	}

	@Test
	public void retriesAFailedRequestAndTakesTheServerTimeFromTheDateHeader() throws IOException {
		// The client comes from the app's providers factory rather than being built here, so
		// retries and time handling are checked on the instance that factory hands out.
		OkHttpClient client = UltimaProvidersFactory.getInstance(RuntimeEnvironment.getApplication()).getHttpClient();
		// Two connections are cut before any answer, the third gets one.
		serve(2, "Date: Tue, 15 Nov 1994 08:12:31 GMT\r\nCache-Control: no-store\r\n");

		try (Response response = client.newCall(request("/a")).execute()) {
			assertEquals("hello", response.body().string());
		}
		assertEquals(3, mConnections.get());
		// The time from the Date header is now what ServerTimeProvider reports, within a minute to
		// allow for how long the test takes.
		assertTrue(Math.abs(ServerTimeProvider.getInstance().getTimeMs() - SERVER_TIME_MS) < 60_000);
	}

	@Test
	public void givesUpAfterThreeRetriesWithGrowingDelays() throws IOException {
		OkHttpClient client = UltimaHttpClientFactory.createHttpClient(RuntimeEnvironment.getApplication());
		// Every connection is dropped, so each attempt fails and the client has to give up.
		serve(Integer.MAX_VALUE, "");
		long start = SystemClock.elapsedRealtime();
		try {
			client.newCall(request("/b")).execute().close();
			fail();
		} catch (IOException expected) {
			// the last attempt's error
		}
		// One first attempt plus three retries.
		assertEquals(4, mConnections.get());
		// 250 + 500 + 1000 ms between the four attempts.
		long waited = SystemClock.elapsedRealtime() - start;
		// The upper bound leaves a second of slack above the 1750 ms of waits, for connecting and
		// scheduling.
		assertTrue(String.valueOf(waited), waited >= 1750 && waited < 1750 + 1000);
	}

	@Test
	public void onlyResponsesFromTheNetworkSetTheServerTime() throws IOException {
		OkHttpClient client = UltimaHttpClientFactory.createHttpClient(RuntimeEnvironment.getApplication());
		// The Date lies half an hour back and max-age is two hours, so the response is still fresh
		// in the cache for the second request.
		long halfHourAgo = System.currentTimeMillis() - 30 * 60_000L;
		serve(0, "Date: " + HttpDate.format(new Date(halfHourAgo)) + "\r\nCache-Control: max-age=7200\r\n");
		client.newCall(request("/cached")).execute().close();
		// The network response moves the server time to its Date.
		assertTrue(Math.abs(ServerTimeProvider.getInstance().getTimeMs() - halfHourAgo) < 60_000);

		// Resetting to now makes any later change caused by the cached Date visible.
		ServerTimeProvider.getInstance().setServerTime(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		try (Response cached = client.newCall(request("/cached")).execute()) {
			assertEquals("hello", cached.body().string());
			// With no network response, the cache alone answered.
			assertNull(cached.networkResponse());
		}
		// The count is still one: the second request never reached the server.
		assertEquals(1, mConnections.get());
		// The cached Date did not reach ServerTimeProvider, so the time stays at now.
		assertTrue(Math.abs(ServerTimeProvider.getInstance().getTimeMs() - System.currentTimeMillis()) < 60_000);

		// A Date at the epoch is not a server time.
		serve(0, "Date: Thu, 01 Jan 1970 00:00:00 GMT\r\nCache-Control: no-store\r\n");
		client.newCall(request("/epoch")).execute().close();
		assertTrue(Math.abs(ServerTimeProvider.getInstance().getTimeMs() - System.currentTimeMillis()) < 60_000);
	}

	private Request request(String path) {
		return new Request.Builder().url("http://127.0.0.1:" + mServer.getLocalPort() + path).build();
	}

	/**
	 * A loopback server that closes the first failures connections unanswered, then answers
	 * "hello" with the given header lines, one request per connection.
	 */
	private void serve(int failures, String headers) throws IOException {
		// Each call replaces the previous server; closing it makes its blocked accept throw, and
		// the old thread's loop then sees the socket closed and exits.
		if (mServer != null) {
			mServer.close();
		}
		// Port 0 picks a free port, which request reads back; the socket is bound to loopback
		// only.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		mServer = server;
		// The count restarts with each server, so the assertions count only this server's
		// connections.
		mConnections.set(0);
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					// Reads the request head up to its blank line.
					int matched = 0;
					while (matched < 4) {
						int b = in.read();
						if (b < 0) {
							break;
						}
						// matched counts how much of CR LF CR LF has been seen in a row: the
						// expected byte advances it, a stray CR restarts at 1 because it may begin
						// a new terminator, and anything else resets it to 0. For "x\r\n\r\n" it
						// goes 0, 1, 2, 3, 4 and the loop ends.
						matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
					}
					// A connection counts once its request head is read or the client hangs up;
					// the first failures connections leave through continue, and the try block
					// closes them unanswered.
					if (mConnections.incrementAndGet() <= failures) {
						continue;
					}
					OutputStream out = socket.getOutputStream();
					// Connection: close with a fixed 5-byte length lets the client read the whole
					// body without reusing the socket, so each attempt opens a new connection that
					// gets counted.
					out.write(("HTTP/1.1 200 OK\r\n" + headers + "Content-Length: 5\r\nConnection: close\r\n\r\nhello")
							.getBytes(StandardCharsets.US_ASCII));
					out.flush();
				} catch (IOException e) {
					// closed
				}
			}
		});
		// A daemon thread, so one still blocked in accept does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}
}
