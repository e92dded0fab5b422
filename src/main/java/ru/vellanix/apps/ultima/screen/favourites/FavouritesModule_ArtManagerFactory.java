/*
 * Adapts FavouritesModule.artManager() to Dagger's Factory<ArtManager>. The factory keeps only the
 * module, so get() asks the module again on every call, and the static proxy does the same for a
 * caller that holds a module directly.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.vellanix.apps.ultima.providers.art.ArtManager;

/**
 * Wraps FavouritesModule.artManager(), which reads the shared art manager through the fragment's
 * context.
 */
public final class FavouritesModule_ArtManagerFactory implements Factory<ArtManager> {
  private final FavouritesModule module;

  public FavouritesModule_ArtManagerFactory(FavouritesModule module) {
    this.module = module;
  }

  @Override
  public ArtManager get() {
    // Throws NullPointerException with this message if the module returns null, so null is never
    // passed on to consumers.
    return Preconditions.checkNotNull(
        module.artManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_ArtManagerFactory create(FavouritesModule module) {
    return new FavouritesModule_ArtManagerFactory(module);
  }

  public static ArtManager proxyArtManager(FavouritesModule instance) {
    return Preconditions.checkNotNull(
        instance.artManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
