package ru.vellanix.apps.ultima.model.entity.radiotoolkit;

import android.support.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A song of the toolkit playlist, read from JSON as {"artist": "...", "title": "..."}. Songs are
 * equal when artist and title are.
 */
@Getter
@EqualsAndHashCode
public final class Song {

    @Nullable
    private final String artist;
    @Nullable
    private final String title;

    public Song(@Nullable String artist, @Nullable String title) {
        this.artist = artist;
        this.title = title;
    }
}
