/*
 * Adapts FavouritesModule.favouritesProvider(Context) to Dagger's Factory interface. get() first
 * resolves the context from its provider, then passes it to the module and throws if the module
 * returns null. The static proxy takes an explicit context instead.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;

/**
 * Wraps FavouritesModule.favouritesProvider(), the shared favourites repository.
 */
public final class FavouritesModule_FavouritesProviderFactory
    implements Factory<FavouritesProvider> {
  private final FavouritesModule module;
  /**
   * Resolved on each get(), so the context used is whatever the provider supplies at that moment,
   * not one captured at construction.
   */
  private final Provider<Context> contextProvider;

  public FavouritesModule_FavouritesProviderFactory(
      FavouritesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FavouritesProvider get() {
    return Preconditions.checkNotNull(
        module.favouritesProvider(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_FavouritesProviderFactory create(
      FavouritesModule module, Provider<Context> contextProvider) {
    return new FavouritesModule_FavouritesProviderFactory(module, contextProvider);
  }

  /**
   * For callers with a context in hand; it applies the same null check as get().
   */
  public static FavouritesProvider proxyFavouritesProvider(
      FavouritesModule instance,
      Context context) {
    return Preconditions.checkNotNull(
        instance.favouritesProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
