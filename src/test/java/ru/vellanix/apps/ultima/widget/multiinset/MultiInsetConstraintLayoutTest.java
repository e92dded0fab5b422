/*
 * Checks that MultiInsetConstraintLayout hands window insets to each child that fits system
 * windows, as padding on just the sides its layout params enable, and consumes the insets it hands
 * on. Insets that no child takes become the layout's own padding when it fits system windows;
 * otherwise they are returned unconsumed.
 */
package ru.vellanix.apps.ultima.widget.multiinset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.R;

@RunWith(AppTestRunner.class)
public class MultiInsetConstraintLayoutTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void eachChildGetsOnlyTheInsetSidesItsLayoutParamsEnable() {
		MultiInsetConstraintLayout layout = new MultiInsetConstraintLayout(mContext);
		// Params made in code enable all four sides.
		View all = child(layout, true, new MultiInsetConstraintLayout.LayoutParams(10, 10));
		// As the player screen's toolbar: no bottom inset; here no right inset either.
		View topOnly = child(layout, true, layout.generateLayoutParams(size()
				.addAttribute(R.attr.layout_bottomInsetEnabled, "false")
				.addAttribute(R.attr.layout_rightInsetEnabled, "false")
				.build()));
		// A child that does not fit system windows gets no padding, whatever its params say.
		View plain = child(layout, false, layout.generateLayoutParams(size().build()));
		// A child added in code with a plain ViewGroup's params.
		View inCode = child(layout, true, new android.view.ViewGroup.LayoutParams(10, 10));

		// The insets are left 1, top 2, right 3, bottom 4. The returned insets must no longer
		// carry system window insets.
		WindowInsets left = layout.dispatchApplyWindowInsets(insets(1, 2, 3, 4));

		assertEquals(new Rect(1, 2, 3, 4), padding(all));
		// Only the left and top sides are enabled, so the right and bottom padding stay 0.
		assertEquals(new Rect(1, 2, 0, 0), padding(topOnly));
		assertEquals(new Rect(), padding(plain));
		assertEquals(new Rect(1, 2, 3, 4), padding(inCode));
		assertFalse(left.hasSystemWindowInsets());
	}

	@Test
	public void insetsNoChildTakesAreTheLayoutsOwn() {
		// Each pass builds a new layout, first without and then with fitsSystemWindows.
		for (boolean layoutFits : new boolean[]{false, true}) {
			MultiInsetConstraintLayout layout = new MultiInsetConstraintLayout(mContext);
			layout.setFitsSystemWindows(layoutFits);
			// The only child does not fit system windows, so no child takes the insets.
			View plain = child(layout, false, new MultiInsetConstraintLayout.LayoutParams(10, 10));

			WindowInsets left = layout.dispatchApplyWindowInsets(insets(1, 2, 3, 4));

			assertEquals(new Rect(), padding(plain));
			assertEquals(layoutFits ? new Rect(1, 2, 3, 4) : new Rect(), padding(layout));
			// The insets stay unconsumed only when the layout itself does not take them.
			assertEquals(!layoutFits, left.hasSystemWindowInsets());
		}
	}

	/**
	 * Width and height of 10px are given because generateLayoutParams reads them from the
	 * attributes.
	 */
	private static AttributeSetBuilder size() {
		return Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "10px")
				.addAttribute(android.R.attr.layout_height, "10px");
	}

	private View child(MultiInsetConstraintLayout layout, boolean fits, android.view.ViewGroup.LayoutParams params) {
		View child = new View(mContext);
		child.setFitsSystemWindows(fits);
		layout.addView(child, params);
		return child;
	}

	/**
	 * Builds insets with only the system window sides set.
	 */
	private static WindowInsets insets(int left, int top, int right, int bottom) {
		return new WindowInsets.Builder().setSystemWindowInsets(android.graphics.Insets.of(left, top, right, bottom)).build();
	}

	/**
	 * Padding in left, top, right, bottom order, to compare with the inset values.
	 */
	private static Rect padding(View view) {
		return new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
	}
}
