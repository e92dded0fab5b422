/*
 * Binds the player fragment's view fields and click handlers to an inflated layout, and clears
 * them again. The constructor looks up each required view by id, casts it to the field's type, and
 * installs debounced click listeners that call the fragment's play and go-pro handlers. unbind
 * nulls every bound field, removes both listeners and may run only once.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.widget.multiinset.MultiInsetConstraintLayout;

public final class PlayerFragment_ViewBinding implements Unbinder {

	/**
	 * Set to null by unbind, which marks the bindings as cleared.
	 */
	private PlayerFragment target;

	/**
	 * Kept so unbind can remove the click listener it installed.
	 */
	private View playButtonView;
	private View goProButtonView;

	@UiThread
	public PlayerFragment_ViewBinding(final PlayerFragment target, final View view) {
		this.target = target;

		target.constraintLayout = Utils.findRequiredViewAsType(view, R.id.constraintLayout, "field 'constraintLayout'", MultiInsetConstraintLayout.class);

		// Fails with a message naming the field and method when the id is missing from the layout.
		View view1 = Utils.findRequiredView(view, R.id.play_button, "field 'mPlayButton' and method 'onPlayButtonClick'");
		target.mPlayButton = Utils.castView(view1, R.id.play_button, "field 'mPlayButton'", FloatingActionButton.class);
		playButtonView = view1;
		// The debouncing listener drops rapid repeated clicks before calling the fragment's
		// handler.
		view1.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View p0) {
				target.onPlayButtonClick();
			}
		});

		target.mPlaylistRecyclerView = Utils.findRequiredViewAsType(view, R.id.playlist_recycler_view, "field 'mPlaylistRecyclerView'", RecyclerView.class);

		target.mImage = Utils.findRequiredViewAsType(view, R.id.image, "field 'mImage'", SimpleDraweeView.class);

		target.mBottomGradient = Utils.findRequiredViewAsType(view, R.id.bottom_gradient, "field 'mBottomGradient'", AppCompatImageView.class);

		target.mTopGradient = Utils.findRequiredViewAsType(view, R.id.top_gradient, "field 'mTopGradient'", AppCompatImageView.class);

		target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);

		target.viewPager = Utils.findRequiredViewAsType(view, R.id.pro_features_slider, "field 'viewPager'", ViewPager.class);

		target.proFeaturesLayout = Utils.findRequiredView(view, R.id.pro_features_layout, "field 'proFeaturesLayout'");
		target.proFeaturesBlurredView = Utils.findRequiredView(view, R.id.pro_features_blurredView, "field 'proFeaturesBlurredView'");

		View view2 = Utils.findRequiredView(view, R.id.gopro_button, "method 'onGoProButtonClick'");
		goProButtonView = view2;
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View p0) {
				target.onGoProButtonClick();
			}
		});
	}

	@Override
	public void unbind() {
		PlayerFragment target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.constraintLayout = null;
		target.mPlayButton = null;
		target.mPlaylistRecyclerView = null;
		target.mImage = null;
		target.mBottomGradient = null;
		target.mTopGradient = null;
		target.mToolbar = null;
		target.viewPager = null;
		target.proFeaturesLayout = null;
		target.proFeaturesBlurredView = null;

		// The listener refers to the target, so removing it releases the fragment from the view.
		playButtonView.setOnClickListener(null);
		playButtonView = null;

		goProButtonView.setOnClickListener(null);
		goProButtonView = null;
	}
}
