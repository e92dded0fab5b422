/*
 * Supplies a Context on each get() by asking the given PlayerModule's appContext() through
 * proxyAppContext, which rejects a null result.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerModule_AppContextFactory implements Factory<Context> {
  private final PlayerModule module;

  public PlayerModule_AppContextFactory(PlayerModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return proxyAppContext(module);
  }

  public static PlayerModule_AppContextFactory create(PlayerModule module) {
    return new PlayerModule_AppContextFactory(module);
  }

  /**
   * Throws a NullPointerException with the given message when appContext() returns null, so
   * injection fails at once instead of passing null on.
   */
  public static Context proxyAppContext(PlayerModule instance) {
    return Preconditions.checkNotNull(
        instance.appContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
