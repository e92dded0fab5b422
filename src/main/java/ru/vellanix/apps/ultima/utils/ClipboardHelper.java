/*
 * Static helper that sets a ClipData as the primary clip; the constructor throws Impossibru, so no
 * instance can exist.
 */
package ru.vellanix.apps.ultima.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;

import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.throwables.Impossibru;

public final class ClipboardHelper {

	private ClipboardHelper() {
		throw new Impossibru();
	}

	public static void copyToClipboardIfExist(@NonNull Context context, @NonNull ClipData clip) {
		Assertions.throwIfNull(context, clip);
		// The new clip replaces whatever the clipboard held.
		final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(clip);
	}

}
