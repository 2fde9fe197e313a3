/*
 * Speaks or synthesizes text by routing each request to either a server engine or an embedded
 * engine, and can move to the other engine partway through the same text. getInstance must run
 * first: it builds both engines, the stats database, the main-looper switch handler and the
 * service monitor. speak or synthesize resets the per-request state and calls
 * dispatchSynthesizeTask, which picks an engine. The two inner listeners receive events from
 * whichever engine is active, turn its progress into offsets into the whole text, and forward them
 * to mCallbackHandler. When the server fails, or its playback ends before the text is done, they
 * post a switch message; the handler resumes on the embedded engine from the buffered offset,
 * while a Timer re-checks server availability.
 */
package com.baidu.speech.spil.sdk.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.data.EmbeddedSpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SynthesizerListener;
import com.baidu.speech.spil.sdk.tts.network.ServiceMonitor;
import com.baidu.speech.spil.sdk.tts.player.SpeechPlayer;
import com.baidu.speech.spil.sdk.tts.player.SpeechPlayerListener;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechError;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.embedded.SynthesizeResultDb;
import com.baidu.speech.spil.sdk.tts.utility.server.CommonUtility;
import com.baidu.speech.spil.sdk.tts.utility.server.TokenManager;

import java.util.Timer;
import java.util.TimerTask;

public class AutoSwitchSpeechSynthesizer extends SpeechSynthesizer {
	
	/**
	 * One instance is passed to both engines and is created lazily in synthesize, so events from
	 * either engine update the same progress fields.
	 */
	private ASSynthesizerListener mSynthesizerListener;
	private EmbeddedSpeechSynthesizer mEmbeddedSpeechSynthesizer;
	private ServerSpeechSynthesizer mServerSpeechSynthesizer;
	private ServiceMonitor mServiceMonitor;
	private Timer mServiceMonitorTimer;
	private boolean mIsSpeechStartCallbacked = false;
	private ASSpeechPlayerListener mSpeechPlayerListener;
	private String mTextSynthesizing;
	/**
	 * Character offset into mTextSynthesizing already covered by earlier engines;
	 * mCurrentBufferedProgress is relative to the active engine's slice. For a 100-char text where
	 * the server buffers 40 and then fails, the switch adds 40 here, the embedded engine gets
	 * substring(40), and its progress of 10 is reported as 50.
	 */
	private int mFixedBufferedProgress;
	private int mCurrentBufferedProgress;
	private int mFixedPlayedProgress;
	private int mCurrentPlayedProgress;
	private boolean mIsCanceled = false;
	private boolean mNeedSpeak;
	/**
	 * Volatile because the Timer thread writes it in startServiceMonitoring and the synthesis
	 * paths read it.
	 */
	private volatile boolean mIsServiceAvailable = true;
	
	protected AutoSwitchSpeechSynthesizer() {
	}
	
	/**
	 * Holder idiom: the JVM builds INSTANCE once, the first time getInstance touches this class.
	 */
	private static final class AutoSwitchSpeechSynthesizerHolder {
		static final AutoSwitchSpeechSynthesizer INSTANCE = new AutoSwitchSpeechSynthesizer();
	}
	
