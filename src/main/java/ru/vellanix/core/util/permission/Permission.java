/*
 * Immutable value pairing a permission name with whether it was granted; both are set once in the
 * constructor and only read afterwards.
 */
package ru.vellanix.core.util.permission;

import android.support.annotation.NonNull;

/**
 * One permission's name and whether it was granted.
 */
public final class Permission {

  @NonNull
  private final String mName;
  private final boolean mGranted;

  public Permission(@NonNull final String name, final boolean granted) {
    mName = name;
    mGranted = granted;
  }

  @NonNull
  public String getName() {
    return mName;
  }

  public boolean isGranted() {
    return mGranted;
  }
}
