package ru.vellanix.apps.ultima.shadows;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part under Robolectric: a controller sees its session's metadata and hears of its changes,
 * as the system's media session service arranges on a device (see
 * {@link ShadowSessionHostMediaSession}).
 */
@Implements(MediaController.class)
public class ShadowSessionHostMediaController extends ShadowMediaController {

	private static final List<ShadowSessionHostMediaController> CONTROLLERS = new ArrayList<>();

	private ShadowSessionHostMediaSession mSession;

	@Implementation
	@Override
	protected void __constructor__(Context context, MediaSession.Token token) {
		super.__constructor__(context, token);
		mSession = ShadowSessionHostMediaSession.SESSIONS.get(token.getBinder());
		if (mSession != null) {
			CONTROLLERS.add(this);
			setMetadata(mSession.mMetadata);
		}
	}

	static void dispatchMetadata(ShadowSessionHostMediaSession session, MediaMetadata metadata) {
		for (ShadowSessionHostMediaController controller : new ArrayList<>(CONTROLLERS)) {
			if (controller.mSession == session) {
				controller.executeOnMetadataChanged(metadata);
			}
		}
	}

	public static void reset() {
		CONTROLLERS.clear();
	}
}
