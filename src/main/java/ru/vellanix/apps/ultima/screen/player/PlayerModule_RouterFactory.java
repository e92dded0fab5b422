/*
 * Supplies MainRouter by resolving the FragmentActivity provider on each get() and passing that
 * activity to PlayerModule.router(). The activity provider itself depends on the fragment, so the
 * chain runs from fragment to activity to router; a null router raises a NullPointerException with
 * the message below.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.support.v4.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.router.MainRouter;

public final class PlayerModule_RouterFactory implements Factory<MainRouter> {
  private final PlayerModule module;

  private final Provider<FragmentActivity> activityProvider;

  public PlayerModule_RouterFactory(
      PlayerModule module, Provider<FragmentActivity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public MainRouter get() {
    return proxyRouter(module, activityProvider.get());
  }

  public static PlayerModule_RouterFactory create(
      PlayerModule module, Provider<FragmentActivity> activityProvider) {
    return new PlayerModule_RouterFactory(module, activityProvider);
  }

  public static MainRouter proxyRouter(PlayerModule instance, FragmentActivity activity) {
    return Preconditions.checkNotNull(
        instance.router(activity),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
