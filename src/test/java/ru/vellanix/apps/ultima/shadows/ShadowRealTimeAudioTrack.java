package ru.vellanix.apps.ultima.shadows;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * Host part under Robolectric: on a device an audio track plays in real time. Robolectric's track
 * counts every byte written as played at once, so a player drains its whole buffer instantly. Here
 * the playback head follows the clock from play() while the track plays, never past the frames
 * written; stop and flush (while not playing) start it over from 0. A non-blocking write takes only
 * what fits in the track's buffer beside the frames not yet played; a blocking one is taken whole,
 * as the host cannot wait. The bytes taken still reach Robolectric's audio data listeners.
 */
@Implements(AudioTrack.class)
public class ShadowRealTimeAudioTrack extends ShadowAudioTrack {

	@RealObject
	private AudioTrack mTrack;

	/** Frames written since the track was made, stopped or flushed. */
	private long mWritten;
	/** The head at mAnchorTime, from which it moves on with the clock while playing. */
	private long mAnchorFrames;
	private long mAnchorTime;
	private boolean mPlaying;

	@Implementation
	@Override
	protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
		int size = fitting(sizeInBytes, isBlocking);
		return size == 0 ? 0 : taken(super.native_write_byte(audioData, offsetInBytes, size, format, isBlocking));
	}

	@Implementation
	@Override
	protected int native_write_native_bytes(ByteBuffer audioData, int positionInBytes, int sizeInBytes, int format,
			boolean isBlocking) {
		int size = fitting(sizeInBytes, isBlocking);
		return size == 0 ? 0 : taken(super.native_write_native_bytes(audioData, positionInBytes, size, format, isBlocking));
	}

	@Implementation
	@Override
	protected synchronized int getPlaybackHeadPosition() {
		return (int) head();
	}

	@Implementation
	protected synchronized void native_start() {
		if (!mPlaying) {
			mAnchorTime = SystemClock.uptimeMillis();
			mPlaying = true;
		}
	}

	@Implementation
	protected synchronized void native_pause() {
		mAnchorFrames = head();
		mPlaying = false;
	}

	@Implementation
	protected synchronized void native_stop() {
		mPlaying = false;
		mWritten = mAnchorFrames = 0;
	}

	@Implementation
	@Override
	protected synchronized void flush() {
		super.flush();
		if (!mPlaying) {
			mWritten = mAnchorFrames = 0;
		}
	}

	/** The bytes of that many that fit in the buffer now, in whole frames. */
	private synchronized int fitting(int sizeInBytes, boolean isBlocking) {
		int frameSize = mTrack.getFormat().getFrameSizeInBytes();
		long free = native_get_buffer_size_frames() - (mWritten - head());
		return isBlocking ? sizeInBytes : (int) Math.max(0, Math.min(sizeInBytes / frameSize, free)) * frameSize;
	}

	private synchronized int taken(int bytes) {
		if (bytes > 0) {
			mWritten += bytes / mTrack.getFormat().getFrameSizeInBytes();
		}
		return bytes;
	}

	/** Frames played: the head waits at the last frame written until more come. */
	private long head() {
		long now = SystemClock.uptimeMillis();
		long head = mAnchorFrames + (mPlaying ? (now - mAnchorTime) * mTrack.getSampleRate() / 1000 : 0);
		if (head >= mWritten) {
			mAnchorFrames = mWritten;
			mAnchorTime = now;
			return mWritten;
		}
		return head;
	}
}
