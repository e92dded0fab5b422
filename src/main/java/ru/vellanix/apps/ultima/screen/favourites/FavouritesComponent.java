package ru.vellanix.apps.ultima.screen.favourites;

import dagger.Component;

import ru.vellanix.core.util.di.PerFragment;

/**
 * Per-fragment graph of the favourites screen. One instance is built in
 * FavouritesFragment.onCreate, and its scoped objects live as long as that fragment.
 */
@PerFragment
@Component(modules = FavouritesModule.class)
interface FavouritesComponent {

    void inject(FavouritesFragment fragment);
}
