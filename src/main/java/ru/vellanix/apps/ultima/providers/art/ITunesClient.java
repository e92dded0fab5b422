/*
 * Turns iTunes search results into album art addresses whose image size can be chosen later. A
 * search through the injected provider is mapped to the first item that carries any artwork URL,
 * and the result completes empty when none does. The URL is kept together with the size token it
 * contains. Asking for a size then swaps that token for the requested square dimensions.
 */
package ru.vellanix.apps.ultima.providers.art;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.reactivex.Maybe;

import java.util.Locale;

import ru.vellanix.apps.ultima.model.entity.itunes.ITunesItem;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.core.util.Assertions;

public final class ITunesClient implements ArtProvider {

    private final ItunesProvider mItunesProvider;

    public ITunesClient(@NonNull ItunesProvider itunesProvider) {
        super();
        Assertions.throwIfNull(itunesProvider);
        mItunesProvider = itunesProvider;
    }

    @Nullable
    private static ArtUri tryCreateArtUri(@NonNull ITunesItem[] iTunesItems) {
        if (iTunesItems.length > 0) {
            for (ITunesItem item : iTunesItems) {
                if (!TextUtils.isEmpty(item.getArtworkUrl100())) {
                    return new ITunesArtUri(item.getArtworkUrl100(), ITunesArtUri.SUFFIX_100);
                } else if (!TextUtils.isEmpty(item.getArtworkUrl60())) {
                    return new ITunesArtUri(item.getArtworkUrl60(), ITunesArtUri.SUFFIX_60);
                } else if (!TextUtils.isEmpty(item.getArtworkUrl30())) {
                    return new ITunesArtUri(item.getArtworkUrl30(), ITunesArtUri.SUFFIX_30);
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Maybe<ArtUri> getAlbumArt(@Nullable String artist, @Nullable String title, @Nullable String album) {
        return mItunesProvider.search(artist, title, album)
                .flatMapMaybe(items -> {
                    ArtUri artUri = tryCreateArtUri(items);
                    return artUri == null ? Maybe.empty() : Maybe.just(artUri);
                });
    }

    /**
     * Artwork URL paired with the size token it holds, so the token can be rewritten to another
     * size on request.
     */
    private static final class ITunesArtUri implements ArtUri {

        private static final int MIN_SIZE = 1;
        private static final int MAX_SIZE = 2048;
        public static final String SUFFIX_100 = "100x100bb";
        public static final String SUFFIX_60 = "60x60bb";
        public static final String SUFFIX_30 = "30x30bb";

        private final String mArtworkUrl;
        private final String mSuffix;

        public ITunesArtUri(String artworkUrl, String suffix) {
            super();
            mArtworkUrl = artworkUrl;
            mSuffix = suffix;
        }

        @NonNull
        private String getArtworkUrl(int size) {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale. String.replace
            // rewrites every occurrence of the stored token, so size 600 turns ".../100x100bb.jpg"
            // into ".../600x600.jpg", dropping the "bb" part along with the old size.
            String newSuffix = String.format(Locale.ENGLISH, "%dx%d", size, size);
            return mArtworkUrl.replace(mSuffix, newSuffix);
        }

        @NonNull
        @Override
        public Uri getUri(int size) {
            // Sizes are clamped to 1..2048, so 0 or a negative number asks for 1x1 and 5000 asks
            // for 2048x2048.
            int clampedSize = size;
            if (clampedSize < MIN_SIZE) {
                clampedSize = MIN_SIZE;
            } else if (clampedSize > MAX_SIZE) {
                clampedSize = MAX_SIZE;
            }
            return Uri.parse(getArtworkUrl(clampedSize));
        }
    }
}
