/*
 * Obtains and caches an access token through a client-credentials request, and can ask a separate
 * service whether a given token is valid. The single instance from getInstance holds the key pair,
 * the token and its expiry. getToken returns null until setApiKey has supplied both keys, and it
 * refetches when the token is missing or past its expiry. Each request builds a fresh HttpClient
 * with a proxy from ConnectManager, 30-second timeouts and a TLS socket factory. It sends a POST
 * with every parameter in the query string and parses the JSON body only on HTTP 200.
 */
package com.baidu.speech.spil.sdk.tts.utility.server;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.baidu.speech.spil.sdk.tts.publicutility.SpeechLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {

    /**
     * Used for both the connect timeout and the socket read timeout in getNewHttpClient.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    private static final String OPENAPI_GET_TOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token";
    private static final String OPENAPI_CHECK_TOKEN_URL = "https://auth-check.example:8080/auth/2.0/check";

    private static final String NAME_ACCESS_TOKEN = "access_token";
    private static final String NAME_EXPIRES_IN = "expires_in";
    private static final String NAME_SCOPE = "scope";

    private String mToken;

    /**
     * Deadline on the System.nanoTime clock, not wall time; it is set to 0 by resetToken.
     */
    private long mTokenExpireTime;

    private String mApiKey;
    private String mSecretKey;

    private Context mContext;

    private static TokenManager mInstance;

    /**
     * Lazily creates the single instance; the context argument is used only on the first call.
     */
    public static synchronized TokenManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TokenManager(context);
        }
        return mInstance;
    }

    /**
     * Keeps the application context, so the long-lived singleton does not hold the caller's own
     * component.
     */
    private TokenManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * A change to either key clears the cached token, so the next getToken fetches one for the new
     * pair; setting the same keys again keeps the token.
     */
    public final synchronized void setApiKey(final String apiKey, final String secretKey) {
        if (!TextUtils.equals(apiKey, mApiKey) || !TextUtils.equals(secretKey, mSecretKey)) {
            resetToken();
        }
        mApiKey = apiKey;
        mSecretKey = secretKey;
    }

    public String getToken() {
        SpeechLogger.logD(String.format("getToken token is empty %1$s,%2$s,%3$s", TextUtils.isEmpty(mToken), TextUtils.isEmpty(mApiKey), TextUtils.isEmpty(mSecretKey)));
        // Without both keys no request is made and null is returned.
        if (TextUtils.isEmpty(mApiKey) || TextUtils.isEmpty(mSecretKey)) {
            return null;
        }
        synchronized (this) {
            // The check and the fetch run under the instance lock, so concurrent callers with a
            // stale token trigger only one request at a time. A failed fetch leaves mToken
            // unchanged, so null comes back if no token was ever received.
            if (TextUtils.isEmpty(mToken) || System.nanoTime() >= mTokenExpireTime) {
                getTokenFromOpenApi(mApiKey, mSecretKey);
            }
        }
        return mToken;
    }

    public synchronized void resetToken() {
        mToken = null;
        mTokenExpireTime = 0;
    }

    /**
     * Returns true only when the check service answers 200 and its JSON body has a scope entry;
     * other status codes, network errors and unparsable bodies give false.
     */
    public boolean checkToken(String token) {
        HttpClient client = getNewHttpClient();
        String url = buildCheckTokenUrl(token);
        HttpPost post = new HttpPost(url);

        try {
            HttpResponse response = client.execute(post);
            SpeechLogger.logD("token response code:" + response.getStatusLine().getStatusCode());
            String result = EntityUtils.toString(response.getEntity());
            SpeechLogger.logD("result " + result);
            if (response.getStatusLine().getStatusCode() == 200) {
                return parseCheckTokenHttpBody(result);
            }
        } catch (ClientProtocolException e) {
            SpeechLogger.logD(e.toString());
        } catch (IOException e) {
            SpeechLogger.logD(e.toString());
        }
        return false;
    }

    private void getTokenFromOpenApi(String apiKey, String secretKey) {
        HttpClient client = getNewHttpClient();
        String url = buildGetTokenUrl(apiKey, secretKey);
        HttpPost post = new HttpPost(url);
        try {
            HttpResponse response = client.execute(post);
            String result = EntityUtils.toString(response.getEntity());
            SpeechLogger.logV(String.format(Locale.getDefault(), "token response code:%1$d", response.getStatusLine().getStatusCode()));
            // Non-200 responses are logged by status code only and leave the cached token and
            // expiry as they were.
            if (response.getStatusLine().getStatusCode() == 200) {
                parseGetTokenHttpBody(result);
            }
        } catch (ClientProtocolException e) {
            SpeechLogger.logD(e.toString());
        } catch (IOException e) {
            SpeechLogger.logD(e.toString());
        }
    }

    /**
     * Each field is applied on its own: a body with access_token but no expires_in updates the
     * token and keeps the earlier expiry. A JSONException on expires_in comes after the token was
     * already stored.
     */
    private void parseGetTokenHttpBody(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.has(NAME_ACCESS_TOKEN)) {
                mToken = json.getString(NAME_ACCESS_TOKEN);
                SpeechLogger.logD("token received");
            }
            if (json.has(NAME_EXPIRES_IN)) {
                long expiresIn = json.getInt(NAME_EXPIRES_IN);
                // For example, an expires_in of 2592000 is capped to 86400 seconds, so the
                // deadline becomes now plus 86400 × 10^9 ns; a value of 3600 is used as is.
                final long ONE_DAY_SECONDS = 24L * 60 * 60;
                final long ONE_SECOND_NANOSECONDS = 1000L * 1000 * 1000;
                // expiry is capped at one day
                mTokenExpireTime = System.nanoTime() + ONE_SECOND_NANOSECONDS * Math.min(expiresIn, ONE_DAY_SECONDS);
                SpeechLogger.logD("expires " + expiresIn);
            }
        } catch (JSONException e) {
            SpeechLogger.logD(e.toString());
        }
    }

    private boolean parseCheckTokenHttpBody(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Only the presence of scope matters here; its content is logged but not inspected.
            if (json.has(NAME_SCOPE)) {
                String scopeStr = json.getString(NAME_SCOPE);
                SpeechLogger.logD("scopeStr " + scopeStr);
                if (scopeStr != null) {
                    return true;
                }
            }
        } catch (JSONException e) {
            SpeechLogger.logD(e.toString());
        }
        return false;
    }

    /**
     * Builds the client-credentials request: grant_type, client_id and client_secret are UTF-8
     * form-encoded and appended as a query string to the base URL returned by EnvUtil.resolveUrl.
     */
    private String buildGetTokenUrl(String apiKey, String secretKey) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("grant_type", "client_credentials"));
        params.add(new BasicNameValuePair("client_id", apiKey));
        params.add(new BasicNameValuePair("client_secret", secretKey));
        return EnvUtil.resolveUrl(OPENAPI_GET_TOKEN_URL) + "?" + URLEncodedUtils.format(params, "utf-8");
    }

    /**
     * The token is nested inside the params value as access_token=..., so URL encoding escapes its
     * equals sign along with the rest.
     */
    private String buildCheckTokenUrl(String token) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("from", "speech"));
        params.add(new BasicNameValuePair("method", "/rest/2.0/speech/gets"));
        params.add(new BasicNameValuePair("params", "access_token=" + token));
        // clientip reports the first IPv4 address that getLocalIpAddress finds on this device.
        params.add(new BasicNameValuePair("clientip", getLocalIpAddress()));
        return EnvUtil.resolveUrl(OPENAPI_CHECK_TOKEN_URL) + "?" + URLEncodedUtils.format(params, "utf-8");
    }

    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first
     * non-loopback one whose text form is IPv4, skipping IPv6. If none is found, or on
     * SocketException, it returns the loopback literal.
     */
    @SuppressWarnings("deprecation")
    private String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipAddress)) {
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            SpeechLogger.logD(ex.toString());
        }
        return "127.0.0.1";
    }

    /**
     * Each call builds a new client with its own connection manager, so nothing is reused between
     * requests.
     */
    private HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, which the superclass constructor
            // receives; actual trust comes from the TLS context inside SSLSocketFactoryEx.
            trustStore.load(null, null);

            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();

            ConnectManager cm = new ConnectManager(mContext);
            String host = cm.getProxy();
            String port = cm.getProxyPort();
            // A proxy is set only when ConnectManager reports a host; the port string is parsed as
            // an int.
            if (!TextUtils.isEmpty(host)) {
                SpeechLogger.logD("host: " + host + ",port: " + port);
                HttpHost proxy = new HttpHost(host, Integer.valueOf(port));
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT_MILLIS);
            HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT_MILLIS);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // ThreadSafeClientConnManager pools connections for http on port 80 and https on port
            // 443, using the factories registered above.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure in setup, including a non-numeric proxy port, falls back to a default
            // client without the proxy, the timeouts or the custom TLS factory.
            return new DefaultHttpClient();
        }
    }

    /**
     * Routes socket creation through its own TLS SSLContext instead of the one the superclass
     * built from the trust store.
     */
    private class SSLSocketFactoryEx extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Calling init with a null KeyStore makes the factory use the platform's default
            // trusted certificates.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore) null);
            TrustManager[] tms = tmf.getTrustManagers();
            if (tms.length == 0) {
                tms = new TrustManager[] { new TrustManager() {
                } };
            }
            // No key managers are given, so no client certificate is presented; the null third
            // argument uses the default SecureRandom.
            sslContext.init(null, tms, null);
        }

        /**
         * Wraps an already connected socket, such as a proxy tunnel, in TLS for the given host and
         * port.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
