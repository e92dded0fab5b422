/*
 * Dagger module for the favourites screen. It holds the fragment and view passed to its
 * constructor and exposes them as bindings, together with the contexts, the shared providers, the
 * item factory, the model and the presenter built from them. The presenter is the top of the
 * graph: it needs the view, a model built from seven collaborators, and a router reached through
 * the fragment's activity. Most bindings are @PerFragment, so a component built on this module
 * reuses one instance of each; activity() is the only unscoped binding and is recomputed on every
 * request.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import dagger.Provides;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.FragmentMediaControllerProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.router.MainRouter;
import ru.vellanix.apps.ultima.router.UltimaMainRouter;
import ru.vellanix.apps.ultima.screen.player.LiveSongProvider;
import ru.vellanix.core.time.TimeProvider;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.di.PerFragment;

@dagger.Module
final class FavouritesModule {

    @NonNull
    private final FavouritesContract.View mView;

    @NonNull
    private final Fragment mFragment;

    /**
     * Both arguments are checked before they are assigned, so every binding that returns mFragment
     * or mView can rely on a non-null value.
     */
    public FavouritesModule(@NonNull Fragment fragment, @NonNull FavouritesContract.View view) {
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
    @NonNull MediaControllerProvider MediaControllerProvider(@NonNull Fragment fragment) {
        Assertions.throwIfNull(fragment);
        return new FragmentMediaControllerProvider(fragment);
    }

    /**
     * Unscoped, so each request asks the fragment again. getActivity returns null once the
     * fragment is detached, and the Dagger factory then throws a NullPointerException instead of
     * passing the null on.
     */
    @Provides
    @NonNull FragmentActivity activity(@NonNull Fragment fragment) {
        Assertions.throwIfNull(fragment);
        return fragment.getActivity();
    }

    /**
     * Calls fragment() directly rather than taking an injected parameter. The application context
     * it returns is what the Context-taking bindings below receive, including resources().
     */
    @Provides
    @PerFragment
    @NonNull Context appContext() {
        return fragment().getActivity().getApplicationContext();
    }

    /**
     * Reads the fragment's own context, not the injected application context, to reach the shared
     * provider factory.
     */
    @Provides
    @PerFragment
    @NonNull ArtManager artManager() {
        return UltimaProvidersFactory.getInstance(fragment().getContext()).getArtManager();
    }

    @Provides
    @PerFragment
    @NonNull FavouritesAnalyticsHelper favouritesAnalyticsHelper() {
        return new FavouritesAnalyticsHelper();
    }

    @Provides
    @PerFragment
    @NonNull FavouritesItemFactory favouritesItemFactory(@NonNull Resources resources,
                                                         @NonNull ArtManager artManager, @NonNull TimeProvider timeProvider) {
        Assertions.throwIfNull(resources, artManager, timeProvider);
        // LruCache's default sizeOf counts each entry as 1, so the cache holds at most 200 art
        // URIs keyed by Long, and the 201st insertion evicts the least recently used one. Each
        // call makes a new cache, so entries are not shared between module instances.
        final LruCache<Long, ArtUri> uriCache = new LruCache<>(200);
        return new FavouritesItemFactory(resources, artManager, timeProvider, uriCache);
    }

    @Provides
    @PerFragment
    @NonNull FavouritesProvider favouritesProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        return UltimaProvidersFactory.getInstance(context).getFavouritesProvider();
    }

    @Provides
    @PerFragment
    @NonNull Fragment fragment() {
        return mFragment;
    }

    @Provides
    @PerFragment
    @NonNull ItunesProvider itunesProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        return UltimaProvidersFactory.getInstance(context).getItunesProvider();
    }

    @Provides
    @PerFragment
    @NonNull FavouritesContract.Model model(@NonNull MediaControllerProvider mediaControllerProvider,
                                            @NonNull FavouritesItemFactory favouritesItemFactory,
                                            @NonNull LiveSongProvider liveSongProvider,
                                            @NonNull ArtManager artManager,
                                            @NonNull ItunesProvider itunesProvider,
                                            @NonNull FavouritesProvider favoritesProvider,
                                            @NonNull FavouritesAnalyticsHelper analyticsHelper) {
        Assertions.throwIfNull(mediaControllerProvider, favouritesItemFactory, liveSongProvider, artManager, itunesProvider);
        Assertions.throwIfNull(favoritesProvider, analyticsHelper);
        // The constructor takes liveSongProvider before favouritesItemFactory, the reverse of this
        // method's parameter order.
        return new FavouritesModel(mediaControllerProvider, liveSongProvider, favouritesItemFactory,
                artManager, itunesProvider, favoritesProvider, analyticsHelper);
    }

    @Provides
    @PerFragment
    @NonNull FavouritesContract.Presenter presenter(@NonNull FavouritesContract.View view,
                                                    @NonNull FavouritesContract.Model model, @NonNull MainRouter router) {
        Assertions.throwIfNull(view, model, router);
        return new FavouritesPresenter(view, model, router);
    }

    @Provides
    @PerFragment
    @NonNull Resources resources(@NonNull Context context) {
        return context.getResources();
    }

    /**
     * Scoped per fragment, so the router obtained from the activity on the first request is reused
     * for the component's lifetime.
     */
    @Provides
    @PerFragment
    @NonNull MainRouter router(@NonNull FragmentActivity activity) {
        Assertions.throwIfNull(activity);
        return UltimaMainRouter.getInstance(activity);
    }

    @Provides
    @PerFragment
    @NonNull TimeProvider timeProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        return UltimaProvidersFactory.getInstance(context).getTimeProvider();
    }

    @Provides
    @PerFragment
    @NonNull FavouritesContract.View view() {
        return mView;
    }
}
