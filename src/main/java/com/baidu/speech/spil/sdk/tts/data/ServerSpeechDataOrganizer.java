/*
 * Fetches synthesized audio through a RequestDispatcher, turns each arriving package into playable
 * data according to the server "aue" setting, and files it by index in the shared mReceivedData
 * map for a player to pull in order. startSynthesize resets state and the serial number, then
 * dispatches. newSpeechPackage reports progress and tracks the last index, where a negative index
 * marks the final package. It decodes opus inline, passes "3" through, or decodes other formats on
 * a DecodeTask thread. getAvailablePackage hands out the next index and asks for more when the
 * buffer runs dry.
 */
package com.baidu.speech.spil.sdk.tts.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.baidu.speech.spil.sdk.codec.OPUSCodec;
import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.network.RequestDispatcher;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.SpeechDecoder;
import com.baidu.speech.spil.sdk.tts.utility.server.CommonUtility;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * 对已获得的SpeechData进行解码
 * 
 */
public class ServerSpeechDataOrganizer extends SpeechDataOrganizer {
	private static final String TAG = "ServerSpeechDataOrganizer";
	
	private String mSerialNumber;
	/**
	 * Highest index seen so far, or the absolute value of the final package's negative index.
	 */
	private int mLastIndex;
	/** decode */
	private OPUSCodec mSpeechCodec;
	private DecodeTask mDecodeTask;
	/**
	 * True while a DecodeTask runs; isAllDataFetchedByPlayer waits for it to clear.
	 */
	private boolean isDecodeProcessing;
	/**
	 * Decoded samples allowed per encoded byte when sizing the opus output buffer.
	 */
	private int decodeXRate = 16;

	private RequestDispatcher mRequestDispatcher;
	private Handler mRequestHandler;

	public ServerSpeechDataOrganizer(Context context,
			SpeechSynthesizerConfig config) {
		super(context, config);
	}

	@Override
	public int getSynthesizerType() {
		return 0;
	}

