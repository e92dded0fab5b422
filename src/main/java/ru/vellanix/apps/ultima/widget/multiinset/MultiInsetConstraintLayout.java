/*
 * A ConstraintLayout whose children can each refuse the system window inset on any of the four
 * sides. Both inset callbacks, fitSystemWindows below API 20 and onApplyWindowInsets from 20, are
 * handed to a ViewInsetHelper, which filters the insets per child using the flags in LayoutParams.
 * The lambda given to the helper reaches ConstraintLayout's own fitSystemWindows, so the helper
 * can fall back to the default handling. The layout-params overrides make every child carry this
 * class's LayoutParams, which the helper casts to InsetLayoutParams.
 */
package ru.vellanix.apps.ultima.widget.multiinset;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowInsets;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.utils.resource.AppCompatTypedArray;
import ru.vellanix.apps.ultima.utils.resource.TypedArrayCompat;

public final class MultiInsetConstraintLayout extends ConstraintLayout {

    private final ViewInsetHelper mInsetHelper;

    public MultiInsetConstraintLayout(Context context) {
        super(context);
        // super inside the lambda binds to ConstraintLayout's fitSystemWindows, not the final
        // override below, so the helper's fallback cannot loop back into itself.
        mInsetHelper = new ViewInsetHelper(this, rect -> super.fitSystemWindows(rect));
    }

    public MultiInsetConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInsetHelper = new ViewInsetHelper(this, rect -> super.fitSystemWindows(rect), attrs);
    }

    public MultiInsetConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInsetHelper = new ViewInsetHelper(this, rect -> super.fitSystemWindows(rect), attrs, defStyleAttr);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for any other params makes ViewGroup convert them through
        // generateLayoutParams when a child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected final boolean fitSystemWindows(Rect rect) {
        return mInsetHelper.fitSystemWindows(rect);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // This class's params, so the helper's cast holds for children added in code too.
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return mInsetHelper.onApplyWindowInsets(insets);
    }

    /**
     * Every flag starts true, so a child with no inset attributes receives all four sides.
     */
    public static class LayoutParams extends ConstraintLayout.LayoutParams implements InsetLayoutParams {

        private boolean mLeftInsetEnabled   = true;
        private boolean mTopInsetEnabled    = true;
        private boolean mRightInsetEnabled  = true;
        private boolean mBottomInsetEnabled = true;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            if(attrs != null) {
                // Each attribute missing from the layout falls back to true, matching the field
                // defaults.
                AppCompatTypedArray typedArray = TypedArrayCompat.obtainStyledAttributes(context, attrs, R.styleable.MultiInsetConstraintLayout);
                setInsetsEnabled(
                    typedArray.getBoolean(R.styleable.MultiInsetConstraintLayout_layout_leftInsetEnabled, true),
                    typedArray.getBoolean(R.styleable.MultiInsetConstraintLayout_layout_topInsetEnabled, true),
                    typedArray.getBoolean(R.styleable.MultiInsetConstraintLayout_layout_rightInsetEnabled, true),
                    typedArray.getBoolean(R.styleable.MultiInsetConstraintLayout_layout_bottomInsetEnabled, true)
                );
                typedArray.recycle();
            }
        }

        /**
         * generateLayoutParams passes its argument typed as ViewGroup.LayoutParams, so this
         * overload is chosen even for this class's own params, and the flags keep their defaults
         * of true.
         */
        public LayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        /**
         * Copies all four flags as well as the constraint data.
         */
        public LayoutParams(MultiInsetConstraintLayout.LayoutParams layoutParams) {
            super(layoutParams);
            setInsetsEnabled(
                layoutParams.isLeftInsetEnabled(),
                layoutParams.isTopInsetEnabled(),
                layoutParams.mRightInsetEnabled,
                layoutParams.mBottomInsetEnabled
            );
        }

        @Override
        public boolean isBottomInsetEnabled() {
            return mBottomInsetEnabled;
        }

        @Override
        public boolean isLeftInsetEnabled() {
            return mLeftInsetEnabled;
        }

        @Override
        public boolean isRightInsetEnabled() {
            return mRightInsetEnabled;
        }

        @Override
        public boolean isTopInsetEnabled() {
            return mTopInsetEnabled;
        }

        @Override
        public void setInsetsEnabled(boolean leftInsetEnabled, boolean topInsetEnabled, boolean rightInsetEnabled, boolean bottomInsetEnabled) {
            this.mLeftInsetEnabled = leftInsetEnabled;
            this.mTopInsetEnabled = topInsetEnabled;
            this.mRightInsetEnabled = rightInsetEnabled;
            this.mBottomInsetEnabled = bottomInsetEnabled;
        }
    }
}
