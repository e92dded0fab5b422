package ru.vellanix.apps.ultima.model.entity.itunes;

import android.support.annotation.Nullable;

import lombok.Getter;

/**
 * One entry of the iTunes Search API "results" array; only the fields the app reads. Field names
 * equal the JSON keys.
 */
@Getter
public final class ITunesItem {

    @Nullable
    private String artworkUrl30;
    @Nullable
    private String artworkUrl60;
    @Nullable
    private String artworkUrl100;
    /**
     * The song's page in the iTunes Store.
     */
    @Nullable
    private String trackViewUrl;
}
