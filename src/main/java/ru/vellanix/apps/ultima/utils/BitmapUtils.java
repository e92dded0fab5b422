/*
 * Fresco helpers that read a decoded bitmap from the memory cache, and that shrink or enlarge a
 * bitmap to fit a box while keeping its aspect ratio.
 */
package ru.vellanix.apps.ultima.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

public final class BitmapUtils {

    private BitmapUtils() {
        /**
         *  Private constructor captures the instantiation.
         */
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    @Nullable
    public static Bitmap getBitmapFromCache(@NonNull ImageRequest imageRequest) {
        Bitmap result = null;
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>> fetchedImage = imagePipeline.fetchImageFromBitmapCache(imageRequest, null);
        try {
            final CloseableReference<CloseableImage> imageReference = fetchedImage.getResult();
            final CloseableImage image = imageReference == null ? null : imageReference.get();
            if (image instanceof CloseableBitmap) {
                final Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                result = Bitmap.createBitmap(bitmap);
            }
            CloseableReference.closeSafely(imageReference);
        } finally {
            fetchedImage.close();
        }
        return result;
    }

    @NonNull
    public static Bitmap scaleBitmap(@NonNull Bitmap bitmap, int width, int height) {
        // Uses the smaller of the two ratios so the result fits inside width by height: a 400x200
        // bitmap into 100x100 gives scaleX 0.25, scaleY 0.5 and factor 0.25, so the result is
        // 100x50. Sizes are truncated rather than rounded, and filtering is off.
        final float scaleX = (float) width / bitmap.getWidth();
        final float scaleY = (float) height / bitmap.getHeight();
        final float scaleFactor = Math.min(scaleX, scaleY);
        final int scaledWidth = (int) (bitmap.getWidth() * scaleFactor);
        final int scaledHeight = (int) (bitmap.getHeight() * scaleFactor);
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
    }

}
