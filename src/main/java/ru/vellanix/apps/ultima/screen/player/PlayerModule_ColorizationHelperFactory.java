/*
 * Builds a ColorizationHelper from the module and two dependencies: get() pulls a
 * FrescoImageHelper and a ColorSchemeFactory from their providers, then passes both to
 * colorizationHelper() via the static proxy, which rejects null.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorSchemeFactory;
import ru.vellanix.apps.ultima.utils.FrescoImageHelper;

public final class PlayerModule_ColorizationHelperFactory implements Factory<ColorizationHelper> {
  private final PlayerModule module;

  /**
   * Queried on every get(), so each helper receives whatever this provider yields at that moment.
   */
  private final Provider<FrescoImageHelper> frescoImageHelperProvider;

  private final Provider<ColorSchemeFactory> schemeFactoryProvider;

  public PlayerModule_ColorizationHelperFactory(
      PlayerModule module,
      Provider<FrescoImageHelper> frescoImageHelperProvider,
      Provider<ColorSchemeFactory> schemeFactoryProvider) {
    this.module = module;
    this.frescoImageHelperProvider = frescoImageHelperProvider;
    this.schemeFactoryProvider = schemeFactoryProvider;
  }

  @Override
  public ColorizationHelper get() {
    // The two providers are read in argument order, FrescoImageHelper first, before the module
    // method runs; an exception from either stops creation before colorizationHelper() is called.
    return proxyColorizationHelper(
        module,
        frescoImageHelperProvider.get(),
        schemeFactoryProvider.get());
  }

  public static PlayerModule_ColorizationHelperFactory create(
      PlayerModule module,
      Provider<FrescoImageHelper> frescoImageHelperProvider,
      Provider<ColorSchemeFactory> schemeFactoryProvider) {
    return new PlayerModule_ColorizationHelperFactory(
        module,
        frescoImageHelperProvider,
        schemeFactoryProvider);
  }

  /**
   * A null return from colorizationHelper() becomes a NullPointerException with the message, so
   * callers of get() never see null.
   */
  public static ColorizationHelper proxyColorizationHelper(
      PlayerModule instance,
      FrescoImageHelper frescoImageHelper,
      ColorSchemeFactory schemeFactory) {
    return Preconditions.checkNotNull(
        instance.colorizationHelper(frescoImageHelper, schemeFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
