/*
 * Static setup hook taking the application; UltimaApplication calls it first in onCreate.
 */
package ru.vellanix.apps.ultima.analytics;

import android.app.Application;
import android.support.annotation.NonNull;

public final class YandexMetricaInstaller {

	public static void install(@NonNull Application application) {
	}
}
