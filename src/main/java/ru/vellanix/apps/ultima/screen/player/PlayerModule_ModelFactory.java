/*
 * Assembles PlayerContract.Model from eight dependencies. Each is held as a Provider and resolved
 * only inside get(), in the listed order, after which the static proxyModel passes them to
 * PlayerModule.model() and rejects a null model. create() and the public constructor build the
 * same factory, and proxyModel lets a caller supply the dependencies itself without any providers.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.providers.RadioPlaylistProvider;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItemFactory;

public final class PlayerModule_ModelFactory implements Factory<PlayerContract.Model> {
  /**
   * The module whose model() method builds the result; it is called again on every get().
   */
  private final PlayerModule module;

  /**
   * This and the seven providers below are stored unresolved; none is invoked in the constructor,
   * so building the factory creates no dependency.
   */
  private final Provider<MediaControllerProvider> mediaControllerProviderProvider;

  private final Provider<RadioPlaylistProvider> radioPlaylistProviderProvider;

  private final Provider<PlaylistItemFactory> playlistItemFactoryProvider;

  private final Provider<LiveSongProvider> liveSongProviderProvider;

  private final Provider<ArtManager> artManagerProvider;

  private final Provider<ItunesProvider> itunesProviderProvider;

  private final Provider<FavouritesProvider> favouritesProviderProvider;

  private final Provider<FavouritesAnalyticsHelper> favouritesAnalyticsHelperProvider;

  /**
   * The constructor only stores references and checks nothing; a null Provider surfaces later as a
   * NullPointerException when get() dereferences it.
   */
  public PlayerModule_ModelFactory(
      PlayerModule module,
      Provider<MediaControllerProvider> mediaControllerProviderProvider,
      Provider<RadioPlaylistProvider> radioPlaylistProviderProvider,
      Provider<PlaylistItemFactory> playlistItemFactoryProvider,
      Provider<LiveSongProvider> liveSongProviderProvider,
      Provider<ArtManager> artManagerProvider,
      Provider<ItunesProvider> itunesProviderProvider,
      Provider<FavouritesProvider> favouritesProviderProvider,
      Provider<FavouritesAnalyticsHelper> favouritesAnalyticsHelperProvider) {
    this.module = module;
    this.mediaControllerProviderProvider = mediaControllerProviderProvider;
    this.radioPlaylistProviderProvider = radioPlaylistProviderProvider;
    this.playlistItemFactoryProvider = playlistItemFactoryProvider;
    this.liveSongProviderProvider = liveSongProviderProvider;
    this.artManagerProvider = artManagerProvider;
    this.itunesProviderProvider = itunesProviderProvider;
    this.favouritesProviderProvider = favouritesProviderProvider;
    this.favouritesAnalyticsHelperProvider = favouritesAnalyticsHelperProvider;
  }

  @Override
  public PlayerContract.Model get() {
    // Every Provider's get() runs before model(), in the order written here: media controller
    // provider, radio playlist, playlist item factory, live song, art, iTunes, favourites,
    // analytics. If one throws, the later ones are not asked and no model is built.
    return proxyModel(
        module,
        mediaControllerProviderProvider.get(),
        radioPlaylistProviderProvider.get(),
        playlistItemFactoryProvider.get(),
        liveSongProviderProvider.get(),
        artManagerProvider.get(),
        itunesProviderProvider.get(),
        favouritesProviderProvider.get(),
        favouritesAnalyticsHelperProvider.get());
  }

  /**
   * Static counterpart to the constructor taking the same nine arguments in the same order; each
   * provider has a distinct type parameter, so two of them cannot be swapped without a type error.
   */
  public static PlayerModule_ModelFactory create(
      PlayerModule module,
      Provider<MediaControllerProvider> mediaControllerProviderProvider,
      Provider<RadioPlaylistProvider> radioPlaylistProviderProvider,
      Provider<PlaylistItemFactory> playlistItemFactoryProvider,
      Provider<LiveSongProvider> liveSongProviderProvider,
      Provider<ArtManager> artManagerProvider,
      Provider<ItunesProvider> itunesProviderProvider,
      Provider<FavouritesProvider> favouritesProviderProvider,
      Provider<FavouritesAnalyticsHelper> favouritesAnalyticsHelperProvider) {
    return new PlayerModule_ModelFactory(
        module,
        mediaControllerProviderProvider,
        radioPlaylistProviderProvider,
        playlistItemFactoryProvider,
        liveSongProviderProvider,
        artManagerProvider,
        itunesProviderProvider,
        favouritesProviderProvider,
        favouritesAnalyticsHelperProvider);
  }

  public static PlayerContract.Model proxyModel(
      PlayerModule instance,
      MediaControllerProvider mediaControllerProvider,
      RadioPlaylistProvider radioPlaylistProvider,
      PlaylistItemFactory playlistItemFactory,
      LiveSongProvider liveSongProvider,
      ArtManager artManager,
      ItunesProvider itunesProvider,
      FavouritesProvider favouritesProvider,
      FavouritesAnalyticsHelper favouritesAnalyticsHelper) {
    // model() receives the arguments in the same positions; a null return throws
    // NullPointerException with the message, so no caller of get() holds a null model.
    return Preconditions.checkNotNull(
        instance.model(
            mediaControllerProvider,
            radioPlaylistProvider,
            playlistItemFactory,
            liveSongProvider,
            artManager,
            itunesProvider,
            favouritesProvider,
            favouritesAnalyticsHelper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
