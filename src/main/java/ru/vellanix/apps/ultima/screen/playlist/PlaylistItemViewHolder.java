/*
 * Displays one playlist row: title, artist, status, liked state, album art and two icon buttons,
 * all tinted from a color scheme. bind applies the scheme only when it has changed, fills in the
 * texts and starts art loading. Art loading tries the cached source synchronously and falls back
 * to a background fetch delivered on the main thread. Button clicks go to a Listener that bind
 * sets and unbind clears, passing the holder itself so the adapter can resolve the position.
 */
package ru.vellanix.apps.ultima.screen.playlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ObjectsCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.screen.player.TintHelper;
import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorScheme;
import ru.vellanix.apps.ultima.utils.Bindable;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;

final class PlaylistItemViewHolder extends RecyclerView.ViewHolder implements Bindable {

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.subtitle)
    TextView mSubtitle;
    @BindView(R.id.status)
    TextView mStatus;
    @BindView(R.id.image)
    SimpleDraweeView mImage;
    @BindView(R.id.like_button)
    AppCompatImageButton mFavouriteButton;
    @BindView(R.id.actions_button)
    AppCompatImageButton mActionsButton;

    /**
     * Pixel size filled by the generated binding, used to request art of matching size.
     */
    @BindDimen(R.dimen.playlist_image_size)
    int mImageSize;

    private Listener mListener;

    /**
     * Last applied scheme; it is null before the first bind, so the first bind always tints.
     */
    private ColorScheme mColorScheme;
    /**
     * The drawables are kept so that tintElements can retint them in place without reloading.
     */
    private final Drawable mFavouriteDrawable;
    private final Drawable mFavouriteBackgroundDrawable;

    private final Drawable mActionsDrawable;
    private final Drawable mActionsBackgroundDrawable;

    /**
     * Only the remote fetch is tracked here, so a new bind can cancel a fetch still running for
     * the previous item.
     */
    private Disposable mImageDisposable;

    /**
     * ButterKnife.bind assigns the view fields, so it must run before the buttons are used below.
     */
    PlaylistItemViewHolder(@NonNull ViewGroup parent) {
        super(createView(parent));
        ButterKnife.bind(this, itemView);

        final Context context = parent.getContext();

        mFavouriteDrawable = TintHelper.getTintableDrawable(context, R.drawable.playlist_item_like_button);
        mFavouriteButton.setImageDrawable(mFavouriteDrawable);
        mFavouriteBackgroundDrawable = createButtonBackground(context);
        mFavouriteButton.setBackgroundDrawable(mFavouriteBackgroundDrawable);

        mActionsDrawable = TintHelper.getTintableDrawable(context, R.drawable.vc_more);
        mActionsButton.setImageDrawable(mActionsDrawable);
        mActionsBackgroundDrawable = createButtonBackground(context);
        mActionsButton.setBackgroundDrawable(mActionsBackgroundDrawable);
    }

    private void cancelImageLoading() {
        if (mImageDisposable != null) {
            mImageDisposable.dispose();
            mImageDisposable = null;
        }
    }

    @NonNull
    private static Drawable createButtonBackground(@NonNull Context context) {
        Assertions.throwIfNull(context);
        // With no content and no mask the ripple draws unbounded; tintElements casts back to
        // RippleDrawable under the same version check.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(Color.WHITE), null, null);
        }
        return TintHelper.getTintableDrawable(context, R.drawable.borderless_button_background_holo);
    }

    @NonNull
    private static View createView(@NonNull ViewGroup parent) {
        Assertions.throwIfNull(parent);
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist_item, parent, false);
    }

    private void loadImage(@NonNull Maybe<ArtUri> image, @NonNull Maybe<ArtUri> cachedArtUri) {
        Assertions.throwIfNull(image, cachedArtUri);
        // Cancels a fetch left over from the previous item, so a late result cannot overwrite this
        // item's art.
        cancelImageLoading();
        // A cache hit sets the image right away, and an error is treated as a miss.
        cachedArtUri
                .onErrorComplete()
                .onTerminateDetach()
                .subscribe(
                        this::setImageArtUri,
                        SafeLog::log,
                        () -> {
                            // On a miss, clears the art left from the previous item, then fetches
                            // on the io scheduler and sets the result on the main thread.
                            mImage.setImageURI(Uri.EMPTY);
                                mImageDisposable =
                                        image
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .onTerminateDetach()
                                                .subscribe(
                                                        this::setImageArtUri,
                                                        SafeLog::log
                                                );
                        }
                );
    }

    private void setImageArtUri(@NonNull ArtUri artUri) {
        Assertions.throwIfNull(artUri);
        // Asks ArtUri for a URI sized to the row's image dimension.
        final Uri uri = artUri.getUri(mImageSize);
        mImage.setImageURI(uri);
    }

    private void tintElements(@NonNull ColorScheme colorScheme) {
        final int tintColor = colorScheme.getElementColor();
        mTitle.setTextColor(TintHelper.primaryTextColor(tintColor));
        // After integer division, 72 percent of 255 is 183 and 54 percent is 137, so the subtitle
        // and then the status are progressively fainter than the title.
        mSubtitle.setTextColor(ColorUtils.setAlphaComponent(tintColor, 72 * 255 / 100));
        mStatus.setTextColor(ColorUtils.setAlphaComponent(tintColor, 54 * 255 / 100));

        final int foregroundColor = TintHelper.buttonIconColor(tintColor);
        DrawableCompat.setTint(mFavouriteDrawable, foregroundColor);
        DrawableCompat.setTint(mActionsDrawable, foregroundColor);

        final int backgroundColor = TintHelper.buttonBackgroundColor(tintColor);
        // Ripples take their color through setColor; the pre-Lollipop holo background is tinted
        // instead.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            RippleDrawable favouriteDrawable = (RippleDrawable) mFavouriteBackgroundDrawable;
            RippleDrawable actionsDrawable = (RippleDrawable) mActionsBackgroundDrawable;
            favouriteDrawable.setColor(ColorStateList.valueOf(backgroundColor));
            actionsDrawable.setColor(ColorStateList.valueOf(backgroundColor));
        } else {
            DrawableCompat.setTint(mFavouriteBackgroundDrawable, backgroundColor);
            DrawableCompat.setTint(mActionsBackgroundDrawable, backgroundColor);
        }
    }

    void bind(@NonNull PlaylistItem playlistItem,
              @NonNull ColorScheme colorScheme,
              @Nullable Listener listener) {
        Assertions.throwIfNull(playlistItem, colorScheme);
        // Retints only on a change, with equality decided by ColorScheme.equals.
        if (!ObjectsCompat.equals(mColorScheme, colorScheme)) {
            mColorScheme = colorScheme;
            tintElements(colorScheme);
        }

        mTitle.setText(playlistItem.getTitle());
        mSubtitle.setText(playlistItem.getSubtitle());
        mStatus.setText(playlistItem.getStatus());
        // The liked state is shown through the button's activated state.
        mFavouriteButton.setActivated(playlistItem.isLiked());
        loadImage(playlistItem.getImage(), playlistItem.getCachedImage());

        // Stored last; a click that arrives with no listener set is ignored by the handlers below.
        mListener = listener;
    }

    @OnClick(R.id.actions_button)
    void onActionsButtonClick() {
        Listener listener = mListener;
        if (listener != null) {
            // Passes the holder rather than an item, so the receiver reads the position at click
            // time.
            listener.onActionsButtonClick(this);
        }
    }

    @OnClick(R.id.like_button)
    void onFavouriteButtonClick() {
        Listener listener = mListener;
        if (listener != null) {
            listener.onFavouriteButtonClick(this);
        }
    }

    @Override
    public void unbind() {
        // Called when the adapter recycles this holder, so clicks on a recycled row reach nobody.
        mListener = null;
    }

    interface Listener {
        void onFavouriteButtonClick(@NonNull PlaylistItemViewHolder holder);
        void onActionsButtonClick(@NonNull PlaylistItemViewHolder holder);
    }
}
