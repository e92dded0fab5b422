/*
 * Supplies the PlayerContract.View from PlayerModule.view as a Dagger Factory: get and the static
 * proxyView both call the module, and a null result fails with a NullPointerException instead of
 * being injected.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerModule_ViewFactory implements Factory<PlayerContract.View> {
  private final PlayerModule module;

  public PlayerModule_ViewFactory(PlayerModule module) {
    this.module = module;
  }

  @Override
  public PlayerContract.View get() {
    return proxyView(module);
  }

  public static PlayerModule_ViewFactory create(PlayerModule module) {
    return new PlayerModule_ViewFactory(module);
  }

  public static PlayerContract.View proxyView(PlayerModule instance) {
    return Preconditions.checkNotNull(
        instance.view(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
