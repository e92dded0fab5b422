package ru.vellanix.core.util.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.observers.TestObserver;

import ru.vellanix.apps.ultima.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PermissionsHelperTest {

	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

	@Test
	public void requestsGoThroughTheHelperFragmentAndEachGetsItsOwnAnswer() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		shadowOf(activity.getApplication()).denyPermissions(CAMERA, AUDIO);
		assertFalse(PermissionsHelper.isPermissionGranted(activity, CAMERA));

		// The helper fragment is added now and asks once it is resumed.
		TestObserver<Permission[]> first = PermissionsHelper.requestPermissions(activity, CAMERA, AUDIO).test();
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{CAMERA, AUDIO}, asked.requestedPermissions);

		// While that dialog is open, Android answers another request at once with nothing.
		TestObserver<Permission[]> second = PermissionsHelper.requestPermissions(activity, AUDIO).test();
		assertEquals(0, second.values().get(0).length);
		assertFalse(PermissionsHelper.isGranted(second.values().get(0), AUDIO));
		first.assertNoValues();

		// The user refuses the camera and allows the microphone.
		shadowOf(activity.getApplication()).grantPermissions(AUDIO);
		answer(activity, asked, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
		Permission[] answer = first.values().get(0);
		assertTrue(PermissionsHelper.isGranted(answer, AUDIO));
		assertFalse(PermissionsHelper.isGranted(answer, AUDIO, CAMERA));
		assertFalse(PermissionsHelper.isGranted(answer, Manifest.permission.READ_CONTACTS));
		assertTrue(PermissionsHelper.isPermissionGranted(activity, AUDIO));
		assertFalse(PermissionsHelper.isPermissionGranted(activity, CAMERA));

		// The resumed fragment asks at once; this time the camera is allowed. The subscriber keeps
		// no disposable, and a garbage collection while the dialog shows loses nothing.
		List<Permission[]> third = new ArrayList<>();
		PermissionsHelper.requestPermissions(activity, CAMERA).subscribe(each -> third.add(each));
		System.gc();
		answer(activity, shadowOf(activity).getLastRequestedPermission(), PackageManager.PERMISSION_GRANTED);
		assertTrue(PermissionsHelper.isGranted(third.get(0), CAMERA));
		first.assertValueCount(1);
	}

	/** The permission dialog's answer, delivered to the activity the way Android does. */
	private static void answer(Activity activity, ShadowActivity.PermissionsRequest asked, int... results) {
		Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent data = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, data);
	}
}
