/*
 * Checks that TargetFragmentResultHandler delivers a Parameters result to the fragment's target
 * fragment, through onActivityResult with the request code the target was given. A fragment with
 * no target delivers nothing.
 */
package ru.vellanix.core.router;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.core.Parameters;

@RunWith(AppTestRunner.class)
public class TargetFragmentResultHandlerTest {

	/**
	 * Choice parcels a single string. CREATOR reads it back in the order writeToParcel writes it.
	 */
	public static final class Choice extends Parameters {
		public static final Creator<Choice> CREATOR = new Creator<Choice>() {
			@Override
			public Choice createFromParcel(Parcel in) {
				return new Choice(in.readString());
			}

			@Override
			public Choice[] newArray(int size) {
				return new Choice[size];
			}
		};

		final String value;

		Choice(String value) {
			this.value = value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(value);
		}
	}

	/**
	 * Keeps the last request code and result. Any result code other than RESULT_OK is stored as
	 * "cancelled".
	 */
	public static final class Target extends Fragment {
		String result;
		int requestCode;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			result = resultCode == Activity.RESULT_OK ? Parameters.fromIntent(data, Choice.class).value : "cancelled";
		}
	}

	@Test
	public void resultReachesTheTargetFragment() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Target target = new Target();
		Fragment dialog = new Fragment();
		Fragment orphan = new Fragment();
		// commitNow attaches all three fragments at once, before the target is set.
		activity.getSupportFragmentManager().beginTransaction()
				.add(target, "target").add(dialog, "dialog").add(orphan, "orphan").commitNow();
		dialog.setTargetFragment(target, 5);

		// Getting "30 minutes" rather than "cancelled" shows that the result arrived with
		// RESULT_OK.
		new TargetFragmentResultHandler(dialog).setResult(new Choice("30 minutes"));
		assertEquals("30 minutes", target.result);
		assertEquals(5, target.requestCode);

		// Without a target the result goes nowhere.
		target.result = null;
		// The orphan has no target, so target.result must stay null.
		new TargetFragmentResultHandler(orphan).setResult(new Choice("never"));
		assertEquals(null, target.result);
	}
}
