package ru.vellanix.apps.ultima.shadows;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part under Robolectric: there is no native library directory, and Fresco's native code is
 * replaced by {@link ShadowNativeMemoryChunk}, so SoLoader has nothing to load.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

	@Implementation
	protected static void init(Context context, int flags) {
	}

	@Implementation
	protected static void init(Context context, boolean nativeExopackage) {
	}

	@Implementation
	protected static boolean loadLibrary(String shortName) {
		return true;
	}

	@Implementation
	protected static boolean loadLibrary(String shortName, int loadFlags) {
		return true;
	}
}
