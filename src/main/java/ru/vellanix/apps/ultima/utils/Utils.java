package ru.vellanix.apps.ultima.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.throwables.Impossibru;

public final class Utils {

    private static final String MIME_TYPE_PLAIN_TEXT = "text/plain";

    private Utils() {
        throw new Impossibru();
    }

    /**
     * True when the two are both null or equal by equals.
     */
    public static boolean equalsObjects(@Nullable Object a, @Nullable Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * An ACTION_SEND intent carrying the text as plain text.
     */
    @NonNull
    public static Intent getSendPlainTextIntent(@NonNull String text) {
        return new Intent(Intent.ACTION_SEND)
                .setType(MIME_TYPE_PLAIN_TEXT)
                .putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * True when every bit of flag is set in flags; 0b0110 has 0b0010 but not 0b0011.
     */
    public static boolean hasFlag(long flags, long flag) {
        return (flags & flag) == flag;
    }

    /**
     * True when the calling process is the application's main process, the one named after the
     * package; false in its other processes or when the process is not found.
     */
    public static boolean hasMainProcess(@NonNull Context context) {
        Assertions.throwIfNull(context);
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes != null) {
            final int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }

    /**
     * True when a service of the given class runs in this app; only this app's services are
     * visible to it from Android O.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(@NonNull Context context, @NonNull Class<?> serviceClass) {
        Assertions.throwIfNull(context, serviceClass);
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager == null ? null : activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            final String className = serviceClass.getName();
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service != null && className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A log tag for the class: its simple name, e.g. "ScreenSwitcher".
     */
    @NonNull
    public static String tag(@NonNull Class<?> cls) {
        return cls.getSimpleName();
    }
}
