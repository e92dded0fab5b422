/*
 * End-to-end checks of the player screen, drawn with native graphics. Before each test,
 * openPlayerScreen calls Host.standIns(), goes from the splash activity to the player activity,
 * and waits for 15 rows with "Playing now" on the first. The activity, its controller and the
 * playlist view are kept in fields for the helpers. rows lays out the whole list, text reads a
 * row's field, and image reads what the image view was asked to load. started polls for the next
 * activity intent, and controller and metadata read the media session through the activity. The
 * tests cover playback with real audio output, colouring from the art, art reloading, closing
 * after the menu is prepared, row order and times, likes, share, row actions and the info sheet.
 */
package ru.vellanix.apps.ultima.screen.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.SplashActivity;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.player.MusicContentHelper;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.screen.PlayerActivity;

/**
 * What the player screen does, each from the launcher with the stand-ins: the stand-in's playlist has
 * 15 songs, "Northern Lights Orchestra - Midnight Ferry" on air.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreenTest {

	/**
	 * Set fresh in openPlayerScreen, so each test works on its own activity.
	 */
	private ActivityController<PlayerActivity> mPlayer;
	private PlayerActivity mActivity;
	private RecyclerView mList;

	@Before
	public void openPlayerScreen() {
		Host.standIns();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		mPlayer = Robolectric.buildActivity(PlayerActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		mActivity = mPlayer.get();
		mList = mActivity.findViewById(R.id.playlist_recycler_view);
		// Settled once the rows have come and the song on air is known.
		assertTrue(Host.waitUntil(() -> mList.getAdapter().getItemCount() == 15
				&& text(rows().get(0), R.id.status).equals("Playing now"), 15000));
	}

	/** No service of this test plays on into the next one. */
	/** The rows laid out tall enough to show them all. */
	private List<View> rows() {
		// 20000 px is tall enough that all 15 rows are laid out as children, in order from the
		// top.
		mList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		mList.layout(0, 0, 1080, 20000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < mList.getChildCount(); i++) {
			rows.add(mList.getChildAt(i));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}

	/** What the image view is asked to show: its controller names the image request's URI. */
	private static String image(View view) {
		// String.valueOf turns a missing controller into "null", so contains checks simply fail
		// until an image is requested.
		return String.valueOf(((SimpleDraweeView) view).getController());
	}

	private Intent started() {
		// The one-element array lets the lambda keep the intent it found. If none arrives within
		// 10000 ms, the result is null.
		Intent[] next = new Intent[1];
		Host.waitUntil(() -> (next[0] = shadowOf(mActivity).getNextStartedActivity()) != null, 10000);
		return next[0];
	}

	private MediaControllerCompat controller() {
		// The controller can be null before the activity has one, which is why the session test
		// checks it before reading metadata.
		return MediaControllerCompat.getMediaController(mActivity);
	}

	private String metadata(String key) {
		return controller().getMetadata().getString(key);
	}

	@Test
	public void playButtonPlaysTheLiveStreamThenPauses() {
		AtomicLong audioBytes = new AtomicLong();
		// Counting the bytes written to any AudioTrack shows that sound reached output, not just
		// that the button changed.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));
		View play = mActivity.findViewById(R.id.play_button);

		play.performClick();
		// Playing needs all three conditions at once: an activated button, audio data written, and
		// the session on the live media id.
		assertTrue(Host.waitUntil(() -> play.isActivated() && audioBytes.get() > 0
				&& MusicContentHelper.MEDIA_ID_LIVE.equals(MusicContentHelper.getMediaId(controller())), 20000));

		play.performClick();
		assertTrue(Host.waitUntil(() -> !play.isActivated(), 10000));
		// Pausing must leave the session in STATE_PAUSED, not some other stopped state.
		assertEquals(PlaybackStateCompat.STATE_PAUSED, controller().getPlaybackState().getState());
	}

	@Test
	public void songOnAirColoursTheScreenWithItsArtAndReachesTheSession() {
		View background = mActivity.findViewById(R.id.image);
		assertTrue(Host.waitUntil(() -> image(background).contains("/art/1500000101/"), 15000));
		// The stand-in draws that song's art in one colour, #D96262; the palette keeps 5 bits a channel.
		int colour = ((ColorDrawable) mList.getBackground()).getColor();
		// A tolerance under 8 per channel covers the 3 low bits that the 5-bit palette drops,
		// since 2^3 = 8. The hex colour is printed on failure.
		assertTrue(Integer.toHexString(colour), Math.abs(Color.red(colour) - 0xD9) < 8
				&& Math.abs(Color.green(colour) - 0x62) < 8 && Math.abs(Color.blue(colour) - 0x62) < 8);

		// Starting playback must put the same art URI, title and artist into the session's
		// metadata.
		mActivity.findViewById(R.id.play_button).performClick();
		assertTrue(Host.waitUntil(() -> controller() != null && controller().getMetadata() != null
				&& String.valueOf(metadata(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)).contains("/art/1500000101/"), 20000));
		assertEquals("Midnight Ferry", metadata(MediaMetadataCompat.METADATA_KEY_TITLE));
		assertEquals("Northern Lights Orchestra", metadata(MediaMetadataCompat.METADATA_KEY_ARTIST));
	}

	@Test
	public void artAskedForAgainWhileOtherArtLoadsStaysShown() throws IOException {
		// The fragment's ColorizationHelper is read directly, so art URIs can be set on it without
		// new rows arriving.
		ColorizationHelper colorization = ((PlayerFragment) mActivity.getSupportFragmentManager().getFragments().stream()
				.filter(each -> each instanceof PlayerFragment).findFirst().get()).mColorizationHelper;
		View background = mActivity.findViewById(R.id.image);
		assertTrue(Host.waitUntil(() -> image(background).contains("/art/1500000101/"), 15000));
		// shown asks for the same art path that row 2 of the playlist shows, served from
		// Host.standIns().artPort().
		ArtUri shown = size -> Uri.parse("http://127.0.0.1:" + Host.standIns().artPort() + "/art/1500000103/600x600bb.png");
		// The socket listens on loopback and never answers, so a request for its art never
		// finishes. try-with-resources closes it at the end.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			colorization.setArtUri(shown);
			assertTrue(Host.waitUntil(() -> image(background).contains("/art/1500000103/"), 10000));
			// The silent URL is asked for and then the already shown art again. After 1500 ms the
			// view must still show that art rather than wait on the load that never ends.
			colorization.setArtUri(size -> Uri.parse("http://127.0.0.1:" + silent.getLocalPort() + "/art.png"));
			colorization.setArtUri(shown);
			Host.runFor(1500);
			assertTrue(image(background), image(background).contains("/art/1500000103/"));
		}
	}

	@Test
	public void screenClosedRightAfterItsMenuIsPreparedClosesCleanly() {
		// The options menu is prepared and the activity torn down at once. runFor(200) lets any
		// work posted since then run, and the test passes if nothing throws.
		mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu());
		mPlayer.pause().stop().destroy();
		Host.runFor(200);
	}

	@Test
	public void playlistShowsTheSongsNewestFirstFromTheOneOnAirWithArt() {
		List<View> rows = rows();
		// Only the first row shows a status here, "Playing now". The next two rows follow newest
		// first.
		assertEquals(Arrays.asList("Midnight Ferry | Northern Lights Orchestra | Playing now",
				"Don't Wait for Summer | Vera Kolt", "Glass Harbour | The Paper Kites Club"),
				rows.subList(0, 3).stream().map(row -> text(row, R.id.title) + " | " + text(row, R.id.subtitle)
						+ (row == rows.get(0) ? " | " + text(row, R.id.status) : "")).collect(Collectors.toList()));
		// Rows 1 to 14 each show a whole number of minutes ago.
		for (View row : rows.subList(1, 15)) {
			assertTrue(text(row, R.id.status), text(row, R.id.status).matches("\\d+ minutes ago"));
		}
		// Row 2's art loads into its own image view, and it is re-read from a fresh layout on each
		// poll.
		assertTrue(Host.waitUntil(() -> image(rows().get(2).findViewById(R.id.image)).contains("/art/1500000103/"), 10000));
	}

	@Test
	public void likeButtonStoresTheSongAndMarksTheRow() {
		// Row 1 is "Don't Wait for Summer", and liking it must store exactly that song.
		View like = rows().get(1).findViewById(R.id.like_button);
		like.performClick();
		assertTrue(Host.waitUntil(() -> rows().get(1).findViewById(R.id.like_button).isActivated(), 10000));
		List<RadioPlaylistItem> stored = UltimaProvidersFactory.getInstance(mActivity).getFavouritesProvider()
				.items().subscribeOn(Schedulers.io()).blockingFirst();
		assertEquals(1, stored.size());
		assertEquals("Don't Wait for Summer", stored.get(0).getSong().getTitle());

		// The row is fetched again, because the list has rebound it since the first click.
		rows().get(1).findViewById(R.id.like_button).performClick();
		assertTrue(Host.waitUntil(() -> !rows().get(1).findViewById(R.id.like_button).isActivated(), 10000));
		// The second click must leave the provider empty.
		assertTrue(UltimaProvidersFactory.getInstance(mActivity).getFavouritesProvider()
				.items().subscribeOn(Schedulers.io()).blockingFirst().isEmpty());
	}

	@Test
	public void shareOffersTheSongOnAir() {
		// The screen shows the song with its art before the user would share it.
		assertTrue(Host.waitUntil(() -> image(mActivity.findViewById(R.id.image)).contains("/art/1500000101/"), 15000));
		shadowOf(mActivity).clickMenuItem(R.id.share);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text follows the "Listening to artist - title on Ultima radio" template for the song
		// on air.
		assertEquals("Listening to Northern Lights Orchestra - Midnight Ferry on Ultima radio",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rowActionsOfferTheSongsItunesPage() {
		// Row 1 is Vera Kolt's song, and its actions must carry an iTunes page.
		rows().get(1).findViewById(R.id.actions_button).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, play.getAction());
		assertEquals("Vera Kolt", play.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST));
		Parcelable[] pages = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		Intent page = (Intent) pages[0];
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		String url = page.getDataString();
		// Only the URL's prefix and its track-specific suffix are checked.
		assertTrue(url, url.startsWith("https://itunes.apple.com/") && url.endsWith("/1500000002?i=1500000102&uo=4"));
	}

	@Test
	public void infoListsTheStationLinksAndOpensTheTappedOne() {
		shadowOf(mActivity).clickMenuItem(R.id.info);
		AlertDialog sheet = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sheet.isShowing());
		// Item 1 of the sheet's list is the social-media link.
		assertEquals("Station on social media", sheet.getListView().getAdapter().getItem(1));
		shadowOf(sheet).clickOnItem(1);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://social.example.org/ultima"), view.getData());
		// Tapping an item both opens the link and dismisses the sheet.
		assertFalse(sheet.isShowing());
	}
}
