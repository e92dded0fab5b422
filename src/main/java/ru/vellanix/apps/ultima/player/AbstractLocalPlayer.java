package ru.vellanix.apps.ultima.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import ru.vellanix.core.util.Assertions;

/**
 * Base of the players that sound on this device: audio focus through the shared
 * AudioFocusHelper, the becoming-noisy and network receivers, and the CPU and Wi-Fi locks.
 * Subclasses react through the abstract hooks, which run on the main thread.
 */
abstract class AbstractLocalPlayer {

    private final Context mContext;
    private final AudioFocusHelper mAudioFocusHelper;
    private final LockHelper mLockHelper;

    private boolean mAudioNoisyReceiverRegistered;
    private boolean mNetworkStateReceiverRegistered;

    private final AudioFocusHelper.Listener mAudioFocusListener = this::onAudioFocusChanged;

    /**
     * Headphones unplugged: the sound would go to the speaker.
     */
    private final BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                onAudioBecomingNoisy();
            }
        }
    };

    /**
     * Only the loss of every connection is reported.
     */
    @SuppressWarnings("deprecation")
    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                onNetworkDisconnect();
            }
        }
    };

    AbstractLocalPlayer(@NonNull Context context, @NonNull String lockTag, @NonNull AudioFocusHelper audioFocusHelper) {
        Assertions.throwIfNull(context, lockTag, audioFocusHelper);
        // The application context: receivers and locks outlive no activity.
        mContext = context.getApplicationContext();
        mAudioFocusHelper = audioFocusHelper;
        mLockHelper = new LockHelper(mContext, lockTag);
    }

    @NonNull
    protected final Context getContext() {
        return mContext;
    }

    /**
     * Called when the audio output is about to become noisy (e.g. headphones unplugged).
     */
    protected abstract void onAudioBecomingNoisy();

    /**
     * @param audioFocusState the new focus state: AUDIO_NO_FOCUS, AUDIO_NO_FOCUS_CAN_DUCK or AUDIO_FOCUSED.
     */
    protected abstract void onAudioFocusChanged(int audioFocusState);

    /**
     * Called when no network is left.
     */
    protected abstract void onNetworkDisconnect();

    /**
     * @return the focus state while this player holds the focus, 0 (none) otherwise.
     */
    protected final int getAudioFocusState() {
        return mAudioFocusHelper.isHolder(mAudioFocusListener)
                ? mAudioFocusHelper.getAudioFocusState()
                : AudioFocusHelper.AUDIO_NO_FOCUS;
    }

    protected final void requestAudioFocus() {
        mAudioFocusHelper.requestAudioFocus(mAudioFocusListener);
    }

    protected final void clearAudioFocus() {
        mAudioFocusHelper.abandonAudioFocus(mAudioFocusListener);
    }

    protected final void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            mContext.registerReceiver(mAudioNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            mAudioNoisyReceiverRegistered = true;
        }
    }

    protected final void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered) {
            mContext.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }

    @SuppressWarnings("deprecation")
    protected final void registerNetworkStateReceiver() {
        if (!mNetworkStateReceiverRegistered) {
            mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mNetworkStateReceiverRegistered = true;
        }
    }

    protected final void unregisterNetworkStateReceiver() {
        if (mNetworkStateReceiverRegistered) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiverRegistered = false;
        }
    }

    protected final void acquireCpuWakeLock() {
        mLockHelper.acquireCpuWakeLock();
    }

    protected final void releaseCpuWakeLock() {
        mLockHelper.releaseCpuWakeLock();
    }

    protected final void acquireWifiLock() {
        mLockHelper.acquireWifiLock();
    }

    protected final void releaseWifiLock() {
        mLockHelper.releaseWifiLock();
    }
}
