/*
 * Produces ColorSchemeFactory instances for injection; get() forwards to the static proxy, which
 * asks the module's colorSchemeFactory() each time and checks the result for null.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorSchemeFactory;

public final class PlayerModule_ColorSchemeFactoryFactory implements Factory<ColorSchemeFactory> {
  private final PlayerModule module;

  public PlayerModule_ColorSchemeFactoryFactory(PlayerModule module) {
    this.module = module;
  }

  @Override
  public ColorSchemeFactory get() {
    return proxyColorSchemeFactory(module);
  }

  public static PlayerModule_ColorSchemeFactoryFactory create(PlayerModule module) {
    return new PlayerModule_ColorSchemeFactoryFactory(module);
  }

  /**
   * Can be called with any PlayerModule directly, skipping the factory; a null from
   * colorSchemeFactory() raises NullPointerException carrying the message below.
   */
  public static ColorSchemeFactory proxyColorSchemeFactory(PlayerModule instance) {
    return Preconditions.checkNotNull(
        instance.colorSchemeFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
