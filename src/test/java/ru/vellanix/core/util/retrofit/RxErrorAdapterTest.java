/*
 * Checks, against a loopback HTTP server, that a Retrofit API built with
 * RxJavaErrorHandlingCallAdapterFactory delivers each non-2xx response of each RxJava stream type
 * as the error its parser makes. It also checks that successes, a plain Call and network failures
 * keep Retrofit's usual results. Every test gets a fresh server and Api from startServer, which
 * stopServer shuts down again.
 */
package ru.vellanix.core.util.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.vellanix.apps.ultima.AppTestRunner;

@RunWith(AppTestRunner.class)
public class RxErrorAdapterTest {

	/**
	 * All methods hit the same path, so the return type alone selects the adapter; each RxJava
	 * type and a plain Call are covered once.
	 */
	interface Api {
		@GET("/status/{code}") Single<String> single(@Path("code") int code);
		@GET("/status/{code}") Observable<String> observable(@Path("code") int code);
		@GET("/status/{code}") Maybe<String> maybe(@Path("code") int code);
		@GET("/status/{code}") Flowable<String> flowable(@Path("code") int code);
		@GET("/status/{code}") Completable completable(@Path("code") int code);
		@GET("/status/{code}") retrofit2.Call<String> call(@Path("code") int code);
	}

	/** What the parser makes of an HTTP error: its code and body. */
	static final class ApiError extends RuntimeException {
		final int code;

		/**
		 * Reading the error body can throw IOException, which is why the parser lambda in
		 * startServer has to catch it.
		 */
		ApiError(HttpException e) throws IOException {
			super(e.response().errorBody().string());
			code = e.code();
		}
	}

	private HttpServer mServer;
	private Api mApi;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free loopback port, which is then read back to build the
		// base URL.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/status/", exchange -> {
			// The status to answer comes from the path: /status/404 answers 404 with the body
			// "broken 404", while /status/200 answers 200 with the JSON string "fine", which Gson
			// turns into fine.
			int code = Integer.parseInt(exchange.getRequestURI().getPath().substring("/status/".length()));
			byte[] body = (code == 200 ? "\"fine\"" : "broken " + code).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		mApi = new Retrofit.Builder()
				.baseUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/")
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaErrorHandlingCallAdapterFactory.create(e -> {
					try {
						return new ApiError(e);
					} catch (IOException io) {
						// A body that cannot be read fails the test instead of passing on an error
						// that was only partly built.
						throw new AssertionError(io);
					}
				}))
				.client(new OkHttpClient())
				.build()
				.create(Api.class);
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void httpErrorsOfEveryStreamTypeBecomeTheParsersError() {
		// Each stream is reduced to a Completable so that blockingGet returns the error as a
		// Throwable instead of throwing it; for 500, assertParsed expects an ApiError with code
		// 500 and the message "broken 500".
		assertParsed(mApi.single(500).toCompletable().blockingGet(), 500);
		assertParsed(mApi.observable(404).ignoreElements().blockingGet(), 404);
		assertParsed(mApi.maybe(503).ignoreElement().blockingGet(), 503);
		assertParsed(mApi.flowable(400).ignoreElements().blockingGet(), 400);
		assertParsed(mApi.completable(502).blockingGet(), 502);

		assertEquals("fine", mApi.single(200).blockingGet());
		assertEquals("fine", mApi.observable(200).blockingSingle());
		assertEquals("fine", mApi.maybe(200).blockingGet());
		assertEquals("fine", mApi.flowable(200).blockingSingle());
	}

	@Test
	public void aPlainCallIsLeftToRetrofitsOwnAdapter() throws IOException {
		assertEquals("fine", mApi.call(200).execute().body());
	}

	@Test
	public void networkErrorsPassUnchanged() {
		// With the server stopped, the request fails to connect, so there is no HttpException for
		// the parser and the IOException is expected to arrive as it is.
		mServer.stop(0);
		Throwable error = mApi.single(200).toCompletable().blockingGet();
		assertTrue(String.valueOf(error), error instanceof IOException);
	}

	private static void assertParsed(Throwable error, int code) {
		assertTrue(String.valueOf(error), error instanceof ApiError);
		assertEquals(code, ((ApiError) error).code);
		assertEquals("broken " + code, error.getMessage());
	}
}
