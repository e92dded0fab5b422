package ru.vellanix.apps.ultima.player;

import android.support.annotation.NonNull;

import ru.vellanix.apps.ultima.player.sleeptimer.SleepTimerCommandInterperter;
import ru.vellanix.core.util.Assertions;

/**
 * Builds the parts of one MusicBrowserService. The playback manager and the sleep timer are made
 * once per factory, so every part of the service shares them.
 */
final class MusicServiceComponentsFactory {

    private final MusicBrowserService mService;

    private PlaybackManager mPlaybackManager;
    private PlayerSleepTimer mSleepTimer;

    MusicServiceComponentsFactory(@NonNull MusicBrowserService service) {
        Assertions.throwIfNull(service);
        mService = service;
    }

    @NonNull
    PlaybackManager getPlaybackManager() {
        if (mPlaybackManager == null) {
            mPlaybackManager = new PlaybackManager(mService);
        }
        return mPlaybackManager;
    }

    @NonNull
    PlayerSleepTimer getSleepTimer() {
        if (mSleepTimer == null) {
            mSleepTimer = new PlayerSleepTimer(getPlaybackManager());
        }
        return mSleepTimer;
    }

    @NonNull
    PlayerCommandRouter createPlayerCommandRouter() {
        return new PlayerCommandRouter(new SleepTimerCommandInterperter(getSleepTimer()));
    }
}
