/*
 * Base for Parcelable argument objects stored under one fixed key in a Bundle or in Intent extras,
 * with subclasses supplying the parceling. The readers set the class loader from the requested
 * class before reading, so the subclass can be restored. Because the key is shared, a Bundle holds
 * only one Parameters object at a time.
 */
package ru.vellanix.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class Parameters implements Parcelable {

    private static final String EXTRA_NAME = "parameters";

    @Nullable
    public static <T extends Parameters> T fromBundle(@NonNull Bundle bundle, @NonNull Class<T> cls) {
        bundle.setClassLoader(cls.getClassLoader());
        // Returns null when the key is absent; the generic return type is not checked here, so a
        // different subclass under the key fails only at the caller's assignment.
        return bundle.getParcelable(EXTRA_NAME);
    }

    @Nullable
    public static <T extends Parameters> T fromIntent(@NonNull Intent intent, @NonNull Class<T> cls) {
        intent.setExtrasClassLoader(cls.getClassLoader());
        return intent.getParcelableExtra(EXTRA_NAME);
    }

    @NonNull
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        toBundle(bundle);
        return bundle;
    }

    public final void toBundle(@NonNull Bundle bundle) {
        bundle.putParcelable(EXTRA_NAME, this);
    }

    public final void toIntent(@NonNull Intent intent) {
        intent.putExtra(EXTRA_NAME, this);
    }

}
