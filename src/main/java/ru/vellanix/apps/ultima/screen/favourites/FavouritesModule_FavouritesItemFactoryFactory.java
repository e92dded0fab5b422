/*
 * Adapts FavouritesModule.favouritesItemFactory() to Dagger's Factory interface by pulling its
 * three inputs from providers at call time. The providers are stored unresolved, so nothing is
 * built until get(). Each get() then resolves resources, art manager and time provider in that
 * order and hands them to the module. The static proxy skips the providers for callers that
 * already hold the three values.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.core.time.TimeProvider;

/**
 * Wraps FavouritesModule.favouritesItemFactory(). Each get() makes a new item factory with its own
 * art cache.
 */
public final class FavouritesModule_FavouritesItemFactoryFactory
    implements Factory<FavouritesItemFactory> {
  private final FavouritesModule module;
  /**
   * Held as providers rather than values so each dependency is looked up lazily, with whatever
   * lifetime the supplied provider gives it.
   */
  private final Provider<Resources> resourcesProvider;
  private final Provider<ArtManager> artManagerProvider;
  private final Provider<TimeProvider> timeProviderProvider;

  public FavouritesModule_FavouritesItemFactoryFactory(
      FavouritesModule module,
      Provider<Resources> resourcesProvider,
      Provider<ArtManager> artManagerProvider,
      Provider<TimeProvider> timeProviderProvider) {
    this.module = module;
    this.resourcesProvider = resourcesProvider;
    this.artManagerProvider = artManagerProvider;
    this.timeProviderProvider = timeProviderProvider;
  }

  @Override
  public FavouritesItemFactory get() {
    // Java evaluates these provider calls left to right as arguments, so an exception from an
    // earlier provider stops the later ones and the module call.
    return Preconditions.checkNotNull(
        module.favouritesItemFactory(
            resourcesProvider.get(),
            artManagerProvider.get(),
            timeProviderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_FavouritesItemFactoryFactory create(
      FavouritesModule module,
      Provider<Resources> resourcesProvider,
      Provider<ArtManager> artManagerProvider,
      Provider<TimeProvider> timeProviderProvider) {
    return new FavouritesModule_FavouritesItemFactoryFactory(
        module, resourcesProvider, artManagerProvider, timeProviderProvider);
  }

  public static FavouritesItemFactory proxyFavouritesItemFactory(
      FavouritesModule instance,
      Resources resources,
      ArtManager artManager,
      TimeProvider timeProvider) {
    return Preconditions.checkNotNull(
        instance.favouritesItemFactory(resources, artManager, timeProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
