package ru.vellanix.apps.ultima;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

import ru.vellanix.apps.ultima.shadows.ShadowServiceHostContextImpl;
import ru.vellanix.apps.ultima.shadows.ShadowSessionHostMediaController;
import ru.vellanix.apps.ultima.shadows.ShadowSessionHostMediaSession;

/**
 * Robolectric with the stand-in servers loaded once for the whole JVM (outside the sandboxes), so
 * every test reaches the same running stand-ins. After each test the services that the host
 * created are destroyed and the host's shadows reset, as Robolectric resets only its own.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubs.servers")
				.build();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			for (Class<?> shadow : new Class<?>[]{ShadowServiceHostContextImpl.class, ShadowSessionHostMediaSession.class, ShadowSessionHostMediaController.class}) {
				bootstrappedMethod.getDeclaringClass().getClassLoader()
						.loadClass(shadow.getName()).getMethod("reset").invoke(null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.afterTest(method, bootstrappedMethod);
	}
}
