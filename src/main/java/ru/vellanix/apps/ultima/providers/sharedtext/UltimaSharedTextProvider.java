/*
 * Turns a track into share text. Subtitle and title are joined into a short description. If that
 * description is not empty, it is filled into the full share template; otherwise the short
 * template is returned with no track details. Only the application context is kept.
 */
package ru.vellanix.apps.ultima.providers.sharedtext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.core.util.Assertions;

public final class UltimaSharedTextProvider implements SharedTextProvider {

    private final Context mContext;

    public UltimaSharedTextProvider(@NonNull Context context) {
        Assertions.throwIfNull(context);
        // Keeping the application context lets this object outlive the activity or service that
        // created it.
        mContext = context.getApplicationContext();
    }

    @Override
    public @NonNull
    String getText(@Nullable Track track) {
        StringBuilder stringBuilder = new StringBuilder();

        // Null, NO_TRACK and a track with both fields empty all fall through to the short
        // template.
        if (track != null && track != Track.NO_TRACK && (!TextUtils.isEmpty(track.getTitle()) || !TextUtils.isEmpty
                (track.getSubtitle()))) {
            if (!TextUtils.isEmpty(track.getSubtitle())) {
                stringBuilder.append(track.getSubtitle());
            }
            // Subtitle "A", title "B" gives "A - B"; a title alone gives "B".
            if (!TextUtils.isEmpty(track.getTitle())) {
                stringBuilder.append(stringBuilder.length() > 0 ? " - " : "").append(track.getTitle());
            }
        }

        String shortText = stringBuilder.toString();
        if (TextUtils.isEmpty(shortText)) {
            return mContext.getString(R.string.share_template_short);
        } else {
            // The short text is the format argument of the full template.
            return mContext.getString(R.string.share_template_full, shortText);
        }
    }
}
