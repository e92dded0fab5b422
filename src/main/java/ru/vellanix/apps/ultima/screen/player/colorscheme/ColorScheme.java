package ru.vellanix.apps.ultima.screen.player.colorscheme;

import android.support.annotation.ColorInt;

import lombok.Value;

/**
 * Player colours: the background behind the playlist and gradients, and the colour of the elements
 * drawn over it (text, icons). Equal schemes compare equal, so an unchanged scheme re-tints nothing.
 */
@Value
public class ColorScheme {

    @ColorInt
    private int backgroundColor;

    @ColorInt
    private int elementColor;
}
