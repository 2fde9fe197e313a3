/*
 * Streams 16-bit mono PCM packages from a SpeechDataOrganizer into a streaming AudioTrack on a
 * dedicated HandlerThread. The first play() builds the track and starts the thread. The thread's
 * handler then loops by re-posting one message: each pass writes leftover bytes or one new
 * package, reports progress, or sleeps 200 ms when no package is ready. Once the organizer reports
 * that all data is fetched, a notification marker at the last written frame triggers finish(),
 * which quits and joins the thread before releasing the track. mTrackLock guards track state
 * changes made from the caller, the play thread and the marker callback.
 */
package com.baidu.speech.spil.sdk.tts.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.data.SpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SpeechPackage;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;

public class PcmDataPlayer extends SpeechPlayer {

	/**
	 * Starts at 16000 Hz; the constructor switches it to 8000 Hz when the embedded config's
	 * "sample_rate" is "1".
	 */
	private int mSampleRateInHz = 16000;
	private static final int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Lower bound in bytes for the track buffer: 6400 bytes is 200 ms of 16-bit mono at 16000 Hz
	 * (16000 * 2 * 0.2).
	 */
	private static final int BUFFER_SIZE = 6400;
	/**
	 * After construction this holds twice the larger of the platform minimum and BUFFER_SIZE. It
	 * serves both as the track buffer size and as the length of the silent writes.
	 */
	private int mMinBufferSize;
	private AudioTrack mAudioTrack;

	/**
	 * Bytes taken from the organizer so far; halving it gives the frame count for the end marker,
	 * since each 16-bit mono frame is two bytes.
	 */
	private int mBufferedDataLength = 0;
	private int mLastBufferedPackageIndex = 0;
	/**
	 * Bytes the track has accepted so far; lookupProgress combines it with the last package index.
	 */
	private int mPlayedDataLength = 0;

	/**
	 * Bytes not yet accepted by the track, either from a partial write or a user pause; the next
	 * handler pass writes them before fetching a new package.
	 */
	private byte[] mRemainBytesWhenPause;
	/**
	 * Zero-length array used only as a monitor.
	 */
	private byte[] mTrackLock = new byte[0];

	private Handler mAudioTrackHandler;
	private AudioTrackPlayThread mAudioPlayThread;

	public PcmDataPlayer(SpeechDataOrganizer dataOrganizer,
			SpeechSynthesizerConfig config, SpeechPlayerListener listener,
			Context context) {
		mDataOrganizer = dataOrganizer;
		mConfig = config;
		mListener = listener;

		String sampleRate = config.getEmbeddedConfig().get("sample_rate");
		if (sampleRate != null && sampleRate.equals("1")) {
			mSampleRateInHz = 8000;
		}

		// For example, a platform minimum of 4096 is raised to 6400, then doubled to 12800 bytes.
		mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz,
				mChannelConfig, mAudioFormat);
		SpeechLogger.logV("min buffer size = " + mMinBufferSize);
		mMinBufferSize = (BUFFER_SIZE < mMinBufferSize ? mMinBufferSize
				: BUFFER_SIZE);// mark the buffer larger if need
		SpeechLogger.logV("buffer size = " + mMinBufferSize);
		mMinBufferSize = 2 * mMinBufferSize;

