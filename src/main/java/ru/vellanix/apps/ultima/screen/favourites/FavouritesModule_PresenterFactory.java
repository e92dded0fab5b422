/*
 * Adapts FavouritesModule.presenter() to Dagger's Factory interface. get() resolves the view, the
 * model and the router from their providers, in that order, passes them to the module and rejects
 * a null presenter. proxyPresenter() does the same with values the caller already holds.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.router.MainRouter;

/**
 * Wraps FavouritesModule.presenter(). Each get() makes a new FavouritesPresenter.
 */
public final class FavouritesModule_PresenterFactory
    implements Factory<FavouritesContract.Presenter> {
  private final FavouritesModule module;
  /**
   * The three providers stay unresolved until get(), so a model or router that is costly to build
   * is not made when the factory is created.
   */
  private final Provider<FavouritesContract.View> viewProvider;
  private final Provider<FavouritesContract.Model> modelProvider;
  private final Provider<MainRouter> routerProvider;

  public FavouritesModule_PresenterFactory(
      FavouritesModule module,
      Provider<FavouritesContract.View> viewProvider,
      Provider<FavouritesContract.Model> modelProvider,
      Provider<MainRouter> routerProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
    this.routerProvider = routerProvider;
  }

  @Override
  public FavouritesContract.Presenter get() {
    // Each get() asks the model provider again, so if that provider is unscoped the presenter
    // receives a freshly built model each time.
    return Preconditions.checkNotNull(
        module.presenter(viewProvider.get(), modelProvider.get(), routerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FavouritesModule_PresenterFactory create(
      FavouritesModule module,
      Provider<FavouritesContract.View> viewProvider,
      Provider<FavouritesContract.Model> modelProvider,
      Provider<MainRouter> routerProvider) {
    return new FavouritesModule_PresenterFactory(
        module, viewProvider, modelProvider, routerProvider);
  }

  public static FavouritesContract.Presenter proxyPresenter(
      FavouritesModule instance,
      FavouritesContract.View view,
      FavouritesContract.Model model,
      MainRouter router) {
    return Preconditions.checkNotNull(
        instance.presenter(view, model, router),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
