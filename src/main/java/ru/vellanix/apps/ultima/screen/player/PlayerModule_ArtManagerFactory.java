/*
 * Hands out the PlayerModule's ArtManager: get() delegates to proxyArtManager, which calls
 * artManager() on each request and refuses null.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.vellanix.apps.ultima.providers.art.ArtManager;

public final class PlayerModule_ArtManagerFactory implements Factory<ArtManager> {
  private final PlayerModule module;

  public PlayerModule_ArtManagerFactory(PlayerModule module) {
    this.module = module;
  }

  @Override
  public ArtManager get() {
    return proxyArtManager(module);
  }

  public static PlayerModule_ArtManagerFactory create(PlayerModule module) {
    return new PlayerModule_ArtManagerFactory(module);
  }

  /**
   * Nothing is cached here, so whether callers share one ArtManager depends on what artManager()
   * returns; a null result throws NullPointerException with the message.
   */
  public static ArtManager proxyArtManager(PlayerModule instance) {
    return Preconditions.checkNotNull(
        instance.artManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
