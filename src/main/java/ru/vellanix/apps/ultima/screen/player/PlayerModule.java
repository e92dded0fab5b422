/*
 * Dagger module that builds the player screen's object graph from one Fragment and its
 * PlayerContract.View. The fragment is the root: the application Context, the FragmentActivity
 * and, through it, the MainRouter, the art manager and the media controller provider all come from
 * it. The Context in turn feeds Resources, the shared-text and live-song providers, and the
 * providers fetched from UltimaProvidersFactory. These pieces meet in model() and presenter(),
 * which build PlayerModel and PlayerPresenter. Providers marked @PerFragment give one instance per
 * component; activity() is unscoped.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.facebook.drawee.backends.pipeline.Fresco;

import dagger.Provides;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.providers.RadioPlaylistProvider;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.FragmentMediaControllerProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.providers.sharedtext.SharedTextProvider;
import ru.vellanix.apps.ultima.providers.sharedtext.UltimaSharedTextProvider;
import ru.vellanix.apps.ultima.router.MainRouter;
import ru.vellanix.apps.ultima.router.UltimaMainRouter;
import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorSchemeFactory;
import ru.vellanix.apps.ultima.screen.player.colorscheme.UltimaColorSchemeFactory;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItemFactory;
import ru.vellanix.apps.ultima.utils.FrescoImageHelper;
import ru.vellanix.core.time.TimeProvider;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.di.PerFragment;

@dagger.Module
final class PlayerModule {

    /**
     * The graph's root, held for the module's whole life; the activity, the application context
     * and the art manager are all reached through it.
     */
    @NonNull
    private final Fragment mFragment;

    @NonNull
    private final PlayerContract.View mView;

    /**
     * Must be built with the screen's own fragment and view before the component is created, since
     * every other binding derives from these two.
     */
    public PlayerModule(@NonNull Fragment fragment, @NonNull PlayerContract.View view) {
        Assertions.throwIfNull(fragment, view);
        mFragment = fragment;
        mView = view;
    }

    @Provides
    @PerFragment
    @NonNull
    LiveSongProvider LiveSongProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        return new LiveSongProvider(context);
    }

    @Provides
    @PerFragment
    @NonNull
    MediaControllerProvider MediaControllerProvider(@NonNull Fragment fragment) {
        Assertions.throwIfNull(fragment);
        return new FragmentMediaControllerProvider(fragment);
    }

    @Provides
    @NonNull
    FragmentActivity activity(@NonNull Fragment fragment) {
        Assertions.throwIfNull(fragment);
        return fragment.getActivity();
    }

    @Provides
    @PerFragment
    @NonNull
    Context appContext() {
        // Calls fragment() directly instead of taking an injected Fragment, and needs the fragment
        // attached when first requested; every provider here that takes a Context receives this
        // application context.
        return fragment().getActivity().getApplicationContext();
    }

    @Provides
    @PerFragment
    @NonNull
    ArtManager artManager() {
        // Uses fragment().getContext() directly rather than the injected Context, so this binding
        // does not depend on appContext().
        return UltimaProvidersFactory.getInstance(fragment().getContext()).getArtManager();
    }

    @Provides
    @PerFragment
    @NonNull
    ColorSchemeFactory colorSchemeFactory() {
        return new UltimaColorSchemeFactory();
    }

    @Provides
    @PerFragment
    @NonNull
    ColorizationHelper colorizationHelper(@NonNull FrescoImageHelper frescoImageHelper, @NonNull ColorSchemeFactory schemeFactory) {
        Assertions.throwIfNull(frescoImageHelper, schemeFactory);
        return new ColorizationHelper(frescoImageHelper, schemeFactory);
    }

    @Provides
    @PerFragment
    @NonNull
    FavouritesProvider favouritesProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        // Fetched from UltimaProvidersFactory for the injected context instead of being
        // constructed here, like the radio playlist, iTunes and time providers below.
        return UltimaProvidersFactory.getInstance(context).getFavouritesProvider();
    }

    @Provides
    @PerFragment
    @NonNull
    Fragment fragment() {
        return mFragment;
    }

    @Provides
    @PerFragment
    @NonNull
    FrescoImageHelper frescoImageHelper() {
        // Fresco.getImagePipeline() needs Fresco to have been initialized before this provider
        // first runs.
        return new FrescoImageHelper(Fresco.getImagePipeline());
    }

    @Provides
    @PerFragment
    @NonNull
    ItunesProvider itunesProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        return UltimaProvidersFactory.getInstance(context).getItunesProvider();
    }

    @Provides
    @PerFragment
    @NonNull
    FavouritesAnalyticsHelper favouritesAnalyticsHelper() {
        return new FavouritesAnalyticsHelper();
    }

    @Provides
    @PerFragment
    @NonNull
    PlayerContract.Model model(
            @NonNull MediaControllerProvider mediaControllerProvider,
            @NonNull RadioPlaylistProvider radioPlaylistProvider,
            @NonNull PlaylistItemFactory playlistItemFactory,
            @NonNull LiveSongProvider liveSongProvider,
            @NonNull ArtManager artManager,
            @NonNull ItunesProvider itunesProvider,
            @NonNull FavouritesProvider favouritesProvider,
            @NonNull FavouritesAnalyticsHelper favouritesAnalyticsHelper) {

        Assertions.throwIfNull(mediaControllerProvider, radioPlaylistProvider, playlistItemFactory, liveSongProvider, artManager);
        Assertions.throwIfNull(itunesProvider, favouritesProvider, favouritesAnalyticsHelper);

        // PlayerModel takes liveSongProvider before playlistItemFactory, so the argument order
        // differs from this method's parameter order; match them by type when editing.
        return new PlayerModel(
                mediaControllerProvider,
                radioPlaylistProvider,
                liveSongProvider,
                playlistItemFactory,
                artManager,
                itunesProvider,
                favouritesProvider,
                favouritesAnalyticsHelper);
    }

    @Provides
    @PerFragment
    @NonNull
    PlaylistItemFactory playlistItemFactory(
            @NonNull Resources resources,
            @NonNull ArtManager artManager,
            @NonNull TimeProvider timeProvider) {

        Assertions.throwIfNull(resources, artManager, timeProvider);
        // Android's LruCache counts entries by default, so this holds up to 200 ArtUri values
        // keyed by Long and evicts the least recently used; each component gets its own cache.
        LruCache<Long, ArtUri> lruCache = new LruCache<>(200);
        return new PlaylistItemFactory(resources, artManager, timeProvider, lruCache);
    }

    @Provides
    @PerFragment
    @NonNull
    PlayerContract.Presenter presenter(
            @NonNull PlayerContract.View view,
            @NonNull PlayerContract.Model model,
            @NonNull MainRouter router,
            @NonNull SharedTextProvider sharedTextProvider) {

        Assertions.throwIfNull(view, model, router);
        // The view injected here comes from view(), so it is the same instance passed to this
        // module's constructor.
        return new PlayerPresenter(view, model, router, sharedTextProvider);
    }

    @Provides
    @PerFragment
    @NonNull
    RadioPlaylistProvider radioPlaylistProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        return UltimaProvidersFactory.getInstance(context).getRadioPlaylistProvider();
    }

    @Provides
    @PerFragment
    @NonNull
    Resources resources(@NonNull Context context) {
        return context.getResources();
    }

    @Provides
    @PerFragment
    @NonNull
    MainRouter router(@NonNull FragmentActivity activity) {
        Assertions.throwIfNull(activity);
        // Resolved through activity(), so the router belongs to the activity the fragment is
        // attached to at first request; the scope keeps that router for the component's life.
        return UltimaMainRouter.getInstance(activity);
    }

    @Provides
    @PerFragment
    @NonNull
    SharedTextProvider sharedTextProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        return new UltimaSharedTextProvider(context);
    }

    @Provides
    @PerFragment
    @NonNull
    TimeProvider timeProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        return UltimaProvidersFactory.getInstance(context).getTimeProvider();
    }

    @Provides
    @PerFragment
    @NonNull
    PlayerContract.View view() {
        return mView;
    }
}
