package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * The app's HLS source: ExoPlayer's HlsMediaSource that retries each failed load
 * minLoadableRetryCount times and plays a live stream liveTimeShiftMs behind its live edge.
 * HlsMediaSource is final, so this source wraps one and passes everything through to it.
 */
public final class AdvancedHlsMediaSource extends CompositeMediaSource<Void> {

    private final HlsMediaSource mHlsMediaSource;

    /**
     * @param eventHandler  where eventListener is called; both or neither are given.
     * @param eventListener receives the load events of the wrapped source; may be null.
     */
    public AdvancedHlsMediaSource(@NonNull Uri uri,
                                  @NonNull HlsDataSourceFactory dataSourceFactory,
                                  int minLoadableRetryCount,
                                  long liveTimeShiftMs,
                                  @Nullable Handler eventHandler,
                                  @Nullable MediaSourceEventListener eventListener) {
        final MediaItem mediaItem = new MediaItem.Builder()
                .setUri(uri)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .setLiveTargetOffsetMs(liveTimeShiftMs)
                .build();
        mHlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(minLoadableRetryCount))
                .createMediaSource(mediaItem);
        if (eventHandler != null && eventListener != null) {
            addEventListener(eventHandler, eventListener);
        }
    }

    @Override
    public MediaItem getMediaItem() {
        return mHlsMediaSource.getMediaItem();
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        prepareChildSource(null, mHlsMediaSource);
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
        // The wrapped source's timeline is this source's timeline.
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return mHlsMediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mHlsMediaSource.releasePeriod(mediaPeriod);
    }
}
