/*
 * Adapts FavouritesModule.timeProvider(Context) to Dagger's Factory interface. The context is
 * fetched from its provider on each get() and passed to the module, whose result is checked for
 * null before it is returned.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.core.time.TimeProvider;

/**
 * Wraps FavouritesModule.timeProvider(), the shared server time provider.
 */
public final class FavouritesModule_TimeProviderFactory implements Factory<TimeProvider> {
  private final FavouritesModule module;
  /**
   * Kept as a provider so a context is needed only when a TimeProvider is asked for, not when the
   * factory is built.
   */
  private final Provider<Context> contextProvider;

  public FavouritesModule_TimeProviderFactory(
      FavouritesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TimeProvider get() {
    return Preconditions.checkNotNull(
        module.timeProvider(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_TimeProviderFactory create(
      FavouritesModule module, Provider<Context> contextProvider) {
    return new FavouritesModule_TimeProviderFactory(module, contextProvider);
  }

  /**
   * Skips the context provider; the caller passes the context itself.
   */
  public static TimeProvider proxyTimeProvider(FavouritesModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.timeProvider(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
