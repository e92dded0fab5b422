/*
 * Resolves album art for a track and loads it as bitmaps. An address is first looked up in a
 * shared cache of earlier results. On a miss, each provider is asked in list order, and the first
 * non-empty answer is cached. That address is sized to the minimum screen dimension and loaded
 * through the Fresco image pipeline. The pipeline's in-memory bitmap cache is tried synchronously
 * before a full fetch and decode. Each decoded bitmap is scaled into a large art image and a small
 * icon, which are wrapped together with the address in an AlbumArt.
 */
package ru.vellanix.apps.ultima.providers.art;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import ru.vellanix.apps.ultima.utils.BitmapUtils;
import ru.vellanix.core.util.Assertions;

public final class UltimaArtManager implements ArtManager {

    private static final int URI_CACHE_SIZE = 1000;
    private static final int MAX_ART_HEIGHT = 480;
    private static final int MAX_ART_WIDTH = 800;
    private static final int MAX_ICON_WIDTH = 128;
    private static final int MAX_ICON_HEIGHT = 128;
    /**
     * Positions of the two scaled bitmaps in the array built by scaleAndJoin.
     */
    private static final int INDEX_ART_BITMAP  = 0;
    private static final int INDEX_ICON_BITMAP = 1;

    private final List<ArtProvider> mProviders = new ArrayList<>();
    /**
     * Shared by every lookup on this manager and bounded to URI_CACHE_SIZE triples.
     */
    private ArtUriCache mUriCache = new ArtUriCache(URI_CACHE_SIZE);

    /**
     * Passed to ArtUri.getUri as the requested size for each address resolved by metadata.
     */
    private final int mMinScreenSize;

    public UltimaArtManager(@NonNull List<ArtProvider> providers, int minScreenSize) {
        super();
        // Copies the given list, so later changes to the caller's list do not change which
        // providers are asked or in what order.
        mProviders.addAll(providers);
        mMinScreenSize = minScreenSize;
    }

    @NonNull
    private static Single<Bitmap[]> getBitmaps(@NonNull ImageRequest request) {
        // The cache check runs on the subscribing thread each time the Single is subscribed; only
        // a miss starts an asynchronous fetch.
        return Single.create(emitter -> {
            Bitmap[] bitmaps = getBitmapsFromCache(request);
            if (bitmaps != null) {
                emitter.onSuccess(bitmaps);
            } else {
                final DataSource<CloseableReference<CloseableImage>> dataSource =
                        Fresco.getImagePipeline().fetchDecodedImage(request, null);
                final BaseBitmapDataSubscriber bitmapSubscriber = new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        // Intermediate results are ignored, so only the final result of the data
                        // source is emitted. A final null bitmap is reported as
                        // NoSuchElementException.
                        if (dataSource.isFinished()) {
                            if (bitmap == null) {
                                emitter.onError(new NoSuchElementException());
                            } else {
                                emitter.onSuccess(scaleAndJoin(bitmap));
                            }
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Pipeline failures are passed on unchanged as the Single's error.
                        emitter.onError(dataSource.getFailureCause());
                    }
                };
                // Disposing the subscriber closes the data source, which drops the pending fetch.
                emitter.setCancellable(dataSource::close);
                // CallerThreadExecutor runs the callbacks on whatever thread the pipeline delivers
                // from, so emission happens on that thread.
                dataSource.subscribe(bitmapSubscriber, CallerThreadExecutor.getInstance());
            }
        });
    }

    @Nullable
    private static Bitmap[] getBitmapsFromCache(@NonNull ImageRequest request) {
        Bitmap[] result = null;
        final DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchImageFromBitmapCache(request, null);
        try {
            CloseableReference<CloseableImage> imageResult = dataSource.getResult();
            CloseableImage image = imageResult != null ? imageResult.get() : null;
            if (image instanceof CloseableBitmap) {
                Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                // Scaling happens before the reference is closed below, while the underlying
                // bitmap is still held.
                result = scaleAndJoin(bitmap);
            }
            // closeSafely accepts null, so a cache miss also reaches this line without failing.
            CloseableReference.closeSafely(imageResult);
        } finally {
            // The data source is closed even if reading or scaling throws.
            dataSource.close();
        }
        return result;
    }

    /**
     * Returns a two-element array, indexed by INDEX_ART_BITMAP and INDEX_ICON_BITMAP, holding the
     * source scaled to the art bound and the icon bound.
     */
    private static Bitmap[] scaleAndJoin(@NonNull Bitmap bitmap) {
        return new Bitmap[]{
                BitmapUtils.scaleBitmap(bitmap, MAX_ART_WIDTH, MAX_ART_HEIGHT),
                BitmapUtils.scaleBitmap(bitmap, MAX_ICON_WIDTH, MAX_ICON_HEIGHT)};
    }

    @NonNull
    @Override
    public Maybe<AlbumArt> getAlbumArt(@Nullable String artist, @Nullable String track, @Nullable String album) {
        // Completes empty when no provider finds an address; errors from loading the bitmaps pass
        // through as errors.
        return getAlbumArtUri(artist, track, album)
                .map(artUri -> artUri.getUri(mMinScreenSize))
                .flatMap(uri -> getAlbumArt(uri).toMaybe());
    }

    @NonNull
    @Override
    public Single<AlbumArt> getAlbumArt(@NonNull Uri uri) {
        Assertions.throwIfNull(uri);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
        return getBitmaps(request)
                .map(bitmaps -> new AlbumArt(uri, bitmaps[INDEX_ART_BITMAP], bitmaps[INDEX_ICON_BITMAP]));

    }

    @NonNull
    @Override
    public Maybe<ArtUri> getAlbumArtUri(@Nullable String artist, @Nullable String track, @Nullable String album) {
        // Deferring makes the cache read happen at each subscription rather than when this method
        // is called.
        return Maybe.defer(() -> {
                    ArtUri artUri = mUriCache.getAlbumArtUri(artist, track, album);
                    return artUri == null ? Maybe.<ArtUri>empty(): Maybe.just(artUri);
                })
                .switchIfEmpty(Observable.fromIterable(mProviders)
                        .concatMapMaybe(provider -> provider.getAlbumArt(artist, track, album))
                        .firstElement()
                        .doOnSuccess(artUri -> mUriCache.putAlbumArtUri(artist, track, album, artUri)));
    }
}
