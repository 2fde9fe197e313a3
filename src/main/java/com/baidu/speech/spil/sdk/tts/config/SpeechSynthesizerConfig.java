/*
 * Holds text-to-speech parameters as string pairs, checks each key against per-mode key sets and
 * each value for length or numeric range before storing it, and hands out filtered copies for
 * server or embedded use. The key sets are static and refilled by every constructor call; because
 * they are sets, building more instances adds no duplicates. After the defaults, setParam is the
 * only write path. getServerConfig and getEmbeddedConfig each clone the map and keep only the keys
 * of their set, so "lan" reaches only the server copy and "tts_thread_priority" only the embedded
 * copy.
 */
package com.baidu.speech.spil.sdk.tts.config;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SpeechSynthesizerConfig {

	private HashMap<String, String> mConfig;
	/**
	 * Static, so every instance shares the same allowed keys.
	 */
	private static Set<String> mServerKeys = new HashSet<String>();
	private static Set<String> mCommonKeys = new HashSet<String>();
	private static Set<String> mEmbeddedKeys = new HashSet<String>();
	
	/**
	 * Static and shared by every instance; stays empty until setAppId is called.
	 */
	private static String mAppId = "";
	
	public Bundle params;

	public SpeechSynthesizerConfig() {
		mConfig = new HashMap<String, String>();

		mCommonKeys.add("spd");
		mCommonKeys.add("pit");
		mCommonKeys.add("vol");

		mServerKeys.add("pdt");
		mServerKeys.add("cod");
		mServerKeys.add("aue");
		mServerKeys.add("rate");
		mServerKeys.add("lan");
		mServerKeys.add("per");
		mServerKeys.add("eper");
		mServerKeys.add("num");
		mServerKeys.add("en");
		mServerKeys.add("sty");
		mServerKeys.add("bcg");
		mServerKeys.add("ter");
		mServerKeys.add("puc");
		// The common keys are merged in so that spd, pit and vol are accepted for both modes.
		mServerKeys.addAll(mCommonKeys);

		mEmbeddedKeys.add("tts_thread_priority");
		mEmbeddedKeys.add("tts_vocoder_optimization");
		mEmbeddedKeys.add("sample_rate");
		mEmbeddedKeys.add("custom_synth");
		mEmbeddedKeys.add("open_xml");
		mEmbeddedKeys.addAll(mCommonKeys);

		// default Config
		mConfig.put("lan", "ZH");
		// Defaults go straight into the map and skip the key and value checks.
		mConfig.put("aue", "1");
		mConfig.put("cod", "2");
		mConfig.put("tts_thread_priority", "5");
	}

	/**
	 * Returns 0 on success, 2011 when the key is not allowed for the type, and 2012 for a bad
	 * value. The key is checked first, so setParam(1, "per", "3") returns 2011 because "per" is
	 * only in the server set.
	 */
	public int setParam(int type, String key, String value) {
		int config_flag = 0;
		if (!isKeyValid(type, key)) {
			config_flag = 2011;
		} else if (!isValueValid(type, key, value)) {
			config_flag = 2012;
		} else {
			mConfig.put(key, value);
		}
		return config_flag;
	}

	public Map<String, String> getEmbeddedConfig() {
		// The clone is a separate map, so retainAll on its key view removes entries from the copy
		// and leaves mConfig whole.
		Map<String, String> IniConfig = (Map<String, String>) mConfig.clone();
		IniConfig.keySet().retainAll(mEmbeddedKeys);
		return IniConfig;
	}

	public Map<String, String> getServerConfig() {
		Map<String, String> ServerConfig = (Map<String, String>) mConfig.clone();
		ServerConfig.keySet().retainAll(mServerKeys);
		return ServerConfig;
	}

	/**
	 * Type 0 accepts server-set keys, 1 accepts embedded-set keys and 2 accepts either; any other
	 * type rejects every key.
	 */
	private boolean isKeyValid(int type, String key) {
		boolean key_isValid = true;
		switch (type) {
		case 0:
			if (mServerKeys.contains(key)) {
				break;
			}
			key_isValid = false;
			break;
		case 1:
			if (mEmbeddedKeys.contains(key)) {
				break;
			}
			key_isValid = false;
			break;
			
		case 2:
			if (mServerKeys.contains(key) || mEmbeddedKeys.contains(key)){
				break;
			}
			key_isValid = false;
			break;	
		default:
			key_isValid = false;
			break;
		}
		return key_isValid;
	}

	private boolean isValueValid(int type, String key, String value) {
		boolean value_isValid = true;
		// Integer values must be 1 to 4 characters, so "12345" fails. Other values go to the float
		// path and must be 0 to 100, so "2.5" passes; a non-number is invalid. Other keys need 1 to
		// 4 characters.
		if (key.equals("vol") || key.equals("spd") || key.equals("pit")) {
			try {
				Integer.parseInt(value);
				if ((value.length() <= 0) || (value.length() > 4)) {
					value_isValid = false;
				}
			} catch (Exception e) {
				try {
					float value_in_param = Float.parseFloat(value);
					// The negated comparisons also reject "NaN", since both tests are false for
					// it. The integer path only checks length, so "-5" and "9999" pass.
					if (!(value_in_param >= 0) || !(value_in_param <= 100)) {
						value_isValid = false;
					}
				} catch (NumberFormatException nfe) {
					value_isValid = false;
				}
			}
		} else if ((value.length() <= 0) || (value.length() > 4)) {
			value_isValid = false;
		}
		return value_isValid;
	}

	public static String getAppId() {
		return mAppId;
	}// getAppId

	public static void setAppId(String appId) {
		mAppId = appId;
	}// setAppId
}
