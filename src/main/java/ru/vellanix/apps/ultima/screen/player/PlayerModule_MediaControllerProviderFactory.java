/*
 * Supplies MediaControllerProvider by reading the Fragment from its provider on each get() and
 * passing it to PlayerModule.MediaControllerProvider(), which wraps it in a
 * FragmentMediaControllerProvider. A null return raises a NullPointerException with the message
 * below.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.support.v4.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;

public final class PlayerModule_MediaControllerProviderFactory implements Factory<MediaControllerProvider> {
  private final PlayerModule module;

  private final Provider<Fragment> fragmentProvider;

  public PlayerModule_MediaControllerProviderFactory(
      PlayerModule module, Provider<Fragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public MediaControllerProvider get() {
    return proxyMediaControllerProvider(module, fragmentProvider.get());
  }

  public static PlayerModule_MediaControllerProviderFactory create(
      PlayerModule module, Provider<Fragment> fragmentProvider) {
    return new PlayerModule_MediaControllerProviderFactory(module, fragmentProvider);
  }

  /**
   * Static, so a caller that already holds the module and fragment can skip the Provider; the null
   * check still applies.
   */
  public static MediaControllerProvider proxyMediaControllerProvider(PlayerModule instance,
      Fragment fragment) {
    return Preconditions.checkNotNull(
        instance.MediaControllerProvider(fragment),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
