/*
 * Chooses a two-color scheme from an image palette through three fallbacks. It first uses the dark
 * and light vibrant colors when they contrast enough. Otherwise it pairs the dominant swatch color
 * with the light vibrant color or with the swatch's opaque body text color. Finally it falls back
 * to black and white.
 */
package ru.vellanix.apps.ultima.screen.player.colorscheme;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;

import ru.vellanix.core.util.Assertions;

/**
 * Implementation of {@link ru.vellanix.apps.ultima.screen.player.colorscheme.ColorSchemeFactory ColorSchemeFactory}
 * which creates one of his color schemes. The rest implementation may use own approach and create own set of
 * ColorScheme
 */
public final class UltimaColorSchemeFactory implements ColorSchemeFactory {

    /**
     * Strict lower bound on the contrast ratio, which ColorUtils reports from 1 to 21, so a ratio
     * of exactly 5.5 fails.
     */
    private static final double MIN_CONTRAST = 5.5;

    public UltimaColorSchemeFactory() {
        super();
    }

    @Override
    @NonNull
    public ColorScheme create(@NonNull Palette palette) {
        Assertions.throwIfNull(palette);

        // TRANSPARENT marks a profile that the palette did not find.
        final int darkVibrant = palette.getDarkVibrantColor(Color.TRANSPARENT);
        final int lightVibrant = palette.getLightVibrantColor(Color.TRANSPARENT);
        if (darkVibrant != Color.TRANSPARENT && lightVibrant != Color.TRANSPARENT &&
                ColorUtils.calculateContrast(lightVibrant, darkVibrant) > MIN_CONTRAST) {
            return new ColorScheme(darkVibrant, lightVibrant);
        }

        final Palette.Swatch swatch = palette.getDominantSwatch();
        if (swatch != null) {
            final int background = swatch.getRgb();
            if (lightVibrant == Color.TRANSPARENT ||
                    ColorUtils.calculateContrast(lightVibrant, background) <= MIN_CONTRAST) {
                // Alpha is forced to full because a swatch's text colors may be translucent.
                return new ColorScheme(background, ColorUtils.setAlphaComponent(swatch.getBodyTextColor(), 0xFF));
            }
            return new ColorScheme(background, lightVibrant);
        }

        return new ColorScheme(Color.BLACK, Color.WHITE);
    }
}
