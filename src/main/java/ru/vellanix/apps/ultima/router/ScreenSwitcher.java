/*
 * Shows fragments in one container of a host activity, driven by intents that name a FragmentType
 * and transaction flags. createFragmentIntent packs these into an intent. The host passes its
 * launch intent in through onCreate and later intents through onNewIntent, and processIntent
 * decodes them into openFragment. openFragment takes one of three paths: a root replacement that
 * clears the back stack and commits at once, a dialog added by tag unless one is already shown, or
 * a regular screen pushed onto the back stack. A fresh launch with no fragment intent shows
 * PlayerFragment.
 */
package ru.vellanix.apps.ultima.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.vellanix.apps.ultima.screen.player.PlayerFragment;
import ru.vellanix.apps.ultima.utils.Utils;
import ru.vellanix.core.Parameters;
import ru.vellanix.core.util.Assertions;

public class ScreenSwitcher {

    private static final String TAG = Utils.tag(ScreenSwitcher.class);
    private static final String ACTION_FRAGMENT = TAG + ".FRAGMENT";
    private static final String EXTRA_FRAGMENT_TYPE = TAG + "fragmentType";
    private static final String EXTRA_TRANSACTION_FLAGS = TAG + "transactionFlags";

    /**
     * Bit flags for openFragment; callers combine them with |, and 0 means a plain push.
     */
    @IntDef(flag = true, value = {
            FLAG_REPLACE_ROOT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TransactionFlags {
    }

    /**
     * Clears the back stack and makes the opened screen the new root.
     */
    public static final int FLAG_REPLACE_ROOT = 0x01;

    private final FragmentActivity mActivity;
    /**
     * Id of the container view that non-dialog fragments replace.
     */
    private final int mContainerId;

    public ScreenSwitcher(@NonNull FragmentActivity activity, @IdRes int containerId) {
        Assertions.throwIfNull(activity);
        mActivity = activity;
        mContainerId = containerId;
    }

    @NonNull
    public static Intent createFragmentIntent(@NonNull Context context, @NonNull Class<? extends Activity>
            activityClass, @NonNull FragmentType fragmentType) {
        Assertions.throwIfNull(context, activityClass, fragmentType);
        return createFragmentIntent(context, activityClass, fragmentType, 0);
    }

    @NonNull
    public static Intent createFragmentIntent(@NonNull Context context, @NonNull Class<? extends Activity>
            activityClass, @NonNull FragmentType fragmentType, @TransactionFlags int flags) {
        Assertions.throwIfNull(context, activityClass, fragmentType);
        Intent intent = new Intent(context, activityClass);
        intent.setAction(ACTION_FRAGMENT);
        // The cast picks the Parcelable overload; the enum is also Serializable, so without it the
        // call would be ambiguous.
        intent.putExtra(EXTRA_FRAGMENT_TYPE, (Parcelable) fragmentType);
        intent.putExtra(EXTRA_TRANSACTION_FLAGS, flags);
        return intent;
    }

    private @NonNull
    Fragment instantiateFragment(@NonNull Class<? extends Fragment> fragmentClass, @Nullable Parameters params) {
        Assertions.throwIfNull(fragmentClass);

        // Parameters become the fragment's arguments bundle, so they survive when the fragment is
        // recreated.
        Bundle arguments = params == null ? null : params.toBundle();
        return Fragment.instantiate(mActivity, fragmentClass.getName(), arguments);
    }

    private void openFragment(@NonNull Class<? extends Fragment> fragmentClass, @Nullable Parameters params, @TransactionFlags int flags) {
        Assertions.throwIfNull(fragmentClass);

        FragmentManager fm = mActivity.getSupportFragmentManager();
        // A destroyed manager or a finishing activity cannot take transactions, so the request is
        // dropped without an error.
        if (fm.isDestroyed() || mActivity.isFinishing()) {
            return;
        }

        // Running queued transactions first makes findFragmentById see any commit that is still
        // pending, such as an earlier asynchronous push.
        fm.executePendingTransactions();

        Fragment currentFragment = fm.findFragmentById(mContainerId);
        boolean isDialog = DialogFragment.class.isAssignableFrom(fragmentClass);
        // For example, flags 0 with an empty container still count as a root replacement, while a
        // dialog never does, whatever the flags.
        boolean replaceRoot = !isDialog && ((flags & FLAG_REPLACE_ROOT) == FLAG_REPLACE_ROOT || currentFragment == null);

        // если заменяем экран на корневой, то нужно к нему вернутся, поэтому вычистим весь back stack
        if (replaceRoot) {
            while (fm.popBackStackImmediate());
            // Read again after popping: the container now shows the fragment that was there before
            // the first push.
            currentFragment = fm.findFragmentById(mContainerId);
        }

        String transactionTag = fragmentClass.getName();
        Fragment fragment = null;
        if (replaceRoot) {
            // If the root on screen already has the same class, nothing is committed and that
            // fragment keeps its existing arguments.
            if (currentFragment == null || currentFragment.getClass() != fragmentClass) {
                fragment = instantiateFragment(fragmentClass, params);
                // Appending the identity hash gives each instance a distinct tag: the class name
                // followed by a number.
                transactionTag += System.identityHashCode(fragment);
            } else {
                // фрагмент уже есть
            }
        } else if (isDialog) {
            Fragment dialog = fm.findFragmentByTag(transactionTag);
            // A dialog's tag is just its class name, so this finds an earlier instance of the same
            // dialog; a new one is created only when none is currently added.
            if (dialog == null || dialog.getClass() != fragmentClass || !dialog.isAdded()) {
                fragment = instantiateFragment(fragmentClass, params);
                // The current screen becomes the target fragment, so the dialog can report back to
                // it.
                fragment.setTargetFragment(currentFragment, 0);
            } else {
                // диалог уже открыт
            }
        } else { // не корневой фрагмент
            fragment = instantiateFragment(fragmentClass, params);
            fragment.setTargetFragment(currentFragment, 0);
            transactionTag += System.identityHashCode(fragment);
        }

        if (fragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (isDialog) {
                transaction.add(fragment, transactionTag);
                // Committed synchronously, so the tag lookup on a quick repeat call already sees
                // this dialog.
                transaction.commitNowAllowingStateLoss();
            } else {
                transaction.replace(mContainerId, fragment, transactionTag);
                // Reordering lets the fragment manager optimize the replace and skip intermediate
                // lifecycle steps.
                transaction.setReorderingAllowed(true);

                if (replaceRoot) {
                    // A root replacement skips the back stack, so Back leaves the root instead of
                    // returning to the popped screens. The synchronous commit keeps the state
                    // current for the next call.
                    transaction.commitNowAllowingStateLoss();
                } else {
                    transaction.addToBackStack(transactionTag);
                    // A pushed screen goes on the back stack under its unique tag and is committed
                    // asynchronously.
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    private void openFragment(@NonNull FragmentType fragmentType, @Nullable Bundle args, @TransactionFlags int flags) {
        Assertions.throwIfNull(fragmentType);

        Class<? extends Fragment> fragmentClass = fragmentType.getFragmentClass();
        // Parameters are parsed from the whole extras bundle, which also holds the type and flags
        // extras.
        Parameters params = args == null ? null : fragmentType.getParameters(args);
        if (params == null && fragmentType.isRequiredParameters()) {
            throw new IllegalStateException("FragmentType " + fragmentType + "is required parameters");
        }

        openFragment(fragmentClass, params, flags);
    }

    private void openPlayer() {
        // Used on a fresh launch; it adds the player with no tag and no back stack entry.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(mContainerId, new PlayerFragment())
                .commitAllowingStateLoss();
    }

    private boolean processIntent(@NonNull Intent intent) {
        Assertions.throwIfNull(intent);

        String action = intent.getAction();
        if (ACTION_FRAGMENT.equals(action)) {
            FragmentType type = intent.getParcelableExtra(EXTRA_FRAGMENT_TYPE);
            int flags = intent.getIntExtra(EXTRA_TRANSACTION_FLAGS, 0);

            openFragment(type, intent.getExtras(), flags);
            return true;
        }

        return false;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On recreation the fragment manager restores the earlier screens, so the intent is
        // processed only on a fresh start. If the intent is not a fragment intent, the player is
        // shown.
        if (savedInstanceState == null && !processIntent(mActivity.getIntent())) {
            openPlayer();
        }
    }

    public void onNewIntent(@NonNull Intent intent) {
        Assertions.throwIfNull(intent);
        // The result is ignored: an intent without the fragment action leaves the screen
        // unchanged.
        processIntent(intent);
    }
}
