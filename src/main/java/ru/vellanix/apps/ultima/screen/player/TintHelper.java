/*
 * Static helpers that derive button and text colors from a source color, choosing alpha by
 * luminance, and load drawables ready for tinting. Its private constructor throws, so no instance
 * can be made.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;

import ru.vellanix.apps.ultima.utils.Compat;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.throwables.Impossibru;

public final class TintHelper {

    private TintHelper() {
        throw new Impossibru();
    }

    /**
     * For example, white has luminance 1.0, which is above 0.5, so alpha becomes 51, or 51/255 =
     * 0.20. Black has luminance 0.0, so alpha becomes 31, about 0.12.
     */
    @ColorInt
    public static int buttonBackgroundColor(@ColorInt int sourceColor) {
        // alpha #0.20 for light colors or #0.12 for dark colors
        return ColorUtils.setAlphaComponent(
                sourceColor,
                ColorUtils.calculateLuminance(sourceColor) > 0.5 ? 51 : 31);
    }

    /**
     * The source RGB is kept; any alpha the source already had is overwritten.
     */
    @ColorInt
    public static int buttonIconColor(@ColorInt int sourceColor) {
        // alpha color #0.54 white or black
        return ColorUtils.setAlphaComponent(sourceColor, 137);
    }

    @NonNull
    public static Drawable getTintableDrawable(@NonNull Context context, @DrawableRes int resId) {
        Assertions.throwIfNull(context);
        // wrap() lets tint calls work on the drawable. SRC_IN draws the tint only where the
        // drawable is opaque, and the caller still has to set the tint color.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId));
        drawable = Compat.mutateSafely(drawable);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @ColorInt
    public static int primaryTextColor(@ColorInt int sourceColor) {
        // For example, a color with luminance 0.8 is returned unchanged, while one with luminance
        // 0.2 keeps its RGB and gets alpha 221.
        if (ColorUtils.calculateLuminance(sourceColor) > 0.5) {
            // light colors are kept as they are
            return sourceColor;
        }

        // alpha color #0.87
        return ColorUtils.setAlphaComponent(sourceColor, 221);
    }
}
