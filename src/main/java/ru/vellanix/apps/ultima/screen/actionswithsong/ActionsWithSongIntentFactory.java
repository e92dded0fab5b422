package ru.vellanix.apps.ultima.screen.actionswithsong;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.vellanix.core.util.Assertions;

/**
 * Builds the chooser for acting on a song: play it from search in a music app and, when its
 * iTunes page is known, open that page.
 */
public final class ActionsWithSongIntentFactory {

    /**
     * The intents are implicit, so the context is only checked; the caller starts the chooser.
     */
    public ActionsWithSongIntentFactory(@NonNull Context context) {
        Assertions.throwIfNull(context);
    }

    /**
     * Callers pass the artist first, then the song title; at least one of them is non-null. The
     * chooser is titled "Artist - Title", or whichever of the two is given.
     */
    @NonNull
    public Intent createIntent(@Nullable String artist, @Nullable String title, @Nullable String url) {
        final String song = TextUtils.isEmpty(artist) ? title
                : (TextUtils.isEmpty(title) ? artist : artist + " - " + title);

        final Intent playIntent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        playIntent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE);
        playIntent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
        playIntent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, title);
        playIntent.putExtra(SearchManager.QUERY, song);

        final Intent chooser = Intent.createChooser(playIntent, song);
        if (url != null) {
            // Listed first in the chooser, above the music apps.
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{viewIntent});
        }
        return chooser;
    }
}
