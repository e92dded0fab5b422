/*
 * Adapts FavouritesModule.itunesProvider(Context) to Dagger's Factory interface. The context comes
 * from a provider when get() runs, the module returns the ItunesProvider, and a null result is
 * turned into a NullPointerException.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;

/**
 * Wraps FavouritesModule.itunesProvider(), the shared iTunes search client.
 */
public final class FavouritesModule_ItunesProviderFactory implements Factory<ItunesProvider> {
  private final FavouritesModule module;
  /**
   * Not resolved in the constructor, so building this factory does not need a context to exist
   * yet.
   */
  private final Provider<Context> contextProvider;

  public FavouritesModule_ItunesProviderFactory(
      FavouritesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ItunesProvider get() {
    return Preconditions.checkNotNull(
        module.itunesProvider(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_ItunesProviderFactory create(
      FavouritesModule module, Provider<Context> contextProvider) {
    return new FavouritesModule_ItunesProviderFactory(module, contextProvider);
  }

  /**
   * Applies the same null check as get(), for callers that pass the context directly.
   */
  public static ItunesProvider proxyItunesProvider(FavouritesModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.itunesProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
