/*
 * Supplies an ItunesProvider per get() call: a Context is taken from contextProvider and passed to
 * itunesProvider() on the module, with the static proxy turning a null result into an exception.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;

public final class PlayerModule_ItunesProviderFactory implements Factory<ItunesProvider> {
  private final PlayerModule module;

  /**
   * Consulted only inside get(), so the factory can be created before any Context is resolved.
   */
  private final Provider<Context> contextProvider;

  public PlayerModule_ItunesProviderFactory(
      PlayerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ItunesProvider get() {
    return proxyItunesProvider(module, contextProvider.get());
  }

  public static PlayerModule_ItunesProviderFactory create(
      PlayerModule module,
      Provider<Context> contextProvider) {
    return new PlayerModule_ItunesProviderFactory(module, contextProvider);
  }

  /**
   * Static so the module method can be reached with an explicit Context, bypassing
   * contextProvider; null from itunesProvider() throws NullPointerException.
   */
  public static ItunesProvider proxyItunesProvider(PlayerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.itunesProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
