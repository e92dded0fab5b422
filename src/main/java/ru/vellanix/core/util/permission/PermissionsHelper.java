/*
 * Static helpers for Android runtime permissions: single checks go through ContextCompat and
 * ActivityCompat, and multi-permission requests come back as an RxJava Single of Permission
 * objects. On API 23 and up a request is handed to a headless PermissionsHelperFragment, which is
 * looked up by tag on the activity's support FragmentManager or attached there. Below API 23 every
 * requested name is reported as granted at once, since those platforms grant permissions at
 * install time. isGranted then checks that result array for the names a caller needs.
 */
package ru.vellanix.core.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Single;

import ru.vellanix.core.util.ArraysCompat;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.throwables.Impossibru;

@MainThread
public final class PermissionsHelper {

  private static final String TAG = "PermissionsHelper";
  /**
   * The tag is fixed, so every call for the same activity looks for the same fragment instead of
   * stacking new ones.
   */
  private static final String HELPER_FRAGMENT_TAG = TAG + '.' + PermissionsHelperFragment.class.getSimpleName();

  // checks that every named permission is present in the array and granted
  public static boolean isGranted(@NonNull final Permission[] permissions, @NonNull final String... names) {
    for (final String name : names) {
      // A name counts as granted only if search finds some entry with that name whose flag is
      // true. For example, names {A, B} against [A granted, B denied] fails on B and returns
      // false. An empty names list returns true.
      final boolean granted = ArraysCompat.search(permissions, p -> name.equals(p.getName()) && p.isGranted()) != null;
      if (!granted) {
        return false;
      }
    }
    return true;
  }

  // whether a rationale should be shown before requesting the permission
  public static boolean shouldShowRequestPermissionRationale(@NonNull final Activity activity, @NonNull final String permission) {
    Assertions.throwIfNull(activity, permission);
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
  }

  // checks that permission is granted
  public static boolean isPermissionGranted(@NonNull final Context context, @NonNull final String permission) {
    Assertions.throwIfNull(context, permission);
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  // requests permissions
  public static Single<Permission[]> requestPermissions(@NonNull final FragmentActivity activity, @NonNull final String... names) {
    Assertions.throwIfNull(activity, names);
    // Only API 23 and up have runtime permission dialogs, so only those versions need the
    // fragment.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return getHelperFragment(activity).requestPermissions(names);
    } else {
      // The Single emits as soon as it is subscribed, and no fragment is created.
      return Single.just(makeGrantedPermissions(names));
    }
  }

  @NonNull
  private static PermissionsHelperFragment getHelperFragment(@NonNull final FragmentActivity activity) {
    Assertions.throwIfNull(activity);
    final FragmentManager manager = activity.getSupportFragmentManager();
    Fragment fragment = manager.findFragmentByTag(HELPER_FRAGMENT_TAG);
    if (fragment == null) {
      fragment = new PermissionsHelperFragment();
      // The commit runs later, so the returned fragment may not be resumed yet; it holds requests
      // in its queue until onResume. Allowing state loss keeps a call made after
      // onSaveInstanceState from throwing.
      manager.beginTransaction().add(fragment, HELPER_FRAGMENT_TAG).commitAllowingStateLoss();
    }
    // The cast relies on only PermissionsHelperFragment ever being added under this tag.
    return ((PermissionsHelperFragment) fragment);
  }

  @NonNull
  private static Permission[] makeGrantedPermissions(@NonNull final String[] names) {
    Assertions.throwIfNull(names);
    final int length = names.length;
    final Permission[] permissions = new Permission[length];
    for (int i = 0; i < length; i++) {
      // The output array keeps the order of names, one granted Permission per name.
      permissions[i] = new Permission(names[i], true);
    }
    return permissions;
  }

  private PermissionsHelper() {
    // Throws even when the constructor is reached through reflection, so the class has no
    // instances.
    throw new Impossibru();
  }
}
