/*
 * Creates LiveSongProvider objects: get() fetches a Context and calls the module's
 * LiveSongProvider(context) method through the static proxy, which fails on null.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayerModule_LiveSongProviderFactory implements Factory<LiveSongProvider> {
  private final PlayerModule module;

  private final Provider<Context> contextProvider;

  public PlayerModule_LiveSongProviderFactory(
      PlayerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * One module call per request; the Context provider is asked first, so an exception there means
   * LiveSongProvider(context) never runs.
   */
  @Override
  public LiveSongProvider get() {
    return proxyLiveSongProvider(module, contextProvider.get());
  }

  public static PlayerModule_LiveSongProviderFactory create(
      PlayerModule module,
      Provider<Context> contextProvider) {
    return new PlayerModule_LiveSongProviderFactory(module, contextProvider);
  }

  /**
   * Usable directly with a module and a Context; checkNotNull returns the provider as is or throws
   * NullPointerException carrying the message.
   */
  public static LiveSongProvider proxyLiveSongProvider(PlayerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.LiveSongProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
