package ru.vellanix.apps.ultima.model.entity.itunes;

import android.support.annotation.Nullable;

import lombok.Getter;

/**
 * Body of an iTunes Search API answer: {"resultCount": n, "results": [...]}.
 */
@Getter
public final class ITunesSearchResult {

    @Nullable
    private ITunesItem[] results;
}
