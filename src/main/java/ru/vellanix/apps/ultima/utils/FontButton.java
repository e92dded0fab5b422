/*
 * Button that routes its constructor attributes, text appearance changes and drawable state jumps
 * through a TextViewAppearanceHelper; each constructor builds the helper from the same arguments
 * the superclass received.
 */
package ru.vellanix.apps.ultima.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class FontButton extends AppCompatButton {

    private final TextViewAppearanceHelper mAppearanceHelper;

    public FontButton(Context context) {
        super(context);
        mAppearanceHelper = new TextViewAppearanceHelper(this);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAppearanceHelper = new TextViewAppearanceHelper(this, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAppearanceHelper = new TextViewAppearanceHelper(this, attrs, defStyle);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void jumpDrawablesToCurrentState() {
        // super is not called, so which drawables jump to their current state is decided only by
        // the helper.
        mAppearanceHelper.jumpDrawablesToCurrentState();
    }

    @Override
    public void setTextAppearance(int resid) {
        super.setTextAppearance(resid);
        mAppearanceHelper.setTextAppearance(getContext(), resid);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // From M on, only the int overload forwards to the helper; this overload reaches it only
        // on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAppearanceHelper.setTextAppearance(context, resid);
        }
    }
}
