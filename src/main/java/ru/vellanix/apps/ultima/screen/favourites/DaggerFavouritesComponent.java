/*
 * Builds the favourites screen's object graph from one FavouritesModule and injects it into
 * FavouritesFragment. Builder takes the module, and build() passes it to the constructor, which
 * wires the providers in initialize. Each factory receives the providers of its dependencies, not
 * their values, so nothing is created while the component is built. Objects are made lazily on the
 * first get(), which happens inside inject(). The presenter sits at the top of the graph: it needs
 * the view, the model and the router, and the router reaches the fragment through the uncached
 * activity provider.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.router.MainRouter;
import ru.vellanix.apps.ultima.screen.player.LiveSongProvider;
import ru.vellanix.core.time.TimeProvider;

/**
 * Dagger component for the favourites screen. Every binding except activityProvider is wrapped in
 * DoubleCheck, so each is created at most once per component instance.
 */
public final class DaggerFavouritesComponent implements FavouritesComponent {
  /**
   * Read by two factories, the media controller's and the activity's, so both see the same
   * fragment.
   */
  private Provider<Fragment> fragmentProvider;

  /**
   * Built from the fragment, and used only by the model.
   */
  private Provider<MediaControllerProvider> MediaControllerProvider;

  private Provider<Resources> resourcesProvider;

  /**
   * Shared by the resources, time, live song, iTunes and favourites factories, so all of them get
   * one cached context.
   */
  private Provider<Context> appContextProvider;

  private Provider<ArtManager> artManagerProvider;

  private Provider<TimeProvider> timeProvider;

  /**
   * Combines resources, art manager and time provider, and is handed to the model.
   */
  private Provider<FavouritesItemFactory> favouritesItemFactoryProvider;

  private Provider<LiveSongProvider> LiveSongProvider;

  private Provider<ItunesProvider> itunesProvider;

  private Provider<FavouritesProvider> favouritesProvider;

  private Provider<FavouritesAnalyticsHelper> favouritesAnalyticsHelperProvider;

  /**
   * Read twice, once by injectFavouritesFragment and once by the presenter factory, which then
   * holds the same instance.
   */
  private Provider<FavouritesContract.Model> modelProvider;

  private Provider<FavouritesContract.View> viewProvider;

  /**
   * Not wrapped in DoubleCheck, so every get() calls the module factory again.
   */
  private FavouritesModule_ActivityFactory activityProvider;

  /**
   * Cached, so the activity factory behind it runs only once, on the router's first get().
   */
  private Provider<MainRouter> routerProvider;

  private Provider<FavouritesContract.Presenter> presenterProvider;

  /**
   * Reached only through Builder.build(), which has already rejected a missing module.
   */
  private DaggerFavouritesComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each dependency is assigned before the factory that captures it.
   */
  private void initialize(final Builder builder) {
    // Assigned first because the media controller and activity factories take it as input.
    this.fragmentProvider =
        DoubleCheck.provider(FavouritesModule_FragmentFactory.create(builder.favouritesModule));
    this.MediaControllerProvider =
        DoubleCheck.provider(
            FavouritesModule_MediaControllerProviderFactory.create(
                builder.favouritesModule, fragmentProvider));
    // Must precede the resources, time, live song, iTunes and favourites assignments, since each
    // of those factories captures this field's current value.
    this.appContextProvider =
        DoubleCheck.provider(FavouritesModule_AppContextFactory.create(builder.favouritesModule));
    this.resourcesProvider =
        DoubleCheck.provider(
            FavouritesModule_ResourcesFactory.create(builder.favouritesModule, appContextProvider));
    this.artManagerProvider =
        DoubleCheck.provider(FavouritesModule_ArtManagerFactory.create(builder.favouritesModule));
    this.timeProvider =
        DoubleCheck.provider(
            FavouritesModule_TimeProviderFactory.create(
                builder.favouritesModule, appContextProvider));
    this.favouritesItemFactoryProvider =
        DoubleCheck.provider(
            FavouritesModule_FavouritesItemFactoryFactory.create(
                builder.favouritesModule, resourcesProvider, artManagerProvider, timeProvider));
    this.LiveSongProvider =
        DoubleCheck.provider(
            FavouritesModule_LiveSongProviderFactory.create(
                builder.favouritesModule, appContextProvider));
    this.itunesProvider =
        DoubleCheck.provider(
            FavouritesModule_ItunesProviderFactory.create(
                builder.favouritesModule, appContextProvider));
    this.favouritesProvider =
        DoubleCheck.provider(
            FavouritesModule_FavouritesProviderFactory.create(
                builder.favouritesModule, appContextProvider));
    this.favouritesAnalyticsHelperProvider =
        DoubleCheck.provider(
            FavouritesModule_FavouritesAnalyticsHelperFactory.create(builder.favouritesModule));
    // The model and the fragment share this one cached instance.
    this.modelProvider =
        DoubleCheck.provider(
            FavouritesModule_ModelFactory.create(
                builder.favouritesModule,
                MediaControllerProvider,
                favouritesItemFactoryProvider,
                LiveSongProvider,
                artManagerProvider,
                itunesProvider,
                favouritesProvider,
                favouritesAnalyticsHelperProvider));
    // Takes only the module and no other provider, so the view comes straight from the module.
    this.viewProvider =
        DoubleCheck.provider(FavouritesModule_ViewFactory.create(builder.favouritesModule));
    // A bare factory; every get() calls the module again. The cached router below keeps that to
    // one call.
    this.activityProvider =
        FavouritesModule_ActivityFactory.create(builder.favouritesModule, fragmentProvider);
    this.routerProvider =
        DoubleCheck.provider(
            FavouritesModule_RouterFactory.create(builder.favouritesModule, activityProvider));
    // Last, because it captures the view, model and router providers, which must already be set.
    this.presenterProvider =
        DoubleCheck.provider(
            FavouritesModule_PresenterFactory.create(
                builder.favouritesModule, viewProvider, modelProvider, routerProvider));
  }

  /**
   * The model is injected first, then the presenter through setPresenter. The first get() on each
   * provider creates its whole dependency graph.
   */
  private FavouritesFragment injectFavouritesFragment(FavouritesFragment instance) {
    FavouritesFragment_MembersInjector.injectMModel(instance, modelProvider.get());
    FavouritesFragment_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void inject(FavouritesFragment fragment) {
    // A second inject() on the same component gets the same cached model and presenter again.
    injectFavouritesFragment(fragment);
  }

  /**
   * build() fails unless favouritesModule was set first.
   */
  public static final class Builder {
    /**
     * Stays null until favouritesModule(...) is called.
     */
    private FavouritesModule favouritesModule;

    private Builder() {}

    public FavouritesComponent build() {
      if (favouritesModule == null) {
        throw new IllegalStateException(FavouritesModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerFavouritesComponent(this);
    }

    public Builder favouritesModule(FavouritesModule favouritesModule) {
      // checkNotNull throws on null, so this field is never set to null. The check in build()
      // therefore catches only a setter that was never called.
      this.favouritesModule = Preconditions.checkNotNull(favouritesModule);
      return this;
    }
  }
}
