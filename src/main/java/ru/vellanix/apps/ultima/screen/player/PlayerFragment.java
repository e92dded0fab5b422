/*
 * Runs the player screen as a retained fragment that is the view side of a model–presenter
 * contract. onCreate injects the model, presenter and colorization helper through a generated
 * component and registers the model and presenter as lifecycle observers. onViewCreated binds the
 * views and wires up the playlist list, the colorization helper and the pro-features pager, and
 * onDestroyView undoes that wiring before unbinding. The presenter sends state back through
 * setPlaylistItems, setBackgroundImageUri and the play/pause methods, and button, menu and
 * playlist-item clicks are forwarded to it. onResume shows or hides the pro-features panel and
 * moves the play button with a ConstraintSet.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.ActionSheet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistAdapter;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.apps.ultima.widget.multiinset.MultiInsetConstraintLayout;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.LifecycleHelper;

public final class PlayerFragment extends Fragment implements PlayerContract.View {

    /**
     * Maximum number of items from which smooth scrolling is allowed.
     */
    private static final int MAX_PLAYLIST_ITEMS_FOR_SMOOTH_SCROLL = 20;

    /**
     * Если ширина Toolbar меньше указанной величины, заголовок показываться не будет.
     */
    private static final int MIN_TOOLBAR_WIDTH_FOR_TITLE_DP = 360;

    /**
     * Injected in onCreate and then registered as a lifecycle observer together with the
     * presenter.
     */
    @Inject
    PlayerContract.Model mModel;
    /**
     * Filled by the injected setPresenter method during inject(this) in onCreate, so every click
     * callback below relies on onCreate having run first.
     */
    PlayerContract.Presenter mPresenter;


    /**
     * Gets the view references in onViewCreated and the art from setBackgroundImageUri, and must
     * receive onDestroyView before the views are unbound.
     */
    @Inject
    ColorizationHelper mColorizationHelper;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.playlist_recycler_view)
    RecyclerView mPlaylistRecyclerView;

    @BindView(R.id.image)
    SimpleDraweeView mImage;
    @BindView(R.id.bottom_gradient)
    AppCompatImageView mBottomGradient;
    @BindView(R.id.top_gradient)
    AppCompatImageView mTopGradient;

    @BindView(R.id.play_button)
    FloatingActionButton mPlayButton;

    @BindView(R.id.constraintLayout)
    MultiInsetConstraintLayout constraintLayout;

    @BindView(R.id.pro_features_slider)
    ViewPager viewPager;

    /**
     * Rebuilt on every onViewCreated, because each recreated view brings a new ViewPager.
     */
    CustomPagerAdapter mAdapter;

    @BindView(R.id.pro_features_layout)
    View proFeaturesLayout;

    @BindView(R.id.pro_features_blurredView)
    View proFeaturesBlurredView;


    private Unbinder mUnbinder;
    /**
     * One adapter for the fragment's whole life; since the instance is retained, the same adapter
     * and its items are reattached to each new RecyclerView.
     */
    private final PlaylistAdapter mPlaylistAdapter = new PlaylistAdapter();
    /**
     * Forwards per-item button clicks to the presenter after rejecting a null item.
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
    /**
     * Reacts only to insertions at position 0 while the first row is visible, so newly added top
     * items scroll into view; insertions elsewhere, or after the user has scrolled down, leave the
     * position alone.
     */
    private final RecyclerView.AdapterDataObserver mPlaylistAdapterObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            // Если список содержит много элементов, то нужно стафить RecyclerView в первый элемент
            // перед тем как сделать плавную прокрутку, иначе может произойти автоматическая отмотка
            // к RecyclerView.NO_POSITION, что выглядит очень некрасиво.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) mPlaylistRecyclerView.getLayoutManager();
            final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition != RecyclerView.NO_POSITION
                    && firstVisibleItemPosition == 0
                    && positionStart == 0) {
                // Example: 50 items inserted at the top jump to row 20 first, then smooth-scroll
                // 20 rows back to 0, which keeps the animation short; 5 inserted items
                // smooth-scroll directly.
                if (itemCount > MAX_PLAYLIST_ITEMS_FOR_SMOOTH_SCROLL) {
                    mPlaylistRecyclerView.scrollToPosition(MAX_PLAYLIST_ITEMS_FOR_SMOOTH_SCROLL);
                }
                mPlaylistRecyclerView.smoothScrollToPosition(0);
            }
        }
    };
    /**
     * Shows the app name only while the image view is at least 360dp wide. Only a width change to
     * a positive value triggers the check, so height-only relayouts are ignored. Example: at
     * density 2.0 the threshold is 720px, so a 700px-wide image clears the title.
     */
    private final View.OnLayoutChangeListener mOnImageLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            final int width = right - left;
        if (width != oldRight - oldLeft && width > 0) {
            final float toolbarWidthThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_TOOLBAR_WIDTH_FOR_TITLE_DP, getResources().getDisplayMetrics());
            if (width >= toolbarWidthThreshold) {
                mToolbar.setTitle(R.string.app_name);
            } else {
                mToolbar.setTitle(null);
            }
        }
    };

    /**
     * Keeps this instance, with its injected objects and adapter, across configuration changes;
     * only the view hierarchy is rebuilt.
     */
    public PlayerFragment() {
        setRetainInstance(true);
    }

    @OnClick(R.id.gopro_button)
    void onGoProButtonClick() {
    }

    /*Disable premium mode. Show Pro features*/
    private void disablePROMode() {
        // Shows the pro panel and its blurred backdrop, then anchors the play button to the
        // layout's bottom, raised by the padding plus the navigation bar height.
        this.proFeaturesLayout.setVisibility(View.VISIBLE);
        this.proFeaturesBlurredView.setVisibility(View.VISIBLE);

        int LAYOUT_PADDING_DP = 16; //TODO move to resources
        // Example: 16dp at density 3.0 is 48px; with a 144px navigation bar the bottom margin
        // becomes 192px.
        int LAYOUT_PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LAYOUT_PADDING_DP, getResources().getDisplayMetrics());

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the layout's current constraints, so applying the set changes only the
        // play button's bottom edge.
        constraintSet.clone(constraintLayout);

        constraintSet.connect(R.id.play_button, ConstraintSet.BOTTOM, R.id.constraintLayout, ConstraintSet.BOTTOM,
                LAYOUT_PADDING + getSoftButtonsBarHeight());

        constraintSet.applyTo(constraintLayout);
    }

    /*Show Player without Pro features*/
    private void enablePROMode() {
        // GONE rather than INVISIBLE, so the hidden panel takes no space, and the play button is
        // pinned flush to the image's bottom.
        this.proFeaturesLayout.setVisibility(View.GONE);
        this.proFeaturesBlurredView.setVisibility(View.GONE);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        constraintSet.connect(R.id.play_button, ConstraintSet.BOTTOM, R.id.image, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Gets the navigation bar height as real display height minus usable height. Example: real
     * 1920 and usable 1794 give 126. It returns 0 below API 17, where getRealMetrics is missing,
     * and when the difference is not positive. It needs an attached activity.
     */
    @SuppressLint("NewApi")
    private int getSoftButtonsBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // этот способ работает для API 17+
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        } else return 0;
    }

    @Override
    @Nullable
    public PlayerContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity fragmentActivity = getActivity();
        // The toolbar becomes the action bar only under an AppCompatActivity; any other host
        // leaves it as a plain view.
        if (fragmentActivity instanceof AppCompatActivity) {
            final AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
            appCompatActivity.setSupportActionBar(mToolbar);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before addObservers, because mModel and mPresenter are null until injection
        // has run.
        DaggerPlayerComponent.builder()
                .playerModule(new PlayerModule(this, this))
                .build()
                .inject(this);

        LifecycleHelper.addObservers(this, mModel, mPresenter);

        // Включаем обработку нажатий на пункты ActionBar-а
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.player2, menu);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated without attaching; binding and wiring happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_player2, container, false);
    }


    @Override
    public void onDestroyView() {
        // The helper goes first. Then the listener and observer are removed from the long-lived
        // adapter so it stops pointing at views of the destroyed hierarchy. Unbinding, which nulls
        // the view fields, comes last before super.
        mColorizationHelper.onDestroyView();
        mPlaylistAdapter.setInteractionListener(null);
        mPlaylistAdapter.unregisterAdapterDataObserver(mPlaylistAdapterObserver);
        mPlaylistRecyclerView.setAdapter(null);
        mImage.removeOnLayoutChangeListener(mOnImageLayoutChangeListener);
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final boolean proMode = true; //TODO:Implement logic
        // The sheet lists the titles array, and the picked position indexes the URL array, so both
        // arrays must share order and the URL array needs at least as many entries.
        if (item.getItemId() == R.id.info) {
            //Show list of Informative links

            String[] stationInfoLinkTitles = getResources().getStringArray(R.array.station_info_links_titles);
            String[] stationInfoLinkURLs = getResources().getStringArray(R.array.station_info_links_urls);

            final ArrayList<String> list = new ArrayList<>();
            list.addAll(Arrays.asList(stationInfoLinkTitles));

            new ActionSheet(getContext(), list)
                    .setTitle(getString(R.string.app_name)) //TODO:Use playlistItem name
                    .setCancelTitle("Скрыть")
                    .setColorSelected(Color.argb(255, 0, 0, 0))
                    .setColorTitle(Color.argb(255, 55, 55, 55))
                    .setColorTitleCancel(Color.argb(255, 35, 35, 35))
                    .setColorData(Color.argb(255, 85, 85, 85))

                    .create((item1, position) -> {
                        //TODO:open link app chooser
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(stationInfoLinkURLs[position]))
                        );
                    });

        }
        else if (proMode) {
            /*PRO MODE*/
            switch (item.getItemId()) {
                // Share and favourite are consumed after being handed to the presenter; other ids
                // fall through to return false so the host can handle them.
                case R.id.share:
                    mPresenter.onShareButtonClick();
                    return true;
                case R.id.favourite:
                    mPresenter.onFavourites();
                    return true;
                default:
                    // Ничего не делаем.
            }
        } else {
            Toast.makeText(getContext(), R.string.PRO_FEATURE_TOAST_WARNING, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @OnClick(R.id.play_button)
    void onPlayButtonClick() {
        mPresenter.onPlayButtonClick();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs on every menu preparation so the helper can recolor the menu items.
        mColorizationHelper.onPrepareOptionsMenu(menu);

        String[] stationInfoLinkTitles = getResources().getStringArray(R.array.station_info_links_titles);
        // Hides the info item when there are no link titles, since the action sheet would be
        // empty.
        if (stationInfoLinkTitles.length == 0) {
            menu.findItem(R.id.info).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final boolean mode = true; //TODO: implement this
        if (mode)
            enablePROMode();
        else
            disablePROMode();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for window insets to be dispatched again to the new hierarchy, which includes the
        // multi-inset layout.
        ViewCompat.requestApplyInsets(view);
        // Binding must come before any use of the view fields below; the unbinder is kept for
        // onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mPlaylistRecyclerView.setLayoutManager(layoutManager);
        mPlaylistRecyclerView.setAdapter(mPlaylistAdapter);
        // The observer stays on the retained adapter until onDestroyView removes it.
        mPlaylistAdapter.registerAdapterDataObserver(mPlaylistAdapterObserver);
        mPlaylistAdapter.setInteractionListener(mPlaylistAdapterListener);

        // Gives the helper the window, image, gradients, list, adapter and toolbar so it can
        // recolor them from the current art.
        mColorizationHelper.onViewCreated(getContext(), getActivity().getWindow(), mImage, mTopGradient, mBottomGradient, null, mPlaylistRecyclerView, mPlaylistAdapter, mToolbar);

        // Removed again in onDestroyView, since the listener holds the fragment.
        mImage.addOnLayoutChangeListener(mOnImageLayoutChangeListener);

        /*PRO Features Views*/
        mAdapter = new CustomPagerAdapter(getActivity());
        viewPager.setAdapter(mAdapter);
    }

    @Override
    public void setBackgroundImageUri(@Nullable final ArtUri uri) {
        mColorizationHelper.setArtUri(uri);
    }

    @Override
    public void setPlaylistItems(@NonNull final List<PlaylistItem> playlistItems) {
        // Items go to the retained adapter, so they remain after the view is recreated.
        mPlaylistAdapter.setItems(playlistItems);
    }

    /**
     * Method injection: the component calls this during inject(this), and that is how mPresenter
     * gets its value.
     */
    @Inject
    @Override
    public void setPresenter(@NonNull final PlayerContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showPausedState() {
        // Paused and playing differ only in the play button's activated flag.
        mPlayButton.setActivated(false);
    }

    @Override
    public void showPlayingState() {
        mPlayButton.setActivated(true);
    }

    /**
     * Each constant pairs a title and a description string for one pro-feature page; declaration
     * order is page order, and the constant count is the page count.
     */
    public enum CustomPagerEnum {

        FEATURE1(R.string.PRO_FEATURE_TITLE1, R.string.PRO_FEATURE_DESCRIPTION1),
        FEATURE2(R.string.PRO_FEATURE_TITLE2, R.string.PRO_FEATURE_DESCRIPTION2),
        FEATURE3(R.string.PRO_FEATURE_TITLE3, R.string.PRO_FEATURE_DESCRIPTION3),
        FEATURE4(R.string.PRO_FEATURE_TITLE4, R.string.PRO_FEATURE_DESCRIPTION4),
        FEATURE5(R.string.PRO_FEATURE_TITLE5, R.string.PRO_FEATURE_DESCRIPTION5),
        FEATURE6(R.string.PRO_FEATURE_TITLE6, R.string.PRO_FEATURE_DESCRIPTION6);

        private int mTitleResId;
        private int mDescriptionResId;

        CustomPagerEnum(int titleResId, int descriptionResId) {
            mTitleResId = titleResId;
            mDescriptionResId = descriptionResId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getDescriptionResId() {
            return mDescriptionResId;
        }
    }


    /**
     * An inner class, so instantiateItem can use the fragment's getString, while getPageTitle uses
     * the stored context.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            // The position indexes values() directly; it stays in range because getCount returns
            // values().length.
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_profeature, collection, false);

            final TextView title = layout.findViewById(R.id.feature_title);
            final TextView description = layout.findViewById(R.id.feature_description);

            // Titles are upper-cased with the default locale; page titles from getPageTitle are
            // not.
            title.setText(getString(customPagerEnum.getTitleResId()).toUpperCase());
            description.setText(getString(customPagerEnum.getDescriptionResId()));

            // The page must be added to the container and returned as its key, since
            // isViewFromObject compares by identity.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return CustomPagerEnum.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            return mContext.getString(customPagerEnum.getTitleResId());
        }

    }
}
