/*
 * Plays synthesized speech by writing each audio package from the data organizer to a temporary
 * cache file and handing that file to one MediaPlayer. play() starts a HandlerThread whose handler
 * loops on message 0, which polls for a package every 200 ms, and message 2, which plays the next
 * package. After each file ends, the completion listener sends message 2 again, so packages play
 * back to back. The prepared callback starts playback and a progress timer. Player setup and its
 * background release synchronize on this object, so reset and setDataSource never overlap release.
 */
package com.baidu.speech.spil.sdk.tts.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.data.SpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SpeechPackage;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.server.CommonUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AudioFilePlayer is implemented by using a MediaPlayer to play a temporary audio file which is generated from speech data.
 * @see MediaPlayer
 */

public class AudioFilePlayer extends SpeechPlayer {
	static final String TAG = "AudioFilePlayer";
	/**
	 * Audio file used by MediaPlayer
	 */
	private File mAudioTempFile;

	/**
	 * Handler is used for processing audio data as well as requesting current thread to sleep
	 */
	private Handler mMediaPlayerHandler;
	/**
	 * Created anew in each onPrepared and cancelled first if one exists; it fires every 200 ms
	 * after a 100 ms delay.
	 */
	private Timer mProgressUpdateTimer;

	/**
	 * media player thread used for asynchronous playing
	 */
	private MediaPlayerThread mMediaPlayerThread;

	/**
	 * media player
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Is the media player playing or paused
	 */
	private boolean mIsMediaPlayerAlive = false;
	/**
	 * Absolute index of the package now playing; lookupProgress combines it with the file's
	 * percent to give whole-text progress.
	 */
	private int mPlayingPackageIndex;
	/**
	 * Highest percent reported for the current file; reset to 0 on prepare so reports within a
	 * file never go backwards.
	 */
	private int mLastPercent = 0;
	/**
	 * Cleared before every reset and set only in onPrepared; start and pause are called only when
	 * it is true, because MediaPlayer rejects them before preparation.
	 */
	private boolean mIsPrepared = false;

	FileOutputStream fos = null;

	/**
	 * Constructor
	 * @param context		Application's context
	 * @param dataOrganizer	SpeechDataOrganizer TTS data management center
	 * @param config		SpeechSynthesizerConfig TTS configuration
	 * @param ttsPlayerListener player listener
	 */
	public AudioFilePlayer(Context context, SpeechDataOrganizer dataOrganizer, SpeechSynthesizerConfig config, SpeechPlayerListener ttsPlayerListener) {

		this.mContext = context;
		this.mDataOrganizer = dataOrganizer;
		this.mConfig = config;
		this.mListener = ttsPlayerListener;

		// The player is created at once; play() creates it again if finish or release has nulled
		// it.
		initMediaPlayer();
	}

	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mIsMediaPlayerAlive = false;

				// Each package gets its own temp file, deleted as soon as it has been played.
				if(mAudioTempFile!=null && mAudioTempFile.exists()){
					mAudioTempFile.delete();
					SpeechLogger.logV(mAudioTempFile.getName() + " deleted");
				}

