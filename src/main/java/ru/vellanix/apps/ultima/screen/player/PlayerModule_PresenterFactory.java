/*
 * Creates PlayerContract.Presenter: on each get() it resolves the view, the model, a MainRouter
 * and a SharedTextProvider, then calls the module's presenter() through proxyPresenter, which
 * throws if the module returns null.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.providers.sharedtext.SharedTextProvider;
import ru.vellanix.apps.ultima.router.MainRouter;

public final class PlayerModule_PresenterFactory implements Factory<PlayerContract.Presenter> {
  private final PlayerModule module;

  private final Provider<PlayerContract.View> viewProvider;

  /**
   * Resolved anew per get(); whether the presenter shares a model with other objects depends on
   * the binding behind this Provider, not on this class.
   */
  private final Provider<PlayerContract.Model> modelProvider;

  private final Provider<MainRouter> routerProvider;

  private final Provider<SharedTextProvider> sharedTextProviderProvider;

  public PlayerModule_PresenterFactory(
      PlayerModule module,
      Provider<PlayerContract.View> viewProvider,
      Provider<PlayerContract.Model> modelProvider,
      Provider<MainRouter> routerProvider,
      Provider<SharedTextProvider> sharedTextProviderProvider) {
    // Only references are kept; no provider is invoked until get(), so constructing the factory
    // does not create a view or model.
    this.module = module;
    this.viewProvider = viewProvider;
    this.modelProvider = modelProvider;
    this.routerProvider = routerProvider;
    this.sharedTextProviderProvider = sharedTextProviderProvider;
  }

  @Override
  public PlayerContract.Presenter get() {
    // Resolution order is view, model, router, shared text provider; an exception from one leaves
    // the later ones untouched and no presenter is built.
    return proxyPresenter(
        module,
        viewProvider.get(),
        modelProvider.get(),
        routerProvider.get(),
        sharedTextProviderProvider.get());
  }

  public static PlayerModule_PresenterFactory create(
      PlayerModule module,
      Provider<PlayerContract.View> viewProvider,
      Provider<PlayerContract.Model> modelProvider,
      Provider<MainRouter> routerProvider,
      Provider<SharedTextProvider> sharedTextProviderProvider) {
    return new PlayerModule_PresenterFactory(
        module,
        viewProvider,
        modelProvider,
        routerProvider,
        sharedTextProviderProvider);
  }

  public static PlayerContract.Presenter proxyPresenter(
      PlayerModule instance,
      PlayerContract.View view,
      PlayerContract.Model model,
      MainRouter router,
      SharedTextProvider sharedTextProvider) {
    return Preconditions.checkNotNull(
        instance.presenter(view, model, router, sharedTextProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
