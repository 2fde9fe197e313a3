/*
 * Translates a URL that a web page tries to load into a WebHandlerData that names a native action,
 * or into null when the URL is not handled natively. parseUrl works in stages. Empty input gives
 * null and tel: links become a call request; otherwise the parsed Uri's scheme picks a branch.
 * Within the app's own scheme, the host and then the action query parameter choose the action and
 * build its parameters, mostly as a JSONObject. Web, content and yy URLs give null, and any other
 * URL becomes an external-intent request. Any exception during parsing also yields null.
 */
package com.baidu.duer.view.webview.controller;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.duer.view.webview.WebHandlerData;

import org.json.JSONObject;

public class BridgeWebViewController {

    /**
     * Static and stateless. The final check ensures that any non-null result always carries a
     * non-null action.
     */
    public static WebHandlerData parseUrl (String url) {
        WebHandlerData webHandlerData = null;

        try {
            if (TextUtils.isEmpty(url)) {
                return webHandlerData;
            }
            // Handled before Uri parsing; the whole tel: string becomes params and the url field
            // stays unset.
            if (url.startsWith("tel:")) {
                webHandlerData = new WebHandlerData();
                webHandlerData.setAction("ext_call_tel");
                webHandlerData.setParams(url);
                return webHandlerData;
            }
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return webHandlerData;
            }

            webHandlerData = new WebHandlerData();
            // The source URL is recorded before branching, even for branches that later end in
            // null.
            webHandlerData.setUrl(url);

            String scheme = uri.getScheme();
            String host = uri.getHost();
            // Query values are read once up front and are null when absent. org.json's put drops a
            // key whose value is null, so a missing parameter is simply left out of the JSON.
            String action = uri.getQueryParameter("action");
            String callback = uri.getQueryParameter("callback");
            String enable = uri.getQueryParameter("on");
            // For the app's own scheme the host is tested first, and some hosts then split on the
            // action parameter. An unknown action under such a host leaves the action null.
            if ("xiaoduapp".equals(scheme)) {
                if ("getStaticInfo".equals(host)) {
                    webHandlerData.setAction("getClientInfo");
                    webHandlerData.setCallbackName(callback);
                } else if ("getNetStatus".equals(host)) {
                    webHandlerData.setAction("getNetwork");
                    webHandlerData.setCallbackName(callback);
                } else if ("nativeTTS".equals(host)) {
                    if ("ttsPlay".equals(action)) {
                        String query = uri.getQueryParameter("query");
                        JSONObject json = new JSONObject();
                        // Builds {"query": text}; for example ?action=ttsPlay&query=hi gives
                        // {"query":"hi"}.
                        json.put("query", query);
                        webHandlerData.setAction("startTTS");
                        webHandlerData.setParams(json);
                    } else if ("ttsStop".equals(action)) {
                        webHandlerData.setAction("stopTTS");
                    }
                } else if ("nativeVoice".equals(host)) {
                    if ("callVoiceTouchReco".equals(action)) {
                        webHandlerData.setAction("startListen");
                    } else if ("stopVoiceRecognition".equals(action)) {
                        webHandlerData.setAction("endListen");
                    } else if ("cancelVoiceRecognition".equals(action)) {
                        webHandlerData.setAction("stopListen");
                    } else if ("callVoiceRecognition".equals(action)) {
                        webHandlerData.setAction("startListenAutoEnd");
                    }
                } else if ("sendMessage".equals(host)) {
                    webHandlerData.setAction("sendMsgToChat");
                    // The whole Uri is passed on rather than a JSON object, so the receiver reads
                    // its own query fields.
                    webHandlerData.setParams(uri);
                } else if ("xiaodu.baidu.com".equals(host)) {
                    //对话页面
                    if ("backToChatView".equals(action)) {
                        //主动回到对话页面
                        webHandlerData.setAction("closeWebviewToChat");
                    } else if ("back".equals(action)) {
                        //关闭webview
                        webHandlerData.setAction("closeWebview");
                    } else if ("backToLogin".equals(action)) {
                        webHandlerData.setAction("login");
                    } else if ("pay".equals(action)) {
                        //支付接口
                        webHandlerData.setAction("openpay");
                        // Only the pay route keeps a callback name under this host.
                        webHandlerData.setCallbackName(callback);
                    }
                } else if ("openapp".equals(host)) {
                    //打开第三方APP
                    webHandlerData.setAction("openapp");
                    // Collects the launch details for both platforms; only values present in the
                    // URL end up in the JSON.
                    String iosScheme = uri.getQueryParameter("ios_scheme");
                    String appstoreUrl = uri.getQueryParameter("appstore_url");
                    String anroidPackage = uri.getQueryParameter("android_package");
                    String androidUrl = uri.getQueryParameter("android_url");
                    JSONObject json = new JSONObject();
                    json.put("ios_scheme", iosScheme);
                    json.put("appstore_url", appstoreUrl);
                    json.put("android_package", anroidPackage);
                    json.put("android_url", androidUrl);
                    webHandlerData.setParams(json);
                } else if ("flashlight".equals(host)) {
                    // 开启手电筒
                    webHandlerData.setAction("flashlight");
                    JSONObject json = new JSONObject();
                    // The flashlight host and the three settings hosts all wrap the on parameter
                    // the same way; for example ?on=1 gives {"on":"1"}.
                    json.put("on", enable);
                    webHandlerData.setParams(json);
                } else if ("opensystemsetting-bluetooth".equals(host)) {
                    // 打开系统蓝牙设置
                    webHandlerData.setAction("opensystemsettingBluetooth");
                    JSONObject json = new JSONObject();
                    json.put("on", enable);
                    webHandlerData.setParams(json);
                } else if ("opensystemsetting-wifi".equals(host)) {
                    // 打开系统深wifi设置
                    webHandlerData.setAction("opensystemsettingWifi");
                    JSONObject json = new JSONObject();
                    json.put("on", enable);
                    webHandlerData.setParams(json);
                } else if ("opensystemsetting-general".equals(host)) {
                    // 打开系统通用设置
                    webHandlerData.setAction("opensystemsettingGeneral");
                    JSONObject json = new JSONObject();
                    json.put("on", enable);
                    webHandlerData.setParams(json);
                } else if ("phone".equals(host)) {
                    // 拨打电话
                    webHandlerData.setAction("phone");
                    // Phone requests carry the number, pinyin and name; sms below adds content.
                    String phoneNum = uri.getQueryParameter("number");
                    String pinyin = uri.getQueryParameter("pinyin");
                    String name = uri.getQueryParameter("name");
                    JSONObject json = new JSONObject();
                    json.put("number", phoneNum);
                    json.put("pinyin", pinyin);
                    json.put("name", name);
                    webHandlerData.setParams(json);
                } else if ("sms".equals(host)) {
                    // 短信
                    webHandlerData.setAction("sms");
                    String phoneNum = uri.getQueryParameter("number");
                    String pinyin = uri.getQueryParameter("pinyin");
                    String name = uri.getQueryParameter("name");
                    String content = uri.getQueryParameter("content");
                    JSONObject json = new JSONObject();
                    json.put("number", phoneNum);
                    json.put("pinyin", pinyin);
                    json.put("name", name);
                    json.put("content", content);
                    webHandlerData.setParams(json);
                } else if ("contacts".equals(host)) {
                    // 跳转到通讯录
                    webHandlerData.setAction("contacts");
                } else if ("opensystemmemo".equals(host)) {
                    // 打开系统备忘录
                    webHandlerData.setAction("opensystemmemo");
                } else if ("usercenter".equals(host)) {
                    // 用户中心
                    if ("userinfo".equals(action)) {
                        // The user-center host maps five action values to page-opening actions;
                        // any other value is discarded at the end.
                        webHandlerData.setAction("openUserInfo");
                    } else if ("order".equals(action)) {
                        webHandlerData.setAction("openOrder");
                    } else if ("help".equals(action)) {
                        webHandlerData.setAction("openHelp");
                    } else if ("qianbao".equals(action)) {
                        webHandlerData.setAction("openQianbao");
                    } else if ("setting".equals(action)) {
                        // 设置
                        webHandlerData.setAction("openSettings");
                    }
                } else if ("opennewweb".equals(host) && "opennewurl".equals(action)) {
                    // Needs both this host and the opennewurl action. With any other action the
                    // chain falls through to the action-only tests below.
                    webHandlerData.setAction("openurl");
                    String picUrl = uri.getQueryParameter("url");
                    JSONObject json = new JSONObject();
                    json.put("url", picUrl);
                    webHandlerData.setParams(json);
                } else if ("opensubscribe".equals(host) && "opennewurl".equals(action)) {
                    //订阅号
                    webHandlerData.setAction("openDiscoveryCenter");
                } else if ("isLogin".equals(action)) {
                    // 判断用户是否登录
                    String isLoginCallBack = uri.getQueryParameter("isLoginCallBack");
                    // From here on, only the action parameter is tested, so these match under any
                    // host not caught above. Each one takes its callback name from its own
                    // parameter instead of callback.
                    webHandlerData.setAction("isLogin");
                    webHandlerData.setCallbackName(isLoginCallBack);
                } else if ("getLocation".equals(action)) {
                    String getLocationCallBack = uri.getQueryParameter("getLocationCallBack");
                    webHandlerData.setAction("getLocation");
                    webHandlerData.setCallbackName(getLocationCallBack);
                } else if ("backToDiscovery".equals(action)) {
                    webHandlerData.setAction("openDiscoveryCenter");
                } else if ("gotowebview".equals(action)) {
                    String gotourl = uri.getQueryParameter("gotourl");
                    // Returns null right away when the target URL is absent or empty, so no action
                    // is produced.
                    if (TextUtils.isEmpty(gotourl)) {
                        return null;
                    }
                    webHandlerData.setAction("openurl");
                    JSONObject json = new JSONObject();
                    json.put("url", gotourl);
                    webHandlerData.setParams(json);
                } else if ("showloading".equals(action)) {
                    // 打开等待界面
                    webHandlerData.setAction("showloading");
                } else if ("hideloading".equals(action)) {
                    // 隐藏等待界面
                    webHandlerData.setAction("hideloading");
                }else if("servicname".equals(action)){
                    // The action value servicname maps to serviceName, with the callback name read
                    // from getServiceName.
                    String getServiceName = uri.getQueryParameter("getServiceName");
                    webHandlerData.setAction("serviceName");
                    webHandlerData.setCallbackName(getServiceName);
                }
            } else if ("baidushare".equals(scheme)) {
                webHandlerData.setAction("share");
                String optionsStr = uri.getQueryParameter("options");
                // The options parameter must hold a JSON object; a parse failure lands in the
                // catch block and yields null.
                JSONObject options = new JSONObject(optionsStr);
                // optString gives an empty string for missing keys. The fields are renamed:
                // shareTitle to title, shareDes to content, imageUrl to img and linkUrl to url.
                String shareTitle = options.optString("shareTitle");
                String shareDes = options.optString("shareDes");
                String linkUrl = options.optString("linkUrl");
                String imgUrl = options.optString("imageUrl");
                String type = options.optString("type");
                JSONObject json = new JSONObject();
                json.put("title", shareTitle);
                json.put("content", shareDes);
                json.put("img", imgUrl);
                json.put("url", linkUrl);
                json.put("type", type);
                webHandlerData.setParams(json);
            } else if ("bnsdk".equals(scheme) || "compxiaodu".equals(scheme)) {
                // 打开内嵌浏览器
                webHandlerData.setAction("openurl");
                JSONObject json = new JSONObject();
                // The full original URL is passed on under sdk_url for the embedded browser.
                json.put("sdk_url", url);
                webHandlerData.setParams(json);
            } else if (url.startsWith("https://") || url.startsWith("http://")
                    || url.startsWith("content") || url.startsWith("yy://")) {
                // These prefixes are matched on the raw string, so any URL starting with content
                // also counts and is left for the WebView.
                webHandlerData = null;
            } else {
                // Any other URL, including one with no scheme at all, is handed out as an external
                // intent with the raw string as params.
                webHandlerData.setAction("ext_open_intent");
                webHandlerData.setParams(url);
            }
            // nothing matched: no handler data
            if (webHandlerData != null && webHandlerData.getAction() == null) {
                // A recognised host with an unmatched action, for example the voice host with
                // action=foo, reaches this point with no action and is dropped.
                webHandlerData = null;
            }
        } catch (Exception e) {
            // Any partly built data is thrown away, so a failure never returns a half-filled
            // request.
            e.printStackTrace();
            webHandlerData = null;
        }

        return webHandlerData;
    }

}