				// A null handler means finish or release has already quit the thread, so nothing
				// more is queued.
				if (mDataOrganizer.isAllDataFetchedByPlayer()) {
					finish(false, true);
					SpeechLogger.logD("player stopped");
				} else if (mMediaPlayerHandler != null) {
					mMediaPlayerHandler.sendEmptyMessage(2);
				} else {
					SpeechLogger.logD("mediaPlayerHandler is null, probably stopped by user");
				}
			}
		});

		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
				int error;
				// Returning false makes MediaPlayer also call the completion listener, so after
				// reporting 4002 (server died) or 4004 the player moves on to the next package or
				// finishes.
				switch (i) {
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						error = 4002;
						break;
					default:
						error = 4004;
						break;
				}
				mListener.onError(AudioFilePlayer.this, error);
				return false;
			}
		});

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mLastPercent = 0;
				mIsPrepared = true;

				if (mProgressUpdateTimer != null) {
					mProgressUpdateTimer.cancel();
					mProgressUpdateTimer.purge();
				}

				mProgressUpdateTimer = new Timer();
				mProgressUpdateTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (mIsMediaPlayerAlive && mMediaPlayer.isPlaying()) {
							int duration = mMediaPlayer.getDuration();
							if (duration > 0) {
								// The 200 ms offset adds one tick of lead: at position 800 of 2000
								// ms, (800+200)*100/2000 = 50. If the position stalls,
								// mLastPercent+1 is reported but not stored, so repeated stalls
								// keep reporting the same value.
								int percent = (mMediaPlayer.getCurrentPosition() + 200) * 100 / duration;
								if (percent > mLastPercent) {
									mLastPercent = percent;
								} else if (mLastPercent < 100) {
									percent = mLastPercent + 1;
								}

								if (percent > 100) percent = 100;

								int totalProgress = mDataOrganizer.lookupProgress(mPlayingPackageIndex, percent);
								mListener.onProgressChange(AudioFilePlayer.this, totalProgress);
							}
						}
					}
				}, 100, 200);

				try {
					Log.e(TAG, "play audio start.");
					// If the user paused during preparation, playback is not started here; play()
					// starts it later because mIsPrepared is already true.
					if (!mIsUserPaused) {
						mMediaPlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void playMp3Data(byte[] data) {
		playAudioData(data, ".mp3");
	}

	private void playPcmData(int header, byte[] data) {
		// Header 'E' selects 24000 Hz and anything else selects 16000 Hz. Raw PCM gets a header so
		// MediaPlayer can decode it from the .wav file.
		int rate = 16000;
		if (header == 'E')
			rate = 24000;

		Log.e(TAG, "header=" + header + " sample=" + rate);
		data = CommonUtility.addCAFHeaderForPCMData(rate, data);
		playAudioData(data, ".wav");
	}

	private void playAudioData(byte[] data, String tag) {
		try {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

			int vol1 = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			Log.e(TAG, "volume1=" + vol1);

			int vol2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.e(TAG, "volume2=" + vol2);

			Log.e(TAG, "play audio " + data.length);

			// deleteOnExit only backs up the delete done in the completion listener.
			mAudioTempFile = File.createTempFile("cm_tts_tmp", tag, mContext.getCacheDir());
			mAudioTempFile.deleteOnExit();

			FileOutputStream fos = new FileOutputStream(mAudioTempFile);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}

            // onStartPlaying fires before the first package is prepared; isStartedPlay is set only
            // after prepareAsync, further down.
            if(!isStartedPlay){
                mListener.onStartPlaying(this);
            }

            if(isStopped){
                SpeechLogger.logD("player has stopped by user");
                return;
            }
			// releaseMediaPlayer nulls mMediaPlayer and releases it under this same lock, so this
			// block sees either a live player or null.
			synchronized (this){
                if (mMediaPlayer == null) {
                    return;
                }
                mIsPrepared = false;
                mMediaPlayer.reset();
                mMediaPlayer.setAudioStreamType(mStreamType);
                // MediaPlayer keeps its own reference, so the descriptor may be closed once
                // setDataSource returns.
                FileInputStream fis = new FileInputStream(mAudioTempFile);
                try {
                    mMediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }

                // Returns at once; playback begins in onPrepared.
                mMediaPlayer.prepareAsync();
            }


			mIsMediaPlayerAlive = true;
			if (!isStartedPlay) {
				isStartedPlay = true;
			}

			Log.e(TAG, "play audio end.");
		} catch (IOException e) {
			e.printStackTrace();
			mListener.onError(this, 4004);
			if (mDataOrganizer.isAllDataFetchedByPlayer()) {
				finish(false, true);
			} else if (mMediaPlayerHandler != null) {
				mMediaPlayerHandler.sendEmptyMessage(2);
			}
		}
	}
	@Override
	public void play() {
		Log.e(TAG, "player will start " + isStarted);
		// The first call spawns the handler thread; later calls resume after a pause.
		if (!isStarted) {
			if (mMediaPlayer == null) {
				initMediaPlayer();
			}
			mMediaPlayerThread = new MediaPlayerThread("MediaPlayerThread");
			mMediaPlayerThread.start();
			isStopped = false;
			isStarted = true;
		} else {
			Log.e(TAG, "player will start2");
			mIsUserPaused = false;
			// Between packages the player is not alive, so resuming means asking the handler for
			// the next package instead of calling start.
			if(mIsMediaPlayerAlive){
                try {
                    if (mIsPrepared) {
                        mMediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                mMediaPlayerHandler.sendEmptyMessage(2);
            }
		}
	}

	@Override
	protected void pause(boolean isUserPause) {
		// A user pause also sets mIsUserPaused, which stops messages 0 and 2 from advancing to new
		// packages.
		if(mIsMediaPlayerAlive) {
			mIsUserPaused = isUserPause;
			if (mIsPrepared) {
				mMediaPlayer.pause();
			}
		}

		if(!isUserPause){
			mListener.onPause(this);
		}
	}

	@Override
	public void release() {
		// Resets the same flags as finish but calls no listener and leaves the progress timer
		// running.
		isStopped = true;
		mIsMediaPlayerAlive = false;
		mIsUserPaused = false;
		isLackDataPaused = false;
		isStarted = false;

		if (mMediaPlayerThread != null && mMediaPlayerHandler != null) {
			mMediaPlayerThread.quit();
			mMediaPlayerHandler = null;
			mMediaPlayerThread = null;
		}
		releaseMediaPlayer();
	}
	/**
	 * The field is detached under the lock so other code sees null at once. The slow reset and
	 * release run on a new thread that takes the same lock, so it waits for any setup already
	 * under way in playAudioData.
	 */
	private void releaseMediaPlayer(){
		if (mMediaPlayer != null) {
			final MediaPlayer mediaPlayer;
			synchronized (this) {
				mediaPlayer = mMediaPlayer;
				mMediaPlayer = null;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (AudioFilePlayer.this){
						if(mediaPlayer != null){
							Log.e(TAG, "media player released begin");
							mediaPlayer.reset();
							mediaPlayer.release();
							Log.e(TAG, "media player released end");
						}
					}
				}
			}).start();

		}
	}

	@Override
	protected void finish(boolean isForce, boolean notifyListener) {

		SpeechLogger.logI("player will stop");

		if (isStopped) {
			SpeechLogger.logV("player has stopped, return");
			return;
		}

		// A normal, non-forced end of a started player that never began playback is reported as
		// error 4001.
		if (!isStartedPlay && notifyListener && !isForce && isStarted) {
			mListener.onError(this, 4001);
		}

		isStopped = true;
		mIsMediaPlayerAlive = false;
		mIsUserPaused = false;
		isLackDataPaused = false;

		if (isStartedPlay && mMediaPlayer != null) {
			isStartedPlay = false;
			mMediaPlayer.stop();
		}
		if (mProgressUpdateTimer != null) {
			mProgressUpdateTimer.cancel();
			mProgressUpdateTimer.purge();
		}

		releaseMediaPlayer();
		SpeechLogger.logV("media player released");

		if (mMediaPlayerThread != null && mMediaPlayerHandler != null) {
			mMediaPlayerThread.quit();
			mMediaPlayerHandler = null;
			mMediaPlayerThread = null;
		}
		// isStarted is cleared here, so onFinish is sent at most once per play().
		if (isStarted) {
			isStarted = false;

			if (notifyListener) {
				mListener.onFinish(this);
			}
		}
	}

	@Override
	public void mute() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(0, 0);
		}
	}

	@Override
	public void unmute() {
		if (mContext != null && mMediaPlayer != null) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(mStreamType);
			int maxVolume = audioManager.getStreamMaxVolume(mStreamType);

			// Scales by the stream's own level: volume 7 of max 15 gives 0.467 on both channels.
			float v = (float)volume / maxVolume;
			mMediaPlayer.setVolume(v, v);
		}
	}

	private class MediaPlayerThread extends HandlerThread {
		public MediaPlayerThread(String name) {
			super(name);
		}

		protected void onLooperPrepared() {
			super.onLooperPrepared();
			mMediaPlayerHandler = new Handler(getLooper()) {
				// Sleep time added up across consecutive waits; reset whenever a package arrives
				// or all data has been fetched.
				private long waitingTime = 0;

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// play the next available package
						case 2:
							// A user pause breaks the chain; play() sends message 2 again to
							// restart it.
							if (mIsUserPaused) return;

							if (mDataOrganizer.hasNewPackage()) {
								SpeechPackage newPackage = mDataOrganizer.getAvailablePackage();
								mPlayingPackageIndex = Math.abs(newPackage.index);
								byte[] data = newPackage.audioData;

								SpeechLogger.logI("new package size " + data.length);

								// An empty final package ends playback here. A non-empty one plays
								// first, and its completion then finishes.
								if (mDataOrganizer.isAllDataFetchedByPlayer()) {
									SpeechLogger.logD("all data enqueued");

									if (data.length == 0) {
										finish(false, true);
									}
								}

								waitingTime = 0;

								if (data.length > 0) {
									// An "aue" value of "3" means MP3 data; any other value is
									// treated as PCM.
									String aue = mConfig.getServerConfig().get("aue");
									if(aue.equals("3")){
										playMp3Data(data);
									}else {
										playPcmData(newPackage.header, data);
									}

									SpeechLogger.logD("player playing");

								}
							} else {
								sendEmptyMessage(0);
							}
							break;
						// wait until a new package arrives
						case 0:
							SpeechLogger.logI("wait package.");

							if (mDataOrganizer.hasNewPackage()) {
								waitingTime = 0;

								// Resumes the chain, sending onResume only if an earlier shortage
								// was reported with onPause.
								if (!isStopped && !mIsUserPaused) {
									if (isLackDataPaused) {
										mListener.onResume(AudioFilePlayer.this);
										isLackDataPaused = false;
									}
									sendEmptyMessage(2);
								}
							} else if (mDataOrganizer.isAllDataFetchedByPlayer()) {
								SpeechLogger.logI("no more data");

								waitingTime = 0;
								// All data arrived without anything played: the forced finish
								// skips the 4001 error and still notifies onFinish.
								if (!isStartedPlay && isStarted) {
									finish(true, true);
								}
							} else {
								try {
									// Blocks the handler thread for 200 ms, then reposts 0, which
									// forms the polling loop.
									Thread.sleep(200);
									waitingTime += 200;
								} catch (InterruptedException e) {
									SpeechLogger.logI("cancel wait package");
								}

								// Once playback has begun, a data shortage is reported with one
								// onPause until data returns.
								if (isStartedPlay && !isLackDataPaused) {
									isLackDataPaused = true;
									mListener.onPause(AudioFilePlayer.this);
								}

								// More than 20000 ms of total sleep, that is 101 uninterrupted
								// waits, reports 4002 and stops polling.
								if (waitingTime > 20000L) {
									SpeechLogger.logI("wait for new data overtime...");
									mListener.onError(AudioFilePlayer.this, 4002);
								} else {
									SpeechLogger.logI("wait for new data...");
									sendEmptyMessage(0);
								}
							}
							break;
					}
					super.handleMessage(msg);
				}
			};
			// The handler exists only from this point on, so mMediaPlayerHandler is null until the
			// looper is ready. This first message starts the polling.
			mMediaPlayerHandler.sendEmptyMessage(0);
		}
	}
}
