/*
 * Two dispatch paths share one filtering rule: below API 20, fitSystemWindows calls each child's
 * protected View.fitSystemWindows by reflection with a per-child Rect, and from API 20,
 * onApplyWindowInsets calls each child's onApplyWindowInsets with per-child WindowInsets. When no
 * child consumes the insets, the host falls back to its superclass's fitSystemWindows through
 * ViewDelegate. The host view and delegate are set once in the constructor, and the reflected
 * method is shared by all instances. Every child of the host must carry InsetLayoutParams, because
 * both paths cast its layout params.
 */
package ru.vellanix.apps.ultima.widget.multiinset;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/*
 * Dispatches system window insets to the children of a view group,
 * filtered by each child's InsetLayoutParams.
 */
final class ViewInsetHelper {

    /**
     * Looked up once when the class loads; if the lookup fails it stays null, and the pre-API-20
     * path then sends nothing to the children.
     */
    private static final Method FIT_SYSTEM_WINDOWS = obtainFitSystemWindowsMethod();

    private final View         mView;
    private final ViewDelegate mViewDelegate;

    ViewInsetHelper(@NonNull View view, @NonNull ViewDelegate viewDelegate) {
        this(view, viewDelegate, null);
    }

    ViewInsetHelper(@NonNull View view, @NonNull ViewDelegate viewDelegate, @Nullable AttributeSet attrs) {
        this(view, viewDelegate, attrs, 0);
    }

    ViewInsetHelper(@NonNull View view, @NonNull ViewDelegate viewDelegate, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(view, viewDelegate, attrs, defStyleAttr, 0);
    }

    ViewInsetHelper(@NonNull View view, @NonNull ViewDelegate viewDelegate, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        mView = view;
        mViewDelegate = viewDelegate;
    }

    /**
     * Returns a new Rect and leaves the input unchanged; for example, an input of (0, 63, 0, 126)
     * with top disabled becomes (0, 0, 0, 126).
     */
    private static Rect correctInsets(@NonNull Rect input, boolean leftInset, boolean topInset, boolean rightInset, boolean bottomInset) {
        return new Rect(
            leftInset ? input.left : 0,
            topInset ? input.top : 0,
            rightInset ? input.right : 0,
            bottomInset ? input.bottom : 0
        );
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @NonNull
    private static WindowInsets correctInsets(@NonNull WindowInsets input, boolean leftInset, boolean topInset, boolean rightInset, boolean bottomInset) {
        // When all four sides are enabled the same object is returned; otherwise a copy is made
        // with the disabled sides set to 0, for example top 63 becoming 0 while bottom 126 is
        // kept.
        return leftInset && topInset && rightInset && bottomInset ? input :
            input.replaceSystemWindowInsets(
                leftInset ? input.getSystemWindowInsetLeft() : 0,
                topInset ? input.getSystemWindowInsetTop() : 0,
                rightInset ? input.getSystemWindowInsetRight() : 0,
                bottomInset ? input.getSystemWindowInsetBottom() : 0
            );
    }

    @Nullable
    private static Method obtainFitSystemWindowsMethod() {
        try {
            // The method is protected on View, so it is looked up as a declared method and made
            // accessible before it can be invoked from this package.
            Method method = View.class.getDeclaredMethod("fitSystemWindows", Rect.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    boolean fitSystemWindows(Rect systemWindowInsets) {

        boolean result = false;

        // From API 20 the child loop is skipped here, and only the delegate below can handle the
        // Rect.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            if(FIT_SYSTEM_WINDOWS != null) {
                View view = mView;
                if(view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    int count = group.getChildCount();
                    try {
                        for(int i = 0; i < count; i++) {
                            InsetLayoutParams layoutParams = (InsetLayoutParams) group.getChildAt(i).getLayoutParams();
                            Rect insets = correctInsets(
                                systemWindowInsets,
                                layoutParams.isLeftInsetEnabled(),
                                layoutParams.isTopInsetEnabled(),
                                layoutParams.isRightInsetEnabled(),
                                layoutParams.isBottomInsetEnabled()
                            );
                            // The results are ORed with no early exit, so every child is offered
                            // insets and a single child returning true makes the whole result
                            // true.
                            result |= (boolean) FIT_SYSTEM_WINDOWS.invoke(group.getChildAt(i), insets);
                        }
                    } catch(Throwable ignored) {
                        // stop dispatching, keep what the children reported so far
                    }
                }
            }
        }

        // The host's own handling, such as applying padding, runs only when no child reported that
        // it used the insets.
        if(!result) {
            result |= mViewDelegate.superFitSystemWindows(systemWindowInsets);
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    final WindowInsets onApplyWindowInsets(WindowInsets insets) {

        // Stays true unless some child consumes everything; ret keeps the result of the last child
        // that did.
        boolean noInsets = true;
        WindowInsets ret = null;

        View view = mView;
        if(view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for(int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                InsetLayoutParams layoutParams = (InsetLayoutParams) child.getLayoutParams();
                WindowInsets left = child.onApplyWindowInsets(correctInsets(
                    insets,
                    layoutParams.isLeftInsetEnabled(),
                    layoutParams.isTopInsetEnabled(),
                    layoutParams.isRightInsetEnabled(),
                    layoutParams.isBottomInsetEnabled()
                ));
                // A result with no insets left means this child consumed all of its filtered
                // insets.
                if(!left.hasInsets()) {
                    noInsets = false;
                    ret = left;
                }
            }
        }

        // For example, if one child consumed its insets, the parent receives a copy of that
        // child's empty result; if none did, the host applies the unfiltered insets itself.
        return noInsets ? applyOwnInsets(insets) : new WindowInsets(ret);
    }

    /**
     * What View.onApplyWindowInsets does with insets no child took, through the delegate:
     * mView.onApplyWindowInsets would come back here through the final override.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private WindowInsets applyOwnInsets(WindowInsets insets) {
        Rect rect = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
            insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // The insets are marked consumed only when the superclass reports that it used them.
        return mViewDelegate.superFitSystemWindows(rect) ? insets.consumeSystemWindowInsets() : insets;
    }

    /**
     * Gives the helper a way to call the host's superclass fitSystemWindows, which the host itself
     * overrides to route back here.
     */
    interface ViewDelegate {

        boolean superFitSystemWindows(@NonNull Rect insets);

    }

}
