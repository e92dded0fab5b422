/*
 * Dagger factory for the module's activity() binding. On every call, get() pulls the fragment from
 * the supplied provider, passes it to FavouritesModule.activity, and throws a NullPointerException
 * with the quoted message if the result is null. create() wraps the module and the provider, while
 * proxyActivity() applies the same null check to a fragment the caller supplies, without going
 * through a provider.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FavouritesModule_ActivityFactory implements Factory<FragmentActivity> {
  private final FavouritesModule module;
  private final Provider<Fragment> fragmentProvider;

  public FavouritesModule_ActivityFactory(
      FavouritesModule module, Provider<Fragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public FragmentActivity get() {
    return Preconditions.checkNotNull(
        module.activity(fragmentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_ActivityFactory create(
      FavouritesModule module, Provider<Fragment> fragmentProvider) {
    return new FavouritesModule_ActivityFactory(module, fragmentProvider);
  }

  public static FragmentActivity proxyActivity(FavouritesModule instance, Fragment fragment) {
    return Preconditions.checkNotNull(
        instance.activity(fragment),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
