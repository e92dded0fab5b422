/*
 * Persists the model's last request time and current song in SharedPreferences, the song as Gson
 * JSON under one key and the time under another. Missing values come back as UNKNOWN_VALUE or
 * null.
 */
package ru.vellanix.apps.ultima.providers.livebroadcastsong;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;

import ru.vellanix.core.util.Assertions;

final class LiveBroadcastSongRepository {

    private static final String TAG = "LiveBroadcastSongRepository";

    /**
     * Returned when no time has been saved; it differs from the -1 sentinels used by the model and
     * Song.
     */
    static final long UNKNOWN_VALUE = Long.MIN_VALUE;

    private static final String PREFERENCE_SONG = TAG + ".song";
    private static final String PREFERENCE_LAST_REQUEST_TIME = TAG + ".time";

    @NonNull
    private final SharedPreferences mPreferences;
    @NonNull
    private final Gson mGson;

    public LiveBroadcastSongRepository(@NonNull SharedPreferences preferences, @NonNull Gson gson) {
        Assertions.throwIfNull(preferences, gson);

        mPreferences = preferences;
        mGson = gson;
    }


    public long getLastRequestTimeMs() {
        return mPreferences.getLong(PREFERENCE_LAST_REQUEST_TIME, LiveBroadcastSongRepository.UNKNOWN_VALUE);
    }

    @Nullable
    public Song getSong() {

        final String songString = mPreferences.getString(PREFERENCE_SONG, null);

        // Missing, empty or unparsable JSON all yield null, and parse failures are swallowed.
        if (!TextUtils.isEmpty(songString)) {
            try {
                return mGson.fromJson(songString, Song.class);
            } catch (Throwable ignore) {
            }
        }

        return null;
    }

    public void saveLastRequestTimeMs(long timeMs) {
        // apply() updates the in-memory value at once and writes to disk in the background; the
        // model calls this from the io scheduler.
        mPreferences.edit().putLong(PREFERENCE_LAST_REQUEST_TIME, timeMs).apply();
    }

    public void saveSong(@Nullable Song song) {
        final SharedPreferences.Editor editor = mPreferences.edit();

        if (song == null) {
            // A null song removes the key, so getSong then returns null.
            editor.remove(PREFERENCE_SONG);
        } else {
            editor.putString(PREFERENCE_SONG, mGson.toJson(song));
        }

        editor.apply();
    }
}
