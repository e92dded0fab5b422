/*
 * Colors the player screen after the current track's art. setArtUri prefetches the full-size
 * background image and a 256-pixel square copy, builds a Palette from the copy, turns it into a
 * ColorScheme, and on the main thread shows the image and applies the scheme to the gradients,
 * status bar, playlist and toolbar. A 600 ms timer started with each load puts the default scheme
 * and empty image in place while the load is still running, and a later result still replaces
 * them. Views are held only between onViewCreated and onDestroyView, while the last scheme, image
 * URI and art outlive the views and the first two are replayed on the next onViewCreated.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorScheme;
import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorSchemeFactory;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistAdapter;
import ru.vellanix.apps.ultima.utils.FrescoImageHelper;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.apps.ultima.utils.palette.LightnessFilter;
import ru.vellanix.core.util.Assertions;

final class ColorizationHelper {

    // Предустановленый цвет градиентов и бекграунда
    private static final ColorScheme DEFAULT_COLOR_SCHEME = new ColorScheme(Color.WHITE, Color.BLACK);

    // Alpha-канал для StatusBar
    private static final int STATUSBAR_ALPHA = 0xDD;

    // Предустановленый URI изображения
    private static final Uri DEFAULT_IMAGE_URI = Uri.EMPTY;

    // Режим работы для Porter-Duff для тинтования градиентов
    private static final PorterDuff.Mode TINT_MODE = PorterDuff.Mode.SRC_IN;

    // Задержка после которой восстанавливаем DEFAULT цвета
    private static final int DEFAULT_COLORIZATION_DELAY_MS = 600;

    // Размер на который сжимается изображение для последующей обработки
    private static final int SCALED_IMAGE_SIZE = 256;

    // Размер изображения по умолчанию, используется для расчета размера фонового изображения плеера
    private static final int DEFAULT_IMAGE_SIZE = 800;

    // Минимально допустимая lightness
    private static final float MIN_LIGHTNESS = 0.02f;

    // Максимально допустимая lightness
    private static final float MAX_LIGHTNESS = 0.98f;

    /**
     * Source of the prefetch and palette calls that make up the three load stages in setArtUri.
     */
    private final FrescoImageHelper mFrescoImageHelper;

    /**
     * Maps the extracted Palette to the ColorScheme that is applied to the screen.
     */
    private final ColorSchemeFactory mColorSchemeFactory;

    /**
     * View-bound references, set in onViewCreated and cleared in onDestroyView; every apply and
     * tint method dereferences them, so they must be set whenever a scheme or image is applied.
     */
    private Context mContext;
    private Window mWindow;
    private SimpleDraweeView mImage;
    private AppCompatImageView mTopGradient;
    private AppCompatImageView mBottomGradient;
    /**
     * Optional third gradient; every use of it checks for null first.
     */
    @Nullable
    private AppCompatImageView mRightGradient;
    private View mPlaylistView;
    private PlaylistAdapter mPlaylistAdapter;
    private Toolbar mToolbar;

    /**
     * Art whose colors were last applied by a successful load, or null after a null call or a
     * failed load; it is not updated while a load is still running, and it is kept through
     * onDestroyView.
     */
    private ArtUri mArtUri;
    /**
     * Last scheme and image URI shown; they are kept across view destruction so onViewCreated can
     * replay them onto new views.
     */
    private ColorScheme mColorScheme = DEFAULT_COLOR_SCHEME;
    private Uri mImageUri = DEFAULT_IMAGE_URI;
    /**
     * Non-null from the start of an art load until it succeeds, fails or is cancelled; setArtUri
     * reads non-null as a load still pending.
     */
    private Disposable mColorizationDisposable;
    /**
     * Handle of the 600 ms fallback timer; firing does not clear it, only
     * cancelDefaultColorization does.
     */
    private Disposable mDefaultColorizationDisposable;

    public ColorizationHelper(@NonNull FrescoImageHelper frescoImageHelper,
                              @NonNull ColorSchemeFactory colorSchemeFactory) {

        Assertions.throwIfNull(frescoImageHelper, colorSchemeFactory);

        mFrescoImageHelper = frescoImageHelper;
        mColorSchemeFactory = colorSchemeFactory;
    }

    /**
     * The background color goes to the gradients, status bar and playlist view, the element color
     * to the toolbar, and the whole scheme to the playlist adapter; storing the scheme is left to
     * onColorSchemeUpdated.
     */
    private void applyColorScheme(@NonNull ColorScheme colorScheme) {

        Assertions.throwIfNull(colorScheme);

        final int backgroundColor = colorScheme.getBackgroundColor();
        tintGradients(backgroundColor);
        mPlaylistView.setBackgroundColor(backgroundColor);
        mPlaylistAdapter.setColorScheme(colorScheme);
        tintToolbar(colorScheme.getElementColor());
    }

    /**
     * Disposing stops any stage still running and drops its callbacks; nulling the field is what
     * setArtUri's early return checks.
     */
    private void cancelColorization() {
        if (mColorizationDisposable != null) {
            mColorizationDisposable.dispose();
        }
        mColorizationDisposable = null;
    }

    private void cancelDefaultColorization() {
        if (mDefaultColorizationDisposable != null) {
            mDefaultColorizationDisposable.dispose();
        }
        mDefaultColorizationDisposable = null;
    }

    /**
     * Static, so it can be passed as the builder-configuring function to palette in setArtUri.
     */
    @NonNull
    private static Palette.Builder configPaletteBuilder(@NonNull Palette.Builder paletteBuilder) {

        Assertions.throwIfNull(paletteBuilder);

        return paletteBuilder
                // Без уменьшения площади исходного изображения
                .resizeBitmapArea(-1)
                // Очистка всех имеющихся фильтров
                .clearFilters()
                // Добавляем фильтр для отсечения крайней lightness цветов, когда
                // цвет становится почти чистым белым либо почти чистым чёрным.
                .addFilter(new LightnessFilter(MIN_LIGHTNESS, MAX_LIGHTNESS));
    }

    /**
     * Returns the smallest screen width in pixels, which is passed to ArtUri.getUri; for example
     * 360 dp at density 3.0 gives 1080 px, and the int cast drops any fraction.
     */
    private int getBackgroundImageSize() {

        final Resources resources = mContext.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Если smallestScreenWidthDp не определён, используем размер по умолчанию.
        final int smallestScreenWidthDp = resources.getConfiguration().smallestScreenWidthDp;
        return smallestScreenWidthDp == 0
                ? DEFAULT_IMAGE_SIZE
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, smallestScreenWidthDp, displayMetrics);
    }

    /**
     * Stores the scheme before applying it, so it is both shown now and replayed by the next
     * onViewCreated.
     */
    private void onColorSchemeUpdated(@NonNull ColorScheme colorScheme) {
        Assertions.throwIfNull(colorScheme);
        mColorScheme = colorScheme;
        applyColorScheme(colorScheme);
    }

    /**
     * Same store-then-apply order for the background image.
     */
    private void onImageUriUpdated(@NonNull Uri uri) {
        Assertions.throwIfNull(uri);
        mImageUri = uri;
        setImage(uri);
    }

    /**
     * Observable.timer emits on an RxJava background scheduler, so observeOn moves the reset to
     * the main thread where the views may be touched; the art load is not cancelled here, and its
     * result later replaces these defaults.
     */
    private void scheduleDelayedDefaultColorization() {

        mDefaultColorizationDisposable = Observable
                .timer(DEFAULT_COLORIZATION_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    onColorSchemeUpdated(DEFAULT_COLOR_SCHEME);
                    onImageUriUpdated(DEFAULT_IMAGE_URI);
                }, SafeLog::log);
    }

    private void setImage(@NonNull Uri imageUri) {
        Assertions.throwIfNull(imageUri);
        mImage.setImageURI(imageUri);
    }

    // Тинтирование градиентов и статусбара
    private void tintGradients(@ColorInt int color) {

        // Изменяем тонировку gradient изображений
        ImageViewCompat.setImageTintList(mBottomGradient, ColorStateList.valueOf(color));
        // With the SRC_IN mode set in onViewCreated, each gradient keeps its own alpha shape and
        // takes this color.
        ImageViewCompat.setImageTintList(mTopGradient, ColorStateList.valueOf(color));
        if (mRightGradient != null) {
            ImageViewCompat.setImageTintList(mRightGradient, ColorStateList.valueOf(color));
        }

        // Только для LOLLIPOP+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Светлый или тёмный статусбар в зависимости от яркости цвета, только для M+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Luminance above 0.5 sets the light-status-bar flag so system icons turn dark:
                // white (luminance 1.0) sets it, black (0.0) clears it, and the other visibility
                // flags are preserved by the OR and AND-NOT.
                final View decorView = mWindow.getDecorView();
                final int systemUiVisibility = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(
                        ColorUtils.calculateLuminance(color) > 0.5 ?
                                (systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) :
                                (systemUiVisibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)));
            }

            // Устанавливаем цвет статусбара с прозрачностью
            mWindow.setStatusBarColor(ColorUtils.setAlphaComponent(color, STATUSBAR_ALPHA));
        }
    }

    // Тинтирование иконок на Toolbar
    private void tintToolbar(@ColorInt int color) {

        // Only the items the menu holds at call time are tinted, so items added later stay
        // untinted until the retint posted from onPrepareOptionsMenu runs.
        final Menu menu = mToolbar.getMenu();
        final int size = menu.size();
        // Icons use a color derived from the element color by TintHelper, while the title below
        // uses the element color unchanged.
        final int toolbarButtonIconColor = TintHelper.buttonIconColor(color);

        for (int i = 0; i < size; ++i) {

            final MenuItem item = menu.getItem(i);
            MenuItemCompat.setIconTintMode(item, TINT_MODE);
            MenuItemCompat.setIconTintList(item, ColorStateList.valueOf(toolbarButtonIconColor));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // findViewById returns null for an item with no view inside the toolbar, and such
                // an item just gets no ripple color.
                final View toolbarButtonView = mToolbar.findViewById(item.getItemId());
                final Drawable background = toolbarButtonView == null ? null : toolbarButtonView.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background instanceof RippleDrawable) {
                    final int toolbarButtonRippleColor = TintHelper.buttonBackgroundColor(color);
                    ((RippleDrawable) background).setColor(ColorStateList.valueOf(toolbarButtonRippleColor));
                }
            }
        }

        mToolbar.setTitleTextColor(color);
    }

    /**
     * Both pending tasks are cancelled before the views are dropped, so no load result or timer
     * callback can reach a released view; mArtUri, mColorScheme and mImageUri are kept, so setting
     * the same art after recreation is a no-op and onViewCreated's replay shows it.
     */
    void onDestroyView() {

        cancelColorization();
        cancelDefaultColorization();

        mContext = null;
        mWindow = null;
        mImage = null;
        mTopGradient = null;
        mBottomGradient = null;
        mRightGradient = null;
        mPlaylistView = null;
        mPlaylistAdapter = null;
        mToolbar = null;
    }

    /**
     * mToolbar is read when this is called, so it must come after onViewCreated.
     */
    void onPrepareOptionsMenu(@NonNull Menu menu) {

        // Повторно тинтируем Toolbar после того, как меню будет создано.
        // The view may be destroyed before the post runs; then there is no toolbar to tint.
        mToolbar.post(() -> {
            if (mToolbar != null) {
                tintToolbar(mColorScheme.getElementColor());
            }
        });
    }

    /**
     * Must run before setArtUri or any load result touches the views, since those dereference the
     * fields stored here; it ends by replaying the stored scheme and image so a recreated view
     * looks as it did.
     */
    void onViewCreated(@NonNull Context context,
                       @NonNull Window window,
                       @NonNull SimpleDraweeView image,
                       @NonNull AppCompatImageView topGradient,
                       @NonNull AppCompatImageView bottomGradient,
                       @Nullable AppCompatImageView rightGradient,
                       @NonNull View playlistView,
                       @NonNull PlaylistAdapter playlistAdapter,
                       @NonNull Toolbar toolbar) {

        Assertions.throwIfNull(context, window, image, playlistView, playlistAdapter);
        Assertions.throwIfNull(topGradient, bottomGradient);
        Assertions.throwIfNull(toolbar);

        mContext = context;
        mWindow = window;
        mImage = image;
        mTopGradient = topGradient;
        mBottomGradient = bottomGradient;
        mRightGradient = rightGradient;
        mPlaylistView = playlistView;
        mPlaylistAdapter = playlistAdapter;
        mToolbar = toolbar;

        // SRC_IN keeps the gradient drawable's alpha but replaces its color with the tint that
        // tintGradients sets later.
        ImageViewCompat.setImageTintMode(mBottomGradient, TINT_MODE);
        ImageViewCompat.setImageTintMode(mTopGradient, TINT_MODE);
        if (mRightGradient != null) {
            ImageViewCompat.setImageTintMode(mRightGradient, TINT_MODE);
        }

        applyColorScheme(mColorScheme);
        setImage(mImageUri);
    }

    /**
     * Runs on the main thread. The art already shown, including null twice, is a no-op while no
     * other art is loading. Any other call cancels the pending load and fallback first.
     */
    void setArtUri(@Nullable ArtUri artUri) {

        // Because mArtUri changes only when a load ends, a call with the art that is currently
        // loading still gets past this check and restarts the load.
        if (ObjectsCompat.equals(mArtUri, artUri) && mColorizationDisposable == null) {
            return;
        }

        cancelColorization();
        cancelDefaultColorization();

        // A null art skips loading and shows the defaults at once, without starting the timer.
        if (artUri == null) {
            mArtUri = artUri;
            onColorSchemeUpdated(DEFAULT_COLOR_SCHEME);
            onImageUriUpdated(DEFAULT_IMAGE_URI);
            return;
        }

        // Если цвета не будут получены до истечения задержки, применяются цвета по умолчанию.
        scheduleDelayedDefaultColorization();

        // The same full-size URI is prefetched in stage1 and, on success, set on the image view,
        // while the palette comes from a 256 px square request of it.
        final Uri uri = artUri.getUri(getBackgroundImageSize());
        final Completable stage1 = mFrescoImageHelper.prefetchImage(ImageRequest.fromUri(uri));

        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(ResizeOptions.forSquareSize(SCALED_IMAGE_SIZE))
                .build();
        final Completable stage2 = mFrescoImageHelper.prefetchImage(imageRequest);
        final Single<ColorScheme> stage3 = mFrescoImageHelper.palette(imageRequest, ColorizationHelper::configPaletteBuilder)
                .map(mColorSchemeFactory::create);

        // andThen runs the stages one after another, so a failure in any stage skips the rest and
        // goes to the error handler; work is subscribed on the IO scheduler and results come back
        // on the main thread, so this assignment is done before either callback runs and clears
        // it.
        mColorizationDisposable = stage1.andThen(stage2).andThen(stage3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(colorScheme -> {
                            // Clears the load handle and stops the fallback timer; if the timer
                            // already fired, the defaults it applied are replaced below.
                            cancelColorization();
                            cancelDefaultColorization();
                            mArtUri = artUri;
                            onImageUriUpdated(uri);
                            onColorSchemeUpdated(colorScheme);
                        },
                        t -> {
                            // On failure no art is shown, so calling again with the same or the
                            // previous art starts a new attempt.
                            mArtUri = null;
                            cancelColorization();
                            cancelDefaultColorization();
                            // Не удалось получить цвета, установим дефолтные
                            onImageUriUpdated(DEFAULT_IMAGE_URI);
                            onColorSchemeUpdated(DEFAULT_COLOR_SCHEME);
                        });
    }
}
