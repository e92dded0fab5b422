/*
 * Supplies a SharedTextProvider for each get(): a Context is fetched from contextProvider and
 * handed to sharedTextProvider() on the module, and the static proxy throws on a null result.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.sharedtext.SharedTextProvider;

public final class PlayerModule_SharedTextProviderFactory implements Factory<SharedTextProvider> {
  private final PlayerModule module;

  /**
   * Not touched by the constructor; asked once per get(), so the Context may differ between calls
   * if its binding does.
   */
  private final Provider<Context> contextProvider;

  public PlayerModule_SharedTextProviderFactory(
      PlayerModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedTextProvider get() {
    return proxySharedTextProvider(module, contextProvider.get());
  }

  public static PlayerModule_SharedTextProviderFactory create(
      PlayerModule module,
      Provider<Context> contextProvider) {
    return new PlayerModule_SharedTextProviderFactory(module, contextProvider);
  }

  /**
   * Direct route to the module method with an explicit Context; checkNotNull passes a non-null
   * provider through unchanged.
   */
  public static SharedTextProvider proxySharedTextProvider(PlayerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.sharedTextProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
