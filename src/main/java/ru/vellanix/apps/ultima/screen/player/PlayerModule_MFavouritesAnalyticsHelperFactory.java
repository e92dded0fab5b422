package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;

public final class PlayerModule_MFavouritesAnalyticsHelperFactory implements Factory<FavouritesAnalyticsHelper> {
  private final PlayerModule module;

  public PlayerModule_MFavouritesAnalyticsHelperFactory(PlayerModule module) {
    this.module = module;
  }

  @Override
  public FavouritesAnalyticsHelper get() {
    return proxyMFavouritesAnalyticsHelper(module);
  }

  public static PlayerModule_MFavouritesAnalyticsHelperFactory create(PlayerModule module) {
    return new PlayerModule_MFavouritesAnalyticsHelperFactory(module);
  }

  public static FavouritesAnalyticsHelper proxyMFavouritesAnalyticsHelper(PlayerModule instance) {
    return Preconditions.checkNotNull(
        instance.mFavouritesAnalyticsHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
