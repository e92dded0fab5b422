/*
 * Fills a PlayerFragment's injected members from three providers. The model and the colorization
 * helper are written straight into the fragment's fields, and the presenter is handed over through
 * setPresenter(). injectMembers() resolves each provider once per call and applies the results in
 * a fixed order. The static inject methods let other wiring code set a single member.
 */
package ru.vellanix.apps.ultima.screen.player;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the fragment's @Inject fields, then calls its @Inject setPresenter.
 */
public final class PlayerFragment_MembersInjector implements MembersInjector<PlayerFragment> {
  /**
   * Each provider is called once per injectMembers(), so two fragments injected from unscoped
   * providers get separate instances.
   */
  private final Provider<PlayerContract.Model> mModelProvider;

  private final Provider<ColorizationHelper> mColorizationHelperProvider;

  private final Provider<PlayerContract.Presenter> presenterProvider;

  public PlayerFragment_MembersInjector(
      Provider<PlayerContract.Model> mModelProvider,
      Provider<ColorizationHelper> mColorizationHelperProvider,
      Provider<PlayerContract.Presenter> presenterProvider) {
    this.mModelProvider = mModelProvider;
    this.mColorizationHelperProvider = mColorizationHelperProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PlayerFragment> create(
      Provider<PlayerContract.Model> mModelProvider,
      Provider<ColorizationHelper> mColorizationHelperProvider,
      Provider<PlayerContract.Presenter> presenterProvider) {
    return new PlayerFragment_MembersInjector(
        mModelProvider, mColorizationHelperProvider, presenterProvider);
  }

  @Override
  public void injectMembers(PlayerFragment instance) {
    // The fields are set before setPresenter() runs, so setPresenter() can already use mModel and
    // mColorizationHelper. Swapping these lines would let it see those fields before they are
    // assigned.
    injectMModel(instance, mModelProvider.get());
    injectMColorizationHelper(instance, mColorizationHelperProvider.get());
    injectSetPresenter(instance, presenterProvider.get());
  }

  public static void injectMModel(PlayerFragment instance, PlayerContract.Model mModel) {
    instance.mModel = mModel;
  }

  public static void injectMColorizationHelper(
      PlayerFragment instance, ColorizationHelper mColorizationHelper) {
    instance.mColorizationHelper = mColorizationHelper;
  }

  public static void injectSetPresenter(
      PlayerFragment instance, PlayerContract.Presenter presenter) {
    instance.setPresenter(presenter);
  }
}
