/*
 * Supplies FragmentActivity by reading the Fragment from its provider on each get() and passing it
 * to PlayerModule.activity(). A null result raises a NullPointerException with the message below,
 * so a detached fragment fails at injection.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayerModule_ActivityFactory implements Factory<FragmentActivity> {
  private final PlayerModule module;

  private final Provider<Fragment> fragmentProvider;

  public PlayerModule_ActivityFactory(
      PlayerModule module, Provider<Fragment> fragmentProvider) {
    this.module = module;
    this.fragmentProvider = fragmentProvider;
  }

  @Override
  public FragmentActivity get() {
    return proxyActivity(module, fragmentProvider.get());
  }

  public static PlayerModule_ActivityFactory create(
      PlayerModule module, Provider<Fragment> fragmentProvider) {
    return new PlayerModule_ActivityFactory(module, fragmentProvider);
  }

  public static FragmentActivity proxyActivity(PlayerModule instance, Fragment fragment) {
    return Preconditions.checkNotNull(
        instance.activity(fragment),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
