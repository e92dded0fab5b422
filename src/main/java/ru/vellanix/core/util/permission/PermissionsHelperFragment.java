/*
 * Headless fragment that sends runtime permission requests and delivers each answer to an RxJava
 * Single. Every call builds a Request with a fresh request code. When the Single is subscribed,
 * the request is registered in mListeners and sent right away if the fragment is resumed;
 * otherwise it waits in mRequests until onResume drains that queue. onRequestPermissionsResult
 * matches entries by code, emits the result built from the platform's parallel arrays and drops
 * disposed emitters. The retained instance keeps both maps and the counter across configuration
 * changes.
 */
package ru.vellanix.core.util.permission;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import ru.vellanix.core.util.Assertions;

@MainThread
@TargetApi(Build.VERSION_CODES.M)
public final class PermissionsHelperFragment extends Fragment {

  /**
   * Keys are held strongly, so a subscriber that keeps no disposable still gets its answer; an
   * entry leaves once it is sent, answered or found disposed. mRequests holds requests waiting for
   * resume, and mListeners holds those awaiting a result.
   */
  private final HashMap<SingleEmitter<Permission[]>, Request> mRequests = new HashMap<>();
  private final HashMap<SingleEmitter<Permission[]>, Request> mListeners = new HashMap<>();

  /**
   * Last request code handed out; it is incremented before use, so the first code is 2.
   */
  private int mCode = 1;

  public PermissionsHelperFragment() {
    // Keeps this instance, with its pending maps, across activity recreation so a result that
    // arrives after rotation still finds its emitter.
    setRetainInstance(true);
  }

  public Single<Permission[]> requestPermissions(@NonNull final String... permissions) {
    Assertions.throwIfNull(permissions);
    // The code is fixed when the Single is built, not when it is subscribed, so subscribing the
    // same Single twice sends two requests with one code.
    final Request request = new Request(permissions, getNextCode());
    return Single.create(emitter -> {
      if (emitter.isDisposed()) {
        return;
      }
      // Permission dialogs need a resumed host; otherwise the request is parked until onResume.
      if (isResumed()) {
        requestPermissions(emitter, request);
      } else {
        enqueueRequest(emitter, request);
      }
    });
  }

  private int getNextCode() {
    // Codes run from 2 up to 65535 and then wrap to 1, which keeps them within the 16 bits
    // fragment request codes allow. For example, mCode 65535 is not below the limit, so 1 is
    // returned.
    if (mCode < Character.MAX_VALUE) {
      mCode += 1;
    } else {
      mCode = 1;
    }
    return mCode;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Drains the requests that were parked while the fragment was not resumed.
    processRequestsQueue();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    final Iterator<Map.Entry<SingleEmitter<Permission[]>, Request>> iterator = mListeners.entrySet().iterator();
    while (iterator.hasNext()) {
      final Map.Entry<SingleEmitter<Permission[]>, Request> entry = iterator.next();
      final SingleEmitter<Permission[]> emitter = entry.getKey();
      final Request request = entry.getValue();

      // Disposed entries are pruned on every result, even when their code does not match.
      if (emitter.isDisposed()) {
        iterator.remove();
        continue;
      }

      // Every live emitter with this code is answered, including several subscriptions of the same
      // Single.
      if (request.getRequestCode() == requestCode) {
        emitter.onSuccess(makeAnswer(permissions, grantResults));
        iterator.remove();
      }
    }
  }

  private void enqueueRequest(@NonNull final SingleEmitter<Permission[]> emitter, @NonNull final Request request) {
    Assertions.throwIfNull(emitter, request);
    mRequests.put(emitter, request);
  }

  private void processRequestsQueue() {
    final Iterator<Map.Entry<SingleEmitter<Permission[]>, Request>> iterator = mRequests.entrySet().iterator();
    while (iterator.hasNext()) {
      final Map.Entry<SingleEmitter<Permission[]>, Request> entry = iterator.next();
      final SingleEmitter<Permission[]> emitter = entry.getKey();
      // A disposed subscriber gets no dialog, but its entry is still removed below.
      if (!emitter.isDisposed()) {
        requestPermissions(emitter, entry.getValue());
      }
      // Every queued entry is removed, so each one is sent at most once from here; the send adds
      // to mListeners, not to this map, so iterating stays valid.
      iterator.remove();
    }
  }

  private void requestPermissions(@NonNull final SingleEmitter<Permission[]> emitter, @NonNull final Request request) {
    Assertions.throwIfNull(emitter, request);
    // The listener is registered before the request is sent, so a result can always find it.
    mListeners.put(emitter, request);
    requestPermissions(request.getPermissions(), request.getRequestCode());
  }

  @NonNull
  private Permission[] makeAnswer(@NonNull final String[] permissions, @NonNull final int[] results) {
    // The platform gives parallel arrays; an interrupted request gives empty ones, and then the
    // answer is an empty array that isGranted treats as not granted.
    final int length = permissions.length;
    final Permission[] array = new Permission[length];
    for (int i = 0; i < length; i++) {
      final String name = permissions[i];
      final boolean granted = results[i] == PackageManager.PERMISSION_GRANTED;
      array[i] = new Permission(name, granted);
    }
    return array;
  }

  @AllArgsConstructor
  @Data
  private static final class Request {
    private String[] permissions;
    private int requestCode;
  }
}
