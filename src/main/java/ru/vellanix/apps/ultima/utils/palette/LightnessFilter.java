/*
 * Palette filter that rejects a color whose lightness is at or below the black limit or at or
 * above the white limit, or that falls in the hue and saturation band checked by isNearRedILine.
 * Every other color may enter the palette.
 */
package ru.vellanix.apps.ultima.utils.palette;

import android.support.v7.graphics.Palette;

public final class LightnessFilter implements Palette.Filter {

    private final float mBlackMaxLightness;
    private final float mWhiteMinLightness;

    public LightnessFilter(float blackMaxLightness, float whiteMinLightness) {
        mBlackMaxLightness = blackMaxLightness;
        mWhiteMinLightness = whiteMinLightness;
    }

    // Matches hues between 10 and 37 degrees with saturation up to 0.82
    private boolean isNearRedILine(float[] hsl) {
         final float h = hsl[0];
         final float s = hsl[1];

         return h >= 10f && h <= 37f && s <= 0.82f;
    }

    private boolean isBlack(float[] hsl) {
        return hsl[2] <= mBlackMaxLightness;
    }

    private boolean isWhite(float[] hsl) {
        return hsl[2] >= mWhiteMinLightness;
    }

    @Override
    public boolean isAllowed(int rgb, float[] hsl) {
        // With limits of 0.05 and 0.95, a color at hue 20, saturation 0.5 and lightness 0.5 passes
        // both lightness checks but is rejected by the band check.
        return !isWhite(hsl) && !isBlack(hsl) && !isNearRedILine(hsl);
    }

}
