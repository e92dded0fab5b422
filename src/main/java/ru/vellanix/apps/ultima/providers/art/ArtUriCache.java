/*
 * Remembers resolved art addresses for artist, title and album triples in a bounded
 * least-recently-used map. Lookups and stores are synchronized on the instance, so several threads
 * can share one cache. Only hits are stored; a triple that resolved to nothing leaves no entry.
 */
package ru.vellanix.apps.ultima.providers.art;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.vellanix.core.util.Assertions;

final class ArtUriCache {

    /**
     * Joins the three labelled parts of a key; the backslash is escaped in the literal, so the
     * divider is three characters.
     */
    private static final String KEY_DIVIDER = "/|\\";

    private final LruCache<String, ArtUri> mCache;

    public ArtUriCache(int cacheSize) {
        super();
        mCache = new LruCache<>(cacheSize);
    }

    @NonNull
    private static final String makeKey(@Nullable String artist, @Nullable String title, @Nullable String album) {
        ArrayList<String> keys = new ArrayList<>();
        keys.add("a:" + (TextUtils.isEmpty(artist) ? "" : artist));
        keys.add("t:" + (TextUtils.isEmpty(title) ? "" : title));
        keys.add("al:" + (TextUtils.isEmpty(album) ? "" : album));
        return TextUtils.join(KEY_DIVIDER, keys);
    }

    @Nullable
    public synchronized ArtUri getAlbumArtUri(@Nullable String artist, @Nullable String title, @Nullable String album) {
        String key = makeKey(artist, title, album);
        // A miss returns null; a hit also marks the entry as most recently used, which delays its
        // eviction.
        return mCache.get(key);
    }

    @Nullable
    public synchronized void putAlbumArtUri(@Nullable String artist,
                                               @Nullable String title,
                                               @Nullable String album,
                                               @NonNull ArtUri uri) {
        Assertions.throwIfNull(uri);
        String key = makeKey(artist, title, album);
        // Once the cache holds the size given to the constructor, this put evicts the least
        // recently used entry.
        mCache.put(key, uri);
    }
}
