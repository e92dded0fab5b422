/*
 * Wires PlaylistItemViewHolder to its layout by looking up each view by id into the holder's
 * fields. It attaches debounced click handlers to the two buttons, which call the holder's click
 * methods, and reads the image size dimension. ButterKnife.bind finds this class by its name, and
 * unbind reverses the wiring once.
 */
package ru.vellanix.apps.ultima.screen.playlist;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.apps.ultima.R;

public final class PlaylistItemViewHolder_ViewBinding implements Unbinder {
  private PlaylistItemViewHolder target;

  /**
   * The button views are kept so that unbind can detach their click listeners.
   */
  private View view2131427463;

  private View view2131427354;

  @UiThread
  public PlaylistItemViewHolder_ViewBinding(final PlaylistItemViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or has another type, so a layout mismatch fails while the
    // holder is being created.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.like_button, "field 'mFavouriteButton' and method 'onFavouriteButtonClick'");
    target.mFavouriteButton = Utils.castView(view, R.id.like_button, "field 'mFavouriteButton'", AppCompatImageButton.class);
    view2131427463 = view;
    // Ignores a click that follows another too quickly, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFavouriteButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.actions_button, "field 'mActionsButton' and method 'onActionsButtonClick'");
    target.mActionsButton = Utils.castView(view, R.id.actions_button, "field 'mActionsButton'", AppCompatImageButton.class);
    view2131427354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionsButtonClick();
      }
    });

    Context context = source.getContext();
    // Converted to whole pixels, the unit that setImageArtUri passes to ArtUri.
    target.mImageSize = context.getResources().getDimensionPixelSize(R.dimen.playlist_image_size);
  }

  @Override
  public void unbind() {
    PlaylistItemViewHolder target = this.target;
    // A second unbind throws, since the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubtitle = null;
    target.mStatus = null;
    target.mImage = null;
    target.mFavouriteButton = null;
    target.mActionsButton = null;

    view2131427463.setOnClickListener(null);
    view2131427463 = null;
    view2131427354.setOnClickListener(null);
    view2131427354 = null;
  }
}
