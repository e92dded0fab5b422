/*
 * Runs at application start: installs analytics, registers global RxJava error handlers and sets
 * up Fresco.
 */
package ru.vellanix.apps.ultima;

import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.reactivex.plugins.RxJavaPlugins;

import ru.vellanix.apps.ultima.analytics.AnalyticsHelper;
import ru.vellanix.apps.ultima.analytics.YandexMetricaInstaller;
import ru.vellanix.apps.ultima.utils.Utils;

import rx.plugins.RxJavaHooks;

public final class UltimaApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		YandexMetricaInstaller.install(this);
		// RxJavaHooks is the RxJava 1 hook and RxJavaPlugins the RxJava 2 one, so unhandled errors
		// from either library reach the same reporter.
		RxJavaHooks.setOnError(AnalyticsHelper::reportUncaughtRxError);
		RxJavaPlugins.setErrorHandler(AnalyticsHelper::reportUncaughtRxError);
		if(Utils.hasMainProcess(this)) {
			Fresco.initialize(this);
		}
	}
}
