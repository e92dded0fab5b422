/*
 * Dagger factory for the module's MediaControllerProvider binding. Each get() resolves a fragment
 * from the supplied provider and asks the module for a new FragmentMediaControllerProvider around
 * it, throwing a NullPointerException if null comes back. The factory keeps no instance, so every
 * get() makes a fresh module call. proxyMediaControllerProvider() performs the same call and check
 * for a fragment passed in directly.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.support.v4.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;

public final class FavouritesModule_MediaControllerProviderFactory
    implements Factory<MediaControllerProvider> {
  private final FavouritesModule module;
  private final Provider<Fragment> fragmentProvider;

  public FavouritesModule_MediaControllerProviderFactory(
      FavouritesModule module, Provider<Fragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public MediaControllerProvider get() {
    return Preconditions.checkNotNull(
        module.MediaControllerProvider(fragmentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_MediaControllerProviderFactory create(
      FavouritesModule module, Provider<Fragment> fragmentProvider) {
    return new FavouritesModule_MediaControllerProviderFactory(module, fragmentProvider);
  }

  public static MediaControllerProvider proxyMediaControllerProvider(
      FavouritesModule instance, Fragment fragment) {
    return Preconditions.checkNotNull(
        instance.MediaControllerProvider(fragment),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
