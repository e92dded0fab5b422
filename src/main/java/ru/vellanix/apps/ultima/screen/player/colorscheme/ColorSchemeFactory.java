/*
 * Contract for turning an image's extracted palette into a color scheme.
 */
package ru.vellanix.apps.ultima.screen.player.colorscheme;

import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;

public interface ColorSchemeFactory {

    @NonNull
    ColorScheme create(@NonNull Palette palette);

}
