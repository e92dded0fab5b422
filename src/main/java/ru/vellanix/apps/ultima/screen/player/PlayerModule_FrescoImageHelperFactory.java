/*
 * Provides FrescoImageHelper objects: each get() calls proxyFrescoImageHelper, which invokes the
 * module's frescoImageHelper() and refuses a null result.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.vellanix.apps.ultima.utils.FrescoImageHelper;

public final class PlayerModule_FrescoImageHelperFactory implements Factory<FrescoImageHelper> {
  private final PlayerModule module;

  public PlayerModule_FrescoImageHelperFactory(PlayerModule module) {
    this.module = module;
  }

  @Override
  public FrescoImageHelper get() {
    return proxyFrescoImageHelper(module);
  }

  public static PlayerModule_FrescoImageHelperFactory create(PlayerModule module) {
    return new PlayerModule_FrescoImageHelperFactory(module);
  }

  /**
   * Preconditions.checkNotNull returns the helper unchanged when present and throws
   * NullPointerException with the given message when the module returns null.
   */
  public static FrescoImageHelper proxyFrescoImageHelper(PlayerModule instance) {
    return Preconditions.checkNotNull(
        instance.frescoImageHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
