/*
 * Supplies the FavouritesAnalyticsHelper that PlayerModule provides; get() goes through
 * proxyFavouritesAnalyticsHelper, which calls favouritesAnalyticsHelper() on each request and
 * fails on null.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;

public final class PlayerModule_FavouritesAnalyticsHelperFactory implements Factory<FavouritesAnalyticsHelper> {
  private final PlayerModule module;

  public PlayerModule_FavouritesAnalyticsHelperFactory(PlayerModule module) {
    this.module = module;
  }

  /**
   * No instance is kept, so two get() calls mean two module calls; any sharing comes from the
   * module method itself.
   */
  @Override
  public FavouritesAnalyticsHelper get() {
    return proxyFavouritesAnalyticsHelper(module);
  }

  public static PlayerModule_FavouritesAnalyticsHelperFactory create(PlayerModule module) {
    return new PlayerModule_FavouritesAnalyticsHelperFactory(module);
  }

  public static FavouritesAnalyticsHelper proxyFavouritesAnalyticsHelper(PlayerModule instance) {
    return Preconditions.checkNotNull(
        instance.favouritesAnalyticsHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
