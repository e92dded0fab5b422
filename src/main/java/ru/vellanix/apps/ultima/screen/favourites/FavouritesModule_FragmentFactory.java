/*
 * Dagger factory exposing the fragment held by FavouritesModule. get() and the static
 * proxyFragment() both return module.fragment() and throw a NullPointerException if it is null;
 * create() only wraps the module, and no instance is cached here.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.support.v4.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FavouritesModule_FragmentFactory implements Factory<Fragment> {
  private final FavouritesModule module;

  public FavouritesModule_FragmentFactory(FavouritesModule module) {
    this.module = module;
  }

  @Override
  public Fragment get() {
    return Preconditions.checkNotNull(
        module.fragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_FragmentFactory create(FavouritesModule module) {
    return new FavouritesModule_FragmentFactory(module);
  }

  public static Fragment proxyFragment(FavouritesModule instance) {
    return Preconditions.checkNotNull(
        instance.fragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