	/**
	 * Interrupting sets the flag that DecodeTask.run checks before storing, so a stale decode
	 * result is dropped. super.reset then clears the received packages and the play position.
	 */
	protected void reset() {
		if (mDecodeTask != null) {
			try {
				mDecodeTask.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		isDecodeProcessing = false;
		mSerialNumber = CommonUtility.generateSerialNumber();
		mLastIndex = 0;

		super.reset();
	}

	public static boolean isTrialLicense() {
		return false;
	}// isTrialLicense

	@Override
	public void startSynthesize(String speech, boolean flush) {
		// Resetting first keeps packages and indexes from an earlier text out of the new run.
		reset();
		initRequestDispatcher();
		mRequestDispatcher.setText(speech);
		mRequestDispatcher.startDispatch();
	}

	@Override
	public void startSynthesize(SpeechPackage speechPackage, boolean flush) {
		reset();
		initRequestDispatcher();
		mRequestDispatcher.startDispatchPackage(speechPackage);
	}

	public void setRequestHandler(Handler requestHandler) {
		this.mRequestHandler = requestHandler;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	/**
	 * The dispatcher is created on first use and reset on later runs; the codec is created once
	 * and kept.
	 */
	private void initRequestDispatcher() {
		if (mRequestDispatcher != null) {
			mRequestDispatcher.reset();
		} else {
			mRequestDispatcher = new RequestDispatcher(mContext, mConfig,
					this, mListener);
		}

		// 将OPUSDecoder默认开启
		if (null == mSpeechCodec) {
			mSpeechCodec = new OPUSCodec();
		}
	}

	/** 取消所有请求 */
	@Override
	public void cancel() {
		if (mRequestDispatcher != null) {
			mRequestDispatcher.cancelAllRequests();
		}
	}

	@SuppressLint("NewApi")
	public void newSpeechPackage(SpeechPackage speechPackage) {
		SpeechLogger.logI("get audio data length: "
				+ speechPackage.audioData.length
				+ ". new_progress_callback: " + speechPackage.progress);
		int nowProgressNew = speechPackage.progress;
		mListener.onProgress(this, nowProgressNew);

		// Read on each package from the filtered server config. The default "1" from the config
		// constructor falls to the threaded branch.
		String AuidoType = mConfig.getServerConfig().get("aue");
		SpeechLogger.logI("get audio aue: "+AuidoType);
		
		if("2".equals(AuidoType))//opus
		{
			checkIfAllDataReceived(speechPackage);
			decodeOpus(speechPackage);
		} else if("3".equals(AuidoType)){//mp3
			checkIfAllDataReceived(speechPackage);
			addSpeechPackage(speechPackage);
		} else {
			// Set before the thread starts, so isAllDataFetchedByPlayer cannot report completion
			// in between.
			isDecodeProcessing = true;
			checkIfAllDataReceived(speechPackage);
			mDecodeTask = new DecodeTask(speechPackage);
			mDecodeTask.start();
		}
	}

	/*
	 * 检查是否已经收到了所有数据
	 */
	private void checkIfAllDataReceived(SpeechPackage speechPackage) {
		// A negative index marks the final package: -3 sets mLastIndex to 3 and fires onFinish
		// with 0, even before that package is decoded or played.
		if (speechPackage.index < 0) {
			mLastIndex = -speechPackage.index;
			mIsLastPackageReceived = true;
			mListener.onFinish(this, 0);
		} else {
			if (speechPackage.index > mLastIndex) {
				mLastIndex = speechPackage.index;
			}
		}
	}

	/*
	 * 处理 SpeechPackage.
	 */
	private void addSpeechPackage(SpeechPackage speechPackage) {
		mListener.onNewData(this, speechPackage.audioData, speechPackage.index);
		synchronized (mReceivedData) {
			// Without auto-play a null placeholder is stored. hasNewPackage treats it as absent,
			// but its key still counts in getNextIndex, and each positive index triggers the next
			// request.
			mReceivedData.put(Math.abs(speechPackage.index),
					mIsAutoPlay ? speechPackage : null);
		}

		if (!mIsAutoPlay && speechPackage.index > 0) {
			mRequestDispatcher.requestPackage(speechPackage.serialNumber);
		}
	}

	@Override
	public int lookupProgress(int index, int offset) {
		// Maps a play position inside package index to accumulated progress. Example: index 2 has
		// progress 200, index 3 has 300, and offset 50 for index 3 gives 200 + 100 * 50 / 100 =
		// 250. For index 1 with progress 120 and offset 25, the result is 30. Past mLastIndex, the
		// last package's progress is returned.
		if (index > 0) {
			int totalLength = 0;
			if (index > mLastIndex) {
				if (mReceivedData.get(mLastIndex) != null) {
					totalLength = mReceivedData.get(mLastIndex).progress;
				}
			} else {
				if (mReceivedData.get(index) != null) {
					int startOffset = mReceivedData.get(index).progress;
					int lengthInBytes = startOffset;
					if (index > 1) {
						int indexOffset = mReceivedData.get(index - 1).progress;
						lengthInBytes = mReceivedData.get(index).progress
								- mReceivedData.get(index - 1).progress;
						startOffset = indexOffset;
					}
					totalLength = startOffset
							+ (lengthInBytes * offset / 100);
				}
			}
			return totalLength;
		} else {
			return 0;
		}
	}

	/* 是否接受到最后包, 是否已经解码完, 是否播放完最后包 */
	public boolean isAllDataFetchedByPlayer() {
		// Example: with indexes 1 to 4 stored, getNextIndex returns 5, so mPlayedIndex must be 4.
		return mIsLastPackageReceived && !isDecodeProcessing
				&& mPlayedIndex == getNextIndex(null) - 1;
	}

	@Override
	public SpeechPackage getAvailablePackage() {
		// The lock makes reading the next package and advancing mPlayedIndex one step against
		// addSpeechPackage.
		synchronized (mReceivedData) {
			if (hasNewPackage()) {
				SpeechPackage speechPackage = mReceivedData
						.get(mPlayedIndex + 1);

				mPlayedIndex++;
				// If the following package is not yet buffered and the last has not arrived, more
				// is requested using the serial number of the package just taken.
				if (!hasNewPackage() && !mIsLastPackageReceived) {
					mRequestDispatcher.requestPackage(speechPackage.serialNumber);
				}

				return speechPackage;
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns the first positive integer missing from the union of received keys and
	 * noRetryRequests. The TreeSet iterates in ascending order, so {1, 2, 4} gives 3 and an empty
	 * set gives 1.
	 */
	public int getNextIndex(Set<Integer> noRetryRequests) {
		TreeSet<Integer> loadedIndex = new TreeSet<Integer>();
		if (noRetryRequests != null) {
			loadedIndex.addAll(noRetryRequests);
		}
		synchronized (mReceivedData) {
			for (int i = 0; i < mReceivedData.size(); i++) {
				loadedIndex.add(mReceivedData.keyAt(i));
			}
		}

		int i = 1;
		Iterator<Integer> iterator = loadedIndex.iterator();
		while (iterator.hasNext() && i == iterator.next()) {
			i++;
		}
		return i;
	}

	private void decodeOpus(SpeechPackage speechPackage) {
		byte[] audioData = null;
		byte[] decodedData = new byte[0];
		// Room for decodeXRate (16) samples per input byte: 100 bytes gives 1600 shorts, 3200 bytes.
		byte[] speech_data = new byte[speechPackage.audioData.length
				* decodeXRate * 2];
		int[] decodedDataLength = new int[1];
		
		if (speechPackage.audioData != null && speechPackage.audioData.length != 0)
			audioData = speechPackage.audioData;

		// A nonzero result reports 4001 and drops this package. Its index was already recorded by
		// checkIfAllDataReceived.
		int ret = mSpeechCodec.decode(audioData, audioData.length,
				speech_data, decodedDataLength, audioData.length
						* decodeXRate * 2);
		SpeechLogger.logI(TAG, "decoded ret = " + ret);

		if (ret != 0) {
			if (mListener != null) {
				mListener.onFinish(this, 4001);
			}
			return;
		}
		
		int mDecodedDataLength = decodedDataLength[0];
		SpeechLogger.logI(TAG, "decodedDataLength = " + mDecodedDataLength);

		// Zero decoded bytes add nothing to mReceivedData.
		if (mDecodedDataLength > 0) {
			decodedData = CommonUtility.copyBytesOfRange(speech_data, 0, mDecodedDataLength);
			speechPackage.audioData = decodedData;  //audioData opus	pcm data
			// The local audioData still holds the encoded bytes, so header is the first opus byte,
			// not a PCM byte.
			speechPackage.header = audioData[0];
			addSpeechPackage(speechPackage);
		}
	}

	private class DecodeTask extends Thread {
		private SpeechPackage mSpeechPackage;

		public DecodeTask(SpeechPackage speechPackage) {
			mSpeechPackage = speechPackage;
		}

		@Override
		public void run() {
			byte[] encodedData = mSpeechPackage.audioData;
			byte[] decodedData = new byte[0];
			// Room for 8 shorts, or 16 bytes, per encoded byte, which matches the byte limit
			// passed below. decodedDataLength is then halved to count shorts.
			short[] speech_data = new short[encodedData.length * 16 / 2];
			int[] decodedDataLength = new int[1];
			try {
				int ret = new SpeechDecoder()
						.decode(encodedData, encodedData.length, speech_data,
								decodedDataLength, encodedData.length * 16, 0);
				if (ret != 0) {
					SpeechLogger.logE("decode error! ret = " + ret);
				} else {
					int len = decodedDataLength[0] / 2;
					short[] temp = new short[len];
					System.arraycopy(speech_data, 0, temp, 0, len);
					decodedData = CommonUtility.shortArrayToByteArray(temp);
					SpeechLogger.logI("decoded data length: "
							+ decodedData.length);
				}
			} catch (UnsatisfiedLinkError e) {
				// When the native decoder cannot be linked, this reports 2014, and the empty
				// decodedData is still stored below.
				mListener.onFinish(ServerSpeechDataOrganizer.this, 2014);
			}
			// An interrupt from reset discards this result.
			if (!isInterrupted()) {
				mSpeechPackage.audioData = decodedData;

				addSpeechPackage(mSpeechPackage);
				mSpeechPackage = null;

			}

			// Cleared on every path, including after an interrupt.
			isDecodeProcessing = false;
		}
	}

}
