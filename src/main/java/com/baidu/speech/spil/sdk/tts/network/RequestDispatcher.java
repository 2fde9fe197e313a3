/*
 * Fetches synthesized speech packages from the server one index at a time and passes them to the
 * data organizer. requestPackage gets an index from the organizer, passing it the set of indices
 * already in flight. It builds the form parameters, starts a SpeechPackageRequest with this
 * dispatcher as its listener, and records both the request and its index. The onSuccess and
 * onFailure callbacks clear the index and either hand the package to the organizer or report a
 * finish code to the listener. Call setText before the first request, because index 1 carries the
 * text.
 */
package com.baidu.speech.spil.sdk.tts.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.data.ServerSpeechDataOrganizer;
import com.baidu.speech.spil.sdk.tts.data.SpeechPackage;
import com.baidu.speech.spil.sdk.tts.data.SynthesizerListener;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.Device;
import com.baidu.speech.spil.sdk.tts.utility.SpeechConstants;
import com.baidu.speech.spil.sdk.tts.utility.server.CommonUtility;
import com.baidu.speech.spil.sdk.tts.utility.server.TokenManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 根据返回的数据进行请求调度
 *
 */
public class RequestDispatcher implements RequestListener{

	private Context mContext;
	private SpeechSynthesizerConfig mConfig;
	private ServerSpeechDataOrganizer mDataOrganizer;
	private SynthesizerListener mListener;
	/**
	 * Holds the indices started by requestPackage or startDispatchPackage. They are stored as
	 * absolute values, and a callback removes an index once it finishes without a server error.
	 */
	private Set<Integer> mRequestingIndices;
	private String mTextSynthesizing;
	/**
	 * Every request started since the last reset, kept so cancelAllRequests can reach them.
	 * Entries are not removed when a request completes.
	 */
	private ArrayList<SpeechPackageRequest> mRequestList;
    final String logPath="/sdcard/tts/log_time.txt";

	public RequestDispatcher(Context context, SpeechSynthesizerConfig config, ServerSpeechDataOrganizer dataOrganizer, SynthesizerListener listener){
		mContext = context;
		mConfig = config;
		mDataOrganizer = dataOrganizer;
		mListener = listener;
		reset();
	}
	
	/**
	 * The constructor's call creates both collections. Later calls cancel the outstanding requests
	 * before clearing the list, so no cancelled request is left untracked.
	 */
	public void reset(){
		mTextSynthesizing = "";
        if (mRequestingIndices == null) {
            mRequestingIndices = new TreeSet<Integer>();
        } else {
            mRequestingIndices.clear();
        }
        if (mRequestList == null) {
            mRequestList = new ArrayList<SpeechPackageRequest>();
        } else {
            cancelAllRequests();
            mRequestList.clear();
        }
	}
	
	public void setText(String text){
		mTextSynthesizing = text;
	}
	
	/**
	 * A null or empty sn falls back to the organizer's serial number, which is how startDispatch
	 * begins a session.
	 */
	public void requestPackage(String sn){
		Integer index = mDataOrganizer.getNextIndex(mRequestingIndices);
		String defaultSN = mDataOrganizer.getSerialNumber();
		if (TextUtils.isEmpty(sn)) {
			sn = defaultSN;
		} 
		
		SpeechLogger.logI("start request next speech!" +" sn = "+sn+" index = "+index);

		List<NameValuePair> entity = generateRequestEntity(index, sn);
		
		// A null entity means the text encoding failed and onFinish has already reported 2013, so
		// no request is made.
		if(entity == null){
		    return;
		}
		SpeechPackageRequest request = new SpeechPackageRequest(mContext, index, entity, mConfig.params);
		
		// When offline, 3004 is reported and the built request is never started, recorded or
		// marked in flight.
		if (!CommonUtility.isNetworkConnected(mContext)) {
			mListener.onFinish(mDataOrganizer, 3004);
		} else {
			request.setRequestListener(this);
			request.start();
			mRequestList.add(request);
			mRequestingIndices.add(index);
		}
	}
	
	@Override
	public void onStatusCode(int statusCode) {
		
	}
	
