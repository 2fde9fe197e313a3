/*
 * Base state for organizers: received packages keyed by index in a SparseArray that also serves as
 * their lock, the play position, the last-package flag, the listener, the context and the config.
 * Subclasses supply dispatching, progress lookup and package hand-out. The constructor calls reset
 * before assigning mContext and mConfig, so a subclass override runs before those fields and
 * before the subclass's own field initializers.
 */
package com.baidu.speech.spil.sdk.tts.data;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;

public abstract class SpeechDataOrganizer {
	protected boolean mIsAutoPlay = false;
	protected SparseArray<SpeechPackage> mReceivedData;
	/**
	 * Index of the last package handed out; packages are numbered from 1, so the next one wanted
	 * is this plus 1.
	 */
	protected int mPlayedIndex;
	protected boolean mIsLastPackageReceived;

	protected SynthesizerListener mListener;
	protected Context mContext;
    protected SpeechSynthesizerConfig mConfig;
    
	public abstract int getSynthesizerType();

    public SpeechDataOrganizer(Context context, SpeechSynthesizerConfig config) {
        reset();
        mContext = context;
        mConfig = config;
    }

	public abstract void startSynthesize(String word, boolean isOnline);

	public abstract void startSynthesize(SpeechPackage pack, boolean isOnline);

    protected void reset() {
        mPlayedIndex = 0;
        mIsLastPackageReceived = false;
        if (mReceivedData == null) {
            mReceivedData = new SparseArray<SpeechPackage>();
        } else {
            synchronized (mReceivedData) {
                mReceivedData.clear();
            }
        }
    }

	public void setSynthesizerListener(SynthesizerListener listener) {
		mListener = listener;
	}

	public void setAutoPlay(boolean autoPlay) {
		mIsAutoPlay = autoPlay;
	}

	public void setLastPackageReceived(boolean isLastPackageReceived) {
		mIsLastPackageReceived = isLastPackageReceived;
	}

	/**
	 * Only a non-null entry counts, so the null placeholders stored without auto-play never show
	 * as new.
	 */
	public boolean hasNewPackage() {
		synchronized (mReceivedData) {
			if (mReceivedData.get(mPlayedIndex + 1) != null) {
				return true;
			}
			return false;
		}
	}

	/** 取消所有请求 */
	public abstract void cancel();

	public abstract boolean isAllDataFetchedByPlayer();
	
	public abstract int lookupProgress(int index, int offset);

	public abstract SpeechPackage getAvailablePackage();
}