		mContext = context;
	}

	@SuppressLint("NewApi")
	public void play() {
		// On later calls this resumes. It clears the user pause, restarts the track and re-posts
		// the message, because a paused pass drops the message instead of re-posting it. It relies
		// on the handler the play thread created in onLooperPrepared.
		if (!isStarted) {
			initAudioTrack();
			mAudioPlayThread = new AudioTrackPlayThread("AudioTrackPlayThread");
			mAudioPlayThread.start();
			isStarted = true;
			isStopped = false;
			isPlayerFinished = false;
		} else {
			mIsUserPaused = false;

			playTrack();

			mAudioTrackHandler
					.sendEmptyMessage(EVENT_PURGE_TRACK_AND_CONSUME_DATA);
		}
	}

	private void initAudioTrack() {
		mAudioTrack = new AudioTrack(mStreamType, mSampleRateInHz,
				mChannelConfig, mAudioFormat, mMinBufferSize,
				AudioTrack.MODE_STREAM);
		// The marker callback marks the player finished and calls finish(false, true) so the
		// listener gets onFinish. Periodic notifications only log.
		mAudioTrack
				.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
					public void onMarkerReached(AudioTrack track) {
						isPlayerFinished = true;
						try {
							SpeechLogger.logV("marker set at frame: "
									+ track.getNotificationMarkerPosition());
							SpeechLogger
									.logV("played frames: "
											+ track.getPlaybackHeadPosition());
						} catch (IllegalStateException e) {
							SpeechLogger
									.logV("sorry, the track is corrupted, position unkown");
						}
						finish(false, true);
						SpeechLogger.logD("player stopped");
					}

					public void onPeriodicNotification(AudioTrack track) {
						if (!isPlayerFinished) {
							SpeechLogger.logV("keep running");
						}
					}

				});
	}

	/**
	 * Returns before notifying anyone when the track is missing or uninitialized. Only pauses not
	 * made by the user call onPause.
	 */
	protected void pause(boolean isUserPause) {
		synchronized (mTrackLock) {
			mIsUserPaused = isUserPause;
			if (mAudioTrack != null
					&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				mAudioTrack.pause();
			} else {
				return;
			}
		}
		if (!isUserPause) {
			mListener.onPause(this);
		}

	}

	public void release() {
		
	}

	/**
	 * Runs once, guarded by isStopped. It drops pending messages and flushes a paused track. It
	 * then quits and joins the thread so no write overlaps release, and finally silences, pauses,
	 * flushes and releases the track. onFinish fires only with notifyFinish and a started player;
	 * stop() passes false.
	 */
	@SuppressLint("NewApi")
	protected void finish(boolean isUserStop, boolean notifyFinish) {
		SpeechLogger.logD("player will stop");
		if (isStopped) {
			SpeechLogger.logV("player has stopped, return");
		} else {

			isStopped = true;
			isPlayerFinished = true;

			if (mAudioTrackHandler != null) {
				mAudioTrackHandler.removeCallbacksAndMessages(null);
			}

			// A paused track with a full buffer would keep a pending write blocked, so its
			// queued data is discarded before waiting for the play thread.
			synchronized (mTrackLock) {
				if (mAudioTrack != null
						&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED
						&& mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
					mAudioTrack.flush();
				}
			}

			// quit ends the looper, and join waits for any handleMessage still running, such as
			// the 200 ms sleep or a write.
			mAudioPlayThread.quit();
			SpeechLogger.logV("audioPlayThread quit");
			try {
				mAudioPlayThread.join();
			} catch (InterruptedException ie) {
				// do nothing
			}
			SpeechLogger.logV("audioPlayThread joined");

			synchronized (mTrackLock) {
				if (mAudioTrack != null
						&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.setStereoVolume(0, 0);
					try {
						Thread.sleep(20);
					} catch (InterruptedException ie) {
						// do nothing
					}
					mAudioTrack.pause();
					mAudioTrack.flush();
					mAudioTrack.release();
					mAudioTrack = null;
				}
			}

			isStartedPlay = false;
			SpeechLogger.logV("track released");
			// Clearing isStarted here makes onFinish fire at most once per start.
			if (isStarted) {
				isStarted = false;
				if (notifyFinish) {
					mListener.onFinish(this);
				}
			}

			mAudioPlayThread = null;
			mAudioTrackHandler = null;

			System.gc();
		}

	}

	/**
	 * onStartPlaying fires once per run because isStartedPlay is reset only in finish(). The track
	 * is started only if it is not already playing.
	 */
	private void playTrack() {
		if (!isStartedPlay) {
			isStartedPlay = true;
			mListener.onStartPlaying(this);
		}

		synchronized (mTrackLock) {
			if (mAudioTrack != null
					&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED
					&& mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.play();
			}
		}
	}

	/**
	 * The only message code; every pass that continues playback re-posts it.
	 */
	private static final int EVENT_PURGE_TRACK_AND_CONSUME_DATA = 2;

	/**
	 * All track writes happen on this thread, off the caller's thread.
	 */
	private class AudioTrackPlayThread extends HandlerThread {

		public AudioTrackPlayThread(String name) {
			super(name);
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();
			mAudioTrackHandler = new Handler(getLooper()) {

				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					SpeechLogger.logV("mAudioTrackHandler#handleMessage: "
							+ msg.what);

					switch (msg.what) {
					case EVENT_PURGE_TRACK_AND_CONSUME_DATA:
						// While the user has paused, the message is dropped; play() posts it again
						// on resume.
						if (!mIsUserPaused) {

							// Leftover bytes go first so the audio stays in order.
							if (mRemainBytesWhenPause != null) {
								consumeAudioData(mRemainBytesWhenPause
										.clone());
								break;
							}

							SpeechLogger
									.logV("played frames: "
											+ mAudioTrack
													.getPlaybackHeadPosition());

							// Branch order matters. If a marker is already set, one buffer of
							// silence keeps the track playing toward it and the queue is cleared.
							// If all data is fetched, the marker is placed. If no package is
							// ready, the pass waits and retries. Otherwise a package is fetched
							// and written.
							if (isPlayerFinished) {// already set marker, no
													// more data fill in track
								SpeechLogger.logV("write empty: "
										+ mMinBufferSize);
								int ret = mAudioTrack.write(new byte[mMinBufferSize],
										0, mMinBufferSize);
								SpeechLogger
										.logV("played frames: "
												+ mAudioTrack
														.getPlaybackHeadPosition()
												+ "ret = " + ret);
								removeCallbacksAndMessages(null);// stop
							} else if (mDataOrganizer
									.isAllDataFetchedByPlayer()) {// finish

								SpeechLogger.logD("no more data, will stop");
								isPlayerFinished = true;
								// With nothing written, stopTrack plays silence with a marker at
								// frame 1 so onMarkerReached still drives finish().
								if (mBufferedDataLength == 0) {
									stopTrack();
								} else { // mark the last place
									synchronized (mTrackLock) {
										if (mAudioTrack != null) {
											// For example, 32000 buffered bytes put the marker at
											// frame 16000, the last sample of one second at 16
											// kHz.
											mAudioTrack
													.setNotificationMarkerPosition(mBufferedDataLength / 2);
											SpeechLogger
													.logD("track marker set at: "
															+ mAudioTrack
																	.getNotificationMarkerPosition());
										}
									}
								}

							} else if (!mDataOrganizer.hasNewPackage()) {
								try {
									// Polls for data; an interrupt only logs, then the pass is
									// re-posted anyway.
									Thread.sleep(200);// wait for new data
								} catch (InterruptedException ie) {
									SpeechLogger.logD("cancel wait package");
								}

								SpeechLogger.logV("wait for new data...");
								sendEmptyMessage(EVENT_PURGE_TRACK_AND_CONSUME_DATA);
								break;
							} else {

								if (!mIsUserPaused) {

									playTrack();

									SpeechPackage pkg = mDataOrganizer
											.getAvailablePackage();
									// Counted before writing, so the marker covers the whole
									// package even when part of it is left over.
									mBufferedDataLength += pkg.audioData.length;
									mLastBufferedPackageIndex = pkg.index;

									consumeAudioData(pkg.audioData);
								}

							}
						}
						break;
					}
				}

				// When paused, it keeps the chunk and does not re-post. A negative write result
				// counts as zero, so the whole chunk is kept. For example, if a 6400-byte chunk
				// writes 4000 bytes, 2400 are kept for the next pass.
				private void consumeAudioData(byte[] dataChunk) {
					if (mIsUserPaused) {
						mRemainBytesWhenPause = dataChunk;
						SpeechLogger.logE("track paused");
					} else {
						int written = mAudioTrack.write(dataChunk, 0,
								dataChunk.length);
						SpeechLogger.logV("write bytes: " + written);
						if (written < dataChunk.length) {
							if (written < 0) {
								SpeechLogger
										.logW("track.write ret < 0(" + written);
								written = 0;// error processing
							}
							mRemainBytesWhenPause = new byte[dataChunk.length
									- written];
							System.arraycopy(dataChunk, written,
									mRemainBytesWhenPause, 0, dataChunk.length
											- written);

							SpeechLogger.logE("not write all, remain: "
									+ mRemainBytesWhenPause.length);
						} else {
							mRemainBytesWhenPause = null;
						}

						mPlayedDataLength += written;
						// Progress comes from the organizer, using the last fetched package index
						// and the total bytes written.
						int progress = mDataOrganizer.lookupProgress(
								mLastBufferedPackageIndex, mPlayedDataLength);

						SpeechLogger.logV("onPlayProgressChange: " + progress);
						mListener.onProgressChange(PcmDataPlayer.this,
								progress);

						SpeechLogger.logV("<<<<<<<<<<<< consumed data: "
								+ written);

						sendEmptyMessage(EVENT_PURGE_TRACK_AND_CONSUME_DATA);
					}
				}

				// Starts the track, sets the marker at frame 1 and writes a full buffer of zero
				// bytes so that frame is reached.
				private void stopTrack() {
					synchronized (mTrackLock) {
						if (mAudioTrack != null) {
							mAudioTrack.play();
							mAudioTrack.setNotificationMarkerPosition(1);
							SpeechLogger
									.logD("track marker set at: "
											+ mAudioTrack
													.getNotificationMarkerPosition());
							mAudioTrack.write(new byte[mMinBufferSize], 0,
									mMinBufferSize);
						}
					}
				}

			};
			// Posts the first message, which starts the loop.
			mAudioTrackHandler.sendEmptyMessage(EVENT_PURGE_TRACK_AND_CONSUME_DATA);
		}

	}

	public void mute() {
		if (mAudioTrack != null) {
			mAudioTrack.setStereoVolume(0, 0);
		}
	}

	/**
	 * Sets both channels from the current volume of mStreamType reported by AudioManager; needs a
	 * context and a live track.
	 */
	public void unmute() {
		if (mContext != null && mAudioTrack != null) {
			AudioManager am = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			int volume = am.getStreamVolume(mStreamType);
			mAudioTrack.setStereoVolume(volume, volume);
		}
	}

}
