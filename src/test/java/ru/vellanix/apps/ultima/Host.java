package ru.vellanix.apps.ultima;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.servers.StandIns;

/**
 * What tests share: the running stand-ins, and the main looper's clock moved on in step with real
 * time so that network threads and delayed work meet as they do on a device.
 */
public final class Host {

	private Host() {
	}

	/**
	 * The running stand-ins. The toolkit's port is fixed by the app's setting, so while another
	 * JVM on this machine holds it, this waits for it.
	 */
	public static StandIns standIns() {
		for (int attempt = 0; ; attempt++) {
			try {
				return StandIns.shared();
			} catch (java.net.BindException e) {
				if (attempt == 600) {
					throw new UncheckedIOException(e);
				}
				sleep(1000);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Lets the app run for that long on its own clock.
	 */
	public static void runFor(long ms) {
		waitUntil(() -> false, ms);
	}

	/**
	 * Runs the app until the condition holds, for at most that long; returns whether it held.
	 */
	public static boolean waitUntil(BooleanSupplier condition, long ms) {
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(ms);
		ShadowLooper looper = org.robolectric.shadow.api.Shadow.extract(Looper.getMainLooper());
		while (true) {
			looper.idleFor(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.nanoTime() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
}
