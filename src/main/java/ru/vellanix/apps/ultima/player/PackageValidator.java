package ru.vellanix.apps.ultima.player;

import android.content.Context;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import ru.vellanix.core.util.Assertions;

/**
 * Decides which media browser clients may browse the service: this app and the system.
 */
final class PackageValidator {

    private final String mPackageName;

    PackageValidator(@NonNull Context context) {
        Assertions.throwIfNull(context);
        mPackageName = context.getPackageName();
    }

    /**
     * The system's uid is always trusted. Otherwise the caller must be this app: its package name
     * and this process's uid.
     */
    boolean isCallerAllowed(@NonNull Context context, @NonNull String callingPackage, int callingUid) {
        if (callingUid == Process.SYSTEM_UID) {
            return true;
        }
        return callingUid == Process.myUid() && TextUtils.equals(callingPackage, mPackageName);
    }
}
