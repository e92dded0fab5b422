package ru.vellanix.apps.ultima.screen.player;

import ru.vellanix.core.util.di.PerFragment;

/**
 * Player screen graph, one per fragment instance.
 */
@PerFragment
@dagger.Component(modules = PlayerModule.class)
interface PlayerComponent {

    void inject(PlayerFragment fragment);
}