	@Override
	public void onSuccess(SpeechPackage speechPackage) {
		SpeechLogger.logI("speech onSuccess" + ", sn: " + speechPackage.serialNumber 
				+ ", idx: " + speechPackage.index + ", err_no: " + speechPackage.errorNumber);
		
		// A nonzero server error is reported as SERVER_ERROR_START plus errorNumber. The package
		// never reaches the organizer and its index stays in mRequestingIndices.
		if (speechPackage.errorNumber != 0) {
			mListener.onFinish(mDataOrganizer, SpeechConstants.SERVER_ERROR_START + speechPackage.errorNumber);
			SpeechLogger.logI("get response" + ", err_no: " + speechPackage.errorNumber + ", error_msg: " + speechPackage.errorMessage);
		} else {
            // The set holds absolute values, so a package with index -3 removes 3 here and then
            // gets its progress set to the full text length.
            int requestIndex = Math.abs(speechPackage.index);
			mRequestingIndices.remove(requestIndex);
			// 索引为负时，把progress置为当前文本长度
			if (speechPackage.index < 0 && !TextUtils.isEmpty(mTextSynthesizing)) {
				speechPackage.progress = mTextSynthesizing.length();
			}
			mDataOrganizer.newSpeechPackage(speechPackage);
		}
		
	}
	
	@Override
	public void onFailure(int errorCode, int index) {
		// The index is cleared even if no listener is set, so the slot is not held after a
		// failure.
		mRequestingIndices.remove(index);
		if (mListener != null) {
			mListener.onFinish(mDataOrganizer, errorCode);
		}
	}

	public void startDispatch() {
		requestPackage(null);
	}

	/**
	 * Sends a package that is already available through the same success path without a network
	 * request. Its index is added first so the removal in onSuccess balances it. A null package is
	 * ignored.
	 */
	public void startDispatchPackage(SpeechPackage speechPackage) {
		if (speechPackage != null) {
			SpeechLogger.logI("starPackage" 
					+ ", sn: " + speechPackage.serialNumber 
					+ ", idx: " + speechPackage.index + ", err_no: " + speechPackage.errorNumber);
			
			mRequestingIndices.add(Math.abs(speechPackage.index));
			
			onSuccess(speechPackage);
		}
	}

	/**
	 * Cancels each recorded request, including ones that have already completed, since the list is
	 * only emptied by reset.
	 */
	public void cancelAllRequests() {
		for (SpeechPackageRequest request : mRequestList) {
			request.cancel();
		}
	}

	/**
	 * Every request sends sn and idx, but only index 1 also sends the text and the full server
	 * config. Later indices rely on the server session that sn identifies.
	 */
	private List<NameValuePair> generateRequestEntity(int index, String sn){
	
		List<NameValuePair> entity = new ArrayList<NameValuePair>();
		entity.add(new BasicNameValuePair("sn", sn));
		entity.add(new BasicNameValuePair("idx", String.valueOf(index)));
		
        String encoding_mode = mConfig.getServerConfig().get("cod");
        String encoding = "utf-8";
        // A "cod" of "0" selects gb18030, "1" selects big5, and any other value keeps utf-8.
        if (encoding_mode.equals("0")) {
            encoding = "gb18030";
        } else if (encoding_mode.equals("1")) {
            encoding = "big5";
        }
		
		if (index == 1) {
			try {
				String text = URLEncoder.encode(mTextSynthesizing, encoding);
				entity.add(new BasicNameValuePair("tex", text));
			} catch (UnsupportedEncodingException e) {
				mListener.onFinish(mDataOrganizer, 2013);
				e.printStackTrace();
				return null;
			}
			entity.add(new BasicNameValuePair("ctp", "10"));
			entity.add(new BasicNameValuePair("cuid", Device.getDeviceID(mContext)));
			entity.add(new BasicNameValuePair("ver", SpeechConstants.VERSION_NAME));
			entity.addAll(convertMapToNVPList(mConfig.getServerConfig()));

			
		}
		
		// Parameters are built into the log only when the log level is DEBUG or lower.
		if(SpeechLogger.getLogLevel() <= Log.DEBUG) {
			StringBuffer params = new StringBuffer();
			for (NameValuePair nameValue : entity) {
				params.append(nameValue.getName());
				params.append("=");
				// 不在日志中输出令牌
				params.append("tok".equals(nameValue.getName()) ? "***" : nameValue.getValue());
				params.append(",");
			}
			SpeechLogger.logI("request params: " + params);
		}
		
		return entity;
	}

	/**
	 * A token is prepended only when the config has no "pdt" key, and then every config entry is
	 * appended as a pair.
	 */
	private List<NameValuePair> convertMapToNVPList(Map<String, String> paramMap){
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if(!paramMap.containsKey("pdt")){
			TokenManager manager = TokenManager.getInstance(mContext);
			String token = manager.getToken();
			pairs.add(new BasicNameValuePair("tok", token));
		}
		for(String key : paramMap.keySet()) {
			pairs.add(new BasicNameValuePair(key, paramMap.get(key)));
		}
		return pairs;
	}

}
