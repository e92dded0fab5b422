/*
 * Supplies the TimeProvider that PlayerModule.timeProvider builds from a Context, as a Dagger
 * Factory. get pulls a Context from its provider on each call and passes it with the module to
 * proxyTimeProvider, which fails with a NullPointerException carrying the message below if the
 * module returns null.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.core.time.TimeProvider;

public final class PlayerModule_TimeProviderFactory implements Factory<TimeProvider> {
  private final PlayerModule module;

  private final Provider<Context> contextProvider;

  public PlayerModule_TimeProviderFactory(PlayerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TimeProvider get() {
    // No caching happens here: each call asks the provider and the module again.
    return proxyTimeProvider(module, contextProvider.get());
  }

  public static PlayerModule_TimeProviderFactory create(
      PlayerModule module,
      Provider<Context> contextProvider) {
    return new PlayerModule_TimeProviderFactory(module, contextProvider);
  }

  public static TimeProvider proxyTimeProvider(PlayerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.timeProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
