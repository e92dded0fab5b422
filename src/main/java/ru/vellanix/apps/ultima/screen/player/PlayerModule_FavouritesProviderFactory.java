/*
 * Creates a FavouritesProvider on each get(): it first obtains a Context from contextProvider,
 * then hands it to the module's favouritesProvider(), checking the result for null in the static
 * proxy.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;

public final class PlayerModule_FavouritesProviderFactory implements Factory<FavouritesProvider> {
  private final PlayerModule module;

  /**
   * Asked for a Context on every get(), not once at construction, so creating this factory needs
   * no Context yet.
   */
  private final Provider<Context> contextProvider;

  public PlayerModule_FavouritesProviderFactory(
      PlayerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FavouritesProvider get() {
    return proxyFavouritesProvider(module, contextProvider.get());
  }

  public static PlayerModule_FavouritesProviderFactory create(
      PlayerModule module,
      Provider<Context> contextProvider) {
    return new PlayerModule_FavouritesProviderFactory(module, contextProvider);
  }

  /**
   * Callers with a Context in hand can use this directly; a null from favouritesProvider() throws
   * NullPointerException with the message.
   */
  public static FavouritesProvider proxyFavouritesProvider(PlayerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.favouritesProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
