/*
 * Supplies PlaylistItemFactory by collecting Resources, an ArtManager and a TimeProvider from
 * their providers on each get() and passing them to the module's playlistItemFactory(), with the
 * static proxy rejecting null.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItemFactory;
import ru.vellanix.core.time.TimeProvider;

public final class PlayerModule_PlaylistItemFactoryFactory implements Factory<PlaylistItemFactory> {
  private final PlayerModule module;

  /**
   * Resolved together with the other two providers on every get(), never in the constructor.
   */
  private final Provider<Resources> resourcesProvider;

  private final Provider<ArtManager> artManagerProvider;

  private final Provider<TimeProvider> timeProviderProvider;

  public PlayerModule_PlaylistItemFactoryFactory(
      PlayerModule module,
      Provider<Resources> resourcesProvider,
      Provider<ArtManager> artManagerProvider,
      Provider<TimeProvider> timeProviderProvider) {
    this.module = module;
    this.resourcesProvider = resourcesProvider;
    this.artManagerProvider = artManagerProvider;
    this.timeProviderProvider = timeProviderProvider;
  }

  @Override
  public PlaylistItemFactory get() {
    // Arguments are evaluated left to right: Resources, then ArtManager, then TimeProvider; an
    // exception from any of them stops before playlistItemFactory() is invoked.
    return proxyPlaylistItemFactory(
        module,
        resourcesProvider.get(),
        artManagerProvider.get(),
        timeProviderProvider.get());
  }

  public static PlayerModule_PlaylistItemFactoryFactory create(
      PlayerModule module,
      Provider<Resources> resourcesProvider,
      Provider<ArtManager> artManagerProvider,
      Provider<TimeProvider> timeProviderProvider) {
    // Same as the public constructor; takes the module and three providers in the order the fields
    // declare them.
    return new PlayerModule_PlaylistItemFactoryFactory(
        module,
        resourcesProvider,
        artManagerProvider,
        timeProviderProvider);
  }

  public static PlaylistItemFactory proxyPlaylistItemFactory(
      PlayerModule instance,
      Resources resources,
      ArtManager artManager,
      TimeProvider timeProvider) {
    // A null from playlistItemFactory() throws NullPointerException carrying the message;
    // otherwise the factory is returned unchanged.
    return Preconditions.checkNotNull(
        instance.playlistItemFactory(resources, artManager, timeProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
