/*
 * Implements the favourites screen view. onCreate builds the Dagger graph, which fills mModel and
 * calls setPresenter, and then registers both as lifecycle observers. Each view hierarchy is bound
 * in onViewCreated, where the retained adapter is attached and its row callbacks are forwarded to
 * the presenter, and it is released in onDestroyView. Presenter calls switch between progress,
 * list and empty state through showContent, fill the current-track header, and set the play
 * button's activated state; header and play-button clicks go straight to the presenter.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistAdapter;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.LifecycleHelper;

/**
 * Favourites screen view. Like the player screen, the instance is retained across configuration
 * changes, so injected objects and the adapter outlive each view hierarchy. Bound views are valid
 * only between onViewCreated and onDestroyView.
 */
public final class FavouritesFragment extends Fragment implements FavouritesContract.View {

    /**
     * Package-private because Dagger field injection cannot assign private fields.
     */
    @Inject
    FavouritesContract.Model mModel;
    /**
     * Assigned only by setPresenter during injection in onCreate, so it is null before that and
     * getPresenter may return null.
     */
    FavouritesContract.Presenter mPresenter;

    /**
     * Package-private so the ButterKnife binder can assign it in onViewCreated and null it again
     * on unbind.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.favourites_recycler_view)
    RecyclerView mPlaylistRecyclerView;
    @BindView(R.id.favourites_progress)
    View mProgress;
    @BindView(R.id.favourites_empty)
    View mEmpty;

    @BindView(R.id.current_track_image)
    SimpleDraweeView mImage;
    @BindView(R.id.current_track_title)
    TextView mTitle;
    @BindView(R.id.current_track_subtitle)
    TextView mSubtitle;
    @BindView(R.id.current_track_actions_button)
    AppCompatImageButton mActionsButton;
    @BindView(R.id.play_button)
    FloatingActionButton mPlayButton;

    /**
     * Pixel size passed to ArtUri.getUri, so the header art is requested at the size it is drawn.
     */
    @BindDimen(R.dimen.favourites_current_track_image_size)
    int mImageSize;

    /**
     * Non-null only while a view hierarchy is bound, from onViewCreated to onDestroyView.
     */
    private Unbinder mUnbinder;
    /**
     * Created once per retained instance, so it keeps its items while the views are rebuilt; the
     * show methods replace them through setItems.
     */
    private final PlaylistAdapter mPlaylistAdapter = new PlaylistAdapter();
    /**
     * Injection in onCreate runs before onViewCreated attaches this listener, so mPresenter is set
     * whenever a row tap arrives.
     */
    private final PlaylistAdapter.InteractionListener mPlaylistAdapterListener = new PlaylistAdapter.InteractionListener() {

        @Override
        public void onActionsButtonClick(@NonNull final PlaylistItem item) {
            Assertions.throwIfNull(item);
            mPresenter.onPlaylistItemActionsButtonClick(item);
        }

        @Override
        public void onFavouriteButtonClick(@NonNull final PlaylistItem item) {
            Assertions.throwIfNull(item);
            mPresenter.onPlaylistItemFavouriteButtonClick(item);
        }
    };

    public FavouritesFragment() {
        // Keeps this object, with its model, presenter and adapter, across recreation; only the
        // views are rebuilt.
        setRetainInstance(true);
    }

    /**
     * Exactly one of the list, the progress and the empty state is visible.
     */
    private void showContent(@NonNull View content) {
        // For example, showContent(mEmpty) sets the recycler and progress views to GONE and only
        // the empty view to VISIBLE.
        mPlaylistRecyclerView.setVisibility(content == mPlaylistRecyclerView ? View.VISIBLE : View.GONE);
        mProgress.setVisibility(content == mProgress ? View.VISIBLE : View.GONE);
        mEmpty.setVisibility(content == mEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    @Nullable
    public FavouritesContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity fragmentActivity = getActivity();
        // As on the player screen, the toolbar becomes the action bar only in an
        // AppCompatActivity; its home button goes back.
        if (fragmentActivity instanceof AppCompatActivity) {
            final AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
            appCompatActivity.setSupportActionBar(mToolbar);
            final ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @OnClick(R.id.current_track_actions_button)
    void onActionsButtonClick() {
        mPresenter.onActionsButtonClick();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs once per retained instance; setPresenter is called during it.
        DaggerFavouritesComponent.builder()
                .favouritesModule(new FavouritesModule(this, this))
                .build()
                .inject(this);

        // The model and presenter follow this fragment's lifecycle.
        LifecycleHelper.addObservers(this, mModel, mPresenter);

        // For the toolbar's home button
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_favourites, container, false);
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so it is detached before the bound fields are cleared.
        mPlaylistAdapter.setInteractionListener(null);
        // Detaching the adapter lets the RecyclerView unregister its observer, so the retained
        // adapter does not keep a reference to the destroyed view.
        mPlaylistRecyclerView.setAdapter(null);
        // After unbind the bound fields are null, so no view method may be called until the next
        // onViewCreated.
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Same as Back: the player screen is below this one on the back stack.
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
            // Returning true marks the home press as handled, so it is not passed on to other
            // handlers.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.play_button)
    void onPlayButtonClick() {
        mPresenter.onPlayButtonClick();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        // A new layout manager is needed for each view hierarchy, because a layout manager can
        // serve only one RecyclerView.
        mPlaylistRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPlaylistRecyclerView.setAdapter(mPlaylistAdapter);
        // Attached after setAdapter and removed in onDestroyView, so row taps reach the presenter
        // only while the list is on screen.
        mPlaylistAdapter.setInteractionListener(mPlaylistAdapterListener);
    }

    @Override
    public void setCurrentTrack(@Nullable final String title, @Nullable final String subtitle, @Nullable final ArtUri artUri) {
        mTitle.setText(title);
        mSubtitle.setText(subtitle);
        // With no art, an empty URI replaces the previous track's image instead of leaving it
        // shown.
        mImage.setImageURI(artUri == null ? Uri.EMPTY : artUri.getUri(mImageSize));
        // Nothing to act on while no track is known.
        final boolean hasTrack = !TextUtils.isEmpty(title) || !TextUtils.isEmpty(subtitle);
        // INVISIBLE keeps the button's space so the header does not shift; for example, a null
        // title and an empty subtitle hide it.
        mActionsButton.setVisibility(hasTrack ? View.VISIBLE : View.INVISIBLE);
    }

    @Inject
    @Override
    public void setPresenter(@NonNull final FavouritesContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showNoPlaylistItems() {
        // Empties the adapter so no rows from an earlier list are held while the empty state is
        // shown.
        mPlaylistAdapter.setItems(Collections.emptyList());
        showContent(mEmpty);
    }

    @Override
    public void showPausedState() {
        // An activated button means playing; false shows the paused look.
        mPlayButton.setActivated(false);
    }

    @Override
    public void showPlayingState() {
        mPlayButton.setActivated(true);
    }

    @Override
    public void showPlaylistItems(@NonNull final List<PlaylistItem> playlistItems) {
        // Fails before the adapter is touched, so a null list never replaces the current rows.
        Assertions.throwIfNull(playlistItems);
        mPlaylistAdapter.setItems(playlistItems);
        showContent(mPlaylistRecyclerView);
    }

    @Override
    public void showProgress() {
        // Changes visibility only; the adapter keeps the items it last received.
        showContent(mProgress);
    }
}
