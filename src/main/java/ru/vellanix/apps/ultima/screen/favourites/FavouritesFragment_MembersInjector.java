/*
 * Sets the two injected members of a FavouritesFragment. The model is written straight to the
 * field, and the presenter goes through setPresenter. injectMembers pulls one value from each
 * provider on every call. The static helpers let a caller that already holds the values, such as
 * DaggerFavouritesComponent, inject them without building this object.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the model field, then hands the presenter to setPresenter().
 */
public final class FavouritesFragment_MembersInjector
    implements MembersInjector<FavouritesFragment> {
  private final Provider<FavouritesContract.Model> mModelProvider;
  private final Provider<FavouritesContract.Presenter> presenterProvider;

  public FavouritesFragment_MembersInjector(
      Provider<FavouritesContract.Model> mModelProvider,
      Provider<FavouritesContract.Presenter> presenterProvider) {
    this.mModelProvider = mModelProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FavouritesFragment> create(
      Provider<FavouritesContract.Model> mModelProvider,
      Provider<FavouritesContract.Presenter> presenterProvider) {
    return new FavouritesFragment_MembersInjector(mModelProvider, presenterProvider);
  }

  @Override
  public void injectMembers(FavouritesFragment instance) {
    // Fields come before methods, so the model is set before setPresenter() runs.
    injectMModel(instance, mModelProvider.get());
    injectSetPresenter(instance, presenterProvider.get());
  }

  /**
   * A direct field write works because the field is package-private and in the same package.
   */
  public static void injectMModel(FavouritesFragment instance, FavouritesContract.Model mModel) {
    instance.mModel = mModel;
  }

  public static void injectSetPresenter(
      FavouritesFragment instance, FavouritesContract.Presenter presenter) {
    // Goes through the fragment's method, so any logic in setPresenter runs.
    instance.setPresenter(presenter);
  }
}
