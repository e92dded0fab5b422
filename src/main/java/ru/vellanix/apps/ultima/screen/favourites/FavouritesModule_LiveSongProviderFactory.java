/*
 * Adapts the module method LiveSongProvider(Context) to Dagger's Factory interface. Each get()
 * resolves a context, calls the module with it and checks the result for null. Nothing is stored
 * between calls except the module and the context provider.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.screen.player.LiveSongProvider;

/**
 * Wraps FavouritesModule.LiveSongProvider(). Each get() builds a new provider from the context,
 * because this factory caches nothing itself.
 */
public final class FavouritesModule_LiveSongProviderFactory implements Factory<LiveSongProvider> {
  private final FavouritesModule module;
  private final Provider<Context> contextProvider;

  public FavouritesModule_LiveSongProviderFactory(
      FavouritesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveSongProvider get() {
    // This factory keeps no result, so only the module method decides whether repeated get() calls
    // return the same provider.
    return Preconditions.checkNotNull(
        module.LiveSongProvider(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_LiveSongProviderFactory create(
      FavouritesModule module, Provider<Context> contextProvider) {
    return new FavouritesModule_LiveSongProviderFactory(module, contextProvider);
  }

  /**
   * Lets a caller with its own context skip the provider; the null check is the same.
   */
  public static LiveSongProvider proxyLiveSongProvider(FavouritesModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.LiveSongProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
