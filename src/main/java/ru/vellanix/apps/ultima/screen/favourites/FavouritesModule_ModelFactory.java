/*
 * Adapts FavouritesModule.model() to Dagger's Factory interface for the favourites screen's model.
 * The factory holds the module and seven dependency providers. get() resolves every provider once,
 * in field order, passes the results to model() and checks its return for null. The constructor
 * and create() take the same arguments in the same order, and proxyModel() is the direct form for
 * callers that already have the seven values. Nothing is cached, so each get() resolves all
 * dependencies again and returns whatever model() yields for them.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.screen.player.LiveSongProvider;

/**
 * Wraps FavouritesModule.model(). Its providers are passed in the module method's parameter order;
 * the module itself reorders them for the FavouritesModel constructor.
 */
public final class FavouritesModule_ModelFactory implements Factory<FavouritesContract.Model> {
  private final FavouritesModule module;
  /**
   * These seven fields follow model()'s parameter order, and get() passes them by position. Adding
   * or reordering a dependency must therefore change the fields, the constructor, create() and
   * get() together.
   */
  private final Provider<MediaControllerProvider> mediaControllerProviderProvider;
  private final Provider<FavouritesItemFactory> favouritesItemFactoryProvider;
  private final Provider<LiveSongProvider> liveSongProviderProvider;
  private final Provider<ArtManager> artManagerProvider;
  private final Provider<ItunesProvider> itunesProviderProvider;
  private final Provider<FavouritesProvider> favoritesProviderProvider;
  private final Provider<FavouritesAnalyticsHelper> analyticsHelperProvider;

  public FavouritesModule_ModelFactory(
      FavouritesModule module,
      Provider<MediaControllerProvider> mediaControllerProviderProvider,
      Provider<FavouritesItemFactory> favouritesItemFactoryProvider,
      Provider<LiveSongProvider> liveSongProviderProvider,
      Provider<ArtManager> artManagerProvider,
      Provider<ItunesProvider> itunesProviderProvider,
      Provider<FavouritesProvider> favoritesProviderProvider,
      Provider<FavouritesAnalyticsHelper> analyticsHelperProvider) {
    this.module = module;
    this.mediaControllerProviderProvider = mediaControllerProviderProvider;
    this.favouritesItemFactoryProvider = favouritesItemFactoryProvider;
    this.liveSongProviderProvider = liveSongProviderProvider;
    this.artManagerProvider = artManagerProvider;
    this.itunesProviderProvider = itunesProviderProvider;
    this.favoritesProviderProvider = favoritesProviderProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
  }

  /**
   * Each get() calls every provider, left to right; a provider that throws stops the remaining
   * ones and model() from running.
   */
  @Override
  public FavouritesContract.Model get() {
    // The message reflects that model() is a @Provides method not marked @Nullable, so a null
    // return is treated as a programming error.
    return Preconditions.checkNotNull(
        module.model(
            mediaControllerProviderProvider.get(),
            favouritesItemFactoryProvider.get(),
            liveSongProviderProvider.get(),
            artManagerProvider.get(),
            itunesProviderProvider.get(),
            favoritesProviderProvider.get(),
            analyticsHelperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_ModelFactory create(
      FavouritesModule module,
      Provider<MediaControllerProvider> mediaControllerProviderProvider,
      Provider<FavouritesItemFactory> favouritesItemFactoryProvider,
      Provider<LiveSongProvider> liveSongProviderProvider,
      Provider<ArtManager> artManagerProvider,
      Provider<ItunesProvider> itunesProviderProvider,
      Provider<FavouritesProvider> favoritesProviderProvider,
      Provider<FavouritesAnalyticsHelper> analyticsHelperProvider) {
    return new FavouritesModule_ModelFactory(
        module,
        mediaControllerProviderProvider,
        favouritesItemFactoryProvider,
        liveSongProviderProvider,
        artManagerProvider,
        itunesProviderProvider,
        favoritesProviderProvider,
        analyticsHelperProvider);
  }

  /**
   * Bypasses the providers entirely: the caller supplies values already resolved, in model()'s
   * parameter order, and the result gets the same null check as get().
   */
  public static FavouritesContract.Model proxyModel(
      FavouritesModule instance,
      MediaControllerProvider mediaControllerProvider,
      FavouritesItemFactory favouritesItemFactory,
      LiveSongProvider liveSongProvider,
      ArtManager artManager,
      ItunesProvider itunesProvider,
      FavouritesProvider favoritesProvider,
      FavouritesAnalyticsHelper analyticsHelper) {
    return Preconditions.checkNotNull(
        instance.model(
            mediaControllerProvider,
            favouritesItemFactory,
            liveSongProvider,
            artManager,
            itunesProvider,
            favoritesProvider,
            analyticsHelper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
