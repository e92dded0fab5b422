/*
 * Static helpers that hide API-level differences: a genre intent extra key, colors read from
 * drawables and theme attributes, power-save and metered-data checks, switching layout transitions
 * on or off, text colors from resources or attributes, and jumping and mutating drawables. Version
 * checks pick the platform call where it exists, and below that they return a fixed answer or take
 * a manual path. The only state is the genre key, assigned once when the class loads.
 */
package ru.vellanix.apps.ultima.utils;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.net.ConnectivityManagerCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.vellanix.apps.ultima.utils.drawable.DrawableWrapperCompat;

public final class Compat {
    private Compat() {
        /**
         *  Private constructor captures the instantiation.
         */
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Assigned once in the static block below: the MediaStore constant from Lollipop on, a literal
     * key before it.
     */
    public static String MEDIA_STORE_EXTRA_MEDIA_GENRE;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MEDIA_STORE_EXTRA_MEDIA_GENRE = MediaStore.EXTRA_MEDIA_GENRE;
        } else {
            MEDIA_STORE_EXTRA_MEDIA_GENRE = "android.intent.extra.genre";
        }
    }

    @ColorInt
    public static int getColorFromDrawable(final Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof ShapeDrawable) {
            return ((ShapeDrawable) drawable).getPaint().getColor();
        } else {
            return 0;
        }
    }

    @ColorInt
    public static int getColorFromAttribute(@NonNull Context context, @AttrRes int attribute) {
        final TypedValue typedValue = resolveAttributeId(context, attribute);
        if (typedValue == null) {
            throw new Resources.NotFoundException("Unable to find attribute #0x" + Integer.toHexString(attribute));
        }
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        } else {
            return typedValue.data;
        }
    }

    public static boolean isPowerSaveMode(@NonNull Context context) {
        // isPowerSaveMode exists only from Lollipop, so earlier versions always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
        } else return false;
    }

    /**
     * @param context Context.
     * @return {@code true} if active network is metered to change user's data usage.
     */
    public static boolean isRestrictBackgroundData(@NonNull Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result depends only on whether the active network is metered, not on the Data Saver
        // setting.
        return ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
    }

    /**
     * <b>API level 24+</b>
     * @param context Context.
     * @return {@code true} if app has limited data access.
     */
    public static boolean isRestrictForegroundData(@NonNull Context context) {
        // True only when all three hold: the network is metered, the device runs API 24 or later,
        // and the status is RESTRICT_BACKGROUND_STATUS_ENABLED. A whitelisted app gets
        // RESTRICT_BACKGROUND_STATUS_WHITELISTED and so false, and an unmetered network skips the
        // status query entirely.
        boolean result = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
        if (isMetered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = connectivityManager.getRestrictBackgroundStatus() ==
                    ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        }
        return result;
    }

    @Nullable
    public static TypedValue resolveAttributeId(@NonNull Context context, @AttrRes int attribute) {
        final Resources.Theme currentTheme = context.getTheme();
        final TypedValue value = new TypedValue();
        if (currentTheme.resolveAttribute(attribute, value, true)) {
            return value;
        }
        return null;
    }

    /**
     * Does nothing below KitKat, or when the view is not a ViewGroup, which includes a null view.
     */
    public static void setAnimateLayoutChanges(@Nullable View view, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (view instanceof ViewGroup) {
                setLayoutTransitionEnabled((ViewGroup) view, enabled);
            }
        }
    }

    public static void setLayoutTransitionEnabled(@NonNull ViewGroup viewGroup, boolean enabled) {
        setLayoutTransitionEnabled(viewGroup, enabled, false);
    }

    /**
     * Enabling reuses an existing LayoutTransition and creates one only when none is set. The
     * per-type calls need API 16, so below Jelly Bean a new transition keeps its own defaults.
     * With changing false, CHANGING is left as it was, so a type enabled earlier stays on.
     * Disabling keeps the transition attached and turns off all five types, so a later enable can
     * reuse it.
     */
    public static void setLayoutTransitionEnabled(@NonNull ViewGroup viewGroup, boolean enabled, boolean changing) {
        if (enabled) {
            if (viewGroup.getLayoutTransition() == null) {
                viewGroup.setLayoutTransition(new LayoutTransition());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
                layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
                layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
                layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
                layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
                if (changing) {
                    layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
                }
            }
        } else if (viewGroup.getLayoutTransition() != null) {
            final LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
            layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        }
    }

    public static void setTextColor(@NonNull TextView textView, @ColorRes int res) {
        // A ColorStateList keeps state-dependent colors such as pressed or disabled; if none is
        // returned, the current text color is kept.
        final ColorStateList stateList = ContextCompat.getColorStateList(textView.getContext(), res);
        if (stateList != null) {
            textView.setTextColor(stateList);
        }
    }

    public static void setTextColorFromAttribute(@NonNull TextView textView, @AttrRes int attribute) {
        Context context = textView.getContext();
        // Resolves like getColorFromAttribute, but a resource reference goes through setTextColor
        // to keep its state list, while an inline color becomes a single-color list.
        final TypedValue typedValue = resolveAttributeId(context, attribute);
        if (typedValue == null) {
            throw new Resources.NotFoundException("Unable to find attribute #0x" + Integer.toHexString(attribute));
        }
        if (typedValue.resourceId != 0) {
            setTextColor(textView, typedValue.resourceId);
        } else {
            textView.setTextColor(ColorStateList.valueOf(typedValue.data));
        }
    }

    /**
     * Jumps the drawable to its current state; below API 24 the layers of any nested
     * LayerDrawable are jumped as well.
     * @param drawable Target drawable.
     */
    public static void jumpToCurrentState(@NonNull Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The traversal calls back into this method for each layer, so nested LayerDrawables
            // at any depth are jumped before the outer drawable.
            findLayerDrawableTraversal(drawable);
        }
        drawable.jumpToCurrentState();
    }

    private static void findLayerDrawableTraversal(@NonNull Drawable drawable) {
        // Traverse until a LayerDrawable is found, going through wrapped drawable, then current drawable.
        if (drawable instanceof LayerDrawable) {
            final LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Walk through this LayerDrawable's children and jump each to its current state.
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                jumpToCurrentState(layerDrawable.getDrawable(i));
            }
        } else {
            // Recursion ends at a drawable that is not a LayerDrawable, unwraps to null, and is
            // its own current drawable.
            final Drawable wrapDrawable = DrawableWrapperCompat.unwrap(drawable);
            if (wrapDrawable != null) {
                findLayerDrawableTraversal(wrapDrawable);
            } else if (drawable.getCurrent() != drawable) {
                findLayerDrawableTraversal(drawable.getCurrent());
            }
        }
    }

    /**
     * Below API 21 mutates a new drawable created from the constant state, if there is one.
     * @param drawable Target drawable.
     * @return A {@link Drawable} object that is mutable.
     */
    @NonNull
    public static Drawable mutateSafely(@NonNull Drawable drawable) {
        // Callers must use the returned drawable. Below API 21, a drawable with a constant state
        // yields a new instance, so the argument is left unmutated and the copy does not share
        // state with other drawables from the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Drawable.ConstantState constantState = drawable.getConstantState();
            if (constantState != null) {
                return constantState.newDrawable().mutate();
            }
        }
        return drawable.mutate();
    }
}
