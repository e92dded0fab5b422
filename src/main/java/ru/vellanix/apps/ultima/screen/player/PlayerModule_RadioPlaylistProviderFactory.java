/*
 * Supplies a RadioPlaylistProvider: get() asks contextProvider for a Context, then calls
 * radioPlaylistProvider(context) on the module through the static proxy, which refuses a null
 * result.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.RadioPlaylistProvider;

public final class PlayerModule_RadioPlaylistProviderFactory implements Factory<RadioPlaylistProvider> {
  private final PlayerModule module;

  private final Provider<Context> contextProvider;

  public PlayerModule_RadioPlaylistProviderFactory(
      PlayerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call repeats the module call; this class keeps nothing, so a fresh provider comes back
   * only if the module builds one each time.
   */
  @Override
  public RadioPlaylistProvider get() {
    return proxyRadioPlaylistProvider(module, contextProvider.get());
  }

  public static PlayerModule_RadioPlaylistProviderFactory create(
      PlayerModule module,
      Provider<Context> contextProvider) {
    return new PlayerModule_RadioPlaylistProviderFactory(module, contextProvider);
  }

  /**
   * Null from the module becomes a NullPointerException with the message below.
   */
  public static RadioPlaylistProvider proxyRadioPlaylistProvider(
      PlayerModule instance,
      Context context) {
    return Preconditions.checkNotNull(
        instance.radioPlaylistProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
