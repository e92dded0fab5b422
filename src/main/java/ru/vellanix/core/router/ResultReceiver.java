package ru.vellanix.core.router;

import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Receives results delivered in the {@code onActivityResult} form
 */
public interface ResultReceiver {

    /**
     * Same arguments as onActivityResult; data may be null.
     */
    boolean onActivityResult(int requestCode, int resultCode, @Nullable final Intent data);
}
