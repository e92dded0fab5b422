package ru.vellanix.apps.ultima.shadows;

import android.content.Context;
import android.content.Intent;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Host part under Robolectric: on a device the system's media session service carries a
 * controller's commands (play, pause, playFromMediaId, sendCommand, media buttons, ...) to the
 * session's callback, and the session's metadata to its controllers. Robolectric's session token
 * leads nowhere, so this token's controller binder hands each command to the session's own
 * callback binder, and the metadata reaches {@link ShadowSessionHostMediaController}s.
 */
@Implements(MediaSession.class)
public class ShadowSessionHostMediaSession extends ShadowMediaSession {

	/**
	 * Sessions by their token's controller binder.
	 */
	static final Map<Object, ShadowSessionHostMediaSession> SESSIONS = new HashMap<>();

	@RealObject
	private MediaSession mSession;

	MediaMetadata mMetadata;

	@Implementation
	@Override
	protected void __constructor__(Context context, String tag) {
		super.__constructor__(context, tag);
		ISessionCallback callback = ReflectionHelpers.getField(mSession, "mCbStub");
		Binder binder = new Binder();
		Object controller = Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
				new Class<?>[]{ISessionController.class},
				(proxy, method, args) -> forward(callback, binder, proxy, method, args));
		ReflectionHelpers.setField(mSession.getSessionToken(), "mBinder", controller);
		SESSIONS.put(controller, this);
	}

	@Implementation
	protected void setMetadata(MediaMetadata metadata) {
		mMetadata = metadata;
		ShadowSessionHostMediaController.dispatchMetadata(this, metadata);
	}

	public static void reset() {
		SESSIONS.clear();
	}

	private static Object forward(ISessionCallback callback, Binder binder, Object proxy, Method method, Object[] args) throws Exception {
		String name = method.getName();
		switch (name) {
			case "asBinder":
				return binder;
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "sendMediaButton":
				callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
						new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
				return true;
			case "skipToQueueItem":
				name = "skipToTrack";
				break;
			case "sendCommand":
			case "sendCustomAction":
				name = name.substring(4);
				break;
			default:
				break;
		}
		String target = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		int count = args == null ? 0 : args.length;
		for (Method candidate : ISessionCallback.class.getMethods()) {
			if (candidate.getName().equals(target) && candidate.getParameterCount() == count + 2) {
				Object[] callArgs = new Object[count + 2];
				callArgs[0] = args[0];
				callArgs[1] = Process.myPid();
				callArgs[2] = Process.myUid();
				System.arraycopy(args, 1, callArgs, 3, count - 1);
				return candidate.invoke(callback, callArgs);
			}
		}
		// Everything else (state queries, volume) is answered by Robolectric's controller shadow.
		Class<?> type = method.getReturnType();
		return type == void.class || !type.isPrimitive() ? null : java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
	}
}
