/*
 * Analytics hooks for live-stream play events and for unhandled RxJava errors; the error hook is
 * static so it can serve as a method reference.
 */
package ru.vellanix.apps.ultima.analytics;

import android.support.annotation.NonNull;

public final class AnalyticsHelper {
	private static final String EVENT_PLAY = "Play";
	private static final String EVENT_PLAYING = "Playing";

	public void reportLivePlay() {
	}

	public void reportLivePlaying(long millis) {
	}

	public static void reportUncaughtRxError(@NonNull Throwable throwable) {
	}
}
