/*
 * Tests three widget helpers: ClipboardHelper puts a clip on the system clipboard; FontTextView
 * and FontButton take the font family and style from the layout and pass
 * jumpDrawablesToCurrentState on to their drawables; and AppRecyclerView turns off change
 * animations and tells a listener which adapter changed. It runs in Robolectric's native graphics
 * mode.
 */
package ru.vellanix.apps.ultima.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.apps.ultima.AppTestRunner;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsWidgetsTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void clipboardHelperPutsTheClipOnTheClipboard() {
		// The text is read back from the clipboard service, not from the helper.
		ClipboardHelper.copyToClipboardIfExist(mContext, ClipData.newPlainText("song", "Vera Kolt - Don't Wait for Summer"));
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Vera Kolt - Don't Wait for Summer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void fontViewsTakeTheFamilyKeepTheStyleAndJumpTheirDrawables() {
		// The attributes ask for the monospace family in bold. Both views must end up with the
		// same typeface that Typeface.create gives for that pair.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.fontFamily, "monospace")
				.addAttribute(android.R.attr.textStyle, "bold")
				.build();
		// Both view types go through the same checks.
		for (TextView view : new TextView[]{new FontTextView(mContext, attrs), new FontButton(mContext, attrs)}) {
			assertEquals(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD), view.getTypeface());

			Jumps background = new Jumps();
			Jumps start = new Jumps();
			view.setBackground(background);
			view.setCompoundDrawables(start, null, null, null);
			// Each Jumps only records that it was called, so this shows the call reached both the
			// background and the start compound drawable.
			view.jumpDrawablesToCurrentState();
			assertTrue(background.jumped && start.jumped);
		}
	}

	@Test
	public void appRecyclerViewReportsChangesOfTheAdapterItObserves() {
		AppRecyclerView view = new AppRecyclerView(mContext);
		view.setLayoutManager(new LinearLayoutManager(mContext));
		// Change animations are off on the view's default item animator.
		assertFalse(((DefaultItemAnimator) view.getItemAnimator()).getSupportsChangeAnimations());
		List<RecyclerView.Adapter> reported = new ArrayList<>();
		// The listener records the adapter of each change that is reported.
		view.setOnDataSetChangedListener(reported::add);

		Adapter first = new Adapter();
		Adapter second = new Adapter();
		view.setAdapter(first);
		first.notifyItemInserted(0);
		first.notifyItemRangeRemoved(0, 1);
		first.notifyDataSetChanged();
		first.notifyItemChanged(0);
		view.swapAdapter(second, false);
		first.notifyDataSetChanged();
		second.notifyItemInserted(0);
		view.setAdapter(null);

		List<RecyclerView.Adapter> expected = new ArrayList<>();
		for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{first, first, first, first, second, second, null}) {
			expected.add(adapter);
		}
		assertEquals(expected, reported);
	}

	/**
	 * A drawable that only notes whether jumpToCurrentState reached it.
	 */
	private static final class Jumps extends ColorDrawable {
		boolean jumped;

		@Override
		public void jumpToCurrentState() {
			jumped = true;
		}
	}

	/**
	 * An adapter with no items. Its notify calls still reach every observer, which is all the test
	 * needs.
	 */
	private static final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		}

		@Override
		public int getItemCount() {
			return 0;
		}
	}
}
