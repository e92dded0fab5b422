/*
 * Checks the chooser that the song actions build. It wraps a play-from-search intent and adds a
 * view intent for the song's page only when a URL is passed. The first call gives artist, title
 * and URL. The second call gives a null artist and a null URL and checks three things: the chooser
 * title and the search query fall back to the title alone, and no initial intents are attached.
 */
package ru.vellanix.apps.ultima.screen.actionswithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.vellanix.apps.ultima.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ActionsWithSongIntentFactoryTest {

	@Test
	public void chooserPlaysTheSongFromSearchAndOffersItsPageOnlyWhenKnown() {
		ActionsWithSongIntentFactory factory = new ActionsWithSongIntentFactory(RuntimeEnvironment.getApplication());

		Intent withPage = factory.createIntent("Artist", "Title", "https://itunes.apple.com/us/album/a/1?i=2");
		assertEquals(Intent.ACTION_CHOOSER, withPage.getAction());
		assertEquals("Artist - Title", withPage.getStringExtra(Intent.EXTRA_TITLE));
		// The play intent travels inside the chooser under EXTRA_INTENT, so it is read back as a
		// Parcelable.
		Intent play = withPage.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, play.getAction());
		assertEquals("Artist", play.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST));
		assertEquals("Title", play.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE));
		// The query joins artist and title with " - ", the same text as the chooser title.
		assertEquals("Artist - Title", play.getStringExtra(SearchManager.QUERY));
		Parcelable[] pages = withPage.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, pages.length);
		// The only initial intent is a plain ACTION_VIEW of the given URL, parsed back to an equal
		// Uri.
		assertEquals(Intent.ACTION_VIEW, ((Intent) pages[0]).getAction());
		assertEquals(Uri.parse("https://itunes.apple.com/us/album/a/1?i=2"), ((Intent) pages[0]).getData());

		// A null artist drops the "Artist - " prefix, and a null URL leaves the extra out rather
		// than sending an empty array.
		Intent withoutPage = factory.createIntent(null, "Title", null);
		assertEquals("Title", withoutPage.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("Title", ((Intent) withoutPage.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(SearchManager.QUERY));
		assertNull(withoutPage.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
	}
}
