package ru.vellanix.apps.ultima.player;

/**
 * Receives the audio session id of the player that is producing sound; 0 means there is none.
 */
interface OnAudioSessionIdListener {

    void onAudioSessionId(int audioSessionId);
}
