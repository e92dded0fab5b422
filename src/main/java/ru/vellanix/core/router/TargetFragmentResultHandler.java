package ru.vellanix.core.router;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ru.vellanix.core.Parameters;

/**
 * <p> Calls {@code onActivityResult} method via target fragment </p>
 */
public final class TargetFragmentResultHandler implements ResultHandler {

    private final Fragment mFragment;

    public TargetFragmentResultHandler(@NonNull final Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void setResult(@NonNull final Parameters result) {
        final Fragment targetFragment = mFragment.getTargetFragment();
        // Without a target fragment the result is dropped without notice.
        if (targetFragment != null) {
            final Intent intent = new Intent();
            result.toIntent(intent);
            // Request code is always 0 and result code always RESULT_OK, so the target cannot tell
            // requests apart by code.
            targetFragment.onActivityResult(0, RESULT_OK, intent);
        }
    }
}
