package ru.vellanix.apps.ultima.player;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Created by the media service for its lifetime; reports nothing.
 */
final class AnalyticsManager {

    AnalyticsManager(@NonNull Context context) {
    }
}
