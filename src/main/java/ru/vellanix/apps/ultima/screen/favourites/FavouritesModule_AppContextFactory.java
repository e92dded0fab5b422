/*
 * Adapts FavouritesModule.appContext() to Dagger's Factory<Context>, so the graph can obtain a
 * context on demand. Both get() and the static proxy call the module again on each use and reject
 * a null result.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Wraps FavouritesModule.appContext(). The fragment must be attached when get() is called.
 */
public final class FavouritesModule_AppContextFactory implements Factory<Context> {
  private final FavouritesModule module;

  public FavouritesModule_AppContextFactory(FavouritesModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A null from appContext() becomes a NullPointerException carrying this message at the point
    // of provision.
    return Preconditions.checkNotNull(
        module.appContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_AppContextFactory create(FavouritesModule module) {
    return new FavouritesModule_AppContextFactory(module);
  }

  public static Context proxyAppContext(FavouritesModule instance) {
    return Preconditions.checkNotNull(
        instance.appContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
