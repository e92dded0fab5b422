/*
 * Rules of the player screen's model, presenter, shared text and colour scheme, checked without
 * launching activities. fake proxies an interface and records each call as "name[args]". Every
 * non-void method answers with the same object, so a single Maybe or Flowable serves all of a fake
 * model's getters. The toggle test drives a real MediaSessionCompat through a controller and
 * records which transport command arrives for each playback state. palette builds Palette objects
 * from hand-made swatches for the colour scheme factory.
 */
package ru.vellanix.apps.ultima.screen.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.util.LruCache;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.player.MusicContentHelper;
import ru.vellanix.apps.ultima.providers.ProvidersFactory;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerHolder;
import ru.vellanix.apps.ultima.providers.sharedtext.UltimaSharedTextProvider;
import ru.vellanix.apps.ultima.router.MainRouter;
import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorScheme;
import ru.vellanix.apps.ultima.screen.player.colorscheme.UltimaColorSchemeFactory;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItemFactory;

@RunWith(AppTestRunner.class)
public class PlayerRulesTest {

	/**
	 * The Robolectric application, read once per test instance and shared by the providers and
	 * sessions below.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** An interface whose calls are recorded as "name[args]" and answered with answer (null for void). */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, List<String> calls, Object answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
			// Void methods get null. Every other method returns answer whatever its declared
			// return type.
			return method.getReturnType() == void.class ? null : answer;
		});
	}

	private static void state(MediaSessionCompat session, int state) {
		// Position 0 and speed 1 are fixed. Only the state differs between calls.
		session.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, 0, 1f).build());
	}

	@Test
	public void togglePausesWhilePlayingPlaysWhatIsLoadedOrStartsTheLiveStream() throws RemoteException {
		List<String> commands = new ArrayList<>();
		MediaSessionCompat session = new MediaSessionCompat(mApp, "test");
		// The callback records each command that the controller's transport controls deliver to
		// the session.
		session.setCallback(new MediaSessionCompat.Callback() {
			@Override
			public void onPlay() {
				commands.add("play");
			}

			@Override
			public void onPause() {
				commands.add("pause");
			}

			@Override
			public void onPlayFromMediaId(String mediaId, Bundle extras) {
				commands.add("playFromMediaId " + mediaId);
			}
		});
		session.setActive(true);
		MediaControllerCompat controller = new MediaControllerCompat(mApp, session.getSessionToken());
		ProvidersFactory providers = UltimaProvidersFactory.getInstance(mApp);
		// The model reaches the controller through a stream that emits one holder wrapping it.
		PlayerModel model = new PlayerModel(() -> Flowable.just(new MediaControllerHolder(controller)),
				providers.getRadioPlaylistProvider(), new LiveSongProvider(mApp),
				new PlaylistItemFactory(mApp.getResources(), providers.getArtManager(), () -> 0L, new LruCache<>(1)),
				providers.getArtManager(), providers.getItunesProvider(), providers.getFavouritesProvider(),
				new FavouritesAnalyticsHelper());

		// With STATE_NONE and no metadata loaded, the toggle must start the live stream by its
		// media id.
		state(session, PlaybackStateCompat.STATE_NONE);
		model.togglePlayback();
		assertTrue(Host.waitUntil(() -> commands.size() == 1, 5000));
		// Once metadata names a media id and the state is paused, the toggle must resume with a
		// plain play.
		session.setMetadata(new MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "ID_AUDIO_7_A_B").build());
		state(session, PlaybackStateCompat.STATE_PAUSED);
		model.togglePlayback();
		assertTrue(Host.waitUntil(() -> commands.size() == 2, 5000));
		// Buffering counts as playing, so the toggle must pause.
		state(session, PlaybackStateCompat.STATE_BUFFERING);
		model.togglePlayback();
		assertTrue(Host.waitUntil(() -> commands.size() == 3, 5000));

		// The three commands arrive in the order the states were set, each one waited for before
		// the next state.
		assertEquals(Arrays.asList("playFromMediaId " + MusicContentHelper.MEDIA_ID_LIVE, "play", "pause"), commands);
		// Releasing the session ends it, so later tests do not find it still registered.
		session.release();
	}

	@Test
	public void rowActionsOpenWithoutAPageWhenTheItunesLookupTakesOver2Seconds() {
		List<String> opened = new ArrayList<>();
		// Every model getter answers Maybe.never(), so the iTunes lookup never finishes.
		PlayerPresenter presenter = new PlayerPresenter(fake(PlayerContract.View.class, new ArrayList<>(), null),
				fake(PlayerContract.Model.class, new ArrayList<>(), Maybe.never()),
				fake(MainRouter.class, opened, null), new UltimaSharedTextProvider(mApp));

		presenter.onPlaylistItemActionsButtonClick(new PlaylistItem(3, "Title", "Artist", null, false,
				Maybe.empty(), Maybe.empty(), false));
		// Nothing may open within 1500 ms. The wait after that must then see the router called
		// once with a null URL, without the lookup's result.
		Host.runFor(1500);
		assertEquals(Collections.emptyList(), opened);
		assertTrue(Host.waitUntil(() -> !opened.isEmpty(), 5000));
		assertEquals(Arrays.asList("openActionsWithSong[Artist, Title, null]"), opened);
	}

	@Test
	public void shareOpensOnceForTheTrackOnAirThoughTheTrackChangesLater() {
		List<String> opened = new ArrayList<>();
		// The model emits two tracks, and share must open once, for the first one.
		PlayerPresenter presenter = new PlayerPresenter(fake(PlayerContract.View.class, new ArrayList<>(), null),
				fake(PlayerContract.Model.class, new ArrayList<>(), Flowable.just(new Track("One", "Artist", null),
						new Track("Two", "Artist", null))),
				fake(MainRouter.class, opened, null), new UltimaSharedTextProvider(mApp));

		presenter.onShareButtonClick();
		// The 200 ms leave time for a second open to appear if share reacted to the later track.
		Host.runFor(200);
		assertEquals(Arrays.asList("openShare[Listening to Artist - One on Ultima radio]"), opened);
	}

	@Test
	public void sharedTextNamesArtistAndTitleOrFallsBackToTheShortTemplate() {
		UltimaSharedTextProvider provider = new UltimaSharedTextProvider(mApp);
		// Track takes the title first. A null title drops to artist-only text, and NO_TRACK gives
		// the shortest template.
		assertEquals("Listening to Artist - Title on Ultima radio", provider.getText(new Track("Title", "Artist", null)));
		assertEquals("Listening to Artist on Ultima radio", provider.getText(new Track(null, "Artist", null)));
		assertEquals("Listening to Ultima radio", provider.getText(Track.NO_TRACK));
	}

	@Test
	public void colourSchemePairsContrastingVibrantsElseTakesTheDominantColour() {
		UltimaColorSchemeFactory factory = new UltimaColorSchemeFactory();
		// The colours are HSL: dark is hue 220, saturation 0.8, lightness 0.2; light is hue 50,
		// saturation 0.9, lightness 0.8; muted is hue 20, saturation 0.2, lightness 0.5.
		int dark = ColorUtils.HSLToColor(new float[]{220, 0.8f, 0.2f});
		int light = ColorUtils.HSLToColor(new float[]{50, 0.9f, 0.8f});
		int muted = ColorUtils.HSLToColor(new float[]{20, 0.2f, 0.5f});

		// With both the dark and the light vibrant swatch present, the scheme is dark background
		// with light elements. This holds even though the muted swatch has the largest population,
		// 500 against 100 and 50.
		assertEquals(new ColorScheme(dark, light), factory.create(palette(new Palette.Swatch(dark, 100),
				new Palette.Swatch(light, 50), new Palette.Swatch(muted, 500))));
		// Without the dark swatch no pair forms, and the background falls to muted, the most
		// populous at 500. Only the element colour's full opacity is checked.
		ColorScheme dominant = factory.create(palette(new Palette.Swatch(muted, 500), new Palette.Swatch(light, 50)));
		assertEquals(muted, dominant.getBackgroundColor());
		assertEquals(0xFF, Color.alpha(dominant.getElementColor()));
		// An empty palette gives black background and white elements.
		assertEquals(new ColorScheme(Color.BLACK, Color.WHITE), factory.create(palette()));
	}

	/** The palette of those swatches with the targets that a bitmap's palette has. */
	private static Palette palette(Palette.Swatch... swatches) {
		if (swatches.length == 0) {
			// White art leaves no swatch: the palette skips near-white pixels.
			Bitmap white = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			white.eraseColor(Color.WHITE);
			return Palette.from(white).generate();
		}
		// A builder made from swatches only matches them to targets that have been added. Adding
		// these six lets getters such as the dark vibrant swatch find them.
		Palette.Builder builder = new Palette.Builder(Arrays.asList(swatches));
		for (Target target : new Target[]{Target.LIGHT_VIBRANT, Target.VIBRANT, Target.DARK_VIBRANT,
				Target.LIGHT_MUTED, Target.MUTED, Target.DARK_MUTED}) {
			builder.addTarget(target);
		}
		return builder.generate();
	}
}
