package ru.vellanix.apps.ultima.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.NoSuchElementException;

import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.function.Function;

/**
 * Rx wrappers over Fresco's image pipeline. Nothing starts before subscription, and disposing
 * closes the data source, which cancels the fetch.
 */
public final class FrescoImageHelper {

    @NonNull
    private final ImagePipeline mImagePipeline;

    public FrescoImageHelper(@NonNull ImagePipeline imagePipeline) {
        Assertions.throwIfNull(imagePipeline);
        mImagePipeline = imagePipeline;
    }

    /**
     * Completes once the image of the request is decoded into the bitmap cache, or fails with the
     * pipeline's error.
     */
    @NonNull
    public Completable prefetchImage(@NonNull ImageRequest request) {
        Assertions.throwIfNull(request);
        return Completable.create(emitter -> {
            final DataSource<Void> dataSource = mImagePipeline.prefetchToBitmapCache(request, null);
            emitter.setCancellable(dataSource::close);
            dataSource.subscribe(new BaseDataSubscriber<Void>() {
                @Override
                protected void onNewResultImpl(DataSource<Void> source) {
                    if (source.isFinished()) {
                        emitter.onComplete();
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<Void> source) {
                    emitter.onError(source.getFailureCause());
                }
            }, CallerThreadExecutor.getInstance());
        });
    }

    /**
     * Decodes the image of the request and generates its palette with a builder that the
     * configurator may change. A finished fetch without a bitmap fails with
     * NoSuchElementException.
     */
    @NonNull
    public Single<Palette> palette(@NonNull ImageRequest request,
                                   @NonNull Function<Palette.Builder, Palette.Builder> configurator) {
        Assertions.throwIfNull(request, configurator);
        return Single.create(emitter -> {
            final DataSource<CloseableReference<CloseableImage>> dataSource =
                    mImagePipeline.fetchDecodedImage(request, null);
            emitter.setCancellable(dataSource::close);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // Only the final result counts, and the bitmap is valid only inside this call,
                    // so the palette is generated here.
                    if (dataSource.isFinished()) {
                        if (bitmap == null) {
                            emitter.onError(new NoSuchElementException());
                        } else {
                            emitter.onSuccess(configurator.apply(Palette.from(bitmap)).generate());
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                    emitter.onError(source.getFailureCause());
                }
            }, CallerThreadExecutor.getInstance());
        });
    }
}
