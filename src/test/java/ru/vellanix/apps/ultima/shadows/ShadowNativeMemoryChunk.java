package ru.vellanix.apps.ultima.shadows;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.HashMap;

/**
 * Host part under Robolectric: Fresco keeps images in native memory that the JVM cannot load, so
 * its six native methods keep the bytes in Java arrays. A "pointer" is a block's base address plus
 * an offset; each block starts at its own 2^32 boundary.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

	private static final Map<Long, byte[]> BLOCKS = new HashMap<>();
	private static long nextBase = 1L << 32;

	private static synchronized byte[] block(long pointer) {
		return BLOCKS.get(pointer & ~0xFFFFFFFFL);
	}

	@Implementation
	protected static synchronized long nativeAllocate(int size) {
		long base = nextBase;
		nextBase += 1L << 32;
		BLOCKS.put(base, new byte[size]);
		return base;
	}

	@Implementation
	protected static synchronized void nativeFree(long pointer) {
		BLOCKS.remove(pointer);
	}

	@Implementation
	protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
		System.arraycopy(block(from), (int) from, to, offset, count);
	}

	@Implementation
	protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
		System.arraycopy(from, offset, block(to), (int) to, count);
	}

	@Implementation
	protected static void nativeMemcpy(long to, long from, int count) {
		System.arraycopy(block(from), (int) from, block(to), (int) to, count);
	}

	@Implementation
	protected static byte nativeReadByte(long from) {
		return block(from)[(int) from];
	}
}
