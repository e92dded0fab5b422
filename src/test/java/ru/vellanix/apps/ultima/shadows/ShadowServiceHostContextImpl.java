package ru.vellanix.apps.ultima.shadows;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part under Robolectric: Android creates a declared service when it is first bound and hands
 * its binder to the connection. Robolectric only records the binding, so this does Android's part:
 * the manifest's service that the intent names is created once, and its onBind answer is
 * delivered.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceHostContextImpl extends ShadowContextImpl {

	private static final Map<String, Service> SERVICES = new HashMap<>();

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		if (info != null && info.serviceInfo != null) {
			ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
			Service service = service(name.getClassName());
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
		}
		return super.bindService(intent, connection, flags);
	}

	/**
	 * The running instance of a declared service, created on first use.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized Service service(String className) {
		Service service = SERVICES.get(className);
		if (service == null) {
			try {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(className)).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			SERVICES.put(className, service);
		}
		return service;
	}

	/**
	 * Destroys the running services; {@code AppTestRunner} calls it after each test, as
	 * Robolectric starts each test with a new application.
	 */
	public static synchronized void reset() {
		for (Service service : SERVICES.values()) {
			try {
				service.onDestroy();
			} catch (RuntimeException ignored) {
				// a service that was already stopped by its test
			}
		}
		SERVICES.clear();
	}
}
