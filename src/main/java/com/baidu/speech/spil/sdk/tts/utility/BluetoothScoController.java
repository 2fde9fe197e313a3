/*
 * Starts and stops Bluetooth SCO audio through a BluetoothHeadsetUtils subclass and passes SCO
 * audio events on to a BluetoothAudioListener. The constructor builds the helper from the
 * application context. startSco turns the helper's boolean start result into an int code. The
 * inner helper's SCO callbacks forward connected, disconnected and timeout events to the listener
 * when one was supplied.
 */
package com.baidu.speech.spil.sdk.tts.utility;

import android.content.Context;

import com.baidu.speech.spil.sdk.tts.BluetoothAudioListener;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;

public class BluetoothScoController {
	private BluetoothHelper mBluetoothHelper;
	private BluetoothAudioListener mBluetoothAudioListener;
	private Context mContext;

	public BluetoothScoController(Context context, BluetoothAudioListener bluetoothAudioListener) {
		mContext = context.getApplicationContext();
		mBluetoothHelper = new BluetoothHelper(mContext);
		mBluetoothAudioListener = bluetoothAudioListener;
	}

	/**
	 * Returns 0 when the helper starts, or 2010 when its start reports failure.
	 */
	public int startSco() {
		int ret = 0;
		if (!mBluetoothHelper.start()) {
			// bluetooth sco start failed error code
			ret = 2010;
			SpeechLogger.logD("bluetooth sco start failed");
		} else {
			SpeechLogger.logD("bluetooth sco start succeed");
		}
		return ret;
	}

	public void stopSco() {
		mBluetoothHelper.stop();
	}

	/**
	 * Headset connect and disconnect events are ignored here, and only SCO audio events reach the
	 * listener.
	 */
	private class BluetoothHelper extends BluetoothHeadsetUtils {

		public BluetoothHelper(Context context) {
			super(context);
		}

		@Override
		public void onHeadsetDisconnected() {
		}

		@Override
		public void onHeadsetConnected() {
		}

		@Override
		public void onScoAudioDisconnected() {
			if (mBluetoothAudioListener != null) {
				mBluetoothAudioListener.onBluetoothAudioDisconnected();
				SpeechLogger.logD("onBluetoothAudioDisconnected");
			}
		}

		@Override
		public void onScoAudioConnected() {
			if (mBluetoothAudioListener != null) {
				mBluetoothAudioListener.onBluetoothAudioConnected();
				SpeechLogger.logD("onBluetoothAudioConnected");
			}
		}

		@Override
		public void onScoAudioTimeout() {
			if (mBluetoothAudioListener != null) {
				mBluetoothAudioListener.onBluetoothAudioTimeout();
				SpeechLogger.logD("onBluetoothAudioTimeout");
			}
		}
	}
}
