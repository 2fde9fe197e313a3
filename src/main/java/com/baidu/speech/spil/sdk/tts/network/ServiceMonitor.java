/*
 * Probes whether the synthesis server responds by sending one request and blocking until it
 * answers. isServiceAvailable builds a first-index request with fixed sample text and pdt=1, then
 * starts it with this monitor as its listener. It then waits on the monitor until onStatusCode
 * sets mStatusReceived and notifies. A status code of 0 is the only result that makes the check
 * return true. onSuccess and onFailure are ignored.
 */
package com.baidu.speech.spil.sdk.tts.network;

import android.content.Context;
import android.util.Log;

import com.baidu.speech.spil.sdk.tts.config.SpeechSynthesizerConfig;
import com.baidu.speech.spil.sdk.tts.data.SpeechPackage;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.Device;
import com.baidu.speech.spil.sdk.tts.utility.SpeechConstants;
import com.baidu.speech.spil.sdk.tts.utility.server.CommonUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 检测当前服务是否可用
 *
 */
public class ServiceMonitor implements RequestListener {

	private Context mContext;
	/**
	 * Held per instance. It is reset at the start of every check.
	 */
	private boolean mIsServiceAvailable = false;
	/**
	 * Set once onStatusCode has reported for the current check.
	 */
	private boolean mStatusReceived = false;

	public ServiceMonitor(Context context) {
		mContext = context;
	}

	/**
	 * Returns false at once without a request when CommonUtility reports no network connection.
	 * Both flags are cleared first so an earlier check cannot leak into this one.
	 */
	public boolean isServiceAvailable(SpeechSynthesizerConfig config) {
		SpeechLogger.logD("checking service availability...");
		mIsServiceAvailable = false;
		mStatusReceived = false;
		if (!CommonUtility.isNetworkConnected(mContext)) {
            SpeechLogger.logD("no Wi-Fi connected, return false");
			return false;
		}
		else {
			List<NameValuePair> entity = new ArrayList<NameValuePair>();
			entity.add(new BasicNameValuePair("sn", CommonUtility.generateSerialNumber()));
			entity.add(new BasicNameValuePair("idx", String.valueOf(1)));

            // The same "cod" mapping as the dispatcher, so the sample text is encoded the way real
            // requests are.
            String encoding_mode = config.getServerConfig().get("cod");
            String encoding = "utf-8";
            if (encoding_mode.equals("0")) {
                encoding = "gb18030";
            } else if (encoding_mode.equals("1")) {
                encoding = "big5";
            }

            try {
                String text = URLEncoder.encode("百度语音合成", encoding);
                entity.add(new BasicNameValuePair("tex", text));
            } catch (UnsupportedEncodingException e) {
                SpeechLogger.logE("百度语音合成"+" UnsupportedEncodingException");
            }

            entity.add(new BasicNameValuePair("ctp", "10"));
			entity.add(new BasicNameValuePair("cuid", Device.getDeviceID(mContext)));
			entity.add(new BasicNameValuePair("ver", SpeechConstants.VERSION_NAME));
            entity.addAll(convertMapToNVPList(config.getServerConfig()));
			
			if(SpeechLogger.getLogLevel() <= Log.DEBUG) {
				StringBuffer params = new StringBuffer();
				for (NameValuePair nameValue : entity) {
					params.append(nameValue.getName());
					params.append("=");
					params.append(nameValue.getValue());
					params.append(",");
				}
				SpeechLogger.logI("request params: " + params);
			}

			SpeechPackageRequest request = new SpeechPackageRequest(mContext, 1, entity, config.params);
			request.setRequestListener(this);
			request.start();

			// The loop re-checks the flag after each wakeup. Because the flag is set under the
			// same lock, a notify that arrives before wait begins is not lost. On interruption,
			// the method returns whatever mIsServiceAvailable holds at that moment.
			try {
				synchronized (this) {
					while (!mStatusReceived) {
						this.wait();
					}
                }
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

            SpeechLogger.logD("checked service availability: " + mIsServiceAvailable);
			return mIsServiceAvailable;
		}
	}
    /**
     * pdt=1 is appended after the config entries, so the probe always carries it. Unlike the
     * dispatcher's version, this one never adds a token.
     */
    private List<NameValuePair> convertMapToNVPList(Map<String, String> paramMap){
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for(String key : paramMap.keySet()) {
            pairs.add(new BasicNameValuePair(key, paramMap.get(key)));
        }
        pairs.add(new BasicNameValuePair("pdt", "1"));
        return pairs;
    }

	@Override
	public void onStatusCode(int statusCode) {
		// Any nonzero status leaves the result false. The flag is written before the lock is
		// taken, and the waiting thread reads it after reacquiring that lock.
		if (statusCode == 0) {
			mIsServiceAvailable = true;
		}
		synchronized (this) {
			mStatusReceived = true;
			this.notify();
		}
	}

	@Override
	public void onSuccess(SpeechPackage speechPackage) {
		// DO NOTHING
	}

	@Override
	public void onFailure(int errorCode, int idx) {
		// DO NOTHING
	}

}
