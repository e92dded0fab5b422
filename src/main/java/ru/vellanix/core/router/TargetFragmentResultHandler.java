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
            // The target gets the request code it was set with; the result code is always
            // RESULT_OK.
            targetFragment.onActivityResult(mFragment.getTargetRequestCode(), RESULT_OK, intent);
        }
    }
}
