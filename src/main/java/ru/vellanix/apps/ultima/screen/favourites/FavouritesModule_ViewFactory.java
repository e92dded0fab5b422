/*
 * Adapts FavouritesModule.view() to Dagger's Factory interface, so the view held by the module can
 * be injected like any other dependency. get() calls the module on each use and checks the result
 * for null.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Wraps FavouritesModule.view(), which returns the view passed to the module's constructor.
 */
public final class FavouritesModule_ViewFactory implements Factory<FavouritesContract.View> {
  private final FavouritesModule module;

  public FavouritesModule_ViewFactory(FavouritesModule module) {
    this.module = module;
  }

  @Override
  public FavouritesContract.View get() {
    // If the module holds a null view, this throws NullPointerException with the given message
    // instead of injecting null.
    return Preconditions.checkNotNull(
        module.view(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_ViewFactory create(FavouritesModule module) {
    return new FavouritesModule_ViewFactory(module);
  }

  public static FavouritesContract.View proxyView(FavouritesModule instance) {
    return Preconditions.checkNotNull(
        instance.view(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
