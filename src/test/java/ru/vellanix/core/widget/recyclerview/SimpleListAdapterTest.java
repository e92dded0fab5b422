/*
 * Tests SimpleListAdapter through a subclass whose items match by the id before the colon,
 * recording each notification together with the adapter's size at that moment. A synchronous
 * setItems must notify only the computed difference and bind the new items. An asynchronous
 * setItems must apply only the last list it was given.
 */
package ru.vellanix.core.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;

@RunWith(AppTestRunner.class)
public class SimpleListAdapterTest {

	/** Items are "id:text"; the id tells whether two items are the same. */
	static final class Adapter extends SimpleListAdapter<String, RecyclerView.ViewHolder> {
		Adapter(boolean async) {
			super(async);
		}

		@Override
		protected boolean areItemsSame(@NonNull String item1, @NonNull String item2) {
			// "3:c" and "3:C" both have the id "3", so they count as the same item and a content
			// change is reported instead of a removal and an insertion.
			return item1.split(":")[0].equals(item2.split(":")[0]);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
			};
		}

		@Override
		protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @Nullable String item, int position) {
			((TextView) holder.itemView).setText(item);
		}
	}

	/** Records the adapter's notifications and its items at that moment. */
	static final class Events extends RecyclerView.AdapterDataObserver {
		final List<String> log = new ArrayList<>();
		private final Adapter mAdapter;

		Events(Adapter adapter) {
			mAdapter = adapter;
			adapter.registerAdapterDataObserver(this);
		}

		@Override
		public void onItemRangeInserted(int start, int count) {
			// The item count is logged here to show which list the adapter already holds when
			// insertions are reported.
			log.add("insert " + start + "+" + count + " of " + mAdapter.getItemCount());
		}

		@Override
		public void onItemRangeRemoved(int start, int count) {
			log.add("remove " + start + "+" + count);
		}

		@Override
		public void onItemRangeChanged(int start, int count, @Nullable Object payload) {
			log.add("change " + start + "+" + count + " " + payload);
		}

		@Override
		public void onItemRangeMoved(int from, int to, int count) {
			log.add("move " + from + ">" + to);
		}
	}

	@Test
	public void setItemsNotifiesOnlyTheDifferenceAndBindsTheNewItems() {
		Adapter adapter = new Adapter(false);
		Events events = new Events(adapter);

		adapter.setItems(Arrays.asList("1:a", "2:b", "3:c"));
		// Going from 1:a,2:b,3:c to 1:a,3:C,4:d, the log shows 4:d inserted at 3, then 3:C changed
		// at 2 with the new item as payload, then 2:b removed at 1; the insert is logged with a
		// count of 3, the new list's size.
		adapter.setItems(Arrays.asList("1:a", "3:C", "4:d"));
		assertEquals(3, adapter.getItemCount());
		// DiffUtil reports from the end; the adapter already holds the new list meanwhile.
		assertEquals(Arrays.asList("insert 0+3 of 3", "insert 3+1 of 3", "change 2+1 3:C", "remove 1+1"), events.log);

		RecyclerView.ViewHolder holder = adapter.createViewHolder(new RecyclerView(RuntimeEnvironment.getApplication()), 0);
		adapter.bindViewHolder(holder, 1);
		assertEquals("3:C", ((TextView) holder.itemView).getText().toString());

		// Null empties the adapter and is reported as one removal of all three rows, which is the
		// fifth log entry.
		adapter.setItems(null);
		assertEquals(0, adapter.getItemCount());
		assertEquals("remove 0+3", events.log.get(4));
	}

	@Test
	public void asyncSettingAppliesOnlyTheLatestList() {
		Adapter adapter = new Adapter(true);
		Events events = new Events(adapter);

		adapter.setItems(Arrays.asList("1:a", "2:b"));
		// The second list is given before the first one has been applied; the count is still 0
		// right afterwards because the work runs in the background.
		adapter.setItems(Arrays.asList("5:e"));
		assertEquals(0, adapter.getItemCount());
		assertTrue(Host.waitUntil(() -> adapter.getItemCount() > 0, 5000));
		// The extra 200 ms gives a late apply of the first list time to show up in the log, yet
		// only the insertion of 5:e may be there.
		Host.runFor(200);
		assertEquals(Arrays.asList("insert 0+1 of 1"), events.log);
		assertEquals("5:e", adapter.getItem(0));
	}
}
