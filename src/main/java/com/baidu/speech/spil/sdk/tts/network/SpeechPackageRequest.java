/*
 * Runs one speech synthesis request on its own thread and hands the parsed result to a
 * RequestListener. run calls httpUrlConnectionRequest, which gets an open connection from
 * getHttpURLConnection (with retries) and stores it in mHttpURLConnection. It then reads either a
 * plain JSON body or a boundary-delimited body of JSON plus audio bytes, and parses it into
 * mSpeechPackage through resolveJSON or resolveResponse. cancel only sets mIsAborted; the catch
 * blocks and run check that flag, so a cancelled request reports nothing. The listener must be set
 * before start for callbacks to fire.
 */
package com.baidu.speech.spil.sdk.tts.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.baidu.speech.spil.sdk.tts.data.SpeechPackage;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;
import com.baidu.speech.spil.sdk.tts.utility.SpeechConstants;
import com.baidu.speech.spil.sdk.tts.utility.server.CommonUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechPackageRequest extends Thread {

    /**
     * resolveResponse prepends "--", so the marker searched for in the body is "--" followed by
     * this value.
     */
    private static final String BOUNDARY = "--BD**TTS++LIB";

    /**
     * getHttpURLConnection makes at most this many connection attempts in total, not this many
     * retries after the first.
     */
    private final int HTTP_RETRY_MAX = 3;

    private final static String KEY_SN = "sn";

    private final static String KEY_INDEX = "idx";

    private final static String KEY_ERROR_NO = "err_no";

    private final static String KEY_ERROR_MSG = "err_msg";

    private final static String KEY_ERROR_PERCENT = "percent";

    /**
     * Returned instead of an error code whenever a failure happens after cancel has been called.
     */
    private final static int NETWORK_REQUEST_ABORTED = -1;

    private List<NameValuePair> mRequestParams;

    private Integer mIndex;

    private SpeechPackage mSpeechPackage;

    private RequestListener mRequestListener;

    /**
     * Volatile so that a cancel from another thread is seen by the request thread without further
     * locking.
     */
    private volatile boolean mIsAborted;

    private Context mContext;

    /**
     * Holds the last JSON text given to resolveJSON and is used only in log messages; it keeps the
     * placeholder until a JSON body is parsed.
     */
    private String mResponseString = "no response";

    /**
     * Replaced on each connection attempt and disconnected in the finally block of
     * httpUrlConnectionRequest.
     */
    HttpURLConnection mHttpURLConnection = null;

    /**
     * May be null, in which case the default connection timeout is used.
     */
    private Bundle mParams;


    public SpeechPackageRequest(Context context, Integer index, List<NameValuePair> params, Bundle bundle) {
        mContext = context;
        mIndex = index;
        SpeechLogger.logD("server url is " + SpeechConstants.SERVER_URL);

        mRequestParams = params;

        mParams = bundle;
    }

    public void setRequestListener(RequestListener requestListener) {
        mRequestListener = requestListener;
    }

    /**
     * Status 0 leads to onSuccess with mSpeechPackage, and any other status leads to onFailure
     * with the status and this request's index. onStatusCode follows in both cases. If cancel was
     * called at any time before the request returns, no callback fires, even when the request
     * succeeded.
     */
    @Override
    public void run() {
        int statusCode = httpUrlConnectionRequest();

        if (mIsAborted) {
            SpeechLogger.logD("request has aborted!");
        } else {
            if (mRequestListener != null) {
                if (statusCode == 0) {
                    SpeechLogger.logD("request success!");
                    mRequestListener.onSuccess(mSpeechPackage);
                } else {
                    SpeechLogger.logE("request failed!");
                    mRequestListener.onFailure(statusCode, mIndex);
                }

                mRequestListener.onStatusCode(statusCode);
            } else {
                SpeechLogger.logD("requestListener is null");
            }
        }
    }

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
    final String logPath = "/sdcard/tts/log_time.txt";


    /**
     * Returns 0 on success; otherwise the HTTP status of a non-200 reply, -1, or one of the local
     * codes set below. A 200 reply with no stream gives 3998, with no content type 3999, and an
     * unparsable or empty package 3500.
     */
    public int httpUrlConnectionRequest() {
        int errorCode = 0;
        int responseCode = 0;
        try {

            URL url = new URL(EnvUtil.resolveUrl(SpeechConstants.SERVER_URL));
            SpeechLogger.logE("tts url ＝ " + SpeechConstants.SERVER_URL);

            responseCode = getHttpURLConnection(url);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = mHttpURLConnection.getInputStream();
                if (inputStream == null) {
                    SpeechLogger.logE("getEntity null");
                    errorCode = 3998;
                    return errorCode;
                }

                String contentType = mHttpURLConnection.getContentType();
                if (contentType == null) {
                    SpeechLogger.logE("getContentType null");
                    errorCode = 3999;
                    return errorCode;
                }

                // Only an exact match takes the JSON branch; a value such as "application/json;
                // charset=utf-8" is read as a boundary-delimited body.
                if (contentType.equals("application/json")) {
                    mSpeechPackage = resolveJSON(converStreamToString(inputStream));
                    SpeechLogger.logD("get response with errorcode: " + mResponseString);

                } else {
                    // 二进制数据（语音包）
                    byte[] audioData = toByteArray(mHttpURLConnection);
                    mSpeechPackage = resolveResponse(audioData, BOUNDARY);

                    SpeechLogger.logD("get response with audio: " + mResponseString);
                }

                // A null package means resolveResponse could not find the first two boundary
                // markers.
                if (mSpeechPackage == null) {
                    errorCode = 3500;
                    SpeechLogger.logE("get bad response: " + mResponseString);
                    return errorCode;
                } else if (mSpeechPackage.errorNumber != 0 || mSpeechPackage.audioData != null) {
                    return errorCode;
                } else {
                    SpeechLogger.logE("get bad response, please check server response");
                    errorCode = 3500;
                    return errorCode;
                }

            } else {
                return responseCode;
            }
        } catch (MalformedURLException e) {
            if (mIsAborted) {
                errorCode = NETWORK_REQUEST_ABORTED;
            } else {
                errorCode = 3003;
                SpeechLogger.logE("MalformedURLException = " + e.toString());
            }
        } catch (SocketTimeoutException e) {
            if (mIsAborted) {
                errorCode = NETWORK_REQUEST_ABORTED;
            } else {
                errorCode = 3003;
                SpeechLogger.logE("SocketTimeoutException");
            }
        } catch (IOException e) {
            if (mIsAborted) {
                errorCode = NETWORK_REQUEST_ABORTED;
            } else {
                SpeechLogger.logE("IOException type: " + e.toString());
                if (ConnectManager.isNetworkConnected(mContext)) {
                    errorCode = 3001;
                } else {
                    errorCode = 3004;
                }
            }
        } catch (JSONException e) {
            errorCode = 3500;
            SpeechLogger.logE("get bad response, expect json, get: " + mResponseString);
        } finally {
            // Also runs after the early returns above, so the connection is released on every
            // path.
            if (mHttpURLConnection != null) {
                mHttpURLConnection.disconnect();
            }
        }

        return errorCode;
    }

    /**
     * Sets only the flag and leaves any open connection alone; an in-flight request continues
     * until it ends or times out.
     */
    public void cancel() {
        mIsAborted = true;
    }

    /**
     * Reads the whole response body of the connection and closes its input stream.
     */
    public static byte[] toByteArray(HttpURLConnection conn) throws IOException {
        InputStream instream = conn.getInputStream();

        if (instream == null) {
            return null;
        }
        try {
            int i = conn.getContentLength();
            if (i < 0) {
                i = 4096;
            }
            ByteArrayBuffer localByteArrayBuffer = new ByteArrayBuffer(i);
            byte[] arrayOfByte = new byte[4096];
            int j;

            j = instream.read(arrayOfByte);
            while (j != -1) {
                localByteArrayBuffer.append(arrayOfByte, 0, j);
                j = instream.read(arrayOfByte);
            }
            return localByteArrayBuffer.toByteArray();
        } finally {
            instream.close();
        }
    }

    /**
     * Uses the platform default charset and appends "\n" after every line, so the result always
     * ends with a newline and CRLF line ends become LF. The stream is closed only if reading
     * finishes without an exception.
     */
    private String converStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        if (is != null) {
            is.close();
        }

        return sb.toString();
    }

    /**
     * Returns the status of the last completed attempt. Example: replies of 500, 500, 500 use up
     * all three attempts and return 500. A timeout followed by two 503 replies returns 503. Three
     * timeouts throw the third SocketTimeoutException.
     */
    public int getHttpURLConnection(URL url) throws IOException {
        int attempt = 0;
        int responseCode = -1;

        // A non-200 status or a SocketTimeoutException uses up one attempt. A timeout on the last
        // attempt is thrown. Any other IOException ends the loop at once.
        while (attempt < HTTP_RETRY_MAX) {
            try {
                // Releases the previous attempt's connection before a new one is opened.
                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                }
                mHttpURLConnection = (HttpURLConnection) url.openConnection();
                int connTimeOut = SpeechConstants.DEFAULT_CONNECTION_TIMEOUT;
                // A connection timeout under this key in the bundle takes priority over the
                // default; the read timeout is always 8000 ms.
                if (mParams != null) {
                    // 优先使用连接过程中设置的
                    connTimeOut = mParams.getInt(
                            "com.baidu.tts.connection.timeout",
                            SpeechConstants.DEFAULT_CONNECTION_TIMEOUT);
                }
                mHttpURLConnection.setConnectTimeout(connTimeOut);
                mHttpURLConnection.setReadTimeout(8000);
                mHttpURLConnection.setRequestMethod("POST");
                mHttpURLConnection.setUseCaches(false);
                mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.setDoOutput(true);

                mHttpURLConnection.connect();

                Log.e("HTTP!", "params=" + mRequestParams);
                // The body is written after connect and before getResponseCode, which then waits
                // for the server's reply.
                setPostParams(mHttpURLConnection.getOutputStream(), mRequestParams);

                responseCode = mHttpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    break;
                }

                {
                    SpeechLogger.logE("statusCode is : " + responseCode + " start retry : "
                            + attempt);
                    attempt++;
                }
            } catch (SocketTimeoutException e) {
                // After cancel, a timeout stops the loop at once instead of using up an attempt.
                if (!mIsAborted) {
                    attempt++;
                    SpeechLogger.logE(" SocketTimeoutException start retry : " + attempt);
                    if (attempt >= HTTP_RETRY_MAX) {
                        throw e;
                    }
                } else {
                    responseCode = NETWORK_REQUEST_ABORTED;
                    break;
                }
            } catch (IOException e) {
                SpeechLogger.logE("IOException " + e.toString());
                if (mIsAborted) {
                    responseCode = NETWORK_REQUEST_ABORTED;
                }
                break;
            }
        }

        return responseCode;
    }

    /**
     * Builds a form-encoded body in which each name and value is UTF-8 URL-encoded and pairs are
     * joined by "&". Example: pairs (tex, "a b") and (per, "1") give "tex=a+b&per=1". Closing the
     * writer also closes the given stream.
     */
    public void setPostParams(OutputStream out, List<NameValuePair> params) throws IOException {
        // 需要将参数转成字符串
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : params) {
            // TextUtils.isEmpty checks the builder's length, so "&" goes only between pairs and
            // never before the first.
            if (!TextUtils.isEmpty(sb)) {
                // 不为空， &
                sb.append("&");
            }
            String key = URLEncoder.encode(param.getName(), "UTF-8");
            String value = URLEncoder.encode(param.getValue(), "UTF-8");

            sb.append(key);
            sb.append("=");
            sb.append(value);
        }

        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(out, "UTF-8"));

        writer.write(sb.toString());

        writer.flush();
        writer.close();
    }

    // resolve multi-part
    private SpeechPackage resolveResponse(byte[] responseData, String boundary)
            throws JSONException, UnsupportedEncodingException {
        SpeechPackage speechPackage = null;
        byte[] separatorMarker = ("--" + boundary).getBytes("utf-8");

        int firstOffset = 0;
        int firstSeparatorMarker = CommonUtility.indexOf(responseData, separatorMarker, firstOffset);
        if (firstSeparatorMarker >= 0) {
            int secondSearchStart = firstSeparatorMarker + separatorMarker.length;
            int secondSeparatorMarker = CommonUtility
                    .indexOf(responseData, separatorMarker, secondSearchStart);
            if (secondSeparatorMarker >= 0) {
                int jsonStart = firstSeparatorMarker + separatorMarker.length;
                byte[] jsonBytes = CommonUtility.copyBytesOfRange(responseData, jsonStart,
                        secondSeparatorMarker);
                String jsonString = new String(jsonBytes, "utf-8");

                speechPackage = resolveJSON(jsonString);

                int secondSearchEnd = secondSeparatorMarker + separatorMarker.length;
                int thirdSeparatorMarker = CommonUtility.indexOf(responseData, separatorMarker,
                        secondSearchEnd);
                if (thirdSeparatorMarker >= 0) {
                    byte[] audioData = CommonUtility.copyBytesOfRange(responseData,
                            secondSearchEnd, thirdSeparatorMarker);
                    speechPackage.audioData = audioData;
                }
            } else {
                SpeechLogger.logE("secondSeparatorMarker ＝ " + secondSeparatorMarker);
                SpeechLogger.logE("responseData ＝ " + new String(responseData));
                SpeechLogger.logE("boundary ＝ " + new String(boundary));
            }
        } else {
            SpeechLogger.logE("firstSeparatorMarker ＝ " + firstSeparatorMarker);
            SpeechLogger.logE("responseData ＝ " + new String(responseData));
            SpeechLogger.logE("boundary ＝ " + new String(boundary));
        }

        return speechPackage;
    }

    /**
     * Stores the raw text before parsing so the failure logs in the caller can show it. An err_no
     * other than 0 yields only errorNumber and errorMessage. A success needs sn and idx, and a
     * missing key throws JSONException, which the caller maps to 3500.
     */
    private SpeechPackage resolveJSON(String jsonString) throws JSONException {
        mResponseString = jsonString;
        JSONObject json = null;
        SpeechPackage speechPackage = new SpeechPackage();
        json = new JSONObject(jsonString);

        if (Integer.valueOf(json.getString(KEY_ERROR_NO)) != 0) {
            // 错误
            speechPackage.errorNumber = json.getInt(KEY_ERROR_NO);
            speechPackage.errorMessage = json.getString(KEY_ERROR_MSG);
        } else {
            // 成功
            speechPackage.errorNumber = json.getInt(KEY_ERROR_NO);
            speechPackage.serialNumber = json.getString(KEY_SN);
            speechPackage.index = json.getInt(KEY_INDEX);
            speechPackage.progress = json.optInt(KEY_ERROR_PERCENT, 0);// This value may be missing sometimes. When it's missing, set the value to be zero.
            // A zero or negative progress is only logged and does not fail the request.
            if (speechPackage.progress <= 0) {
                //不抛出异常中断请求，继续往下走，但是log
                SpeechLogger.logW("server progress may be wrong: 0");
            }
        }
        return speechPackage;
    }

}