	private void initSynthesizerSwitchHandler() {
		// Bound to the main looper, so switch requests run one at a time on the main thread.
		mSynthesizerSwitchHandler = new Handler(mContext.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Ignores a request that targets the engine already active.
				if (mSynthesizerInActive == msg.what) {
					SpeechLogger.logE("bad switch request, same synthesizer: " + mSynthesizerInActive);
					return;
				}
				notifySynthesizerChangeListener(msg.what);
				// Adds the active engine's buffered progress to the fixed offset before slicing,
				// so the next engine starts where the last one stopped.
				mFixedBufferedProgress += mCurrentBufferedProgress;
				String TTS = mTextSynthesizing.substring(mFixedBufferedProgress);
				int ret = 0;
				// what 0 cancels the embedded engine and starts the server; what 1 does the
				// reverse. The result is only logged, not reported.
				switch (msg.what) {
					case 0:
						mEmbeddedSpeechSynthesizer.cancel();
						ret = mServerSpeechSynthesizer.synthesize(TTS, mNeedSpeak, mSynthesizerListener, mSpeechPlayerListener);
						break;
					case 1:
						mServerSpeechSynthesizer.cancel();
						ret = mEmbeddedSpeechSynthesizer.synthesize(TTS, mNeedSpeak, mSynthesizerListener, mSpeechPlayerListener);
						break;
				}
				SpeechLogger.logD("msg.what = " + msg.what + ", ret = " + ret);
			}
		};
	}
	
	/**
	 * Calls the external listener before updating mSynthesizerInActive, so the log shows the old
	 * and new values.
	 */
	private void notifySynthesizerChangeListener(int msgWhat) {
		if (mSynthesizerChangeListener != null) {
			mSynthesizerChangeListener.onSynthesizerChange(msgWhat);
		}
		SpeechLogger.logD("switch from " + mSynthesizerInActive + " to " + msgWhat);
		mSynthesizerInActive = msgWhat;
	}
	
	public static AutoSwitchSpeechSynthesizer getInstance(Context context, String params, SpeechSynthesizerListener synthesizerListener) {
		AutoSwitchSpeechSynthesizer instance = AutoSwitchSpeechSynthesizerHolder.INSTANCE;
		// Compares by reference, so any different Context object reopens the stats database and
		// rebuilds the handler and the monitor.
		if (instance.mContext != context) {
			instance.mContext = context;
			instance.mStatDb = SynthesizeResultDb.getInstance(instance.mContext);
			instance.mStatDb.open();
			instance.mEmbeddedSpeechSynthesizer = null;
			instance.mServerSpeechSynthesizer = null;
			instance.initSynthesizerSwitchHandler();
			instance.mServiceMonitor = new ServiceMonitor(instance.mContext);
		}
		// A change of params or listener drops both engines, and the engines are rebuilt below.
		// Both get a null listener because this class hands its own listeners to every synthesize
		// call.
		if (!instance.mInitParams.equals(params)) {
			instance.mInitParams = params;
			instance.mEmbeddedSpeechSynthesizer = null;
			instance.mServerSpeechSynthesizer = null;
		}
		if (instance.mSSListener != synthesizerListener) {
			instance.mSSListener = synthesizerListener;
			instance.mEmbeddedSpeechSynthesizer = null;
			instance.mServerSpeechSynthesizer = null;
		}
		if (instance.mEmbeddedSpeechSynthesizer == null) {
			instance.mEmbeddedSpeechSynthesizer = EmbeddedSpeechSynthesizer.getInstance(context, params, null);
		}
		if (instance.mServerSpeechSynthesizer == null) {
			instance.mServerSpeechSynthesizer = new ServerSpeechSynthesizer(context, params, null);
		}
		return instance;
	}
	
	public int getSynthesizerType() {
		// 2 sets this apart from engine types 0 (server) and 1 (embedded) checked in the
		// listeners.
		return 2;
	}
	
	public void setApiKey(String apiKey, String secretKey) {
		TokenManager.getInstance(mContext).setApiKey(apiKey, secretKey);
	}
	
	public int setParam(String key, String value) {
		int ret;
    	// The keys custom_synth and open_xml go only to the embedded engine. Other keys go to the
    	// server first, and a nonzero result returns early, so the embedded engine is not updated
    	// after a failed server set.
    	if (!key.equals("custom_synth") &&
    			!key.equals("open_xml")) {
    		ret = mServerSpeechSynthesizer.setParam(key, value);
    		if (ret != 0) {return ret;}
    	}
    	ret = mEmbeddedSpeechSynthesizer.setParam(key, value);
    	return ret;
	}
	
	public void setAudioStreamType(int streamType) {
		mEmbeddedSpeechSynthesizer.mStreamType = streamType;
		mServerSpeechSynthesizer.mStreamType = streamType;
	}
	
	public void tryBluetoothSpeaker(boolean tryBluetoothOutput) {
		mEmbeddedSpeechSynthesizer.mTryBluetoothOutput = tryBluetoothOutput;
		mServerSpeechSynthesizer.mTryBluetoothOutput = tryBluetoothOutput;
	}
	
	public int getPlayerStatus() {
		int ret;
		// Delegates to the engine last selected; returns 0 when neither is selected.
		switch (mSynthesizerInActive) {
			case 0:
				ret = mServerSpeechSynthesizer.getPlayerStatus();
				break;
			case 1:
				ret = mEmbeddedSpeechSynthesizer.getPlayerStatus();
				break;
			default:
				ret = 0;
		}
		return ret;
	}
	
	protected synchronized void setPlayerStatus(int ps) {
		super.setPlayerStatus(ps);
	}
	
	public int speak(String TTS, Bundle params) {
		SpeechLogger.logD("speak text: " + TTS);
    	// A null Bundle becomes an empty one. The same object is assigned to both engines'
    	// configs, so either engine sees the trial-check flag forced to false.
    	if (params == null) {
    		params = new Bundle();
    	}
    	params.putBoolean("com.baidu.tts.check.trial", false);
        mServerSpeechSynthesizer.mSynthesizeConfig.params = params;
        mEmbeddedSpeechSynthesizer.mSynthesizeConfig.params = params;
		return synthesize(TTS, true, null, null);
	}
	
	public int synthesize(String TTS, Bundle params) {
		SpeechLogger.logD("synthesize text: " + TTS);
    	if (params == null) {
    		params = new Bundle();
    	}
    	params.putBoolean("com.baidu.tts.check.trial", false);
        mServerSpeechSynthesizer.mSynthesizeConfig.params = params;
        mEmbeddedSpeechSynthesizer.mSynthesizeConfig.params = params;
		return synthesize(TTS, false, null, null);
	}

	protected int synthesize(String TTS, boolean bNeedSpeak, SynthesizerListener synthesizerListener, SpeechPlayerListener speechPlayerListener) {
		int ret = 0;
		// Status 0 returns 2002, any status other than 1 returns 2003, and null or empty text
		// returns 2004. Only status 1 with text starts a request.
		if (mPlayerStatus == 0) {
			ret = 2002;
		} else if (mPlayerStatus != 1) {
			ret = 2003;
		} else {
			if (TTS == null || TTS.length() == 0) {
				ret = 2004;
			} else {
				// Clears the flags and all four progress fields, so offsets from an earlier
				// request do not shift this one's callbacks.
				mIsSpeechStartCallbacked = false;
				mIsCanceled = false;
				mNeedSpeak = bNeedSpeak;
				mFixedBufferedProgress = 0;
				mCurrentBufferedProgress = 0;
				mFixedPlayedProgress = 0;
				mCurrentPlayedProgress = 0;
				if (mSynthesizerListener == null) {
					mSynthesizerListener = new ASSynthesizerListener();
				}
				if (mSpeechPlayerListener == null) {
					mSpeechPlayerListener = new ASSpeechPlayerListener();
				}
				mTextSynthesizing = TTS;
				// check the license every 20 syntheses
				if (mSynthesizerFixed == 2 && 
						mSynthCount % 20 == 0) {
					// The license check runs on a new thread and synthesize returns 0 at once.
					// Later failures arrive as message 10 on mCallbackHandler. mSynthCount rises
					// in onFinish, so counts 0, 20 and 40 take this path.
					final boolean needSpeak = bNeedSpeak;
					new Thread(new Runnable() {
						public void run() {
							try {
								EmbeddedSpeechDataOrganizer.auth(mContext);
							} catch (UnsatisfiedLinkError e) {
								// If the native library cannot be linked, error 2014 is reported
								// and no engine starts.
								mCallbackHandler.obtainMessage(10, new SpeechError(2014)).sendToTarget();
								return;
							}
							mTrialPrefix = EmbeddedSpeechDataOrganizer.getTrialPrefix();
							if (EmbeddedSpeechDataOrganizer.isTrialLicense() && mTrialPrefix.length() >= 0) {
								// The prefix becomes part of the text, so the progress callbacks
								// subtract its length.
								mTextSynthesizing = mTrialPrefix + mTextSynthesizing;
							}
							int ret = dispatchSynthesizeTask(needSpeak);
							if (ret != 0) {
								mCallbackHandler.obtainMessage(10, new SpeechError(ret)).sendToTarget();
							}
						}
					}).start();
				} else {
					// An empty prefix means the progress callbacks subtract nothing.
					mTrialPrefix = "";
					ret = dispatchSynthesizeTask(bNeedSpeak);
				}
			}
		}
		return ret;
	}
	
	private int dispatchSynthesizeTask(boolean bNeedSpeak) {
		int ret;
		// The server is used when fixed to 0, or in mode 2 when the service flag is set and the
		// network is connected. Otherwise the embedded engine runs, the service is marked down,
		// and a re-check is scheduled.
		if (mSynthesizerFixed == 0 ||
				(mSynthesizerFixed == 2 &&
					mIsServiceAvailable && CommonUtility.isNetworkConnected(mContext))) {
			notifySynthesizerChangeListener(0);
			ret = mServerSpeechSynthesizer.synthesize(mTextSynthesizing, bNeedSpeak, mSynthesizerListener, mSpeechPlayerListener);
		} else {
			notifySynthesizerChangeListener(1);
			ret = mEmbeddedSpeechSynthesizer.synthesize(mTextSynthesizing, bNeedSpeak, mSynthesizerListener, mSpeechPlayerListener);
			mIsServiceAvailable = false;
			startServiceMonitoring();
		}
		// Codes 2009 and 2010 count as started, like 0: status goes to 2 and message 0 is posted.
		if (ret == 0 ||
				ret == 2009 ||
				ret == 2010) {
			setPlayerStatus(2);
			SpeechLogger.logD("synthesizer start working");
			mCallbackHandler.sendEmptyMessage(0);
		}
		return ret;
	}
	
	private void startServiceMonitoring() {
		// The Timer is reused. Each call schedules one task that runs once, 1000 ms later, on the
		// Timer thread, so availability is refreshed only once per call.
		if (mServiceMonitorTimer == null) mServiceMonitorTimer = new Timer();
		mServiceMonitorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mIsServiceAvailable = mServiceMonitor.isServiceAvailable(mServerSpeechSynthesizer.mSynthesizeConfig);
				if (mIsServiceAvailable) SpeechLogger.logD("tts service now available");
			}
		}, 1000);
	}

	public int initEngine() {
		// Engine initialization applies only to the embedded engine.
		return mEmbeddedSpeechSynthesizer.initEngine();
	}
	
	@Override
	public int initEngine(boolean bInitBuffer) {
		return mEmbeddedSpeechSynthesizer.initEngine(bInitBuffer);
	}

	@Override
	protected void initDataOrganizer(boolean dpLogger,
			SynthesizerListener synthesizerListener) {
		// not necessary here. do it in mServerSpeechSynthesizer and mEmbeddedSpeechSynthesizer instead
		Log.e("auto", "init organizer");
	}

	@Override
	protected void initPlayer(SpeechPlayerListener speechPlayerListener) {
		// not necessary here. do it in mServerSpeechSynthesizer and mEmbeddedSpeechSynthesizer instead
	}
	
	public void releaseSynthesizer() {
		mEmbeddedSpeechSynthesizer.releaseSynthesizer();
		// Cancels the Timer and sets it to null, because a cancelled Timer rejects new tasks and
		// the next startServiceMonitoring must create one.
		if (mServiceMonitorTimer != null) {
			mServiceMonitorTimer.cancel();
			mServiceMonitorTimer.purge();
			mServiceMonitorTimer = null;
		}
	}
	
	public int pause() {
		// Status 3 is set before delegating. 2007 is returned when no engine was ever selected.
		setPlayerStatus(3);
		int ret;
		switch (mSynthesizerInActive) {
			case 0:
				ret = mServerSpeechSynthesizer.pause();
				break;
			case 1:
				ret = mEmbeddedSpeechSynthesizer.pause();
				break;
			default:
				ret = 2007;
		}
		return ret;
	}
	
	public int resume() {
		// Status 2 is set before delegating. 2008 is returned when no engine was ever selected.
		setPlayerStatus(2);
		int ret;
		switch (mSynthesizerInActive) {
			case 0:
				ret = mServerSpeechSynthesizer.resume();
				break;
			case 1:
				ret = mEmbeddedSpeechSynthesizer.resume();
				break;
			default:
				ret = 2008;
		}
		return ret;
	}
	
	public void cancel() {
		// Set first so that the player's onFinish does not treat the stop as an early end and
		// request a switch. Then the pending error is dropped, status returns to 1 and message 7
		// is posted.
		mIsCanceled = true;
		mServerSpeechSynthesizer.cancel();
		mEmbeddedSpeechSynthesizer.cancel();
		mPendingError = 0;
		setPlayerStatus(1);
		mCallbackHandler.sendEmptyMessage(7);
	}
	
	public void setAppId(String appId) {
		SpeechSynthesizerConfig.setAppId(appId);
	}
	
	public int loadCustomResource(String modelPath) {
		return mEmbeddedSpeechSynthesizer.loadCustomResource(modelPath);
	}
	
	public int freeCustomResource() {
		return mEmbeddedSpeechSynthesizer.freeCustomResource();
	}
	
	/**
	 * Receives synthesis events from whichever engine is active; getSynthesizerType is 1 for
	 * embedded and 0 for server.
	 */
	protected class ASSynthesizerListener implements SynthesizerListener {

		@Override
		public void onFinish(SpeechDataOrganizer speechDataOrganizer,
				int statusCode) {
			if (speechDataOrganizer.getSynthesizerType() == 1 && statusCode == 0) {
				// A successful embedded run posts a data message with length 0 and an empty array,
				// which marks the end of the data.
				mCallbackHandler.obtainMessage(2, 0, 0, new byte[0]).sendToTarget();
			}
			if (statusCode != 0) {
				SpeechLogger.logE("synthesize error, code: " + statusCode);
				if (speechDataOrganizer.getSynthesizerType() == 1) {
					new AddPVResultsToDB(statusCode).start();
				}
				// With status 0 the error is fatal for the engine and for this class. Otherwise
				// the organizer is marked as having its last package, so playback can drain what
				// is buffered.
				if (mPlayerStatus == 0) {
					if (speechDataOrganizer.getSynthesizerType() == 1) {
						mEmbeddedSpeechSynthesizer.onFatalError();
					} else if (speechDataOrganizer.getSynthesizerType() == 0) {
						mServerSpeechSynthesizer.onFatalError();
					}
					onFatalError();
				} else {
					speechDataOrganizer.setLastPackageReceived(true);
				}
				// In mode 2 a server failure marks the service down and schedules a re-check. For
				// synthesize-only it resets the server to 1 and asks to switch to embedded. The
				// return skips the status reset and mSynthCount++. For speak, the switch comes
				// later from the player's onFinish.
				if (mSynthesizerFixed == 2 &&
						speechDataOrganizer.getSynthesizerType() == 0) {
					mIsServiceAvailable = false;
					startServiceMonitoring();
					if (!mNeedSpeak) {
						mServerSpeechSynthesizer.setPlayerStatus(1);
						SpeechLogger.logD("request switch: 1");
						mSynthesizerSwitchHandler.obtainMessage(1).sendToTarget();
					}
					return;
				} else {
					// Other failures are reported at once for synthesize-only. For speak they wait
					// in mPendingError until playback finishes.
					if (!mNeedSpeak) {
						mCallbackHandler.obtainMessage(10, new SpeechError(statusCode)).sendToTarget();
					} else {
						mPendingError = statusCode;
					}
				}
			} else {
				mCallbackHandler.sendEmptyMessage(8);
				if (speechDataOrganizer.getSynthesizerType() == 1) {
					if (!mNeedSpeak) {
						new AddPVResultsToDB(0).start();
					}
				}
			}
			// For synthesize-only, all three statuses return to 1 here; for speak, the player's
			// onFinish does this.
			if (!mNeedSpeak) {
				setPlayerStatus(1);
				mServerSpeechSynthesizer.setPlayerStatus(1);
				mEmbeddedSpeechSynthesizer.setPlayerStatus(1);
			}
			mSynthCount++;
		}

		@Override
		public void onNewData(SpeechDataOrganizer speechDataOrganizer,
				byte[] data, int length) {
			mCallbackHandler.obtainMessage(2, length, 0, data).sendToTarget();
		}

		@Override
		public void onProgress(SpeechDataOrganizer speechDataOrganizer,
				int progress) {
			// Example: fixed 40, progress 10, prefix length 5 gives 50 - 5 = 45. A value not above
			// the prefix length is reported as 0.
			int progressUpdated = mFixedBufferedProgress + progress;
			mCurrentBufferedProgress = progress;
			if (mTrialPrefix.length() > 0) {
				if (progressUpdated > mTrialPrefix.length()) {
					progressUpdated -= mTrialPrefix.length();
				} else {
					progressUpdated = 0;
				}
			}
			mCallbackHandler.obtainMessage(3, progressUpdated, 0).sendToTarget();
		}
		
	}
	
	protected class ASSpeechPlayerListener implements SpeechPlayerListener {
		
		@Override
		public void onStartPlaying(SpeechPlayer speechPlayer) {
			SpeechLogger.logD("start playing");
			// Only the first start per request posts message 1, even after a switch to the other
			// engine.
			if (!mIsSpeechStartCallbacked) {
				mIsSpeechStartCallbacked = true;
				mCallbackHandler.sendEmptyMessage(1);
			}
			if (speechPlayer.getSynthesizerType() == 1) {
				mEmbeddedSpeechSynthesizer.setPlayerStatus(2);
			} else if (speechPlayer.getSynthesizerType() == 0) {
				mServerSpeechSynthesizer.setPlayerStatus(2);
			}
			setPlayerStatus(2);
		}
		
		@Override
		public void onProgressChange( SpeechPlayer speechPlayer, int progress) {
			// Same mapping as buffered progress, but using the played-progress offsets.
			int progressUpdated = mFixedPlayedProgress + progress;
			mCurrentPlayedProgress = progress;
			if (mTrialPrefix.length() > 0) {
				if (progressUpdated > mTrialPrefix.length()) {
					progressUpdated -= mTrialPrefix.length();
				} else {
					progressUpdated = 0;
				}
			}
			mCallbackHandler.obtainMessage(4, progressUpdated, 0).sendToTarget();
		}

		@Override
		public void onPause(SpeechPlayer speechPlayer) {
			SpeechLogger.logD("player paused");
			mCallbackHandler.sendEmptyMessage(5);
			if (speechPlayer.getSynthesizerType() == 1) {
				mEmbeddedSpeechSynthesizer.setPlayerStatus(3);
			} else if (speechPlayer.getSynthesizerType() == 0) {
				mServerSpeechSynthesizer.setPlayerStatus(3);
			}
			setPlayerStatus(3);
		}

		@Override
		public void onResume(SpeechPlayer speechPlayer) {
			SpeechLogger.logD("player resumed");
			mCallbackHandler.sendEmptyMessage(6);
			if (speechPlayer.getSynthesizerType() == 1) {
				mEmbeddedSpeechSynthesizer.setPlayerStatus(2);
			} else if (speechPlayer.getSynthesizerType() == 0) {
				mServerSpeechSynthesizer.setPlayerStatus(2);
			}
			setPlayerStatus(2);
		}
		
		// after all the speeches end
		@Override
		public void onFinish(SpeechPlayer speechPlayer) {
			if (speechPlayer.getSynthesizerType() == 1) {
				new AddPVResultsToDB(0).start();
			}
			// Playback ended before the active engine's buffered progress reached the full text
			// length, for example 60 of 100 chars. The played offset is folded in, and a server in
			// mode 2 switches to embedded; the return skips the finish callbacks.
			if (!mIsCanceled && mCurrentBufferedProgress < mTextSynthesizing.length()) {
				mFixedPlayedProgress += mCurrentPlayedProgress;
				if (mSynthesizerFixed == 2 &&
						speechPlayer.getSynthesizerType() == 0) {
					mServerSpeechSynthesizer.setPlayerStatus(1);
					SpeechLogger.logD("request switch: 1");
					mSynthesizerSwitchHandler.obtainMessage(1).sendToTarget();
					return;
				}
			}
			SpeechLogger.logD("player finished");
			mEmbeddedSpeechSynthesizer.setPlayerStatus(1);
			mServerSpeechSynthesizer.setPlayerStatus(1);
			setPlayerStatus(1);
			// A stored error is reported in place of finish message 9, then cleared so the next
			// request starts clean.
			if (mPendingError == 0) {
				mCallbackHandler.sendEmptyMessage(9);
			} else {
				mCallbackHandler.obtainMessage(10, new SpeechError(mPendingError)).sendToTarget();
				mPendingError = 0;
			}
			// Stops SCO only when Bluetooth output was requested and a controller exists.
			if (mTryBluetoothOutput && mScoController != null) {
				mScoController.stopSco();
			}
		}

		@Override
		public void onError(SpeechPlayer speechPlayer, int errCode) {
			SpeechLogger.logE("player error, code: " + errCode);
			// Any player error is posted as message 10, then cancelPotentialTasks runs.
			mCallbackHandler.obtainMessage(10, new SpeechError(errCode)).sendToTarget();
			cancelPotentialTasks();
		}
		
	}
	
}
