/*
 * Dagger factory for the module's router binding. get() fetches the activity from the supplied
 * provider, passes it to FavouritesModule.router, and throws a NullPointerException if null is
 * returned. proxyRouter() does the same for an activity passed in directly, and create() just
 * pairs the module with the provider.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.support.v4.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.router.MainRouter;

public final class FavouritesModule_RouterFactory implements Factory<MainRouter> {
  private final FavouritesModule module;
  private final Provider<FragmentActivity> activityProvider;

  public FavouritesModule_RouterFactory(
      FavouritesModule module, Provider<FragmentActivity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public MainRouter get() {
    return Preconditions.checkNotNull(
        module.router(activityProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_RouterFactory create(
      FavouritesModule module, Provider<FragmentActivity> activityProvider) {
    return new FavouritesModule_RouterFactory(module, activityProvider);
  }

  public static MainRouter proxyRouter(FavouritesModule instance, FragmentActivity activity) {
    return Preconditions.checkNotNull(
        instance.router(activity),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
