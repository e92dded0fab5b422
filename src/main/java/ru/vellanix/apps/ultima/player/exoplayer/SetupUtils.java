/*
 * Builds the ExoPlayer parts a player needs: data source factories, a media source picked by the
 * URI's content type, an adaptive track selector, a load control with fixed buffer limits, and one
 * bandwidth meter for the whole process. With useBandwidthMeter true, buildDataSourceFactory wires
 * that shared meter into both the default factory and the HTTP factory, so every transfer feeds
 * one estimate. The factory it returns is what buildMediaSource expects as its data source.
 */
package ru.vellanix.apps.ultima.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.AdvancedHlsMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.atomic.AtomicReference;

import ru.vellanix.core.util.throwables.Impossibru;

final class SetupUtils {

    /**
     * Given to AdaptiveTrackSelection.Factory: 8 * 1000 = 8000 ms must be buffered before a
     * higher-quality track may be chosen.
     */
    private static final int MIN_DURATION_FOR_QUALITY_INCREASE_MS = 8 * 1000;

    /**
     * These four values go, in this order, to setBufferDurationsMs in createLoadControl.
     */
    private static final int DEFAULT_MIN_BUFFER_MS = 15000;
    private static final int DEFAULT_MAX_BUFFER_MS = 45000;
    private static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 1000;
    private static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 7000;

    /**
     * Initial bandwidth estimate in bits per second, used until the meter has measured real
     * transfers.
     */
    private static final int MAX_INITIAL_BITRATE = 128000;
    /**
     * Holds the one meter built by getBandwidthMeter; it stays null until the first call.
     */
    private static final AtomicReference<DefaultBandwidthMeter> BANDWIDTH_METER_REF = new AtomicReference<>();

    private static final int LIVE_TIME_SHIFT_MS = 30000;

    /**
     * Throws so that not even reflection can create an instance.
     */
    private SetupUtils() {
        throw new Impossibru();
    }

    /**
     * The same meter, or null, goes to DefaultDataSourceFactory and to the HTTP factory it wraps.
     * The application context is used so that no Activity is retained by the factory.
     */
    @NonNull
    private static DataSource.Factory buildDataSourceFactory(@NonNull Context context, @Nullable DefaultBandwidthMeter bandwidthMeter, @NonNull String userAgent) {
        return new DefaultDataSourceFactory(context.getApplicationContext(), bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter, userAgent));
    }

    @NonNull
    static DataSource.Factory buildDataSourceFactory(@NonNull Context context, boolean useBandwidthMeter, @NonNull String userAgent) {
        return buildDataSourceFactory(context, useBandwidthMeter ? getBandwidthMeter(context) : null, userAgent);
    }

    @NonNull
    static HttpDataSource.Factory buildHttpDataSourceFactory(@Nullable DefaultBandwidthMeter bandwidthMeter, @NonNull String userAgent) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    @NonNull
    static MediaSource buildMediaSource(@NonNull Uri uri, @NonNull DataSource.Factory dataSourceFactory, @NonNull Handler mainHandler) {
        // Util.inferContentType classifies the URI, for example a path ending in .m3u8 as HLS and
        // a plain file URL as TYPE_OTHER. HLS gets AdvancedHlsMediaSource with the default retry
        // count, TYPE_OTHER gets a progressive source with the default extractors, and DASH or
        // SmoothStreaming URIs throw IllegalStateException.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_HLS:
                DefaultHlsDataSourceFactory factory = new DefaultHlsDataSourceFactory(dataSourceFactory);
                return new AdvancedHlsMediaSource(uri, factory, DefaultLoadErrorHandlingPolicy.DEFAULT_MIN_LOADABLE_RETRY_COUNT, LIVE_TIME_SHIFT_MS, mainHandler, null);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @NonNull
    static MappingTrackSelector buildTrackSelector() {
        // 0.75F lets only 75% of the estimated bandwidth count, so at an estimate of 1,000,000 bps
        // tracks up to 750,000 bps qualify. The middle two durations keep the library defaults.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS, AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
                0.75F);
        return new DefaultTrackSelector(videoTrackSelectionFactory);
    }

    @NonNull
    static LoadControl createLoadControl() {
        // The allocator trims its memory on reset. With these values playback starts once 1 s is
        // buffered, restarts after a stall once 7 s is buffered, and loading aims to keep between
        // 15 and 45 s ahead.
        return new DefaultLoadControl.Builder().setAllocator(
                new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)).setBufferDurationsMs(
                DEFAULT_MIN_BUFFER_MS,
                DEFAULT_MAX_BUFFER_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
        ).build();
    }

    @NonNull
    static DefaultBandwidthMeter getBandwidthMeter(@NonNull Context context) {
        // The unlocked read is the fast path once a meter exists. The second read under the lock
        // keeps two threads that both saw null from building two meters. Only the first caller's
        // context is used.
        DefaultBandwidthMeter bandwidthMeter = BANDWIDTH_METER_REF.get();
        if (bandwidthMeter == null) {
            synchronized (BANDWIDTH_METER_REF) {
                bandwidthMeter = BANDWIDTH_METER_REF.get();
                if (bandwidthMeter == null) {
                    bandwidthMeter = new DefaultBandwidthMeter.Builder(context.getApplicationContext()).setInitialBitrateEstimate(MAX_INITIAL_BITRATE).build();
                    BANDWIDTH_METER_REF.set(bandwidthMeter);
                }
            }
        }
        return bandwidthMeter;
    }
}
