package ru.vellanix.apps.ultima.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.core.util.Assertions;

/**
 * Font and drawable state handling shared by FontTextView and FontButton. The font family
 * (app:fontFamily, else android:fontFamily) is taken from the view's attributes and from every
 * text appearance set later; a font resource is loaded through ResourcesCompat, any other value is
 * used as a family name.
 */
public final class TextViewAppearanceHelper {

    @NonNull
    private final TextView mView;

    public TextViewAppearanceHelper(@NonNull TextView view) {
        this(view, null);
    }

    public TextViewAppearanceHelper(@NonNull TextView view, @Nullable AttributeSet attrs) {
        this(view, attrs, 0);
    }

    public TextViewAppearanceHelper(@NonNull TextView view, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        Assertions.throwIfNull(view);
        mView = view;
        if (attrs != null) {
            final Context context = view.getContext();
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextAppearance, defStyleAttr, 0);
            applyFont(context, array);
            array.recycle();
        }
    }

    /**
     * The family is left alone when the attributes name none. The text style of the same
     * attributes is kept, else the current typeface's style.
     */
    private void applyFont(@NonNull Context context, @NonNull TypedArray array) {
        final int index;
        if (array.hasValue(R.styleable.TextAppearance_fontFamily)) {
            index = R.styleable.TextAppearance_fontFamily;
        } else if (array.hasValue(R.styleable.TextAppearance_android_fontFamily)) {
            index = R.styleable.TextAppearance_android_fontFamily;
        } else {
            return;
        }

        final Typeface current = mView.getTypeface();
        final int style = array.getInt(R.styleable.TextAppearance_android_textStyle,
                current == null ? Typeface.NORMAL : current.getStyle());

        Typeface typeface = null;
        final int fontId = array.getResourceId(index, 0);
        if (fontId != 0) {
            try {
                typeface = ResourcesCompat.getFont(context, fontId);
            } catch (Resources.NotFoundException | UnsupportedOperationException ignored) {
                // Not a font resource, e.g. a string with a family name; read as a string below.
            }
        }
        if (typeface == null) {
            final String family = array.getString(index);
            if (family != null) {
                typeface = Typeface.create(family, style);
            }
        }
        if (typeface != null) {
            mView.setTypeface(typeface, style);
        }
    }

    /**
     * Does the whole jump for the view: background, compound drawables, foreground and state list
     * animator. Compat.jumpToCurrentState also reaches the layers of nested LayerDrawables, which
     * the platform skips below API 24.
     */
    public void jumpDrawablesToCurrentState() {
        final Drawable background = mView.getBackground();
        if (background != null) {
            Compat.jumpToCurrentState(background);
        }
        jumpToCurrentState(mView.getCompoundDrawables());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            jumpToCurrentState(mView.getCompoundDrawablesRelative());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Drawable foreground = mView.getForeground();
            if (foreground != null) {
                Compat.jumpToCurrentState(foreground);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mView.getStateListAnimator() != null) {
            mView.getStateListAnimator().jumpToCurrentState();
        }
    }

    private static void jumpToCurrentState(@NonNull Drawable[] drawables) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                Compat.jumpToCurrentState(drawable);
            }
        }
    }

    /**
     * Applies the font family of the text appearance style, if it names one.
     */
    public void setTextAppearance(@NonNull Context context, @StyleRes int resId) {
        final TypedArray array = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        applyFont(context, array);
        array.recycle();
    }
}
