/*
 * Adapts FavouritesModule.favouritesAnalyticsHelper() to Dagger's Factory interface. It holds no
 * state but the module, takes no dependencies and hands every get() to the module, failing at once
 * if the result is null.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;

/**
 * Wraps FavouritesModule.favouritesAnalyticsHelper(). Each get() makes a new helper.
 */
public final class FavouritesModule_FavouritesAnalyticsHelperFactory
    implements Factory<FavouritesAnalyticsHelper> {
  private final FavouritesModule module;

  public FavouritesModule_FavouritesAnalyticsHelperFactory(FavouritesModule module) {
    this.module = module;
  }

  @Override
  public FavouritesAnalyticsHelper get() {
    // Nothing is cached here, so whether consumers share one helper depends only on the module
    // method and on any scoping wrapper placed around this factory.
    return Preconditions.checkNotNull(
        module.favouritesAnalyticsHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_FavouritesAnalyticsHelperFactory create(FavouritesModule module) {
    return new FavouritesModule_FavouritesAnalyticsHelperFactory(module);
  }

  public static FavouritesAnalyticsHelper proxyFavouritesAnalyticsHelper(
      FavouritesModule instance) {
    return Preconditions.checkNotNull(
        instance.favouritesAnalyticsHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
