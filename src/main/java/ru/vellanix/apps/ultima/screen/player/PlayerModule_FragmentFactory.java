/*
 * Supplies the fragment stored in the module through PlayerModule.fragment(), reading it on each
 * get(); Preconditions.checkNotNull throws a NullPointerException with the given message if it is
 * null.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.support.v4.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerModule_FragmentFactory implements Factory<Fragment> {
  private final PlayerModule module;

  public PlayerModule_FragmentFactory(PlayerModule module) {
    this.module = module;
  }

  @Override
  public Fragment get() {
    return proxyFragment(module);
  }

  public static PlayerModule_FragmentFactory create(PlayerModule module) {
    return new PlayerModule_FragmentFactory(module);
  }

  public static Fragment proxyFragment(PlayerModule instance) {
    return Preconditions.checkNotNull(
        instance.fragment(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
