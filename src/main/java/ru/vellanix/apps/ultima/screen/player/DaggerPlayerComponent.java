/*
 * Builds the player screen's object graph from a PlayerModule and injects PlayerFragment.
 * Builder.build requires the module, and initialize then wraps each module factory in DoubleCheck,
 * so every dependency except the activity is created on its first get() and shared by all later
 * requests through this component. Providers are created in dependency order, each receiving the
 * providers it needs, and inject hands the fragment its model, colorization helper and presenter.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.providers.RadioPlaylistProvider;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.providers.sharedtext.SharedTextProvider;
import ru.vellanix.apps.ultima.router.MainRouter;
import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorSchemeFactory;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItemFactory;
import ru.vellanix.apps.ultima.utils.FrescoImageHelper;
import ru.vellanix.core.time.TimeProvider;

public final class DaggerPlayerComponent implements PlayerComponent {
  /**
   * Every field except activityProvider holds a DoubleCheck-wrapped provider, and all of them are
   * assigned only in initialize.
   */
  private Provider<ColorizationHelper> colorizationHelperProvider;

  private Provider<PlayerContract.Model> modelProvider;

  private Provider<PlayerContract.Presenter> presenterProvider;

  private Provider<PlayerContract.View> viewProvider;

  private Provider<Fragment> fragmentProvider;

  private Provider<Resources> resourcesProvider;

  private Provider<ArtManager> artManagerProvider;

  private Provider<TimeProvider> timeProvider;

  private Provider<PlaylistItemFactory> playlistItemFactoryProvider;

  private Provider<MediaControllerProvider> MediaControllerProvider;

  private Provider<Context> appContextProvider;

  private Provider<RadioPlaylistProvider> radioPlaylistProvider;

  private Provider<LiveSongProvider> LiveSongProvider;

  private Provider<MainRouter> routerProvider;

  /**
   * Typed as the factory itself rather than wrapped in DoubleCheck, so it keeps no instance of its
   * own between get() calls; its only user is routerProvider, which is wrapped.
   */
  private PlayerModule_ActivityFactory activityProvider;

  private Provider<SharedTextProvider> sharedTextProvider;

  private Provider<ItunesProvider> itunesProvider;

  private Provider<FavouritesProvider> favouritesProvider;

  private Provider<FavouritesAnalyticsHelper> favouritesAnalyticsHelperProvider;

  private Provider<FrescoImageHelper> frescoImageHelperProvider;

  private Provider<ColorSchemeFactory> colorSchemeFactoryProvider;

  /**
   * Only Builder.build calls this, after checking that the module is set.
   */
  private DaggerPlayerComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: a provider field passed to a factory must already be assigned, because reading
   * it before assignment would hand the factory null; for example fragmentProvider is set first
   * because MediaControllerProvider and activityProvider take it.
   */
  private void initialize(final Builder builder) {

    this.fragmentProvider =
        DoubleCheck.provider(PlayerModule_FragmentFactory.create(builder.playerModule));
    this.MediaControllerProvider =
        DoubleCheck.provider(
            PlayerModule_MediaControllerProviderFactory.create(
                builder.playerModule, fragmentProvider));
    // appContextProvider feeds the playlist, resources, time, live song, iTunes, favourites and
    // shared-text providers, so it is set before all of them.
    this.appContextProvider =
        DoubleCheck.provider(PlayerModule_AppContextFactory.create(builder.playerModule));
    this.radioPlaylistProvider =
        DoubleCheck.provider(
            PlayerModule_RadioPlaylistProviderFactory.create(
                builder.playerModule, appContextProvider));
    this.resourcesProvider =
        DoubleCheck.provider(
            PlayerModule_ResourcesFactory.create(builder.playerModule, appContextProvider));
    this.artManagerProvider =
        DoubleCheck.provider(PlayerModule_ArtManagerFactory.create(builder.playerModule));
    this.timeProvider =
        DoubleCheck.provider(PlayerModule_TimeProviderFactory.create(builder.playerModule, appContextProvider));
    // The playlist item factory needs the resources, art manager and time providers, all assigned
    // just above.
    this.playlistItemFactoryProvider =
        DoubleCheck.provider(
            PlayerModule_PlaylistItemFactoryFactory.create(
                builder.playerModule, resourcesProvider, artManagerProvider, timeProvider));
    this.LiveSongProvider =
        DoubleCheck.provider(
            PlayerModule_LiveSongProviderFactory.create(builder.playerModule, appContextProvider));
    this.itunesProvider =
        DoubleCheck.provider(
            PlayerModule_ItunesProviderFactory.create(builder.playerModule, appContextProvider));
    this.favouritesProvider = DoubleCheck.provider(PlayerModule_FavouritesProviderFactory.create(builder.playerModule, appContextProvider));
    favouritesAnalyticsHelperProvider = DoubleCheck.provider(PlayerModule_FavouritesAnalyticsHelperFactory.create(builder.playerModule));
    // The model takes eight providers, all assigned above; being DoubleCheck-wrapped, it is the
    // same instance for every inject call.
    this.modelProvider =
        DoubleCheck.provider(
            PlayerModule_ModelFactory.create(
                builder.playerModule,
                MediaControllerProvider,
                radioPlaylistProvider,
                playlistItemFactoryProvider,
                LiveSongProvider,
                artManagerProvider,
                itunesProvider,
                favouritesProvider,
                favouritesAnalyticsHelperProvider));
    this.frescoImageHelperProvider =
        DoubleCheck.provider(PlayerModule_FrescoImageHelperFactory.create(builder.playerModule));
    this.colorSchemeFactoryProvider =
        DoubleCheck.provider(PlayerModule_ColorSchemeFactoryFactory.create(builder.playerModule));
    // The colorization helper receives the image and color-scheme helpers that its constructor
    // requires.
    this.colorizationHelperProvider =
        DoubleCheck.provider(
            PlayerModule_ColorizationHelperFactory.create(
                builder.playerModule, frescoImageHelperProvider, colorSchemeFactoryProvider));
    this.viewProvider =
        DoubleCheck.provider(PlayerModule_ViewFactory.create(builder.playerModule));
    this.activityProvider =
        PlayerModule_ActivityFactory.create(builder.playerModule, fragmentProvider);
    this.routerProvider =
        DoubleCheck.provider(PlayerModule_RouterFactory.create(builder.playerModule, activityProvider));
    this.sharedTextProvider =
        DoubleCheck.provider(
            PlayerModule_SharedTextProviderFactory.create(builder.playerModule, appContextProvider));
    // The presenter is built last, from the view, model, router and shared-text providers.
    this.presenterProvider =
        DoubleCheck.provider(
            PlayerModule_PresenterFactory.create(
                builder.playerModule, viewProvider, modelProvider, routerProvider, sharedTextProvider));
  }

  /**
   * Each get() returns the cached instance, so repeated injects share one model, one colorization
   * helper and one presenter.
   */
  private PlayerFragment injectPlayerFragment(PlayerFragment instance) {
    PlayerFragment_MembersInjector.injectMModel(instance, modelProvider.get());
    PlayerFragment_MembersInjector.injectMColorizationHelper(instance, colorizationHelperProvider.get());
    PlayerFragment_MembersInjector.injectSetPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void inject(PlayerFragment fragment) {
    injectPlayerFragment(fragment);
  }

  public static final class Builder {
    private PlayerModule playerModule;

    private Builder() {}

    /**
     * Throws IllegalStateException naming PlayerModule when playerModule(...) was never called.
     */
    public PlayerComponent build() {
      if (playerModule == null) {
        throw new IllegalStateException(PlayerModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerPlayerComponent(this);
    }

    /**
     * Preconditions.checkNotNull rejects null at once with a NullPointerException, so build's own
     * check only catches a module that was never set.
     */
    public Builder playerModule(PlayerModule playerModule) {
      this.playerModule = Preconditions.checkNotNull(playerModule);
      return this;
    }
  }
}
