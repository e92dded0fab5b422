/*
 * Provides android Resources derived from a Context: get() obtains the Context from
 * contextProvider and passes it to the module's resources(), with the static proxy rejecting null.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayerModule_ResourcesFactory implements Factory<Resources> {
  private final PlayerModule module;

  private final Provider<Context> contextProvider;

  /**
   * Both arguments are stored without checks; a null contextProvider fails only when get() runs.
   */
  public PlayerModule_ResourcesFactory(PlayerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    return proxyResources(module, contextProvider.get());
  }

  public static PlayerModule_ResourcesFactory create(
      PlayerModule module,
      Provider<Context> contextProvider) {
    return new PlayerModule_ResourcesFactory(module, contextProvider);
  }

  /**
   * Callable directly with a known Context; returns what resources() gives or throws
   * NullPointerException with the message.
   */
  public static Resources proxyResources(PlayerModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.resources(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
