/*
 * Drives one SCO session at a time: start checks that a headset is connected, registers one
 * receiver, asks AudioManager for SCO and arms a timeout; the receiver then turns SCO and headset
 * broadcasts into the abstract callbacks that subclasses implement. mIsStarted and
 * mIsScoConnected, shared by start, stop, the receiver and the timeout, keep registration, timeout
 * and callbacks in step, and stop undoes what start set up.
 */
package com.baidu.speech.spil.sdk.tts.utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Routes audio to a connected Bluetooth headset over SCO and reports headset and SCO link events
 * on the main thread. start() returns at once; the link comes up later, or times out.
 */
public abstract class BluetoothHeadsetUtils {

    /**
     * If SCO is not connected 10 seconds after start, the session is stopped and onScoAudioTimeout
     * is called.
     */
    private static final long SCO_TIMEOUT_MILLIS = 10000;

    private Context mContext;
    private AudioManager mAudioManager;
    private Handler mHandler;
    private boolean mIsStarted = false;
    private boolean mIsScoConnected = false;

    private final Runnable mScoTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mIsScoConnected) {
                stop();
                onScoAudioTimeout();
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                // A missing extra reads as ERROR, which matches neither branch.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                // The flag check keeps repeated CONNECTED or DISCONNECTED broadcasts from being
                // reported twice.
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED && !mIsScoConnected) {
                    mHandler.removeCallbacks(mScoTimeout);
                    mIsScoConnected = true;
                    mAudioManager.setBluetoothScoOn(true);
                    onScoAudioConnected();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && mIsScoConnected) {
                    mIsScoConnected = false;
                    onScoAudioDisconnected();
                }
            } else {
                // Anything else is the headset connection change registered in start.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    onHeadsetConnected();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    onHeadsetDisconnected();
                }
            }
        }
    };

    public BluetoothHeadsetUtils(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Posting to the main looper keeps the timeout on the same thread as the receiver, which
        // runs there when registered without a handler.
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Starts SCO audio. False when Bluetooth is off, SCO is not available or no headset is
     * connected.
     */
    public boolean start() {
        if (mIsStarted) {
            // A repeated start neither re-registers the receiver nor restarts SCO.
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter == null || !adapter.isEnabled() || !mAudioManager.isBluetoothScoAvailableOffCall()
                    || adapter.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_CONNECTED) {
                return false;
            }
        } catch (SecurityException e) {
            // Missing Bluetooth permission on these queries is treated like having no headset.
            return false;
        }
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // The receiver is registered before startBluetoothSco so the first state broadcast is not
        // missed.
        mContext.registerReceiver(mReceiver, filter);
        mIsStarted = true;
        mAudioManager.startBluetoothSco();
        mHandler.postDelayed(mScoTimeout, SCO_TIMEOUT_MILLIS);
        return true;
    }

    public void stop() {
        if (!mIsStarted) {
            return;
        }
        // Flags are cleared first, so no disconnect callback fires for this stop; the guard above
        // keeps unregisterReceiver from running twice, which would throw.
        mIsStarted = false;
        mIsScoConnected = false;
        mHandler.removeCallbacks(mScoTimeout);
        mContext.unregisterReceiver(mReceiver);
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
    }

    public abstract void onHeadsetDisconnected();

    public abstract void onHeadsetConnected();

    public abstract void onScoAudioDisconnected();

    public abstract void onScoAudioConnected();

    public abstract void onScoAudioTimeout();
}
