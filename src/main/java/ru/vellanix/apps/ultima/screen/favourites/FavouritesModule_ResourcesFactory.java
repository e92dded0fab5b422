/*
 * Adapts FavouritesModule.resources(Context) to Dagger's Factory interface. get() resolves a
 * context, hands it to the module and throws a NullPointerException if no Resources come back.
 * proxyResources() takes the context directly.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wraps FavouritesModule.resources(), the resources of the given context.
 */
public final class FavouritesModule_ResourcesFactory implements Factory<Resources> {
  private final FavouritesModule module;
  /**
   * Looked up at every get(), so the Resources follow whatever context the provider returns at
   * that time.
   */
  private final Provider<Context> contextProvider;

  public FavouritesModule_ResourcesFactory(
      FavouritesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    return Preconditions.checkNotNull(
        module.resources(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_ResourcesFactory create(
      FavouritesModule module, Provider<Context> contextProvider) {
    return new FavouritesModule_ResourcesFactory(module, contextProvider);
  }

  /**
   * Direct form for callers that already hold a context; the null rule is the same as in get().
   */
  public static Resources proxyResources(FavouritesModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.resources(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
