/*
 * Quick Settings tile that shows playback as active or inactive and toggles it when tapped,
 * through a PlaybackModel created in onCreate and listened to only between onStartListening and
 * onStopListening.
 */
package ru.vellanix.apps.ultima.tile;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.N)
public final class UltimaTileService extends TileService {

    private PlaybackModel mPlaybackModel;
    private final PlaybackModel.PlaybackListener mPlaybackListener = new PlaybackModel.PlaybackListener() {

        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackModel.PlaybackState state) {
            updateTileState(state == PlaybackModel.PlaybackState.PLAYING);
        }

    };

    /**
     * updateTile() is what pushes the new state to the system UI; setState alone only changes the
     * local Tile object.
     */
    private void updateTileState(boolean isPlaying) {
        final Tile tile = getQsTile();
        if (isPlaying) {
            tile.setState(Tile.STATE_ACTIVE);
        } else {
            tile.setState(Tile.STATE_INACTIVE);
        }
        tile.updateTile();
    }

    @Override
    public void onClick() {
        mPlaybackModel.togglePlaybackState();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlaybackModel = new PlaybackModel(this);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // The listener goes in before start(), because start() publishes NOT_PLAYING synchronously
        // when the service is not running, and that first update would otherwise be lost.
        mPlaybackModel.addListener(mPlaybackListener);
        mPlaybackModel.start();
    }

    @Override
    public void onStopListening() {
        mPlaybackModel.stop();
        mPlaybackModel.removeListener(mPlaybackListener);
        super.onStopListening();
    }

}
