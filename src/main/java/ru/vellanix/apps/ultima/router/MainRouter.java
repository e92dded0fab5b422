/*
 * Navigation actions for the main screens: favourites, an actions screen for a song given by
 * artist, title and url, and a share chooser for text.
 */
package ru.vellanix.apps.ultima.router;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.vellanix.core.router.Router;

public interface MainRouter extends Router {

    void openFavourites();
    void openActionsWithSong(@Nullable String artist, @Nullable String title, @Nullable String url);
    void openShare(@NonNull String text);
}
