/*
 * Binds a FavouritesFragment to its inflated view. The constructor finds each view by id, casts it
 * to the field's type, attaches click listeners to the actions and play buttons, and reads the
 * image size in pixels. unbind reverses this: it nulls the fragment's view fields and removes both
 * click listeners. It keeps the two button views only so their listeners can be cleared. The
 * fragment holds this object as its Unbinder and calls unbind in onDestroyView.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.apps.ultima.R;

/**
 * Wires FavouritesFragment's annotated fields and click methods to views found by id. Every lookup
 * is required and throws if the id is missing or has the wrong type.
 */
public final class FavouritesFragment_ViewBinding implements Unbinder {

	/**
	 * Non-null from construction until unbind, where it becomes the marker that the bindings were
	 * cleared.
	 */
	private FavouritesFragment target;

	/**
	 * Held only so unbind can still clear the listener after the fragment's own field is set to
	 * null.
	 */
	private View actionsButtonView;
	private View playButtonView;

	@UiThread
	public FavouritesFragment_ViewBinding(final FavouritesFragment target, final View view) {
		this.target = target;

		// The quoted text is used only in the exception message when the lookup fails.
		target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);

		target.mPlaylistRecyclerView = Utils.findRequiredViewAsType(view, R.id.favourites_recycler_view, "field 'mPlaylistRecyclerView'", RecyclerView.class);

		// Plain View fields, so any view type is accepted and no cast check is made.
		target.mProgress = Utils.findRequiredView(view, R.id.favourites_progress, "field 'mProgress'");
		target.mEmpty = Utils.findRequiredView(view, R.id.favourites_empty, "field 'mEmpty'");

		target.mImage = Utils.findRequiredViewAsType(view, R.id.current_track_image, "field 'mImage'", SimpleDraweeView.class);
		target.mTitle = Utils.findRequiredViewAsType(view, R.id.current_track_title, "field 'mTitle'", TextView.class);
		target.mSubtitle = Utils.findRequiredViewAsType(view, R.id.current_track_subtitle, "field 'mSubtitle'", TextView.class);

		// The description names both the field and the method, so a lookup failure reports both
		// users of this id.
		View view1 = Utils.findRequiredView(view, R.id.current_track_actions_button, "field 'mActionsButton' and method 'onActionsButtonClick'");
		// The cast is a separate step, so a type mismatch reports just the field and not the click
		// method.
		target.mActionsButton = Utils.castView(view1, R.id.current_track_actions_button, "field 'mActionsButton'", AppCompatImageButton.class);
		actionsButtonView = view1;
		// A debouncing listener, so a burst of taps reaches onActionsButtonClick once.
		view1.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View p0) {
				// Uses the captured constructor argument, not this.target.
				target.onActionsButtonClick();
			}
		});

		View view2 = Utils.findRequiredView(view, R.id.play_button, "field 'mPlayButton' and method 'onPlayButtonClick'");
		target.mPlayButton = Utils.castView(view2, R.id.play_button, "field 'mPlayButton'", FloatingActionButton.class);
		playButtonView = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View p0) {
				target.onPlayButtonClick();
			}
		});

		// The root view's context supplies the resources for the dimension lookup.
		Context context = view.getContext();
		// The dimension is converted to whole pixels for the art URI size.
		target.mImageSize = context.getResources().getDimensionPixelSize(R.dimen.favourites_current_track_image_size);
	}

	@Override
	public void unbind() {
		FavouritesFragment target = this.target;
		// Calling unbind a second time is an error.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields are nulled, so a repeat call fails at the check above.
		this.target = null;

		target.mToolbar = null;
		target.mPlaylistRecyclerView = null;
		target.mProgress = null;
		target.mEmpty = null;
		target.mImage = null;
		target.mTitle = null;
		target.mSubtitle = null;
		target.mActionsButton = null;
		target.mPlayButton = null;

		// Both button views were always set by the constructor, so neither can be null here.
		actionsButtonView.setOnClickListener(null);
		actionsButtonView = null;

		playButtonView.setOnClickListener(null);
		playButtonView = null;
	}
}
